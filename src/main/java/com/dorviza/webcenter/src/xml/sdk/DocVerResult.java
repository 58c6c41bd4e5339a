package com.dorviza.webcenter.src.xml.sdk;

import com.dorviza.webcenter.search.DocVerSearchResult;

/**
 * A document version in an SDK search result, with its document, author, permission, projects
 * and approval flags: the search's DocVerSearchResult under the name the SDK formatters use.
 */
public class DocVerResult extends DocVerSearchResult {

	private static final long serialVersionUID = 1L;
}
