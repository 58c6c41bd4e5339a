package com.dorviza.webcenter.renderfw.queryparser;

import com.dorviza.webcenter.search.SearchErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.List;

public class QueryTextToTokenProcessor {

	public static enum TokenType {
		WHITESPACE, AND, OR, NOTKEYWORD, EMPTYKEYWORD, LBRACKET, RBRACKET, QUOTED, EOL, TEXT
	}

	public static class Token {
		public final TokenType type;
		public final int start;
		public final int end;
		public final String text;

		public Token(TokenType type, int start, int end, String text) {
			this.type = type;
			this.start = start;
			this.end = end;
			this.text = text;
		}
	}

	private String query;
	private int index;
	private boolean advancedCharacters;
	private List<Token> tokens;
	int currentStart;
	TokenType type;

	public List<Token> process(String query, boolean advancedCharacters) {

		// Add end marker
		query += '\u0000';

		this.advancedCharacters = advancedCharacters;
		this.query = query;
		index = 0;
		tokens = new ArrayList<>();
		currentStart = 0;
		type = null;

		while (index < query.length()) {

			if (escapeChar(0) && isTermEscapeableCharacter(get(1))) {
				if (type != TokenType.TEXT && type != TokenType.QUOTED) {
					finishToken(index - 1);
					type = TokenType.TEXT;
				}
				index++;
			} else if (quote(0)) {
				if (type != TokenType.QUOTED) {
					finishToken(index - 1);
					type = TokenType.QUOTED;
				} else {
					finishToken(index);
					type = null;
				}
			} else if (type != TokenType.QUOTED) {
				if (whiteSpace(0)) {
					if (type != TokenType.WHITESPACE) {
						finishToken(index - 1);
						type = TokenType.WHITESPACE;
					}
				} else if (bracket(0)) {
					finishToken(index - 1);
					if (query.charAt(index) == '(') {
						type = TokenType.LBRACKET;
					} else {
						type = TokenType.RBRACKET;
					}
					finishToken(index);
				} else if (eol(0)) {
					finishToken(index - 1);
					type = TokenType.EOL;
					finishToken(index);
					break;
				} else if (type == TokenType.TEXT) {
					// In text nothing will interrupt except for escape
					// characters, whitespace, and quotes already handled above
				} else if (not(0)) {
					finishToken(index - 1);
					type = TokenType.NOTKEYWORD;
					index++;
					index++;
					finishToken(index);
				} else if (empty(0)) {
					finishToken(index - 1);
					type = TokenType.EMPTYKEYWORD;
					index++;
					index++;
					index++;
					index++;
					finishToken(index);
				} else if (andSymbols(0)) {
					finishToken(index - 1);
					type = TokenType.AND;
					index++;
					finishToken(index);
				} else if (orSymbols(0)) {
					finishToken(index - 1);
					type = TokenType.OR;
					index++;
					finishToken(index);
				} else if (andKeyword(0)) {
					finishToken(index - 1);
					type = TokenType.AND;
					index++;
					index++;
					finishToken(index);
				} else if (orKeyword(0)) {
					finishToken(index - 1);
					type = TokenType.OR;
					index++;
					finishToken(index);
				} else {
					if (type != TokenType.TEXT) {
						finishToken(index - 1);
						type = TokenType.TEXT;
					}
				}
			}
			index++;
		}

		if (type == TokenType.QUOTED) {
			error("Unexpected end of query, missing end quote");
		}
		return tokens;
	}

	private void finishToken(int endIndex) {
		endIndex = Math.min(endIndex, query.length() - 2);
		if (type != null) {
			tokens.add(new Token(type, currentStart, endIndex + 1, query.substring(currentStart, endIndex + 1)));
			currentStart = endIndex + 1;
			type = null;
		}
	}

	private void error(String msg) {
		throw new WebCenterRemoteException(SearchErrorTags.SEARCHPARSEFAILED,
				msg + " at index " + index + "\r\n" + query + "\r\n" + (index > 0 ? String.format("%1$" + index + "s", "") : "") + "^");
	}

	private char get(int lookAhead) {
		return index + lookAhead < query.length() ? query.charAt(index + lookAhead) : '\u0000';
	}

	private boolean whiteSpace(int lookAhead) {
		char c = get(lookAhead);
		return (c == ' ' || c == '\t' || c == '\u3000' || c == '\r' || c == '\n');
	}

	private boolean escapeChar(int lookAhead) {
		char c = get(lookAhead);
		return c == '\\';
	}

	private boolean eol(int lookAhead) {
		char c = get(lookAhead);
		return c == '\u0000';
	}

	private boolean bracket(int lookAhead) {
		char c = get(lookAhead);
		return advancedCharacters && (c == '(' || c == ')');
	}

	private boolean quote(int lookAhead) {
		char c = get(lookAhead);
		return c == '"';
	}

	private boolean not(int lookAhead) {
		return (get(lookAhead) == 'N' && get(lookAhead + 1) == 'O' && get(lookAhead + 2) == 'T')
				&& (whiteSpace(lookAhead + 3) || bracket(lookAhead + 3) || eol(lookAhead + 3) || quote(lookAhead + 3));
	}

	private boolean empty(int lookAhead) {
		return (get(lookAhead) == 'E' && get(lookAhead + 1) == 'M' && get(lookAhead + 2) == 'P' && get(lookAhead + 3) == 'T'
				&& get(lookAhead + 4) == 'Y')
				&& (whiteSpace(lookAhead + 5) || bracket(lookAhead + 5) || eol(lookAhead + 5) || quote(lookAhead + 5) || andSymbols(lookAhead + 5)
						|| orSymbols(lookAhead + 5));
	}

	private boolean andSymbols(int lookAhead) {
		return (get(lookAhead) == '&' && get(lookAhead + 1) == '&')
				&& (whiteSpace(lookAhead + 2) || bracket(lookAhead + 2) || quote(lookAhead + 2) || eol(lookAhead + 2) || not(lookAhead + 2)
						|| empty(lookAhead + 2));
	}

	private boolean orSymbols(int lookAhead) {
		return (get(lookAhead) == '|' && get(lookAhead + 1) == '|')
				&& (whiteSpace(lookAhead + 2) || bracket(lookAhead + 2) || quote(lookAhead + 2) || eol(lookAhead + 2) || not(lookAhead + 2)
						|| empty(lookAhead + 2));
	}

	private boolean andKeyword(int lookAhead) {
		return (get(lookAhead) == 'A' && get(lookAhead + 1) == 'N' && get(lookAhead + 2) == 'D')
				&& (whiteSpace(lookAhead + 3) || bracket(lookAhead + 3) || quote(lookAhead + 3) || eol(lookAhead + 3));
	}

	private boolean orKeyword(int lookAhead) {
		return (get(lookAhead) == 'O' && get(lookAhead + 1) == 'R')
				&& (whiteSpace(lookAhead + 2) || bracket(lookAhead + 2) || quote(lookAhead + 2) || eol(lookAhead + 2));
	}

	public static boolean isTermEscapeableCharacter(char c) {
		return (c == '&' || c == '|' || c == '\\' || c == '*' || c == '?' || c == '\"' || c == '(' || c == ')');
	}

	public static boolean isTermEscapeableKeyword(String text, int index) {
		return (index + 2 <= text.length() && text.substring(index, index + 2).equals("OR"))
				|| (index + 3 <= text.length() && text.substring(index, index + 3).equals("AND"))
				|| (index + 3 <= text.length() && text.substring(index, index + 3).equals("NOT"))
				|| (index + 5 <= text.length() && text.substring(index, index + 5).equals("EMPTY"));
	}
}
