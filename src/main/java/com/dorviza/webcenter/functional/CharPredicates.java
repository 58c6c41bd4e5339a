package com.dorviza.webcenter.functional;

/**
 * A test on single characters, combinable with or(), that can trim the characters it accepts
 * from both ends of a string.
 */
@FunctionalInterface
public interface CharPredicates {

	boolean test(char c);

	default CharPredicates or(CharPredicates other) {
		return c -> test(c) || other.test(c);
	}

	/**
	 * value without the leading and trailing characters this predicate accepts; null stays null.
	 */
	default String trim(String value) {
		if (null == value)
			return null;
		int begin = 0;
		int end = value.length();
		while (begin < end && test(value.charAt(begin)))
			begin++;
		while (end > begin && test(value.charAt(end - 1)))
			end--;
		return value.substring(begin, end);
	}

	static CharPredicates isWhiteSpace() {
		return Character::isWhitespace;
	}
}
