package com.dorviza.webcenter.src.util;

import java.math.BigDecimal;

/**
 * String helpers for building SQL text and file names.
 */
public final class StringHelper {

	private StringHelper() {
	}

	/**
	 * Plain decimal notation, never an exponent, so the text is a valid SQL number literal.
	 */
	public static String convertFloatToString(float value) {
		return new BigDecimal(Float.toString(value)).toPlainString();
	}

	public static String convertDoubleToString(double value) {
		return BigDecimal.valueOf(value).toPlainString();
	}

	/**
	 * Replaces every occurrence of find. An empty or null find leaves the text as it is.
	 */
	public static String replace(String text, String find, String replacement) {
		if (text == null || find == null || find.isEmpty()) {
			return text;
		}
		return text.replace(find, replacement);
	}

	/**
	 * The given text repeated count times.
	 */
	public static String buildStringFromChar(int count, String character) {
		return count > 0 ? character.repeat(count) : "";
	}

	/**
	 * Replaces the characters that file names may not hold with '_'.
	 */
	public static String replaceIllegalChars(String fileName) {
		return fileName == null ? null : fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
	}
}
