package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.filestore.Accessor;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Turns the key-like names the program gives its default accessors into readable names.
 */
public class AccessorHumanReadableUtil {

	/**
	 * The prefix of the names given to the default, legacy and system accessors, e.g.
	 * "ACCESSOR_ICON" or "ACCESSOR_AVATAR_LEGACY".
	 */
	private static final String DEFAULT_NAME_PREFIX = "ACCESSOR_";

	/**
	 * "ACCESSOR_VIEW_CACHE" gives "View Cache". Any other name, including null, is returned
	 * unchanged.
	 */
	public static String useLocalizedDefaultAccessorName(Accessor accessor) {
		String name = accessor.getName();
		if (name == null || !name.startsWith(DEFAULT_NAME_PREFIX) || name.length() == DEFAULT_NAME_PREFIX.length()) {
			return name;
		}
		return Arrays.stream(name.substring(DEFAULT_NAME_PREFIX.length()).split("_"))
				.filter(word -> !word.isEmpty())
				.map(word -> word.charAt(0) + word.substring(1).toLowerCase(Locale.ROOT))
				.collect(Collectors.joining(" "));
	}
}
