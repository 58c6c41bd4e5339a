/*
 * Handles the search smart names SearchStarsAround, SearchEscapeChars and SearchEscape by
 * resolving the smart name given as the first argument through the resolver, then passing each
 * resolved value through the matching escaper. resolveSmartName returns null for names no escaper
 * claims. visitChildSmartNames rewrites that first argument recursively, between the visitor's
 * before and after callbacks.
 */
package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;
import com.dorviza.webcenter.smartnames.RecursiveModificationFunction;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameProvider;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.smartnames.SmartNameResult;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchEscapingSmartNameProvider implements SmartNameProvider, Serializable {

	private static final long serialVersionUID = 4579195074107648160L;

	public static final String ESCAPER_ESCAPED = "SearchEscapeChars";
	public static final String ESCAPER_STARRED = "SearchStarsAround";
	public static final String ESCAPER_ESCAPEVAL = "SearchEscape";

	private interface Escaper {
		public String getName();

		public String escapeString(String str, List<String> arguments);
	}

	/**
	 * Each escaper is looked up by comparing its getName() with the smart name, so names must stay
	 * distinct.
	 */
	private static Escaper[] escapers = { new Escaper() {
		@Override
		public String getName() {
			return ESCAPER_STARRED;
		}

		@Override
		public String escapeString(String str, List<String> arguments) {
			// Remove leading and trailing whitespace
			str = str.trim();
			
			// followed by replacing any additional whitespace with space asterisk space
			// to enable word search
			str = str.replaceAll(" +", "* *");

			return str;
		};

	}, new Escaper() {
		@Override
		public String getName() {
			return ESCAPER_ESCAPED;
		}

		@Override
		public String escapeString(String str, List<String> arguments) {

			List<String> escapeCharacters = new ArrayList<String>();
			// Index 0 holds the inner smart name, so only the later arguments are characters to
			// escape.
			for (int i=1; i < arguments.size(); i++) {
				// Characters found in VALUE_ESCAPED_CHARS are dropped here, so only the extra
				// characters supplied as arguments are passed on.
				if (VALUE_ESCAPED_CHARS.indexOf(arguments.get(i)) == -1) // Don't escape reserved characters 
				{
					escapeCharacters.add(arguments.get(i));
				}
			}
			
			// Currently these will not be escaped : 
			// \
			// &
			// |
			// (
			// )
			// ~
			// "
			// R
			// D
			return SearchTextQueryLogic.escapeAllAdvancedCharacters(str, escapeCharacters.toArray(new String[escapeCharacters.size()]), false);

		}
	}, new Escaper() {
		@Override
		public String getName() {
			return ESCAPER_ESCAPEVAL;
		}

		@Override
		public String escapeString(String str, List<String> arguments) {

			// Escapes the fixed set of reserved characters
            return SearchTextQueryLogic.escapeAllAdvancedCharacters(str, VALUE_ESCAPED_CHARS_ARR, false);
		}
	} };

	/**
	 * Holds the same characters twice: the string for indexOf lookups and the array for
	 * escapeAllAdvancedCharacters, so both must change together.
	 */
	public static final String VALUE_ESCAPED_CHARS = "\\&|()~\"RD";
	public static final String VALUE_ESCAPED_CHARS_ARR[] = { "\\", "&", "|",
			"(", ")", "~", "\"", "R", "D" };

	@Override
	public SmartNameResult resolveSmartName(AppContext ctx, SmartName sn, SmartNameResolver resolver) {
		for (Escaper escaper : escapers) {
			if (sn.getName().equals(escaper.getName())) {
				SmartName subSmartName = new SmartName(sn.getArguments().get(
						0));
				SmartNameResult subResults = resolver.resolveSmartName(ctx, subSmartName);

				// An unresolved inner result is returned as is, so the caller still sees that it
				// failed.
				if (subResults.isResolved()) {
					List<String> newResults = new ArrayList<String>();
					for (String result : subResults.getResolvedValues()) {
						newResults.add(escaper.escapeString(result, sn
								.getArguments()));
					}

					return SmartNameResult.withValues(newResults);
				} else {
					return subResults;
				}
			}
		}
		// Null means this provider does not handle the name.
		return null;
	}

	@Override
	public void visitChildSmartNames(AppContext ctx, SmartName sn, SmartNameResolver resolver, RecursiveModificationFunction visitor){
		for (Escaper escaper : escapers) {
			if (sn.getName().equals(escaper.getName())) {
				List<String> arguments = sn.getArguments();

				visitor.beforeSmartNameChildren(sn, null);
				// The rewritten inner name replaces argument 0, which both methods read as the
				// inner smart name.
				arguments.set(0,resolver.modifySmartNameEncodedStringRecursive(ctx, arguments.get(0), visitor));
				visitor.afterSmartNameChildren(sn, null);
			}
		}
	}

}
