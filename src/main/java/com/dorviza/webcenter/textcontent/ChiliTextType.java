package com.dorviza.webcenter.textcontent;

/**
 * Kinds of text variable a content is exported to; a structured text variable takes rich text as
 * structured XML instead of plain text.
 */
public enum ChiliTextType {
	STRUCTUREDTEXT
}
