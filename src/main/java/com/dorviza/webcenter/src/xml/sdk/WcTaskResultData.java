package com.dorviza.webcenter.src.xml.sdk;

import com.dorviza.webcenter.search.WcTaskSearchResultData;

/**
 * The tasks of an SDK search result: the search's WcTaskSearchResultData under the name the SDK
 * formatters use.
 */
public class WcTaskResultData extends WcTaskSearchResultData {

	private static final long serialVersionUID = 1L;
}
