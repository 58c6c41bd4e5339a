package com.dorviza.webcenter.src.root.autotranslate;

import com.valvonex.wc.ejb.ErrorTag;

public final class TranslatorErrorTags extends ErrorTag {

	/** serialVersionUID. */
	private static final long serialVersionUID = 7330883858869182788L;

	// Trying to get the translations while the api key is invalid
	public static final ErrorTag INVALID_API_KEY_EXCEPTION = makeErrorTag(
			"INVALID_API_KEY",
			"The api key of the translation service is incorrect",
			"UNKNOWNEXCEPTION_TAG");

	/**
	 * Only holds the tag constant, so no instances are created.
	 */
	private TranslatorErrorTags() {

	}
}
