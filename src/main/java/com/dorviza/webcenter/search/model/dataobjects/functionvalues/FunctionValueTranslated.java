package com.dorviza.webcenter.search.model.dataobjects.functionvalues;

import com.dorviza.webcenter.search.model.dataobjects.FunctionValue;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

/**
 * A label that is translated into the language of the user who gets the data.
 */
public class FunctionValueTranslated implements FunctionValue {

	private static final long serialVersionUID = 1L;

	public final LabelEntry[] labelentries;

	public FunctionValueTranslated(LabelEntry... labelentries) {
		this.labelentries = labelentries;
	}

	/** The translation of a language tag of the JSP_Strings bundle. */
	public static FunctionValueTranslated translate(String languageTag) {
		return new FunctionValueTranslated(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", languageTag));
	}

	/** The translation of a language tag of the JSP_Strings bundle, or the fallback text without one. */
	public static FunctionValueTranslated translate(String languageTag, String fallback) {
		return new FunctionValueTranslated(LabelEntry.makeOptionallyTranslatedStringLabelEntry("JSP_Strings", languageTag, fallback));
	}
}
