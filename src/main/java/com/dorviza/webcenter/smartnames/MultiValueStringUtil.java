package com.dorviza.webcenter.smartnames;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Several values of a smart name carried in one string, separated by pipes.
 */
public class MultiValueStringUtil {

	public static final String SEPARATOR = "|";

	/**
	 * Null or no values give "".
	 */
	public static String merge(Collection<String> values) {
		return values == null ? "" : String.join(SEPARATOR, values);
	}

	/**
	 * Null gives no values.
	 */
	public static List<String> split(String mergedValues) {
		return mergedValues == null ? List.of() : Arrays.asList(mergedValues.split("\\|", -1));
	}
}
