/*
 * Parses the XML text once, in the constructor, and answers every XPath query against that parsed
 * document. Each instance uses its own XPathAPI. xpath returns the query's results as a string
 * array.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSXMLDocument;
import com.dorviza.webcenter.xml.xpath.XPathAPI;
import com.dorviza.webcenter.xml.xpath.XPathResult;

import org.w3c.dom.Document;

public class WebCenterJSXMLApi implements JSXMLDocument {

	private final XPathAPI xpathAPI = new XPathAPI();
	private final Document xmlDocument;

	WebCenterJSXMLApi(String xml) {
		xmlDocument = xpathAPI.parseDocument(xml);
	}

	@Override
	public String[] xpath(String xpath) {
		XPathResult result = xpathAPI.evaluate(xpath, this.xmlDocument);
        return result.getResults().toArray(new String[0]);
	}

}
