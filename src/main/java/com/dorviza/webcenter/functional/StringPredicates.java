package com.dorviza.webcenter.functional;

import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Predicates on strings. None of them accepts null.
 */
public final class StringPredicates {

	/** Accepts a string with at least one character that is not white space. */
	public static final Predicate<String> NotBlank = s -> null != s && !s.isBlank();

	private StringPredicates() {
	}

	/** Accepts a string that ends with one of the suffixes, ignoring case. */
	public static Predicate<String> endsWithIgnoreCase(String... suffixes) {
		return s -> {
			if (null == s)
				return false;
			String lower = s.toLowerCase(Locale.ROOT);
			for (String suffix : suffixes) {
				if (lower.endsWith(suffix.toLowerCase(Locale.ROOT)))
					return true;
			}
			return false;
		};
	}

	/** Accepts a string equal to value, ignoring case. */
	public static Predicate<String> equalsIgnoreCase(String value) {
		return s -> null != s && s.equalsIgnoreCase(value);
	}

	/** Accepts a string that pattern matches as a whole. */
	public static Predicate<String> matches(Pattern pattern) {
		return s -> null != s && pattern.matcher(s).matches();
	}

	/** Applies predicate to the string that getter reads from the object. */
	public static <T> Predicate<T> test(Function<T, String> getter, Predicate<String> predicate) {
		return t -> predicate.test(getter.apply(t));
	}
}
