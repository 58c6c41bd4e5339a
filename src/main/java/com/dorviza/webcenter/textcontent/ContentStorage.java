package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * Holds one content as it is stored for a referenced document and handed to the clients, and
 * answers the questions the content sheets ask of it.
 */
public class ContentStorage implements Serializable, ComparableTextContentEntry {

	private static final long serialVersionUID = 1L;

	private final Content content;

	public ContentStorage(Content content) {
		this.content = content;
	}

	public static ContentStorage from(Content content) {
		return new ContentStorage(content);
	}

	public Content getContent() {
		return content;
	}

	public String getElementType() {
		return content.getElementType();
	}

	public ContentState getState() {
		return content.getState();
	}

	public boolean isInvariant() {
		return Boolean.TRUE.equals(content.isInvariant());
	}

	/** The text of the given language, or null when the content holds no text in it. */
	public String getTextValueForLanguage(String langCode) {
		return content instanceof TextContent ? ((TextContent) content).getTextValueForLanguage(langCode) : null;
	}

	@Override
	public String getText(String langCode) {
		return getTextValueForLanguage(langCode);
	}

	/** The state of the element of the given language, or null when the content has none. */
	@Override
	public ContentState getState(String langCode) {
		TextContentElement element = content instanceof TextContent ? ((TextContent) content).getElementForLanguage(langCode) : null;
		return element == null ? null : element.getState();
	}
}
