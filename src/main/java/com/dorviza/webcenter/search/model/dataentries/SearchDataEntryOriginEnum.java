package com.dorviza.webcenter.search.model.dataentries;

/**
 * Where the values of a search data entry come from or go to: the stored search, the front end,
 * or a comparison of two searches.
 */
public enum SearchDataEntryOriginEnum {
	STORAGE,
	FRONTEND,
	COMPARISON
}
