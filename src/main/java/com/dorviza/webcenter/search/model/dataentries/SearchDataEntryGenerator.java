package com.dorviza.webcenter.search.model.dataentries;

/**
 * Makes an empty data entry of one kind for a field id.
 */
public interface SearchDataEntryGenerator<T extends SearchDataEntry> {

	public T make(String fieldId);
}
