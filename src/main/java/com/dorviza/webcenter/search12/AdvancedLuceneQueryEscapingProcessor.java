package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;

/**
 * Escape Lucene queries<br />
 * 
 * <h2>Some notes:</h2>
 * <ul>
 * <li>However, phrases can be specified with additional escaping using double
 * quotes.</li>
 * 
 * <li>Prefix wildcard queries are not allowed in Lucene. We will need prefix
 * wildcard queries anyway (search for filename, for example).</li>
 * </ul>
 */
public class AdvancedLuceneQueryEscapingProcessor {
	private static final String NOTMARKER = "#{#!not!#}#";

	/**
	 * marker that <br />
	 * will appear in query<br />
	 * between noqutes<br />
	 * <b>around</b> word EMPTY
	 */
	private static final String EMPTYMARKER = "#>>#empty#<<#";

	private static final String EMPTYKEYWORD = "EMPTY";

	/**
	 * Replaces each standalone EMPTY in unquoted text with a marker. EMPTY counts only when
	 * bounded by a space, '(' or ')' or the string ends, so "EMPTYX" and "xEMPTY" stay. Example:
	 * "a EMPTY b" becomes "a " + marker + " b" with a space on each side of the marker.
	 */
	public static String detectEmptyKeyword(String inputString) {
		return processLuceneQueryWithQuotesAndEscaping(inputString, new ProcessQueryCallback() {
			public String processNonQuotedQueryPiece(String queryPiece) {
				int startIndex = 0;
				do {
					startIndex = queryPiece.indexOf(EMPTYKEYWORD, startIndex);
					if (startIndex >= 0) {
						// After a replacement startIndex stays put. The marker spells the word in
						// lowercase, so indexOf does not find it again and moves on to the next
						// occurrence.
						int afterIndex = startIndex + EMPTYKEYWORD.length();
						String before = queryPiece.substring(0, startIndex);
						String after = queryPiece.substring(afterIndex);

						char beforechar = ' ';
						if (startIndex > 0) {
							beforechar = queryPiece.charAt(startIndex - 1);
						}

						char afterchar = ' ';
						if (afterIndex < queryPiece.length()) {
							afterchar = queryPiece.charAt(afterIndex);
						}

						if (!(beforechar == ' ' || beforechar == '(')) {
							// not valid, keep the keyword
							// try the next location
							startIndex = afterIndex;
						} else if (!(afterchar == ' ' || afterchar == ')')) {
							// not valid, keep the keyword
							// try the next location!
							startIndex = afterIndex;
						} else {
							// fix the query
							queryPiece = before + " " + EMPTYMARKER + " " + after;
						}
					}
				} while (startIndex >= 0);
				return queryPiece;
			}
		});
	}

	/**
	 * Run after detectEmptyKeyword and escaping. The marker is used as a regular expression and
	 * fieldid as replacement text.
	 */
	public static String applyEmptyKeyword(String inputString, String fieldid) {
		return inputString.replaceAll(EMPTYMARKER, "db_hasValue:(all -" + fieldid + ")");
	}

	/**
	 * Deal with multiple space characters
	 * 
	 * \* \?<br />
	 * && ||<br />
	 * ()<br />
	 * ^<br />
	 * "<br />
	 * ~* 0.8<br />
	 * ()<br />
	 * [ { / ^ " ~ * ?<br />
	 * AND OR NOT space<br />
	 * + -
	 * 
	 * @param inputString
	 *            to escape
	 * @return escaped input string
	 */
	private static String escapeUntokenizedFieldSpaces(String inputString) {
		// Spaces are escaped first. The next line then appends "/" to every escaped character, so
		// an escaped space reads "\ /". That lets the pattern sp match runs of escaped and plain
		// spaces alike.
		inputString = SearchTextQueryLogic.escapeAdvancedCharacters(inputString, new String[] { " " }, false, true);
		inputString = inputString.replaceAll("\\\\(.)", "\\\\$1/");
		// and operator
		String sp = "((\\\\ /)| )+";
		// Spaces around operators must stay unescaped or the operator becomes literal text; each
		// run collapses to one plain space.
		inputString = inputString.replaceAll(sp + "\\&\\&", " &&");
		inputString = inputString.replaceAll("\\&\\&" + sp, "&& ");

		// or operator
		inputString = inputString.replaceAll(sp + "\\|\\|", " ||");
		inputString = inputString.replaceAll("\\|\\|" + sp, "|| ");

		// ( and ) characters... we should escape them if they are not forming
		// parenthesis around something
		// parenthesis (without space at the other end) surely mess up the query
		inputString = inputString.replaceAll(sp + "\\(", " (");
		inputString = inputString.replaceAll("\\(" + sp, "( ");
		inputString = inputString.replaceAll(sp + "\\)", " )");
		inputString = inputString.replaceAll("\\)" + sp, ") ");

		// and operator can be written by hand
		inputString = inputString.replaceAll(sp + "AND" + sp, " && ");

		// or operator can be written by hand
		inputString = inputString.replaceAll(sp + "OR" + sp, " || ");

		// marker <empty>
		inputString = inputString.replaceAll(sp + EMPTYMARKER, " " + EMPTYMARKER);
		inputString = inputString.replaceAll(EMPTYMARKER + sp, EMPTYMARKER + " ");

		// replace spaces before NOT by '#{#!not!#}#' to maintain space
		// information
		inputString = inputString.replaceAll("^NOT" + sp, NOTMARKER + " ");
		inputString = inputString.replaceAll("\\(NOT" + sp, "(" + NOTMARKER + " ");
		inputString = inputString.replaceAll(sp + "NOT" + sp, " " + NOTMARKER + " ");

		// Leading and trailing runs of escaped spaces become a single plain space.
		inputString = inputString.replaceAll("^(\\\\ /)+", " ");
		inputString = inputString.replaceAll("(\\\\ /)+$", " ");
		// Strips the "/" helper again; it must stay the last step because every sp pattern above
		// depends on it.
		inputString = inputString.replaceAll("\\\\(.)/", "\\\\$1");

		return inputString;

	}

	/**
	 * Ensures the query gets only lowercased, everything that should remain in
	 * the original form stays, while it is lowercased.
	 * 
	 * @param inputString
	 *            query to escape
	 * @return escaped query
	 */
	public static String escapeUntokenizedField(String inputString) {

		// A lone space becomes an escaped space instead of being trimmed away to nothing.
		if (inputString.equals(" ")) {
			return "\\ ";
		}
		// After removing escaped backslashes: if no space follows a character other than a
		// backslash, there is nothing to escape and only lowercasing is applied.
		if (!inputString.replace("\\\\", "").matches(".*[^\\\\] .*")) {
			return inputString.toLowerCase();
		}

		inputString = inputString.trim();

		inputString = processLuceneQueryWithQuotesAndEscaping(inputString, new ProcessQueryCallback() {
			@Override
			public String processNonQuotedQueryPiece(String queryPiece) {
				return escapeUntokenizedFieldSpaces(queryPiece);
			}
		});

		// and then lowercase everything
		inputString = inputString.toLowerCase();

		// Runs after lowercasing so NOT stays uppercase and is still read as an operator.
		inputString = inputString.replace(NOTMARKER, "NOT");

		return inputString;
	}

	private interface ProcessQueryCallback {
		/**
		 * Callback to process a piece of luceneQuery
		 * 
		 * @param queryPiece
		 *            piece that should be processed
		 * 
		 * @return processed piece
		 */
		String processNonQuotedQueryPiece(String queryPiece);
	}

	/**
	 * Work through a simplified query string<br />
	 * <br />
	 * This is a simplified Lucene Query Parser method. Processes the string and
	 * calls a callback for every unescaped piece of string that is not between
	 * escaped quotes.<br />
	 * <br />
	 * This can be used for example to escape input string for query that is not
	 * created by the user, but the search logic itself.<br />
	 * <br />
	 * The input should be a non-escaped string. Supported advanced characters
	 * are the "*" and "?" wildcards and escaped quoted words
	 * 
	 * @param originalQuery
	 *            query string, that is not escaped and can be advanced and that
	 *            is going to get processed
	 * @param callback
	 *            the callback to process the string pieces
	 * @return the escaped query string.
	 */
	private static String processLuceneQueryWithQuotesAndEscaping(String originalQuery, ProcessQueryCallback callback) {

		// The extra quote makes the text after the last real quote end at a quote, so it is also
		// handed to the callback; it is removed again at the end. With an odd number of quotes the
		// extra one closes the open phrase, so the trailing text is not processed.
		originalQuery = originalQuery + "\""; // add an extra quote to the end
												// for easier parsing

		int startIndex = 0;
		// True while inside a quoted phrase; phrases are passed through unchanged.
		boolean betweenParenthesis = false;
		for (int i = 0; i < originalQuery.length(); i++) {
			char c = originalQuery.charAt(i);
			// An escaped quote must not toggle the phrase state.
			if (c == '\\' && i < originalQuery.length() - 2) {
				i++;
				// skip the next character, it is escaped
			} else if (c == '"') {
				if (!betweenParenthesis) {
					String before = originalQuery.substring(0, startIndex);
					String piece = originalQuery.substring(startIndex, i);
					String after = originalQuery.substring(i);

					// process the non-escaped query part
					String newPart = callback.processNonQuotedQueryPiece(piece);
					originalQuery = before + newPart + after;
					// Shifts i by the change in length so it points at the same quote after the
					// piece was replaced. Example: a 4-character piece that becomes 6 characters
					// moves i forward by 2.
					i = i + newPart.length() - piece.length();
				} else {
					// one character after the closing quote
					startIndex = i + 1;
				}

				betweenParenthesis = !betweenParenthesis;
			}
		}

		// Drops the quote appended at the start.
		originalQuery = originalQuery.substring(0, originalQuery.length() - 1);

		return originalQuery;
	}
}
