package com.dorviza.webcenter.jsp;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.SearchDisplayStyleEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

/**
 * The style the search results pages show their results in.
 */
public final class SearchDisplayMgr {

	/** The request parameter of the style the user picked (the style toggle). */
	public static final String RESULTS_STYLE_PARAM = "resultsStyle";

	private static final String SESSION_PREFIX = "searchResultsStyle_";

	private SearchDisplayMgr() {
	}

	/**
	 * The style the user picked (kept in the session for the information type), else the one the
	 * user picked before, else the search's initial style, else the type's default; a style the
	 * type does not support is passed over.
	 */
	public static SearchDisplayStyleEnum getResultsStyleToUse(HttpServletRequest request, HttpSession session, SearchInformationTypeEnum type,
			SearchSetupInformation setup) {
		SearchDisplayStyleEnum picked = supported(type, request.getParameter(RESULTS_STYLE_PARAM));
		if (picked != null) {
			session.setAttribute(SESSION_PREFIX + type, picked);
			return picked;
		}
		Object before = session.getAttribute(SESSION_PREFIX + type);
		if (before instanceof SearchDisplayStyleEnum style && type.getSupportedDisplayStyles().contains(style)) {
			return style;
		}
		SearchDisplayStyleEnum initial = supported(type, setup.getLayoutOptions().getStringOption(SearchLayoutOptions.Setting.OPTION_INITIALRESULTSSTYLE));
		return initial != null ? initial : type.getDefaultDisplayStyle();
	}

	private static SearchDisplayStyleEnum supported(SearchInformationTypeEnum type, String styleId) {
		if (!StringUtils.checkForValue(styleId)) {
			return null;
		}
		for (SearchDisplayStyleEnum style : type.getSupportedDisplayStyles()) {
			if (style.getStringId().equalsIgnoreCase(styleId)) {
				return style;
			}
		}
		return null;
	}
}
