package com.dorviza.webcenter.search.fields;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The search information providers of the web tier: their configuration is read through the
 * session of the logged-in user (see {@link SearchConfigAPIWeb}).
 */
public class SearchPagesInfoCollection extends SearchInformationProviderFactory {

	private final SearchConfigAPI api;

	private SearchPagesInfoCollection(HttpServletResponse response, HttpSession session) {
		api = new SearchConfigAPIWeb(response, session);
	}

	@Override
	public SearchConfigAPI getSearchConfigAPI() {
		return api;
	}

	/**
	 * Nothing is cached: every call builds a new factory for the session.
	 */
	public static SearchInformationProviderFactory getInstance(HttpServletResponse response, HttpSession session) {
		return new SearchPagesInfoCollection(response, session);
	}
}
