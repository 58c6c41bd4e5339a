package com.dorviza.webcenter.textcontent;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags of the text content files (wcc and wtc).
 */
public class TextContentErrorTags extends ErrorTag {

	private static final long serialVersionUID = 1L;

	public static final ErrorTag ERR_TEXT_VALIDATION = makeErrorTag("ERR_TEXT_VALIDATION",
			"The text content file does not match its schema: {0}");
}
