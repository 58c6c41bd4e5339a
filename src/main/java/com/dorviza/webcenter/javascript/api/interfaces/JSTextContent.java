package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Represents a text content document
 */
@ExposeScripting
public interface JSTextContent
{
    /**
     * Gets the Document Status of the TextContent of the design.
     */
	String getDocumentStatus();
	
    /**
     * Gets the Element Type of the TextContent of the design.
     */
	String getElementType();
}
