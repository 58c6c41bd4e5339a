/*
 * Moves one field's filter between the grouped call parameters and a search criterion, choosing
 * the branch by the criterion's runtime type. read consumes values from the group, so keys it does
 * not take, and extra values of keys it takes once, stay behind for the group's consume state to
 * report. write adds values under the same keys, so reading them back rebuilds the criterion. Bad
 * numbers and criteria it cannot handle go to the shared SearchSDKErrors, where setSevereFatal
 * decides whether they end the call or become warnings.
 */
package com.dorviza.webcenter.search.sdk;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.criteria.types.AbstractNumericSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DateSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FirstOrAnySearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.QueryDropdownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SimpleMultiModeTextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.sdk.SearchSDKErrors.SearchSDKFatalError;
import com.dorviza.webcenter.search.sdk.SearchSDKErrors.Type;
import com.dorviza.webcenter.search.sdk.parameters.PublicSearchCallParameterGroup;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;

import jakarta.servlet.http.HttpSession;

/**
 * Reads a filter of a Search SDK call (filter[field].key=value) into the field's criterion, and
 * writes a criterion back as such parameters. The keys: text for text criteria (mode as well for
 * multi-mode text, pick for dropdown values), equals and tolerance or from and to for numbers (in
 * the units of the call), from and to for dates (milliseconds since 1970 UTC).
 */
public class SearchSDKFilterParameterIO {

	/**
	 * Supplies the caller's unit system; readNumbers asks it once for each numeric filter whose
	 * field has units.
	 */
	public interface Callbacks {
		SearchFieldUnit.UseLocation getUserUnits();
	}

	private final SearchInformationProvider info;
	private final Callbacks callbacks;
	/**
	 * Shared with the rest of the call, so warnings added here are answered with the results.
	 */
	private final SearchSDKErrors errors;

	public SearchSDKFilterParameterIO(HttpSession session, SearchInformationProvider info, Callbacks callbacks, SearchSDKErrors errors) {
		this.info = info;
		this.callbacks = callbacks;
		this.errors = errors;
	}

	/**
	 * The first matching instanceof branch wins, so a criterion of more than one of these types is
	 * read by the earliest. Only the first text value is taken: with
	 * filter[name].text=a&filter[name].text=b, the criterion gets a and b is left to be reported
	 * as ignored. A SearchSDKFatalError comes only from errors.severe under strict parsing.
	 */
	public void read(SearchCriterion criterion, PublicSearchCallParameterGroup params) throws SearchSDKFatalError {
		if (criterion instanceof TextSearchCriterion text) {
			readString(text.getValue(), params, "text");
		} else if (criterion instanceof FirstOrAnySearchCriterion text) {
			readString(text.getValue(), params, "text");
		} else if (criterion instanceof SimpleMultiModeTextSearchCriterion text) {
			readString(text.getValue(), params, "text");
			// Without a mode parameter the criterion keeps the mode it already has.
			String mode = params.consumeString("mode", null);
			if (mode != null) {
				text.setModeString(mode);
			}
		} else if (criterion instanceof QueryDropdownSearchCriterion dropdown) {
			readString(dropdown.getQuery(), params, "text");
			// Consumes every pick value and appends each to the picks the criterion already holds.
			while (params.hasMore("pick")) {
				dropdown.getPicks().add(params.consumeString("pick", null));
			}
		} else if (criterion instanceof AbstractNumericSearchCriterion number) {
			readNumbers(number, params);
		} else if (criterion instanceof DateSearchCriterion date) {
			// Dates must be whole numbers, so "1.5" fails Long.parseLong and is reported.
			readNumber(date.getFromMillis(), params, "from", true, criterion);
			readNumber(date.getToMillis(), params, "to", true, criterion);
		} else {
			// In warn mode the call goes on and this filter's parameters stay unconsumed.
			errors.severe(Type.INVALID_PARAMETER_VALUE_FILTER_FIELDID, "Filters of field " + criterion.getFieldId() + " cannot be passed in a Search SDK call.");
		}
	}

	private void readNumbers(AbstractNumericSearchCriterion number, PublicSearchCallParameterGroup params) throws SearchSDKFatalError {
		// Either range key selects RANGE, and then equals and tolerance are never consumed:
		// filter[size].from=10&filter[size].equals=5 gives RANGE with from 10, and equals is
		// reported as unread.
		if (params.hasMore("from") || params.hasMore("to")) {
			number.setSearchMode(AbstractNumericSearchCriterion.ModeEnum.RANGE);
			readNumber(number.getRangeGreaterThanVal(), params, "from", false, number);
			readNumber(number.getRangeLessThanVal(), params, "to", false, number);
		} else {
			number.setSearchMode(AbstractNumericSearchCriterion.ModeEnum.EQUALS);
			readNumber(number.getEqualsValue(), params, "equals", false, number);
			readNumber(number.getEqualsTolerance(), params, "tolerance", false, number);
		}
		// If no field is found, or the field has no units, the criterion's unit stays as it was.
		SearchField field = info.getFields().findFieldInformationByFieldId(number.getFieldId());
		if (field != null && field.getUnits() != null) {
			number.setUnit(field.getUnits().getUnit(callbacks.getUserUnits()));
		}
	}

	private static void readString(SmartnameableString target, PublicSearchCallParameterGroup params, String key) {
		String value = params.consumeString(key, null);
		if (value != null) {
			target.setValue(value, false);
		}
	}

	/**
	 * Parsing only checks the text, and the trimmed text is what gets stored, so " 12.50 " is
	 * stored as "12.50", not as 12.5. The value is consumed even when it fails; then the target
	 * stays unchanged (warn) or severe throws (strict).
	 */
	private void readNumber(SmartnameableString target, PublicSearchCallParameterGroup params, String key, boolean whole, SearchCriterion criterion)
			throws SearchSDKFatalError {
		String value = params.consumeString(key, null);
		if (value == null) {
			return;
		}
		try {
			if (whole) {
				Long.parseLong(value.trim());
			} else {
				Double.parseDouble(value.trim());
			}
			target.setValue(value.trim(), false);
		} catch (NumberFormatException e) {
			errors.severe(Type.INVALID_PARAMETER_VALUE_FILTER, "Value \"" + value + "\" of filter[" + criterion.getFieldId() + "]." + key + " is not a number.");
		}
	}

	/** The parameters that read gives this criterion back (the keys it has values for). */
	public void write(SearchCriterion criterion, PublicSearchCallParameterGroup params) {
		if (criterion instanceof TextSearchCriterion text) {
			writeString(text.getValue(), params, "text");
		} else if (criterion instanceof FirstOrAnySearchCriterion text) {
			writeString(text.getValue(), params, "text");
		} else if (criterion instanceof SimpleMultiModeTextSearchCriterion text) {
			writeString(text.getValue(), params, "text");
			params.addString("mode", text.getModeString());
		} else if (criterion instanceof QueryDropdownSearchCriterion dropdown) {
			writeString(dropdown.getQuery(), params, "text");
			dropdown.getPicks().forEach(pick -> params.addString("pick", pick));
		} else if (criterion instanceof AbstractNumericSearchCriterion number) {
			// Any mode other than RANGE is written as equals and tolerance.
			if (number.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.RANGE) {
				writeString(number.getRangeGreaterThanVal(), params, "from");
				writeString(number.getRangeLessThanVal(), params, "to");
			} else {
				writeString(number.getEqualsValue(), params, "equals");
				writeString(number.getEqualsTolerance(), params, "tolerance");
			}
		} else if (criterion instanceof DateSearchCriterion date) {
			writeString(date.getFromMillis(), params, "from");
			writeString(date.getToMillis(), params, "to");
		}
	}

	/**
	 * Empty values are skipped, so a later read leaves those parts of the criterion as they are.
	 */
	private static void writeString(SmartnameableString value, PublicSearchCallParameterGroup params, String key) {
		if (!value.isEmptyString()) {
			params.addString(key, value.getValue(false));
		}
	}
}
