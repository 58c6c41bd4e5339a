package com.dorviza.webcenter.textcontent;

/**
 * Layout of a table content.
 */
public enum ContentLayoutType {
	DEFAULT("default"),
	GRID("grid");

	private final String value;

	private ContentLayoutType(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Exact, case-sensitive match on the stored value. Returns null for an unknown value or for null.
	 */
	public static ContentLayoutType getEnumFor(String value) {
		for (ContentLayoutType type : values()) {
			if (type.getValue().equals(value)) {
				return type;
			}
		}
		return null;
	}
}
