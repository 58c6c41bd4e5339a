package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;

/**
 * Escapes a search query for untokenized Lucene fields.
 */
public class UnTokenizedFieldLuceneQueryEscaper {

	// placeholder for NOT keywords, so they survive lowercasing
	private static String	NOTMARKER	= "#{#!not!#}#";
	
	private static String escapeUntokenizedFieldSpaces(String inputString) {

		// first escape everything but the spaces
		inputString = SearchTextQueryLogic.escapeAdvancedCharacters(inputString, new String[] { " " }, false, true);

		// mark every escaped character with a trailing slash
		inputString = inputString.replaceAll("\\\\(.)", "\\\\$1/");

		// turn escaped spaces around operators and parentheses into single plain spaces
		String sp = "((\\\\ /)| )+";
		inputString = inputString.replaceAll(sp + "\\&\\&", " &&");
		inputString = inputString.replaceAll("\\&\\&" + sp, "&& ");

		inputString = inputString.replaceAll(sp + "\\|\\|", " ||");
		inputString = inputString.replaceAll("\\|\\|" + sp, "|| ");

		inputString = inputString.replaceAll(sp + "\\(", " (");
		inputString = inputString.replaceAll("\\(" + sp, "( ");

		inputString = inputString.replaceAll(sp + "\\)", " )");
		inputString = inputString.replaceAll("\\)" + sp, ") ");

		// replace the AND and OR keywords with operators
		inputString = inputString.replaceAll(sp + "AND" + sp, " && ");
		// Only uppercase AND, OR and NOT are treated as keywords, because lowercasing happens
		// afterwards.
		inputString = inputString.replaceAll(sp + "OR" + sp, " || ");

		// mark NOT keywords at the start, after a parenthesis or between spaces
		inputString = inputString.replaceAll("^NOT" + sp, NOTMARKER + " ");
		inputString = inputString.replaceAll("\\(NOT" + sp, "(" + NOTMARKER + " ");

		inputString = inputString.replaceAll(sp + "NOT" + sp, " " + NOTMARKER + " ");

		// escaped spaces at the beginning become a single plain space
		inputString = inputString.replaceAll("^(\\\\ /)+", " ");

		// escaped spaces at the end become a single plain space
		inputString = inputString.replaceAll("(\\\\ /)+$", " ");

		// drop the slash markers again
		inputString = inputString.replaceAll("\\\\(.)/", "\\\\$1");

		return inputString;
	}

	public static String escapeUntokenizedField(String inputString) {

		// A lone space would be trimmed to nothing below, so it is returned escaped.
		if (inputString.equals(" ")) {
			return "\\ ";
		}

		// If there are no unescaped spaces, nothing to do
		if (inputString.replace("\\\\", "").matches(".*[^\\\\] .*") == false) {
			// even if no escapes are needed, the query is converted to lowercase.
			return inputString.toLowerCase();
		}

		inputString = inputString.trim();
		// A sentinel quote makes the loop also process the text after the last quote. It is
		// removed again before lowercasing.
		inputString += "\"";

		int startIndex = 0;
		boolean betweenParenthesis = false;
		char c;
		for (int i = 0; i < inputString.length(); i++) {
			c = inputString.charAt(i);
			// Skipping the escaped character keeps an escaped quote from toggling the state.
			if (c == '\\') {
				// skip one character
				i++;
			} else if (c == '"') {
				// True means this quote closes a quoted phrase, which is left unchanged. The next
				// piece starts after it.
				if (betweenParenthesis) {
					startIndex = i + 1; // one position after the end
				} else {
					String before = inputString.substring(0, startIndex);
					String piece = inputString.substring(startIndex, i);
					String after = inputString.substring(i);
					String newPart = escapeUntokenizedFieldSpaces(piece);
					inputString = before + newPart + after;
					// Shifts i by the length change so it still points at the same quote.
					i += newPart.length() - piece.length();
				}
				betweenParenthesis = !betweenParenthesis;
			}
		}
		inputString = inputString.substring(0, inputString.length() - 1);
		inputString = inputString.toLowerCase();		
		// Restored after lowercasing so NOT stays uppercase.
		inputString = inputString.replace(NOTMARKER, "NOT");
		
		return inputString;
	}

}
