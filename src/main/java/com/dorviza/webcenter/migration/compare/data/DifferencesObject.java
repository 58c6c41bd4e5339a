package com.dorviza.webcenter.migration.compare.data;

/**
 * One entry of a comparison result. An entry that is not a collection is a difference in itself.
 */
public abstract class DifferencesObject {

	public boolean hasNonEqualResults() {
		return true;
	}
}
