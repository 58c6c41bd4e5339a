/*
 * Reads the element type and the status of a text content document under fixed data keys, through
 * the helpers of WebCenterJSAbstractDocType.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSTextContent;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;

import java.util.List;

public class WebCenterJSTextContent extends WebCenterJSAbstractDocType implements JSTextContent {

	WebCenterJSTextContent(WebCenterJSAPIContext context, WebCenterJSDocumentVersion document) {
		super(context, document);
	}

	@Override
	public String getElementType() {
		// Both getters differ only in the data key they read.
		List<RFDataValue> data = getData("doc.content.textcontent.elementtype");
		return getFirstAsString(data);
	}

	@Override
	public String getDocumentStatus() {
		List<RFDataValue> data = getData("doc.content.textcontent.status");
		return getFirstAsString(data);
	}

}
