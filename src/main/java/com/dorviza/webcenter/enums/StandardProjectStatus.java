/*
 * Defines six fixed project statuses, each carrying a string id, an English display name and a
 * translation tag, all read back through plain getters.
 */
package com.dorviza.webcenter.enums;

/**
 * Predefined statuses for projects.
 */
public enum StandardProjectStatus {
	ACTIVE("00001_0000000001", "Active", "PS_ACTIVE"),
	NON_ACTIVE("00001_0000000002", "Non-active", "PS_NONACTIVE"),
	COMPLETED("00001_0000000003", "Completed", "PS_COMPLETED"),
	ON_HOLD("00001_0000000005", "On Hold", "PS_ONHOLD"),
	/**
	 * The display name is spelled "Canceled" while the constant and translation tag use
	 * "CANCELLED", so text compared against getName must use the single-L form.
	 */
	CANCELLED("00001_0000000006", "Canceled", "PS_CANCELLED"),
	ARCHIVED("00001_0000000007", "Archived", "PS_ARCHIVED");

	private final String id;
	private final String name;
	private final String translationTag;

	StandardProjectStatus(String id, String name, String translationTag) {
		this.id = id;
		this.name = name;
		this.translationTag = translationTag;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTranslationTag() {
		return translationTag;
	}
}
