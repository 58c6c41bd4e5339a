/*
 * Turns a parsed query tree into a regular expression string that finds matching text. A fresh
 * instance per translation holds the tokenized and tokenizer-simulation settings, and the inner
 * visitor reads them while walking the tree, so convert sets them before visiting. Each node
 * yields a fragment: groups become alternations, terms and quoted phrases become escaped literals
 * with wildcard classes, and nodes that do not select by text yield NOMATCH. convert then wraps
 * the result in boundary assertions.
 */
package com.dorviza.webcenter.renderfw.queryparser.translators;

import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup;
import com.dorviza.webcenter.renderfw.queryparser.QEmpty;
import com.dorviza.webcenter.renderfw.queryparser.QI18nTags;
import com.dorviza.webcenter.renderfw.queryparser.QIdTerm;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.QNot;
import com.dorviza.webcenter.renderfw.queryparser.QQuoted;
import com.dorviza.webcenter.renderfw.queryparser.QTerms;
import com.dorviza.webcenter.renderfw.queryparser.QTreeVisitor;

public class QueryToRegexTranslator {
	
    public enum RegexSyntax {
    	JAVA(true),
    	JAVASCRIPT(false);
    	
    	RegexSyntax(boolean supportsLookBackGroup) {
    		this.supportsLookBackGroup = supportsLookBackGroup;
    	}
    	public final boolean supportsLookBackGroup;
    }


	/**
	 * A new instance per call keeps the settings fields from being shared between translations.
	 */
	public static String translate(QNode tree, boolean tokenized, boolean simulateStandardTokenizer, RegexSyntax syntax) {
		return (new QueryToRegexTranslator()).convert(tree, tokenized, simulateStandardTokenizer, syntax);
	}

	private boolean tokenized;
	private boolean simulateStandardTokenizer;
	/**
	 * The hyphen sits last so it stays literal when this text is placed inside a character class.
	 */
	private static final String TERM_ENDING_CHARACTERS_STANDARD = " \\t\\n\\u3000\\r,.:?!\\(\\)-";
	private static final String WHITESPACE = " \\t\\n\\u3000\\r";
	
	private static final String NOMATCH = "@@nevermatch@@";
	
	
	private String convert(QNode tree, boolean tokenized, boolean simulateStandardTokenizer, RegexSyntax syntax) {
		this.tokenized = tokenized;
		this.simulateStandardTokenizer = simulateStandardTokenizer;
		QueryToRegexVisitor visitor = new QueryToRegexVisitor();
		String query = tree.visit(visitor, null);
		String termendRegex = tokenized ? "|[" + getTokenSepChars() + "]" : "";
		// For JAVASCRIPT the leading boundary is a non-capturing group that consumes the
		// separator, so in both syntaxes the query itself is capture group 1.
		return (syntax.supportsLookBackGroup ? "(?<=" : "(?:") + "^" + termendRegex + 
			")(" + query + ")(?=$" + termendRegex + ")";
	}
	
	
	private String getTokenSepChars() {
		if (!tokenized) {
			throw new IllegalStateException("Should not be called when setting is set to non-tokenized.");
		}
		
		return simulateStandardTokenizer ? TERM_ENDING_CHARACTERS_STANDARD : WHITESPACE;
	}

	private class QueryToRegexVisitor implements QTreeVisitor<Void,String> {

		@Override
		public String visitBoolGroup(QBoolGroup node, Void data) {
			StringBuilder joined = new StringBuilder();
			// Children become alternatives: children a and b give "(?:a|b)"; with no children the
			// result is "(?:)".
			for (QNode child: node.children) {
				if (joined.length()>0) {
					joined.append("|");
				}
				joined.append(child.visit(this, data));
			}
			return "(?:"+joined.toString()+")";
		}

		@Override
		public String visitEmpty(QEmpty node, Void data) {
			return NOMATCH;
		}

		@Override
		public String visitNot(QNot node, Void data) {
			if (node.left.isPresent()) {
				if (node.left.get() instanceof QTerms && ((QTerms)node.left.get()).pattern.length==1 && ((QTerms)node.left.get()).pattern[0].isWildcard) {
					// it's NOT * , so there is nothing that can match.
					return NOMATCH;
				} else {
					return node.left.get().visit(this, data);
				}
			} else {
				return NOMATCH;
			}

		}
		
		private String escapeRegExp(String value) {
			// Prefixes each regex metacharacter with a backslash, $0 being the matched character:
			// "a.b" becomes "a\.b".
			return value.replaceAll("[.*+?^${}()|\\[\\]\\\\]", "\\\\$0");
		}

		/** An id term selects by id, not by text, so it matches no text. */
		@Override
		public String visitIdTerm(QIdTerm node, Void data) {
			return NOMATCH;
		}

		/** Tags select by their i18n tags, not by text, so they match no text. */
		@Override
		public String visitI18nTags(QI18nTags node, Void data) {
			return NOMATCH;
		}

		@Override
		public String visitQuoted(QQuoted node, Void data) {
			String text = escapeRegExp(node.text);
			// when it's tokenized later we encourage multiple spaces as well.
			text = text.replace(" ", "["+(tokenized ? getTokenSepChars() : WHITESPACE)+"]+");
			if (text.length()==0) {
				return NOMATCH;
			} else {
				return text;
			}
		}

		@Override
		public String visitTerm(QTerms node, Void data) {
			StringBuilder term = new StringBuilder();
			// Counts the characters the term requires: literal text length plus one per ?, while *
			// adds nothing.
			int minimallength = 0;
			for (QTerms.TermPattern piece: node.pattern) {
				if (piece.isWildcard) {
					if ("*".equals(piece.text)) {
						term.append((tokenized ? "[^"+getTokenSepChars()+"]" : ".") + "*");
					} else if ("?".equals(piece.text)) {
						minimallength++;
						term.append(tokenized ? "[^"+WHITESPACE+"]" : ".");
					} else {
						throw new RuntimeException("Unexpected wildcard: " + piece.text);
					}
				} else {
					minimallength += piece.text.length();
					term.append(escapeRegExp(piece.text));
				}
			}
			if (minimallength == 0) {
				// only * wildcards (or empty text), so require at least one character
				return (tokenized ? "[^"+getTokenSepChars()+"]" : ".") + "+";
			} else {
				return term.toString();
			}
		}
		
	}
}
