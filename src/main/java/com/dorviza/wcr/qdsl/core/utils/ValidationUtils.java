/*
 * Static string checks: isIDFormat accepts only five digits, an underscore and ten digits, such as
 * 12345_0123456789, and checkForValue rejects null, empty and whitespace-only text.
 */
package com.dorviza.wcr.qdsl.core.utils;

import java.util.regex.Pattern;

import javax.annotation.Nullable;

public class ValidationUtils {
	private static final int SiteIDLength= 5;
	private static final int IDLength= 10;
	public static final Pattern pattern= Pattern.compile("\\d{5}_\\d{10}");

	public static boolean isIDFormat(@Nullable String inputString) {
		return inputString!= null && pattern.matcher(inputString).matches();
	}

	public static boolean checkForValue(String s)
	{
		return s != null && !s.isBlank();
	}
}
