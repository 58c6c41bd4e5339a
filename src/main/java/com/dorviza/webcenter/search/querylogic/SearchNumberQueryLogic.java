package com.dorviza.webcenter.search.querylogic;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.search.FacetRequestData;

/**
 * The value ranges of number facets. A range facet value id is "lower;upper", with an empty end
 * for an open end, or a single number for a range of that one value.
 */
public class SearchNumberQueryLogic {

	private static final String RANGE_SEPARATOR = ";";

	/** Distance within which two double bounds count as one value. */
	private static final double DOUBLE_EQUALITY = 1e-10;

	/**
	 * The range of a long facet value id, both ends included; an open end is Long.MIN_VALUE or
	 * Long.MAX_VALUE.
	 */
	public static Pair<Long, Long> getFacetLongRangeForFacetValueId(String facetValueId) {
		String[] bounds = splitBounds(facetValueId);
		long lower = bounds[0].isEmpty() ? Long.MIN_VALUE : Long.parseLong(bounds[0]);
		long upper = bounds[1].isEmpty() ? Long.MAX_VALUE : Long.parseLong(bounds[1]);
		return new Pair<Long, Long>(lower, upper);
	}

	/**
	 * The range of a double facet value id, lower end included, upper end excluded; an open end is
	 * infinite. For a query, a range of one value is widened so that the value itself matches.
	 */
	public static Pair<Double, Double> getFacetDoubleRangeForFacetValueId(String facetValueId, boolean forQuery) {
		String[] bounds = splitBounds(facetValueId);
		double lower = bounds[0].isEmpty() ? Double.NEGATIVE_INFINITY : Double.parseDouble(bounds[0]);
		double upper = bounds[1].isEmpty() ? Double.POSITIVE_INFINITY : Double.parseDouble(bounds[1]);
		if (forQuery && Math.abs(upper - lower) < DOUBLE_EQUALITY) {
			lower -= DOUBLE_EQUALITY;
			upper += DOUBLE_EQUALITY;
		}
		return new Pair<Double, Double>(lower, upper);
	}

	public static FacetRequestData.FacetRequestValue getFacetLongRangeRequestForFacetValueId(String facetValueId) {
		return new FacetRequestData.FacetRequestValue(facetValueId, getFacetLongRangeForFacetValueId(facetValueId));
	}

	public static FacetRequestData.FacetRequestValue getFacetDoubleRangeRequestForFacetValueId(String facetValueId) {
		return new FacetRequestData.FacetRequestValue(facetValueId, getFacetDoubleRangeForFacetValueId(facetValueId, true));
	}

	private static String[] splitBounds(String facetValueId) {
		int separator = facetValueId.indexOf(RANGE_SEPARATOR);
		if (separator < 0) {
			String value = facetValueId.trim();
			return new String[] { value, value };
		}
		return new String[] { facetValueId.substring(0, separator).trim(), facetValueId.substring(separator + 1).trim() };
	}
}
