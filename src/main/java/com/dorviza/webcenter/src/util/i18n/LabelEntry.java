package com.dorviza.webcenter.src.util.i18n;

import java.io.Serializable;

/**
 * One piece of a label that is translated where it is shown: a fixed text, or a key of a message
 * bundle (with parameters for the message, or a text to fall back to). A label is an array of
 * entries shown one after the other; LabelEntryEncodingUtil turns it into a string and back.
 */
public class LabelEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String bundle;
	private final String key;
	private final String fallback;
	private final String[] params;

	private LabelEntry(String bundle, String key, String fallback, String[] params) {
		this.bundle = bundle;
		this.key = key;
		this.fallback = fallback;
		this.params = params == null ? new String[0] : params;
	}

	/**
	 * A text shown as it is: no bundle, no key.
	 */
	public static LabelEntry makeStaticStringLabelEntry(String staticString) {
		return new LabelEntry(null, null, staticString, null);
	}

	/**
	 * The message key of a bundle, with the message's parameters. An untranslated key is shown
	 * as the key itself.
	 */
	public static LabelEntry makeTranslatedStringLabelEntry(String bundle, String key, String... params) {
		return new LabelEntry(bundle, key, key, params);
	}

	/**
	 * The message key of a bundle, shown as fallback when the bundle has no such key.
	 */
	public static LabelEntry makeOptionallyTranslatedStringLabelEntry(String bundle, String key, String fallback) {
		return new LabelEntry(bundle, key, fallback, null);
	}

	public String getBundle() {
		return bundle;
	}

	/**
	 * The message key, null for a fixed text.
	 */
	public String getKey() {
		return key;
	}

	public String getFallback() {
		return fallback;
	}

	public String[] getParams() {
		return params;
	}
}
