package com.dorviza.webcenter.renderfw.queryparser.translators;

/**
 * The translator for the text in document column: its regex is matched in Java on the server, and
 * the same regex is handed on to the browser to mark the hits.
 */
public class SCQueryToRegexTranslator extends QueryToRegexTranslator {

	/**
	 * The regex in the form the browser reads: the Java look-behind group in front of a hit becomes
	 * a plain non-capturing group, the hit itself stays capture group 1.
	 */
	public static String replacePunct(String regex) {
		return regex.replace("(?<=", "(?:");
	}
}
