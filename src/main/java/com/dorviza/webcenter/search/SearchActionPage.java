/*
 * Handles one search-page form submission, chosen by the "actionVal" request parameter, and ends
 * it with a redirect or a status code. Most branches build or reset a SearchSetupInformation and
 * store it in the working criteria cache. They then clear the table preferences tied to the page
 * or to its source saved search. The constructor derives the page name, the session key for the
 * extended section and the page's information provider from the base page name, so handleActions
 * is called once after construction. Search branches also put a SearchConfiguration in the session
 * before redirecting, and unmatched actions fall through to handleOtherActions.
 */
package com.dorviza.webcenter.search;

import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.RequestUtils;
import com.dorviza.webcenter.renderfw.smartnames.RFSetupSmartNameResolver;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtil;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.src.util.XmlException;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Each instance keeps one request, response, session and writer in its fields, so it is built for
 * a single request.
 */
public final class SearchActionPage implements IndexConstants, SearchConstants {
	public final static String KW_EXTENSION = "KW";

	/**
	 * Values expected in actionVal; handleActions compares them with equalsIgnoreCase, so "reset"
	 * matches ActionReset. Some branches also test literal strings such as SaveWithoutRedirect and
	 * ChangeSearchPanelDesign.
	 */
	public static class SearchAction {
		public final static String ActionReset = "Reset";
		public final static String ActionSmartNamesEnable = "SmartNamesEnable";
		public final static String ActionSmartNamesDisable = "SmartNamesDisable";
		public final static String ActionSave = "Save";
		public final static String ActionKeywordSave = "KeywordSave";
		public final static String ActionExecuteSavedSearch = "executeSavedSearch";
		public final static String ActionExecuteSavedSearchWithParms = "executeSavedSearchWithParms";
		public final static String ActionSearch = "Search";
		public final static String ActionKeywordSearch = "KeywordSearch";
		public final static String ActionLess = "Less";
		public final static String ActionKeywordReset = "KeywordReset";
		public final static String ActionMore = "More";
		public final static String ActionEditSavedSearch = "EditSavedSearch";
	}

	private HttpSession _session;
	private HttpServletRequest _request;
	private HttpServletResponse _response;

	private JspWriter _out;
	private String _basePagename;
	/**
	 * Base page name plus "search.jsp", e.g. "doc" gives "docsearch.jsp"; most branches redirect
	 * here.
	 */
	private String _pageName;
	/**
	 * Session attribute holding the extended section's expanded state, e.g.
	 * "docExtendedSectionExpanded"; Reset removes it and getSearchCriteriaFromRequest reads it.
	 */
	private String _extendedSectionVariableName;

	private SearchInformationProviderFactory factory;

	private SearchInformationProvider searchPageInfoProvider;

	public SearchActionPage(HttpSession session, ServletContext application, HttpServletRequest request, HttpServletResponse response,
			JspWriter out, String basePagename) {
		super();

		_session = session;
		_request = request;
		_response = response;
		_out = out;
		_basePagename = basePagename;
		_pageName = _basePagename + "search.jsp";
		_extendedSectionVariableName = _basePagename + "ExtendedSectionExpanded";
		// The provider lookup on the next line goes through this factory, so the factory must be
		// set first.
		factory = SearchPagesInfoCollection.getInstance(_response, _session);
		searchPageInfoProvider = factory.getSearchInformationProviderByBasePageName(basePagename);

	}

	public void handleActions() throws TransformerException, IOException, XMLParserException, ParserConfigurationException, SAXException,
			XmlException {
		// When actionVal is missing, nothing is cached or cleared; the user is just sent back to
		// the search page.
		String action = _request.getParameter("actionVal");
		if (action == null) {
			_response.sendRedirect(_pageName);
			return;
		}
		if (action.equalsIgnoreCase(SearchAction.ActionReset)) {
			// Passing null drops the cached setup for this page, and the null setup makes the
			// preference clearing use the base page name.
			WorkingSearchCriteriaCache.setSearchForSearchSetupPage(_response, _session, _basePagename, null);
			clearPreferencesSearchSetupPage(null);
			_session.removeAttribute(_extendedSectionVariableName);
			// The timestamp gives each redirect URL a distinct query string.
			_response.sendRedirect(_pageName + "?t=" + System.currentTimeMillis());
			return;
		}
		if (action.equalsIgnoreCase(SearchAction.ActionSmartNamesEnable) || action.equalsIgnoreCase(SearchAction.ActionSmartNamesDisable)) {
			boolean enableSmartNames = action.equalsIgnoreCase(SearchAction.ActionSmartNamesEnable);
			// Reads the full form first so the other criteria survive the toggle; only the
			// smart-names feature flag changes.
			SearchSetupInformation setupInfo = getSearchCriteriaFromRequest();
			setupInfo.getFeatures().setUseSmartNames(enableSmartNames);
			// remove SN fields when smart names are disabled
			if (!enableSmartNames) {
				// Disabling also strips the smart-name identity fields from the setup before it is
				// cached.
				RFSetupSmartNameResolver.removeSmartNameIdentityFields(searchPageInfoProvider, setupInfo);
			}
			updateSearchSetupCache(setupInfo);
			clearPreferencesSearchSetupPage(setupInfo);
			_response.sendRedirect(_pageName + "?t=" + System.currentTimeMillis());
			return;
		}
		// Save Button
		if (action.equalsIgnoreCase(SearchAction.ActionSave) || action.equalsIgnoreCase(SearchAction.ActionKeywordSave)
				|| action.equalsIgnoreCase("SaveWithoutRedirect")) {
			// Save and SaveWithoutRedirect read the full form; KeywordSave builds the narrowed
			// keyword setup instead.
			SearchSetupInformation setup = null;
			if (action.equalsIgnoreCase(SearchAction.ActionSave) || action.equalsIgnoreCase("SaveWithoutRedirect")) {
				setup = getSearchCriteriaFromRequest();
			} else {
				setup = getKeywordSearchCriteriaFromRequest();
			}
			// Save the current search setup and reset the stored
			// criteria.
			updateSearchSetupCache(setup);
			clearPreferencesSearchSetupPage(setup);
			if (setup.getSourceSavedSearch() != null) {
				// Remembered criteria are reset using the source saved search's getC value, before
				// the new SavedSearch is built.
				WorkingSearchCriteriaCache.resetAllRememberedCriteriaForSavedSearch(_session, setup.getSourceSavedSearch().getC());
			}
			// Create the SavedSearch that will host the new
			// criteria (in xml format).
			SavedSearch saveSearch = new SavedSearch();
			// Without a source saved search, the new SavedSearch gets only its type and XML
			// criteria. With one, its getA, getC and getB values become the object ID, name and
			// scope type.
			if (setup.getSourceSavedSearch() != null) {
				saveSearch.setObjectID(setup.getSourceSavedSearch().getA());
				saveSearch.setName(setup.getSourceSavedSearch().getC());
				saveSearch.setScopeType(setup.getSourceSavedSearch().getB());
				// Only scope type 1 also records the logged-in user's ID; other scope types leave
				// the user unset here.
				if (saveSearch.getScopeType() == 1) {
					saveSearch.setUserID(LoginMgr.getLoginMgr(_session).getLoginUserID());
				}
			}
			saveSearch.setType(searchPageInfoProvider.getTypeID());
			// The setup is serialised to XML through the page's provider, and
			// updateSavedSearchInfo then adjusts the SavedSearch from that provider.
			saveSearch.setXmlCriteria(SearchModelReadWriteUtil.writeSearchSetupInformationToXml(searchPageInfoProvider, setup));
			SearchModelReadWriteUtil.updateSavedSearchInfo(searchPageInfoProvider, saveSearch);
			// The SavedSearch is left in the session under "searchToSave" for the next request
			// rather than being persisted here.
			_session.setAttribute("searchToSave", saveSearch);
			// SaveWithoutRedirect only answers with status 200; the other save actions go to
			// savesearch.jsp.
			if (!action.equalsIgnoreCase("SaveWithoutRedirect")) {
				_response.sendRedirect("savesearch.jsp");
			} else {
				_response.setStatus(HttpServletResponse.SC_OK);
			}
			return;
		}
		// execute the saved search with the parameters from the request
		if (action.equalsIgnoreCase(SearchAction.ActionExecuteSavedSearchWithParms)) {
			// This branch renders results directly through SearchResultsPageRerun with the page's
			// writer. Unlike Search, it neither caches the setup nor clears preferences.
			SearchSetupInformation setup = SearchModelReadWriteUtil.readSearchSetupInformationFromRequest(_request, factory);
			new SearchResultsPageRerun(_session, _request.getServletContext(), _request, _response, _out, setup).generate();
			return;
		} else if (action.equalsIgnoreCase(SearchAction.ActionSearch) || action.equalsIgnoreCase(SearchAction.ActionKeywordSearch)) {
			SearchSetupInformation setup = null;
			if (action.equalsIgnoreCase(SearchAction.ActionSearch)) {
				// Exactly one of these two assignments runs, because the outer condition matched
				// one of the two actions, so setup is never null below.
				setup = getSearchCriteriaFromRequest();
			} else if (action.equalsIgnoreCase(SearchAction.ActionKeywordSearch)) {
				setup = getKeywordSearchCriteriaFromRequest();
			}
			// map the keyword search type to the session search type
			if (action.equalsIgnoreCase(SearchAction.ActionKeywordSearch)) {
				// Only keyword searches change the session's SearchType; other search type values
				// leave it as it was.
				if ("project_search".equals(setup.getSearchType())) {
					_session.setAttribute("SearchType", "projectSearch");
				} else if ("every_doc_type_search".equals(setup.getSearchType())) {
					_session.setAttribute("SearchType", "documentSearch");
				}
			}
			updateSearchSetupCache(setup);
			clearPreferencesSearchSetupPage(setup);
			performSearch(setup);
			return;
		} else if (action.equalsIgnoreCase(SearchAction.ActionKeywordReset)) {
			// A fixed criteria XML with an empty db_keyword value yields a keyword setup with no
			// search text, which then replaces the cached one.
			String criteria = "<search_criteria v=\"29\"><keyword_search_criteria>\r\n<text_search_criterion key=\"db_keyword\" value=\"\"/>\r\n;</keyword_search_criteria></search_criteria>\r\n";
			SearchSetupInformation setup = SearchModelReadWriteUtil.readSearchSetupInformationFromXml(searchPageInfoProvider, criteria);
			updateSearchSetupCache(setup);
			clearPreferencesSearchSetupPage(setup);
			_response.sendRedirect(_pageName);
			return;
		} else if (action.equalsIgnoreCase(SearchAction.ActionLess)) {
			// The form is read only to keep its source saved search, so the link to that saved
			// search survives the switch to the empty keyword setup.
			SearchSetupInformation advancedSetup = getSearchCriteriaFromRequest();
			String criteria = "<search_criteria v=\"29\"><keyword_search_criteria>\r\n<text_search_criterion key=\"db_keyword\" value=\"\"/>\r\n;</keyword_search_criteria></search_criteria>\r\n";
			SearchSetupInformation setup = SearchModelReadWriteUtil.readSearchSetupInformationFromXml(searchPageInfoProvider, criteria);
			setup.setSourceSavedSearch(advancedSetup.getSourceSavedSearch());
			updateSearchSetupCache(setup);
			clearPreferencesSearchSetupPage(setup);
			_response.sendRedirect(_pageName);
			return;
		} else if (action.equalsIgnoreCase(SearchAction.ActionMore)) {
			// Same clearing as Reset, but the extended-section flag stays in the session and the
			// redirect has no timestamp.
			WorkingSearchCriteriaCache.setSearchForSearchSetupPage(_response, _session, _basePagename, null);
			clearPreferencesSearchSetupPage(null);
			_response.sendRedirect(_pageName);
			return;
		} else if (action.equalsIgnoreCase("ChangeSearchPanelDesign")) {
			// let's map the new settings to the setup & store it in cache.
			SearchSetupInformation setup = getSearchCriteriaFromRequest();
			// The new panel design settings arrive in the form, so the full request read captures
			// them before caching.
			updateSearchSetupCache(setup);
			clearPreferencesSearchSetupPage(setup);
			_response.sendRedirect(_pageName);
			return;
		}
		// Any action not matched above, including ActionExecuteSavedSearch and
		// ActionEditSavedSearch, goes here.
		handleOtherActions(action);
	}

	/**
	 * Document pages redirect to a document search page, keeping contextProjectID only when
	 * IdGenerator.isIDFormat accepts it; every other page type goes back to its own search page.
	 */
	private void handleOtherActions(String action) throws IOException, TransformerException, SAXException, ParserConfigurationException {
		if (searchPageInfoProvider.getInformationType() == SearchInformationTypeEnum.DOCUMENTS) {
			String projectID = _request.getParameter("contextProjectID");
			if (action.equalsIgnoreCase("ChangeDocumentType")) {
				String url;
				// The target URL falls back from the request parameter to the session attribute,
				// then to "alldocsearch.jsp".
				url = _request.getParameter("docTypeSearchUrl");
				if (url == null) {
					url = (String) _session.getAttribute("docTypeSearchUrl");
					if (url == null) {
						url = "alldocsearch.jsp";
					}
				}
				if (IdGenerator.isIDFormat(projectID)) {
					// E.g. url "alldocsearch.jsp" and an accepted ID p give
					// "alldocsearch.jsp?projectID=p".
					url += "?projectID=" + projectID;
				}
				RequestUtils.sendRedirectLocalUrl(_response, url, null);
			} else {
				if (IdGenerator.isIDFormat(projectID)) {
					RequestUtils.sendRedirectLocalUrl(_response, "docsearch.jsp?projectID=" + projectID, null);
				} else {
					_response.sendRedirect("docsearch.jsp");
				}
			}
		} else {
			_response.sendRedirect(_pageName);
			return;
		}
	}

	private SearchSetupInformation getSearchCriteriaFromRequest() throws IOException, TransformerException, SAXException,
			ParserConfigurationException {
		SearchSetupInformation setup = SearchModelReadWriteUtil.readSearchSetupInformationFromRequest(_request, factory);
		// Only DOCUMENTS and TASKS_AND_APPROVALS pages copy the session's expanded state into the
		// layout options.
		if ((searchPageInfoProvider.getInformationType() == SearchInformationTypeEnum.DOCUMENTS)
				|| (searchPageInfoProvider.getInformationType() == SearchInformationTypeEnum.TASKS_AND_APPROVALS)) {
			setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.OPTION_EXTENDEDCRITERIAEXPANDED,
					SearchUtils.getExpanded(_session, _extendedSectionVariableName));
		}
		boolean showSearchDesignPanel = setup.getLayoutOptions().getBooleanOption(SearchLayoutOptions.Setting.SHOW_SEARCH_PANEL_DESIGN);
		// When the design panel is hidden, its item list and the available display columns are
		// emptied so they are not cached with the setup.
		if (!showSearchDesignPanel) {
			// set erase design list.
			setup.getDesignPanelItems().getList().clear();
			// set erase results list
			setup.getDisplayColumns().removeAllAvailableColumns();
		}
		return setup;
	}

	private SearchSetupInformation getKeywordSearchCriteriaFromRequest() throws IOException, TransformerException {
		// prepare a keyword search in 2 steps
		// get the default search then narrow the necessary fields.
		SearchInformationProvider info = searchPageInfoProvider;
		// Starts from the provider's default search, called with false, rather than from the
		// request.
		SearchSetupInformation keywordsetup = info.getDefaultSearch(false);
		// options in design panel
		BasicSearchInstanceConfig actionsConfig = new BasicSearchInstanceConfig("db_actions");
		// Both action fields are added as instance configurations in MODE_MENUBUILDER before the
		// provider narrows the setup.
		actionsConfig.getValue().setValue("opt_mode", "MODE_MENUBUILDER");
		keywordsetup.getInstancedFieldConfiguration().addFieldInstanceConfiguration(actionsConfig);
		BasicSearchInstanceConfig tableActionsConfig = new BasicSearchInstanceConfig("db_tableactions");
		tableActionsConfig.getValue().setValue("opt_mode", "MODE_MENUBUILDER");
		keywordsetup.getInstancedFieldConfiguration().addFieldInstanceConfiguration(tableActionsConfig);
		// A missing db_keyword parameter gives null, which is passed on as is to
		// adaptAsKeywordSearch.
		String keywords = _request.getParameter("db_keyword");
		info.adaptAsKeywordSearch(keywordsetup, keywords);
		keywordsetup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_KEYWORDSEARCH, true);
		return keywordsetup;
	}

	private void performSearch(SearchSetupInformation setupInfo) throws TransformerException, IOException, ParserConfigurationException,
			SAXException {
		// Builds the search configuration from the factory and setup; setStartIndex takes the
		// start position from the request.
		SearchConfiguration searchConfiguration = SearchConfiguration.make(factory, setupInfo);
		searchConfiguration.setStartIndex(_request);
		// let's store the configuration.
		// make it searchtype dependent.
		String sessionVar = "searchConfigurationSessionKey_" + searchPageInfoProvider.getInformationType();
		_session.setAttribute(sessionVar, searchConfiguration);
		// A saveable source saved search is run through dosavedsearch.jsp with its UTF-8 encoded
		// getC value as searchName and its getB value as searchScope. Otherwise the information
		// type names the results page.
		if (canSaveToSource(setupInfo)) {
			RequestUtils.sendRedirectLocalUrl(_response, "dosavedsearch.jsp?searchName=" + URLEncoder.encode(setupInfo.getSourceSavedSearch().getC(), "UTF-8") + "&searchScope="
					+ setupInfo.getSourceSavedSearch().getB(), null);
		} else {
			RequestUtils.sendRedirectLocalUrl(_response, searchPageInfoProvider.getInformationType().getSearchResultsPageName(), null);
		}
	}

	private void updateSearchSetupCache(SearchSetupInformation setup) {
		// The setup page cache is always updated. A user's remembered criteria are stored too only
		// when canSaveToSource allows it, using a partial execution context.
		WorkingSearchCriteriaCache.setSearchForSearchSetupPage(_response, _session, _basePagename, setup);
		if (canSaveToSource(setup)) {
			SearchExecutionContext noProjectOrDocumentExecutionContext = SearchExecutionContext.createPartialSearchExecutionContext();
			WorkingSearchCriteriaCache.setSearchForUserRememberedCriteria(_response, _session, _basePagename, null, setup.getSourceSavedSearch(),
					noProjectOrDocumentExecutionContext, setup);
		}
	}

	private void clearPreferencesSearchSetupPage(SearchSetupInformation setup) throws IOException {
		clearPreferencesSearchSetupPage(_session, _response, searchPageInfoProvider.getBasePageName(), setup);
	}

	/**
	 * A setup with a source saved search clears preferences keyed by that saved search's getA
	 * value. A null setup, or one without a source, clears them by base page name.
	 */
	public static void clearPreferencesSearchSetupPage(HttpSession _session, HttpServletResponse _response, String basePageName,
			SearchSetupInformation setup) throws IOException {
		if ((setup != null) && (setup.getSourceSavedSearch() != null)) {
			new RenderFWTablesUserPreferencesHandler(_session, _response).clearPreferencesSearchSetupPageSavedSearch(setup.getSourceSavedSearch().getA());
		} else {
			new RenderFWTablesUserPreferencesHandler(_session, _response).clearPreferencesSearchSetupPageNotSaved(basePageName);
		}
	}

	private boolean canSaveToSource(SearchSetupInformation setup) {
		// True only with a source saved search whose getB is 1, or whose getB is 0 while the
		// logged-in user is an admin. E.g. getB 0 for a non-admin, or any other getB value, gives
		// false.
		return ((setup != null) && (setup.getSourceSavedSearch() != null))
				&& ((setup.getSourceSavedSearch().getB() == 1) || ((setup.getSourceSavedSearch().getB() == 0) && (LoginMgr
						.getLoginMgr(_session).isAdmin())));

	}

}
