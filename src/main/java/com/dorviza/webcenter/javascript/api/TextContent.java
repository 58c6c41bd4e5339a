package com.dorviza.webcenter.javascript.api;

/**
 * Exposes a text element's type and its document status.
 */
public interface TextContent {

	public String getElementType();

	public String getDocumentStatus();
}
