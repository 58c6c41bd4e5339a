package com.dorviza.wf.route;

public class WCWF_TRouteUtils {
	/**
	 * Splits only on a pipe with one whitespace character on each side: "a | b" gives "a" and "b",
	 * while "a|b" stays whole.
	 */
	private static final String MULTI_VALUE_SPLITREGEX = "\\s\\|\\s";

	/**
	 * Splits the given value into a set of values, using the separator | surrounded by whitespace.
	 * This allows multiple values in a single rule attribute field.
	 * If the value does not contain the separator, the result holds only the value itself.
	 */
	public static String[] getMultiValuesFromAttribute(String value) {
		return value.split(MULTI_VALUE_SPLITREGEX);
	}

}
