package com.dorviza.webcenter.src.xml.sdk;

import com.dorviza.webcenter.search.DocSearchResult;

/**
 * A document in an SDK search result: the search's DocSearchResult under the name the SDK
 * formatters use.
 */
public class DocResult extends DocSearchResult {

	private static final long serialVersionUID = 1L;
}
