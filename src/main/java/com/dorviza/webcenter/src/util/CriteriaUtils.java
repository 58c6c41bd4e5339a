package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Parameters;
import com.dorviza.webcenter.src.util.sqlformatter.FormatterWhereField;

import java.util.Vector;

/**
 * Builds the criteria of a user search text. The user loaders combine them with OR (Filter(2)),
 * so a user matches when one of the names does. The first criterion, if any, is the user name.
 */
public class CriteriaUtils {

	private CriteriaUtils() {
	}

	/**
	 * The criteria of filter on the user name and, with filterFullName, on the last and first
	 * name. The text is a pattern with the * and ? wildcards; from a drop down (xdropData) a name
	 * matches when it contains the text. With useViewColumns the criteria name the U_ columns of
	 * the user views instead of the columns of the Users table. A null filter is no filter: it
	 * gives no criteria.
	 */
	public static Vector<Criteria> getUserCriteria(String filter, boolean filterFullName, boolean xdropData,
			boolean useViewColumns) throws InvalidFilterParameter {
		int category = useViewColumns ? Parameters.Category.VIEW_USERS : Parameters.Category.USERS;
		Vector<Criteria> criteria = new Vector<Criteria>();
		if (null == filter)
			return criteria;
		// user name, last name, first name, in the numbering of each category
		criteria.add(criterion(category, 2, filter, xdropData));
		if (filterFullName) {
			criteria.add(criterion(category, 3, filter, xdropData));
			criteria.add(criterion(category, useViewColumns ? 5 : 6, filter, xdropData));
		}
		return criteria;
	}

	/**
	 * As the four-flag form; the fifth flag is false at its only caller and changes nothing.
	 */
	public static Vector<Criteria> getUserCriteria(String filter, boolean filterFullName, boolean xdropData,
			boolean useViewColumns, boolean unused) throws InvalidFilterParameter {
		return getUserCriteria(filter, filterFullName, xdropData, useViewColumns);
	}

	private static Criteria criterion(int category, int field, String filter, boolean contains)
			throws InvalidFilterParameter {
		Criteria criteria = new Criteria();
		criteria.setCategory(category);
		criteria.setField(field);
		criteria.setFromValue(filter);
		if (contains) {
			criteria.setStringOperator(FormatterWhereField.StringOperators.CONTAINS);
		}
		return criteria;
	}
}
