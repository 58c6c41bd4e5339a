package com.dorviza.webcenter.src.qatools;

import java.io.Serializable;

/**
 * A started compare request: the ID under which its completion is tracked and the URL that opens
 * the comparison in the tool.
 */
public class QAToolRequest implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String requestId;
	private final String compareUrl;

	public QAToolRequest(String requestId, String compareUrl)
	{
		this.requestId = requestId;
		this.compareUrl = compareUrl;
	}

	public String getRequestId()
	{
		return requestId;
	}

	public String getCompareUrl()
	{
		return compareUrl;
	}
}
