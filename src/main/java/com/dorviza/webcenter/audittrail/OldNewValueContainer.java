package com.dorviza.webcenter.audittrail;

import java.io.Serializable;

/**
 * The old and the new value of one changed attribute, both formatted for the history text.
 */
public class OldNewValueContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String formattedOldValue;
	private final String formattedNewValue;

	public OldNewValueContainer(String formattedOldValue, String formattedNewValue) {
		this.formattedOldValue = formattedOldValue;
		this.formattedNewValue = formattedNewValue;
	}

	public String getFormattedOldValue() {
		return formattedOldValue;
	}

	public String getFormattedNewValue() {
		return formattedNewValue;
	}
}
