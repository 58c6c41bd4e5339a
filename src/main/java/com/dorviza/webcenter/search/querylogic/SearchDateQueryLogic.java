package com.dorviza.webcenter.search.querylogic;

import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.model.criteria.types.DateSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.search.FacetRequestData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The ranges of date criteria, and the periods of date facets. A date facet value id is
 * "offset:unit": the day, week or month that lies offset periods from the current one (0 is the
 * current one, -1 the one before).
 */
public class SearchDateQueryLogic {

	private static final String ID_SEPARATOR = ":";

	/**
	 * The bounds of a date criterion in milliseconds; a bound that is not set is null.
	 */
	public static class DateRangeOutput {
		private final Long greaterThanTimeInMillis;
		private final Long lessThanTimeInMillis;

		public DateRangeOutput(Long greaterThanTimeInMillis, Long lessThanTimeInMillis) {
			this.greaterThanTimeInMillis = greaterThanTimeInMillis;
			this.lessThanTimeInMillis = lessThanTimeInMillis;
		}

		public Long getGreaterThanTimeInMillis() {
			return greaterThanTimeInMillis;
		}

		public Long getLessThanTimeInMillis() {
			return lessThanTimeInMillis;
		}
	}

	/**
	 * The range of a date criterion, with the time of day as given.
	 */
	public static DateRangeOutput applyDateQueryLogic(DateSearchCriterion criterion, TimeZone timezone) {
		return applyDateQueryLogic(criterion, timezone, null);
	}

	/**
	 * The range of a date criterion. Unless the profile defaults show the time with search dates
	 * ("1" or "true"), the search is by whole days in the given time zone: from the first
	 * millisecond of the from-day to the last millisecond of the to-day.
	 */
	public static DateRangeOutput applyDateQueryLogic(DateSearchCriterion criterion, TimeZone timezone,
			ProfileDefault profileDefaults) {
		Long from = toMillis(criterion.getFromMillis());
		Long to = toMillis(criterion.getToMillis());
		String showTime = profileDefaults == null ? null : profileDefaults.getProfileSearchDateAttrsShowTime();
		if (!("1".equals(showTime) || Boolean.parseBoolean(showTime))) {
			if (from != null) {
				from = startOfDay(from, timezone).getTimeInMillis();
			}
			if (to != null) {
				Calendar end = startOfDay(to, timezone);
				end.add(Calendar.DAY_OF_YEAR, 1);
				to = end.getTimeInMillis() - 1;
			}
		}
		return new DateRangeOutput(from, to);
	}

	/**
	 * The bound in milliseconds; like the query builder, a bound that is no number is dropped.
	 */
	private static Long toMillis(SmartnameableString value) {
		if (value == null || value.isEmptyString()) {
			return null;
		}
		try {
			return Long.valueOf(value.getValue(false).trim());
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	private static Calendar startOfDay(long millis, TimeZone timezone) {
		Calendar day = Calendar.getInstance(timezone);
		day.setTimeInMillis(millis);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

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
	 * As getFacetDateRanges; no profile default changes the facet periods.
	 */
	public static List<FacetRequestData.FacetRequestValue> getFacetDateRanges(String subFacetSuffix, String variation,
			int numberOfFacetValues, TimeZone timezone, ProfileDefault profileDefaults) {
		return getFacetDateRanges(subFacetSuffix, variation, numberOfFacetValues, timezone);
	}

	/**
	 * As getFacetEntry; no profile default changes the facet periods.
	 */
	public static Pair<Long, Long> getFacetEntry(String facetValueId, TimeZone timezone, ProfileDefault profileDefaults) {
		return getFacetEntry(facetValueId, timezone);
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
