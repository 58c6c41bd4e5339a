/*
 * Labels for delegation changes; toString returns the prefix, so ADDED prints "Delegation added:
 * ".
 */
package com.dorviza.webcenter.history;

public enum DelegationTypeEnum {
	ADDED("Delegation added: "),
	REMOVED("Delegation removed: "),
	MODIFIED("Delegation modified: ");

	private final String value;

	DelegationTypeEnum(final String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return this.value;
	}

}
