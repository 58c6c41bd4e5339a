package com.dorviza.webcenter.src.xml.sdk;

import com.dorviza.webcenter.search.ProjectSearchResultData;

/**
 * The projects of an SDK search result: the search's ProjectSearchResultData under the name the
 * SDK formatters use.
 */
public class ProjectResultData extends ProjectSearchResultData {

	private static final long serialVersionUID = 1L;
}
