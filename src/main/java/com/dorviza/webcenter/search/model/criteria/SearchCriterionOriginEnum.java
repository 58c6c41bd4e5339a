package com.dorviza.webcenter.search.model.criteria;

/** Identifies the origin of a search criterion */
public enum SearchCriterionOriginEnum
{
	/** Criterion is a frontend representation in the user interface */
	FRONTEND,

	/**
	 * Criterion is a storage representation as stored in the storage manager and passed between the
	 * storage manager and the load/save workflows and the search or indexsearch processes
	 */
	STORAGE
}
