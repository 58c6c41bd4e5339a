package com.dorviza.webcenter.search;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.JSPUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.SearchDisplayMgr;
import com.dorviza.webcenter.jsp.ThumbnailMgr;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.context.SectionContext;
import com.dorviza.webcenter.search.context.io.SectionContextJsonIO;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtil;
import com.dorviza.webcenter.search.sdk.SearchSDK;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchTM;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.utils.URLUtils;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

/**
 * Runs a single saved search, chosen by id, by name and scope, or as the default drilldown of a
 * type, and renders its results as HTML.
 */
public class SearchResultsPageSavedSearch extends SearchResultsPage {

	public SearchResultsPageSavedSearch(HttpSession session, ServletContext application, HttpServletRequest request,
			HttpServletResponse response, JspWriter out) {
		super(session, application, request, response, out);
	}

	/**
	 * These request parameters are passed unchanged to the dosavedsearch.jsp return page of a
	 * normal or sandbox search.
	 */
	private static final String[] DOSAVEDSEARCH_RETURNPAGE_PARAMETERS_TO_COPY_BLINDLY = new String[] { "searchName",
			"sandBox", "actionMenu", "menu_file", "menuitem3", "menusel3", "projectID", "docVerID", "documentID" };

	/**
	 * Runs the requested saved search and generates the results page.
	 * 
	 * @throws IOException
	 */
	@Override
	public void generate() throws IOException {
		boolean isDrilldown;
		boolean isDashboard;
		boolean sandbox;
		String hpSectionId;
		try {
			timings.startTimer("run saved search");
			timings.startTimer("process request");
			// read the name of the saved search we want to execute
			String searchName = request.getParameter("searchName");
			String searchScope = request.getParameter("searchScope");
			// 0 = global scope, 1 = personal scope
			short searchScopeVal = 0;
			if (searchScope != null) {
				if (searchScope.equals("1"))
					searchScopeVal = 1;
			}
			String searchId = request.getParameter("searchId");
			// read other parameters from request
			isDrilldown = "1".equals(request.getParameter("isDrilldown"));
			isDashboard = "1".equals(request.getParameter("isDashboard"));
			boolean isSelectionRequired = "1".equals(request.getParameter("requireSelection"));
			boolean isDragAndDropEnabled = "1".equals(request.getParameter("isDragAndDropEnabled"));
			String defaultDrilldownType = request.getParameter("defaultDrilldownType");
			String parentSearchSetupMergeColumns = request.getParameter("drilldownParentMergeSearchSetupModel");
			String parentSearchSetupType = request.getParameter("drilldownParentMergeSearchSetupType");
			String parentSearchContext = request.getParameter("drilldownParentSearchContextModel");
			String returnURL = request.getParameter("returnURL");

			// check if we're in my work home page parts
			sandbox = "1".equals(request.getParameter("sandBox"));
			hpSectionId = request.getParameter("sectionID");
			if (!StringUtils.checkForValue(hpSectionId))
				hpSectionId = "";
			// A section id or the sandbox flag keeps the search out of the document and project
			// detail page modes chosen below.
			boolean inPopupOrMyWork = hpSectionId.length() != 0 || sandbox;
			// find everything needed to start running search
			SavedSearch savedSearch = null;// the saved search to use
			String sahiIdentifier = "";
			// search by Id and not name was requested
			boolean isIdFormat = IdGenerator.isIDFormat(searchId);
			// first check for drilldown search
			if (isDrilldown && !StringUtils.checkForValue(searchName) && !isIdFormat) {
				// Find the default drilldown with this type
				savedSearch = SearchPagesInfoCollection.getInstance(response, session)
						.getSearchInformationProviderByBasePageName(defaultDrilldownType).getInformationType()
						.getDefaultDrilldownSearch();
				// If defaultDrilldownType is null, the concatenation yields
				// "default_drilldown_null".
				sahiIdentifier = "default_drilldown_" + defaultDrilldownType;
			} else {
				// normal saved search, or no drilldown was requested
				if (searchName == null && !isIdFormat) {
					// Only a null name is rejected here. An empty name still goes on to the lookup
					// by name.
					JSPUtils.showError(response, "Saved search name or Id not specified");
					return;
				}
				SavedSearchTM savedSearchTM = (SavedSearchTM) DBTMUtils.findBean(response, session,
						SavedSearchTM.class);
				// A null bean ends the request here with no further output from this method.
				if (savedSearchTM == null)
					return;
				try {
					// find the saved search
					if (isIdFormat)
						savedSearch = savedSearchTM.findById(LoginMgr.getLoginMgr(session).getLoginID(), searchId);
					else {
						// Scope is checked only for lookups by name. A lookup by id accepts a
						// saved search of either scope.
						savedSearch = savedSearchTM.findSavedSearchByName(LoginMgr.getLoginMgr(session).getLoginID(),
								searchName);
						// check if the saved search is of the correct scope
						if (savedSearch != null && savedSearch.getScopeType() != searchScopeVal)
							savedSearch = null;
					}
					if (savedSearch == null) {
						if (searchScopeVal == 0)
							JSPUtils.showError(response, "Global saved search not found: " + searchName);
						else
							JSPUtils.showError(response, "Personal saved search not found: " + searchName);
						return;
					}
				} catch (WebCenterRemoteException ejbEx) {
					// report the remote error
					DBTMUtils.processRemoteException(response, session, ejbEx, "SavedSearchTM.findGlobalSavedSearchByName");
					return;
				}

				// log the loaded saved search if in debug mode
				if ("1".equals(request.getParameter("debug"))) {
					logger.log(Level.WARNING, "Loaded Saved Search: " + savedSearch.getXmlCriteria());
				}
				// Each run of characters outside letters, digits, underscore and hyphen becomes
				// one underscore, then the result is lowercased. For example, "My Open Tasks!"
				// becomes "my_open_tasks_".
				sahiIdentifier = savedSearch.getName().replaceAll("[^A-Za-z0-9_-]+", "_").toLowerCase();
			}
			// first determine what type of section of the application we are
			// executing a saved search for
			SectionContext context = new SectionContext();
			// The order of this chain decides the context when several flags are set. Drilldown
			// wins over dashboard, and an empty section id falls through to the normal search
			// branch.
			if (isDrilldown) {
				// show results of the drilldown search
				SectionContext parentContext = SectionContextJsonIO.read(parentSearchContext);
				context.setContextType(SectionContext.ContextType.CHILDSEARCH);
				context.setReturnPage(parentContext.getReturnPageBaseUrl(), parentContext.getReturnPageMainParameters());
				context.setAllowRedirectActions(parentContext.getAllowRedirectActions());
				context.setAllowLinksInNewTab(parentContext.getAllowLinksInNewTab());
				context.setSupportsReturnPagePagination(false);
				context.setSupportsThumbnailSettingOverride(true);
				context.setSupportsFloatingHeader(false);
			} else if (isDashboard) {
				// show results in a dashboard
				context.setContextType(SectionContext.ContextType.DASHBOARD);
				// A dashboard request without a return URL goes back to mytodolist.jsp.
				if (returnURL == null)
					returnURL = "mytodolist.jsp";
				context.setReturnPage(URLUtils.getBasePage(returnURL), URLUtils.getParameters(returnURL));
				context.setAllowRedirectActions(true);
				context.setAllowLinksInNewTab(true);
				context.setSupportsReturnPagePagination(false);
				context.setSupportsThumbnailSettingOverride(true);
				context.setDragAndDropEnabled(isDragAndDropEnabled);
				if (isSelectionRequired)
					context.setExternalRequireSelection(true);
			} else if (!sandbox && "00001_9000000000".equals(hpSectionId)) {
				// search is executed from the assets select pop up
				context.setContextType(SectionContext.ContextType.SELECTITEMPOPUP);
				context.setReturnPage("home.jsp");
				context.setAllowRedirectActions(false);
				context.setAllowLinksInNewTab(true);
				context.setSupportsReturnPagePagination(false);
				context.setSupportsThumbnailSettingOverride(true);
				context.setExternalRequireSelection(true);
				context.setControlledHeight(true);
			} else if (!sandbox && hpSectionId.length() > 0) {
				// any other home page part:
				// TODO: replace with more specific section ?
				context.setContextType(SectionContext.ContextType.MYWORK);
				context.setReturnPage("mytodolist.jsp");
				context.setAllowRedirectActions(true);
				context.setAllowLinksInNewTab(true);
				context.setSupportsReturnPagePagination(false);
				context.setSupportsThumbnailSettingOverride(false);
			} else {// normal search execution
				// A sandbox search always requires a selection.
				if (sandbox) {
					context.setContextType(SectionContext.ContextType.SANDBOX);
					context.setExternalRequireSelection(true);
				} else
					context.setContextType(SectionContext.ContextType.DEFAULT);
				// and we start our execution with this request parameter
				List<Pair<String, String[]>> dosavedsearchreturnpageparams = new ArrayList<Pair<String, String[]>>();
				Map<String, String[]> parameterMap = request.getParameterMap();
				// Only keys present in the request are copied, in the order of the array. Each
				// keeps its full value array, so multi-valued parameters survive.
				for (String key : DOSAVEDSEARCH_RETURNPAGE_PARAMETERS_TO_COPY_BLINDLY) {
					if (parameterMap.containsKey(key))
						dosavedsearchreturnpageparams.add(new Pair<>(key, parameterMap.get(key)));
				}
				context.setReturnPage("dosavedsearch.jsp", dosavedsearchreturnpageparams);
				// Redirect actions and links in a new tab are switched off in the sandbox.
				context.setAllowRedirectActions(true && !sandbox);
				context.setAllowLinksInNewTab(true && !sandbox);
				context.setSupportsReturnPagePagination(true);
				context.setSupportsThumbnailSettingOverride(true);
			}
			// Main search stays off unless the default page mode is used without a section id.
			context.setIsMainSearch(false);
			// get the SearchRunConfig object we will be returning
			SearchResultsPage.SearchRunConfig config = new SearchResultsPage.SearchRunConfig();
			config.context = context;
			// The section id stored here is only provisional: the page-mode branch below may
			// overwrite it for sandbox, document or project pages. The session restore and
			// everything after it see only the final value.
			config.context.setHpSectionID(hpSectionId);
			// context for this search
			config.context.setExecutionContext(SearchUtils.createSearchContext(session, request, response));
			// determine the page mode
			if (isDrilldown) {
				// show only the results of the drilldown search
				config.pageMode = SearchResultsPage.PageGeneration.DEFAULT;
			} else {
				// first check if we want to display everything in an iframe
				// in the page of another, possibly working in different
				// content type
				if (sandbox) {
					// use a separate section id for the sandbox
					config.pageMode = SearchResultsPage.PageGeneration.IFRAME;
					context.setControlledHeight(true);
					config.context.setHpSectionID("00001_8900000000");
				} else if (!inPopupOrMyWork && config.context.getExecutionContext().getContextInfo(
						SearchExecutionContext.ContextType.docVerID) != null) {
					// search is executed in the context of a document
					config.pageMode = SearchResultsPage.PageGeneration.DOCUMENT_DETAILS;
					config.context.setHpSectionID("00000_0000000000");
				} else if (!inPopupOrMyWork && config.context.getExecutionContext().getContextInfo(
						SearchExecutionContext.ContextType.projectID) != null) {
					// search is executed in the context of a project
					config.pageMode = SearchResultsPage.PageGeneration.PROJECT_DETAILS;
					config.context.setHpSectionID("00000_0000000000");
				} else {
					// if any other search execution mode - regular search
					config.pageMode = SearchResultsPage.PageGeneration.DEFAULT;
					// and if we're main search in menu, make the height
					// controlled
					if (hpSectionId.length() == 0) {
						context.setControlledHeight(true);
						context.setIsMainSearch(true);
					}
				}
			}
			// find the information provider for the saved search used
			config.info = SearchPagesInfoCollection.getInstance(response, session)
					.getSearchInformationProvider(savedSearch.getType());

			// try restoring search state from session
			if (config.context.getContextType() == SectionContext.ContextType.DEFAULT
					|| config.context.getContextType() == SectionContext.ContextType.MYWORK)
				restoreSavedSearchFromSession(savedSearch, config.info, config.context.getHpSectionID());
			else if (config.context.getContextType() == SectionContext.ContextType.DASHBOARD)
				restoreSavedSearchFromSession(savedSearch, config.info, "dash");
			// first check if dataEntry setup for this search is taken from
			// multiple parent data entries (used for drilldowns on multiple
			// lists)
			if (isDrilldown && parentSearchSetupMergeColumns != null) {
				// find the searchinformationprovider for the drilldown parent
				SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(response, session);
				// The drilldown takes its layout from the merged parent setup rather than the
				// saved search's own criteria, and it is always shown as a list.
				SearchInformationProvider parentSearchInfo = factory
						.getSearchInformationProvider(parentSearchSetupType);
				// get setup information for parents
				SearchSetupInformation parentSearchSetup = SearchModelReadWriteUtil
						.readSearchSetupInformationFromJson(factory, parentSearchSetupMergeColumns,
								SearchDataEntryOriginEnum.FRONTEND);
				// create the search setup for this drill down search - use
				// layout as defined in the parent
				config.searchSetup = SearchUtils.useLayoutFrom(config.info, savedSearch, parentSearchInfo,
						parentSearchSetup, response, session);
				config.context.setResultsStyle(SearchDisplayStyleEnum.LIST);
			} else {
				// parse xml criteria
				config.searchSetup = SearchModelReadWriteUtil
						.readSearchSetupInformationFromXml(config.info, savedSearch.getXmlCriteria());
				config.context.setResultsStyle(
						SearchDisplayMgr.getResultsStyleToUse(
								request, 
								session,
								config.info.getInformationType(), 
								config.searchSetup
								)
						);
				// This records the same id, scope and name triplet that
				// restoreSavedSearchFromSession uses as its lookup key, so remembered working
				// criteria can be tied back to this saved search.
				config.searchSetup.setSourceSavedSearch(new Triplet<>(savedSearch.getObjectID(), savedSearch.getScopeType(),
						savedSearch.getName()));
				// apply alter saved search SDK method
				SearchSDK.alterSavedSearch(session, request, response, out, config.info, config.searchSetup);
			}
			config.context.setStartIndex(1);
			// This title is null when the search was found by id or is the default drilldown.
			config.defaultPageTitle = searchName;
			// set thumbnails flag if needed
			config.context.setShowThumbnails(
					ThumbnailMgr.isShowThumbnail(request, session, config.context.isSupportsThumbnailSettingOverride(),
							config.searchSetup.getLayoutOptions()
									.getStringOption(SearchLayoutOptions.Setting.OPTION_SHOWTHUMBNAILSBYDEFAULT)));
			// check for the existence of a custom level5 menu
			config.customLevel5Menu = request.getParameter("actionMenu");
			config.context.setSahiIdentifier(sahiIdentifier);
			// Simple GUI is on whenever the parameter is present and not "0", so "1" and "" both
			// enable it. It is off when the parameter is absent.
			config.context.setSimpleGUI(
					request.getParameter("showSimpleGUI") != null ? !"0".equals(request.getParameter("showSimpleGUI")) : false);
			// These timers are stopped only on the successful path. Early returns and exceptions
			// skip them, but logTimers in the finally block still runs.
			timings.stopTimer("process request");
			// run search and generate results page
			generateSearchResultsPage(config, SearchResultsPage.PageFormat.HTML);
			timings.stopTimer("run saved search");
		} catch (Exception e) {
			// log the exception and show the error to the user
			JSPUtils.processGenericException(response, session, e, "dosavedsearch");
		} finally {
			// This runs on every exit, including the early returns after error pages.
			timings.logTimers();
		}
	}

	/**
	 * Replaces the criteria of the saved search with the working criteria
	 * remembered for this user, if any.
	 * 
	 * @param savedSearch
	 * @param info
	 * @param hpSectionId
	 */
	private void restoreSavedSearchFromSession(SavedSearch savedSearch, SearchInformationProvider info, String hpSectionId) {
		// The key identifies the saved search by object id, scope type and name.
		Triplet<String, Short, String> savedSearchSource = new Triplet<String, Short, String>(savedSearch.getObjectID(),
				savedSearch.getScopeType(), savedSearch.getName());
		SearchSetupInformation cachedSearchCriteria = WorkingSearchCriteriaCache
				.getSearchForUserRememberedCriteria(response, session, info.getBasePageName(), hpSectionId, savedSearchSource);
		// This changes the criteria on the passed SavedSearch object itself. It has to run before
		// the XML is parsed into config.searchSetup, or the remembered criteria would be ignored.
		// When nothing is cached, the stored criteria stay as they are.
		if (cachedSearchCriteria != null) {
			// use the cached criteria instead of the stored ones
			savedSearch.setXmlCriteria(SearchModelReadWriteUtil.writeSearchSetupInformationToXml(info, cachedSearchCriteria));
		}
	}

}
