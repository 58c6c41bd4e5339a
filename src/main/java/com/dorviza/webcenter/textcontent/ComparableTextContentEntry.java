package com.dorviza.webcenter.textcontent;

/**
 * One side of a comparison of text contents: the text and state it holds per language.
 */
public interface ComparableTextContentEntry {

	/**
	 * The text for the language, or null when the entry has no text in it.
	 */
	String getText(String langCode);

	ContentState getState(String langCode);
}
