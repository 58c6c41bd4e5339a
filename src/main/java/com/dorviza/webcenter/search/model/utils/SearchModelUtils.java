package com.dorviza.webcenter.search.model.utils;

import com.dorviza.webcenter.cache.ConversionCache;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.visitors.SearchModelUnitConversionVisitor;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The search model utilities of the web pages: those of SearchModelUtilsShared, and the ones that
 * need the user's session (units) or the pages' language files.
 */
public abstract class SearchModelUtils extends SearchModelUtilsShared {

	/**
	 * Converts the numeric criteria of the setup, in place, to the units the user prefers
	 * (imperial when the profile says so, metric otherwise).
	 */
	public static void converUnitsToUserPreference(HttpServletResponse response, HttpSession session, SearchInformationProvider info,
			SearchSetupInformation searchSetup) {
		SearchFieldUnit.UseLocation units = "imperial".equals(LoginMgr.getLoginMgr(session).getUserUnits(session))
				? SearchFieldUnit.UseLocation.UNIT_USER_IMPERIAL : SearchFieldUnit.UseLocation.UNIT_USER_METRIC;
		try {
			new SearchModelUnitConversionVisitor().adapt(info, searchSetup, ConversionCache.getInstance().getDBObjectsCache(response, session),
					units, false);
		} catch (IOException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "The unit conversions cannot be read", e);
		}
	}

	/** The field's column label in the language. */
	public static String getTranslatedLabelFor(String langKey, SearchField field) {
		return LanguageMgr.resolveCustomizableLabel(langKey, field.getLabel());
	}

	/** The label under which the field is offered for filtering, in the language. */
	public static String getTranslatedLabelForFiltering(String langKey, SearchField field) {
		return LanguageMgr.resolveCustomizableLabel(langKey, field.getLabelForFiltering());
	}

	/**
	 * The label with every entry that needs the server's language files turned into its text in
	 * the language, so the front end can show it as it is.
	 */
	public static LabelEntry[] preTranslatePrivateLabelEntries(String langKey, LabelEntry[] labelEntries) {
		if (null == labelEntries) {
			return null;
		}
		LabelEntry[] translated = new LabelEntry[labelEntries.length];
		for (int i = 0; i < labelEntries.length; i++) {
			LabelEntry entry = labelEntries[i];
			translated[i] = null == entry || null == entry.getKey() ? entry
					: LabelEntry.makeStaticStringLabelEntry(LanguageMgr.resolveCustomizableLabel(langKey, new LabelEntry[] { entry }));
		}
		return translated;
	}
}
