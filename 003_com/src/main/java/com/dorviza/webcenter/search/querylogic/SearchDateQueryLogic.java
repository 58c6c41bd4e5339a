package com.dorviza.webcenter.search.querylogic;

import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.search.FacetRequestData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The periods of date facets. A date facet value id is "offset:unit": the day, week or month that
 * lies offset periods from the current one (0 is the current one, -1 the one before).
 */
public class SearchDateQueryLogic {

	private static final String ID_SEPARATOR = ":";

	/**
	 * The ids of the periods a date facet shows: the current one and the ones before it, after it,
	 * or both, numberOfFacetValues on each side.
	 */
	public static List<String> getFacetDateRangesIdsOnly(String subFacetSuffix, String variation, int numberOfFacetValues) {
		String unit = subFacetSuffix != null ? subFacetSuffix : SearchFieldFacetConfig.SubFacet.DATE_DAYS.getSubFacetSuffix();
		int first = SearchFieldFacetConfig.FacetVariation.VARIATION_DATE_FUTURE.equals(variation) ? 0 : 1 - numberOfFacetValues;
		int last = SearchFieldFacetConfig.FacetVariation.VARIATION_DATE_PAST.equals(variation) || variation == null ? 0
				: numberOfFacetValues - 1;
		List<String> ids = new ArrayList<>();
		for (int offset = last; offset >= first; offset--) {
			ids.add(offset + ID_SEPARATOR + unit);
		}
		return ids;
	}

	/**
	 * The periods of getFacetDateRangesIdsOnly with their ranges in the given time zone.
	 */
	public static List<FacetRequestData.FacetRequestValue> getFacetDateRanges(String subFacetSuffix, String variation,
			int numberOfFacetValues, TimeZone timezone) {
		List<FacetRequestData.FacetRequestValue> ranges = new ArrayList<>();
		for (String id : getFacetDateRangesIdsOnly(subFacetSuffix, variation, numberOfFacetValues)) {
			ranges.add(new FacetRequestData.FacetRequestValue(id, getFacetEntry(id, timezone)));
		}
		return ranges;
	}

	/**
	 * The range in milliseconds of a date facet value id: its first millisecond included, the
	 * first of the next period excluded.
	 */
	public static Pair<Long, Long> getFacetEntry(String facetValueId, TimeZone timezone) {
		int separator = facetValueId.indexOf(ID_SEPARATOR);
		int offset = Integer.parseInt(facetValueId.substring(0, separator));
		String unit = facetValueId.substring(separator + 1);

		Calendar start = Calendar.getInstance(timezone);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		int field;
		if (SearchFieldFacetConfig.SubFacet.DATE_WEEKS.getSubFacetSuffix().equals(unit)) {
			start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
			field = Calendar.WEEK_OF_YEAR;
		} else if (SearchFieldFacetConfig.SubFacet.DATE_MONTHS.getSubFacetSuffix().equals(unit)) {
			start.set(Calendar.DAY_OF_MONTH, 1);
			field = Calendar.MONTH;
		} else {
			field = Calendar.DAY_OF_YEAR;
		}
		start.add(field, offset);
		Calendar end = (Calendar) start.clone();
		end.add(field, 1);
		return new Pair<Long, Long>(start.getTimeInMillis(), end.getTimeInMillis());
	}
}
