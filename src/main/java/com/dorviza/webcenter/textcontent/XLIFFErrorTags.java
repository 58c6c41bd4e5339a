/*
 * Declares the error tags the XLIFF import reports. Each is built by makeErrorTag from a key
 * string and a message with a single {0} slot for the detail.
 */
package com.dorviza.webcenter.textcontent;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags of the XLIFF import.
 */
public class XLIFFErrorTags extends ErrorTag {

	private static final long serialVersionUID = 1L;

	/**
	 * Each key string repeats the name of its constant.
	 */
	public static final ErrorTag INVALID_XLIFF_FORMAT_FAILED_PARSING = makeErrorTag("INVALID_XLIFF_FORMAT_FAILED_PARSING",
			"The format of the XLIFF file is invalid: {0}");
	public static final ErrorTag IMPORT_XLIFF_SOURCE_LANG_EMPTY = makeErrorTag("IMPORT_XLIFF_SOURCE_LANG_EMPTY",
			"The XLIFF file has no source language: {0}");
	public static final ErrorTag IMPORT_XLIFF_TARGET_LANG_EMPTY = makeErrorTag("IMPORT_XLIFF_TARGET_LANG_EMPTY",
			"The XLIFF file has no target language: {0}");
	public static final ErrorTag IMPORT_XLIFF_FILE_INVALID = makeErrorTag("IMPORT_XLIFF_FILE_INVALID",
			"The XLIFF file cannot be read: {0}");
}
