package com.dorviza.webcenter.textcontent;

/**
 * Type of the text a content holds: plain text, rich text (XHTML) or text with smart names.
 */
public enum ContentTextType {
	SIMPLE("simple"),
	RICHTEXT("richtext"),
	SMARTNAME("smartname");

	private final String value;

	private ContentTextType(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Exact, case-sensitive match on the stored value. Returns null for an unknown value or for null.
	 */
	public static ContentTextType getEnumFor(String value) {
		for (ContentTextType type : values()) {
			if (type.getValue().equals(value)) {
				return type;
			}
		}
		return null;
	}
}
