package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntry;

/**
 * A criterion of a saved search on one field. Each kind of criterion is visited through its own
 * SearchCriterionVisitor method.
 */
public abstract class SearchCriterion extends SearchDataEntry {

	private static final long serialVersionUID = 1L;

	protected SearchCriterion(String fieldId) {
		super(fieldId);
	}

	/** True when the criterion holds no value to search on. */
	public abstract boolean isEmpty();

	/** True when the criterion filters nothing; by default the same as isEmpty. */
	public boolean isEmptyFilter() {
		return isEmpty();
	}

	/** True when the criterion's value holds smart names that are resolved before searching. */
	public abstract boolean containsSmartName();

	public abstract <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data);
}
