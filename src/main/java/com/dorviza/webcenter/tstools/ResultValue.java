package com.dorviza.webcenter.tstools;

/**
 * The outcome of one troubleshooting test.
 */
public enum ResultValue {
	OK,
	SKIPPED,
	BAD,
	FAILED
}
