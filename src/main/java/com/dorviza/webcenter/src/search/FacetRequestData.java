package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.search.model.criteria.types.FacetSelectionCriterion.FacetSearchOperator;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;

/**
 * What a search engine is asked to count for one facet: the facet ids, how each is counted, the
 * index fields, the component field ids, how many top values, which values by id, and the query
 * of the facet's own selection with its operator.
 */
public class FacetRequestData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** How the values of a facet are counted: by distinct value, or in long or double ranges. */
	public enum FacetRequestType { CATEGORY, LONGRANGE, DOUBLERANGE }

	/**
	 * A value to count by id: for a category facet the value itself, for a range facet its
	 * bounds.
	 */
	public static class FacetRequestValue implements Serializable {

		private static final long serialVersionUID = 1L;

		public final String id;
		public final String categoryQuery;
		public final Pair<? extends Number, ? extends Number> rangeQuery;

		public FacetRequestValue(String id, String categoryQuery) {
			this.id = id;
			this.categoryQuery = categoryQuery;
			this.rangeQuery = null;
		}

		public FacetRequestValue(String id, Pair<? extends Number, ? extends Number> rangeQuery) {
			this.id = id;
			this.categoryQuery = null;
			this.rangeQuery = rangeQuery;
		}
	}

	private final String[] facetedFieldIDs;
	private final FacetRequestType[] facetRequestTypes;
	private final String[] facetIndexFieldNames;
	private final String[] facetComponentIDs;
	private final int requestedTopValuesCount;
	private final FacetRequestValue[] specificRequestedValues;
	private final SearchQuery query;
	private final FacetSearchOperator queryOperator;

	public FacetRequestData(String[] facetedFieldIDs, FacetRequestType[] facetRequestTypes, String[] facetIndexFieldNames,
			String[] facetComponentIDs, int requestedTopValuesCount, FacetRequestValue[] specificRequestedValues, SearchQuery query,
			FacetSearchOperator queryOperator) {
		this.facetedFieldIDs = facetedFieldIDs;
		this.facetRequestTypes = facetRequestTypes;
		this.facetIndexFieldNames = facetIndexFieldNames;
		this.facetComponentIDs = facetComponentIDs;
		this.requestedTopValuesCount = requestedTopValuesCount;
		this.specificRequestedValues = specificRequestedValues;
		this.query = query;
		this.queryOperator = queryOperator;
	}

	public String[] getFacetedFieldIDs() {
		return facetedFieldIDs;
	}

	public FacetRequestType[] getFacetRequestTypes() {
		return facetRequestTypes;
	}

	public String[] getFacetIndexFieldNames() {
		return facetIndexFieldNames;
	}

	public String[] getFacetComponentIDs() {
		return facetComponentIDs;
	}

	public int getRequestedTopValuesCount() {
		return requestedTopValuesCount;
	}

	public FacetRequestValue[] getSpecificRequestedValues() {
		return specificRequestedValues;
	}

	public SearchQuery getQuery() {
		return query;
	}

	public FacetSearchOperator getQueryOperator() {
		return queryOperator;
	}
}
