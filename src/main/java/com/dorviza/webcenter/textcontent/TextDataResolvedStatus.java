package com.dorviza.webcenter.textcontent;

/**
 * Whether the smart names in a text were resolved into their values.
 */
public enum TextDataResolvedStatus {
	NOT_RESOLVED,
	RESOLVED,
	FAILED_RESOLVE
}
