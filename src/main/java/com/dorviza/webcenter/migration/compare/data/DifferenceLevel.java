package com.dorviza.webcenter.migration.compare.data;

/**
 * How much a difference matters: DEFAULT is only shown, BLOCKING stops the import.
 */
public enum DifferenceLevel {
	DEFAULT,
	BLOCKING
}
