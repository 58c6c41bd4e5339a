package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.dataentries.SearchDataEntry;

/**
 * The settings a search keeps for one instance of a field (a column, a facet, a block...). Each
 * kind of setting is visited through its own SearchInstanceConfigVisitor method.
 */
public abstract class SearchInstanceConfig extends SearchDataEntry {

	private static final long serialVersionUID = 1L;

	protected SearchInstanceConfig(String fieldId) {
		super(fieldId);
	}

	public abstract <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data);
}
