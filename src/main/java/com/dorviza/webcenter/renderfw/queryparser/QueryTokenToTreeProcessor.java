/*
 * Recursive-descent parser that turns the tokenizer's token list into a QNode tree, following the
 * grammar below. The fields query, tokens and index are shared state that process resets on each
 * call. The methods descend or → and → not → leaf, and each one consumes tokens by advancing
 * index. A bracket in leaf recurses back into expression, so nesting depth follows the query.
 * Errors throw WebCenterRemoteException with a caret under the offending token.
 */
package com.dorviza.webcenter.renderfw.queryparser;

import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup.Operator;
import com.dorviza.webcenter.renderfw.queryparser.QTerms.TermPattern;
import com.dorviza.webcenter.renderfw.queryparser.QueryTextToTokenProcessor.Token;
import com.dorviza.webcenter.renderfw.queryparser.QueryTextToTokenProcessor.TokenType;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QueryTokenToTreeProcessor {
	// <query> ::= <boolOr> <EOL>
	// <boolOr> ::= <boolAnd> ("OR" <boolAnd>)*
	// <boolAnd> ::= <boolNot> ("AND" <boolNot>)*
	// <boolNot> ::= "NOT" <leaf> | <leaf> ("NOT" <leaf>)?
	// <leaf> ::= "(" <boolOr> ")" | <term> | <quoted> | "EMPTY"

	private String query;
	/**
	 * Token list ending in EOL; reads past its end return the EOL sentinel from at.
	 */
	private List<Token> tokens;
	/**
	 * Cursor shared by every parse method, which advance it to consume a token.
	 */
	private int index;

	/**
	 * A blank query, whose first token is EOL, yields Optional.empty().
	 */
	public Optional<QNode> process(String query, List<Token> tokens) {
		this.query = query;
		this.tokens = tokens;
		index = 0;
		return Optional.ofNullable(expression(true));
	}

	private QNode expression(boolean root) {

		// Inside brackets, "()" returns null here, and leaf then reports a missing closing
		// bracket.
		if (at(index).type == TokenType.EOL) {
			return null;
		}

		QNode n = or();
		// Only the root rejects leftover tokens such as a stray ")"; nested calls leave RBRACKET
		// for leaf to check.
		if (root && at(index).type != TokenType.EOL) {
			error("Unexpected token");
			return null;
		}
		return n;
	}

	/**
	 * Builds one flat group, so "a OR b OR c" gives a single OR node with three children. AND
	 * binds tighter because each operand comes from and().
	 */
	private QNode or() {
		QNode left = and();
		if (at(index).type == TokenType.OR) {
			List<QNode> children = new ArrayList<QNode>();
			children.add(left);
			do {
				index++;
				QNode right = and();
				children.add(right);
			} while (at(index).type == TokenType.OR);
			// The group spans from the first child's start to the last child's end.
			return new QBoolGroup(children.get(0).start, children.get(children.size() - 1).end, Operator.OR,
					Collections.unmodifiableList(children));
		}
		return left;
	}

	private QNode and() {
		QNode left = not();
		if (at(index).type == TokenType.AND) {
			List<QNode> children = new ArrayList<QNode>();
			children.add(left);
			do {
				index++;
				QNode right = not();
				children.add(right);
			} while (at(index).type == TokenType.AND);
			return new QBoolGroup(children.get(0).start, children.get(children.size() - 1).end, Operator.AND,
					Collections.unmodifiableList(children));
		}
		return left;
	}

	/**
	 * Prefix "NOT x" gives QNot with no left operand; infix "a NOT b" keeps a as left. A second
	 * NOT, as in "a NOT b NOT c", is not consumed here, so the root reports an unexpected token.
	 */
	private QNode not() {
		Token t = at(index);
		if (t.type == TokenType.NOTKEYWORD) {
			index++;
			QNode right = leaf();
			return new QNot(t.start, right.end, Optional.empty(), Collections.singletonList(right));
		}

		QNode left = leaf();
		if (at(index).type == TokenType.NOTKEYWORD) {
			index++;
			QNode right = leaf();
			return new QNot(left.start, right.end, Optional.of(left), Collections.singletonList(right));
		}
		return left;
	}

	private QNode leaf() {
		if (at(index).type == TokenType.LBRACKET) {
			index++;
			QNode n = expression(false);
			// A bracket must contain an expression and be followed by RBRACKET.
			if (n != null && at(index).type == TokenType.RBRACKET) {
				index++;
				return n;
			} else {
				error("Missing closing bracket");
				return null;
			}
		} else if (at(index).type == TokenType.TEXT) {
			Token t = at(index);
			index++;
			return new QTerms(t.start, t.end, QTerms.processTermWithSyntax(t.text, t.start, t.end));
		} else if (at(index).type == TokenType.QUOTED) {
			Token t = at(index);
			index++;
			// Removes the quotes, unescapes \" and \\, and collapses whitespace runs, so the raw
			// text "  a\"b  c " becomes a"b c.
			String text = preprocessQuotedText(t.text);
			// The literal QI18nTags writes is read back as its tags.
			if (text.startsWith(QI18nTags.QUOTEDPREFIX)) {
				// Pattern.quote makes split treat the separator literally rather than as a regex.
				return new QI18nTags(t.start, t.end, text.substring(QI18nTags.QUOTEDPREFIX.length()).split(java.util.regex.Pattern.quote(QI18nTags.QUOTEDSEPARATOR)));
			}
			return new QQuoted(t.start, t.end, text);
		} else if (at(index).type == TokenType.EMPTYKEYWORD) {
			Token t = at(index);
			index++;
			return new QEmpty(t.start, t.end);
		}
		error("Unexpected token");
		return null;
	}

	private String preprocessQuotedText(String text) {
		return text.substring(1, text.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\").replaceAll("[ \\t\\n\\u3000\\r]+", " ").trim();
	}

	private TermPattern[] preprocessTerm(String text, int start) {

		// Leading escaped keyword
		if (text.charAt(0) == '\\' && QueryTextToTokenProcessor.isTermEscapeableKeyword(text, 1)) {
			text = text.substring(1);
		}

		List<TermPattern> parts = new ArrayList<>();
		StringBuilder t = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\\' && i + 1 < text.length() && QueryTextToTokenProcessor.isTermEscapeableCharacter(text.charAt(i + 1))) {
				i++;
				t.append(text.charAt(i));
			} else if (text.charAt(i) == '*' || text.charAt(i) == '?') {
				if (t.length() > 0) {
					parts.add(new TermPattern(false, t.toString(), start + i - t.length(), start + i));
					t = new StringBuilder();
				}
				parts.add(new TermPattern(true, "" + text.charAt(i), start + i, start + i + 1));
			} else {
				t.append(text.charAt(i));
			}
		}
		if (t.length() > 0) {
			parts.add(new TermPattern(false, t.toString(), start + text.length() - t.length(), start + text.length()));
		}

		return parts.toArray(new TermPattern[parts.size()]);
	}

	/**
	 * Out-of-range indices return an EOL sentinel, so lookahead past the end needs no bounds
	 * checks.
	 */
	private Token at(int index) {
		if (index >= 0 && index < tokens.size()) {
			return tokens.get(index);
		} else {
			return OUTOFBOUNDS;
		}
	}

	/**
	 * Its start of -1 skips the caret padding in error.
	 */
	private final Token OUTOFBOUNDS = new Token(QueryTextToTokenProcessor.TokenType.EOL, -1, -1, null);

	/**
	 * For a token start of 4, "%1$4s" pads "" to four spaces, which puts ^ under column 4 of the
	 * echoed query.
	 */
	private void error(String msg) {
		throw new WebCenterRemoteException(SearchErrorTags.SEARCHPARSEFAILED,
				msg + " at index " + at(index).start + "\r\n" + query + "\r\n" + (at(index).start > 0 ? String.format("%1$" + at(index).start + "s", "")
						: "") + "^");
	}
}
