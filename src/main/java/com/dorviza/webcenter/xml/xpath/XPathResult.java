package com.dorviza.webcenter.xml.xpath;

import java.util.List;

/**
 * The text of every match of an XPath expression, in document order.
 */
public class XPathResult {

	private final List<String> results;

	XPathResult(List<String> results) {
		this.results = results;
	}

	public List<String> getResults() {
		return results;
	}
}
