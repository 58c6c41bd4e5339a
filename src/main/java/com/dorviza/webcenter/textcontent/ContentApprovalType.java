package com.dorviza.webcenter.textcontent;

/**
 * Who has to approve a content element.
 */
public enum ContentApprovalType {
	DEFAULT("default"),
	ONE_OF_ROLE("one-of-role"),
	ALL_OF_ROLE_ONE_PER_GROUP("all-of-role-one-per-group");

	private final String value;

	private ContentApprovalType(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Exact, case-sensitive match on the stored value. Returns null for an unknown value or for null.
	 */
	public static ContentApprovalType getEnumFor(String value) {
		for (ContentApprovalType type : values()) {
			if (type.getValue().equals(value)) {
				return type;
			}
		}
		return null;
	}
}
