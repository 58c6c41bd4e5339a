/*
 * Entry point for scripts to parse XML text into a document that answers XPath queries.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSXML;

public class WebCenterJSXML implements JSXML {

	WebCenterJSXML() {
	}

	@Override
	public WebCenterJSXMLApi parse(String xml) {
		return new WebCenterJSXMLApi(xml);
	}

}
