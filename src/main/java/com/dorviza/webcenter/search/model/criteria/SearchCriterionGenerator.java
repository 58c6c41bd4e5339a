package com.dorviza.webcenter.search.model.criteria;

import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;

/**
 * Generates the concrete implementation of a search criterion that goes with the given facet,
 * placed in this file to avoid any dependencies between search criteria types on the one hand, and
 * the Criterion factory class
 */
public interface SearchCriterionGenerator
{
	/**
	 * Returns the criterion implementation that belongs to the given field id.
	 */
	SearchCriterion make(String fieldId);
}
