/*
 * Builds the HTML results page for a saved search picked by request parameters: a type's default
 * drilldown search, a saved search by id, or one by name and scope. generate() first resolves the
 * SavedSearch, showing an error and returning early when it cannot. It then builds a
 * SectionContext whose type follows the drilldown, dashboard, section id and sandbox parameters,
 * and picks a page mode. Remembered criteria may be written back into the saved search's XML
 * before the search setup is built, either from that XML or from a parent search's layout. The
 * finished config goes to generateSearchResultsPage, exceptions go to
 * JSPUtils.processGenericException, and the timers are logged in finally.
 */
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

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;
import java.util.stream.Collectors;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Produces pages based on saved searches, as handled by dosavedsearch.jsp and similar.
 * - URL: any page referring to a pre-existing saved search (searchId), or passing the name of a saved search (searchName, searchScope) or a default drill-down (defaultDrilldownType).
 * - The generated page is in HTML format.
 */
public class SearchResultsPageSavedSearch extends SearchResultsPage {
	public SearchResultsPageSavedSearch(HttpSession session, ServletContext application, HttpServletRequest request,
			HttpServletResponse response, JspWriter out) {
		super(session, application, request, response, out);
	}


	@Override
	public void generate() throws IOException {
		try {
			{
				timings.startTimer("run saved search");
				timings.startTimer("process request");

				String searchName = request.getParameter("searchName");
				String searchScope = request.getParameter("searchScope");
				// Scope is 1 (personal) only when the parameter is exactly "1". Null, "0", "2" or
				// any other value gives 0 (global).
				short searchScopeVal = 0;
				if (searchScope != null && searchScope.equals("1"))
					{
					searchScopeVal = 1;
					}

				String searchId = request.getParameter("searchId");
				// Each of these flags is true only when its parameter equals "1"; an absent
				// parameter gives false.
				boolean isDrilldown = "1".equals(request.getParameter("isDrilldown"));
				boolean isDashboard = "1".equals(request.getParameter("isDashboard"));
				boolean isSelectionRequired = "1".equals(request.getParameter("requireSelection"));
				boolean isDragAndDropEnabled = "1".equals(request.getParameter("isDragAndDropEnabled"));
				String defaultDrilldownType = request.getParameter("defaultDrilldownType");
				String parentSearchSetupMergeColumns = request.getParameter("drilldownParentMergeSearchSetupModel");
				String parentSearchSetupType = request.getParameter("drilldownParentMergeSearchSetupType");
				String parentSearchContext = request.getParameter("drilldownParentSearchContextModel");
				String returnURL = request.getParameter("returnURL");
				boolean sandbox = "1".equals(request.getParameter("sandBox"));
				String hpSectionId = request.getParameter("sectionID");
				// A missing or empty section id becomes "" so the length checks below never meet
				// null.
				if (!StringUtils.checkForValue(hpSectionId))
					hpSectionId = "";
				// True when any section id was given or in sandbox mode; it keeps the
				// document-details and project-details page modes from being chosen further down.
				boolean inPopupOrMyWork = hpSectionId.length() != 0 || sandbox;
				{
					SavedSearch savedSearch = null;
					String sahiIdentifier = "";
					String preferencesIdentifier = "";
					
					// The id format decides between the id lookup and the name lookups below.
					boolean isIdFormat = IdGenerator.isIDFormat(searchId);
					
					// we allow searches without parameters to support drilldown. The default drilldown will be loaded (by searchtype)
					// "searchId"/"searchName" are used to display specific saved searches.
					if (isDrilldown && !StringUtils.checkForValue(searchName) && !isIdFormat) {
						// The default drilldown comes from the provider whose base page name
						// equals defaultDrilldownType. For example, parent preference id "p1" with
						// type "docs" gives the preferences id "p1>default_drilldown_docs".
						savedSearch = SearchPagesInfoCollection.getInstance(response, session).getSearchInformationProviderByBasePageName(defaultDrilldownType).getInformationType().getDefaultDrilldownSearch();
						sahiIdentifier = "default_drilldown_" + defaultDrilldownType;
						String parentPreferenceSavedSearchId = request.getParameter("parentPreferenceSavedSearchId");
						preferencesIdentifier = parentPreferenceSavedSearchId + ">" + sahiIdentifier;
					} else {
						// Here either a name or an id is needed. An empty but non-null name passes
						// this check and goes on to the name lookups.
						if (searchName == null && !isIdFormat) {
							JSPUtils.showError(response, "Saved search name or Id not specified");
							return;
						}
	
						// When no bean is found, the method returns without generating a page.
						SavedSearchTM savedSearchTM = DBTMUtils.findBean(response, session, SavedSearchTM.class);
						if (savedSearchTM == null)
							return;
	
						try {
							if (isIdFormat) {
								// Id lookups go through findById with the current login id and
								// skip the scope check below.
								savedSearch = savedSearchTM.findById(LoginMgr.getLoginMgr(session).getLoginID(), searchId);
							} else {
								// Name lookups query global searches for scope 0 and personal
								// searches for scope 1.
								if (searchScopeVal == 0)
									{
									savedSearch = savedSearchTM.findGlobalSavedSearchByName(LoginMgr.getLoginMgr(session).getLoginID(), searchName);
									} else if (searchScopeVal == 1)
									{
									savedSearch = savedSearchTM.findPersonalSavedSearchByName(LoginMgr.getLoginMgr(session).getLoginID(), searchName);
									}
								
								//enforce stated scope!
								if (savedSearch != null)
								{
									// A search whose scope differs from the requested one is
									// discarded, so it is then reported as not found.
									if (savedSearch.getScopeType() != searchScopeVal)
									{
	
										savedSearch = null;
									}
								}
							}
							// The error wording follows the requested scope, for id lookups as
							// well.
							if (savedSearch == null)
								if (searchScopeVal == 0)
									{
									JSPUtils.showError(response, "Global saved search not found: " + searchName);
									return;
									} else 
									{
									JSPUtils.showError(response, "Personal saved search not found: " + searchName);
									return;
									}
							// For example, object id "S1" gives "savedsearch_S1>resultstable".
							preferencesIdentifier = "savedsearch_" + savedSearch.getObjectID() + ">resultstable";
						} catch (WebCenterRemoteException ejbEx) {
							// The remote failure is reported and generation stops.
							DBTMUtils.processRemoteException(response, session, ejbEx, "SavedSearchTM.findGlobalSavedSearchByName");
							return;
						}
						// With debug=1 the loaded XML criteria are logged at WARNING level.
						if ("1".equals(request.getParameter("debug")))
							logger.log(Level.WARNING, "Loaded Saved Search: " + savedSearch.getXmlCriteria());
						// Each run of characters outside letters, digits, "_" and "-" becomes one
						// underscore, then the text is lowercased: "My Open Items!" becomes
						// "my_open_items_".
						sahiIdentifier = savedSearch.getName().replaceAll("[^A-Za-z0-9_-]+", "_").toLowerCase();
					}
					
					// The context type is chosen in this order: drilldown, dashboard, this exact
					// section id outside sandbox, any other section id outside sandbox (MYWORK),
					// then sandbox or default.
					SectionContext context = new SectionContext();
					if (isDrilldown) {
						// A drilldown reads the parent context from its JSON parameter and
						// inherits its return page and its redirect and new-tab flags.
						SectionContext parentContext = SectionContextJsonIO.read(parentSearchContext);
						context.setContextType(SectionContext.ContextType.CHILDSEARCH);
						context.setReturnPage(parentContext.getReturnPageBaseUrl(), parentContext.getReturnPageMainParameters());
						context.setAllowRedirectActions(parentContext.getAllowRedirectActions());
						context.setAllowLinksInNewTab(parentContext.getAllowLinksInNewTab());
						context.setSupportsReturnPagePagination(false);
						context.setSupportsThumbnailSettingOverride(true);
						context.setSupportsFloatingHeader(false);
					} else if (isDashboard) {
						context.setContextType(SectionContext.ContextType.DASHBOARD);
						// Without a returnURL, dashboards return to "mytodolist.jsp". Each
						// return-URL parameter value is wrapped in a one-element array to fit the
						// return page's pair list.
						if (returnURL == null) {
							returnURL = "mytodolist.jsp";
						}
						context.setReturnPage(URLUtils.getBasePage(returnURL), URLUtils.getParameters(returnURL).entrySet().stream()
								.map(parameter -> new Pair<String, String[]>(parameter.getKey(), new String[] { parameter.getValue() })).collect(Collectors.toList()));
						context.setAllowRedirectActions(true);
						context.setAllowLinksInNewTab(true);
						context.setSupportsReturnPagePagination(false);
						context.setSupportsThumbnailSettingOverride(true);
						context.setDragAndDropEnabled(isDragAndDropEnabled);
						// Selection is forced only when requested; otherwise the context's own
						// setting is left as it is.
						if (isSelectionRequired)
							context.setExternalRequireSelection(true);
					} else if (!sandbox && "00001_9000000000".equals(hpSectionId)) { 
						context.setContextType(SectionContext.ContextType.SELECTITEMPOPUP);
						context.setReturnPage("home.jsp");
						context.setAllowRedirectActions(false);
						context.setAllowLinksInNewTab(true);
						context.setSupportsReturnPagePagination(false);
						context.setSupportsThumbnailSettingOverride(true);
						context.setExternalRequireSelection(true);
						context.setControlledHeight(true);
					} else if(!sandbox && hpSectionId.length() > 0) { 
						context.setContextType(SectionContext.ContextType.MYWORK);
						context.setReturnPage("mytodolist.jsp");
						context.setAllowRedirectActions(true);
						context.setAllowLinksInNewTab(true);
						context.setSupportsReturnPagePagination(false);
						context.setSupportsThumbnailSettingOverride(false);
					} else {
						// Sandbox requires selection and, further down, has redirects and new-tab
						// links turned off.
						if (sandbox) {
							context.setContextType(SectionContext.ContextType.SANDBOX);
							context.setExternalRequireSelection(true);
						} else {
							context.setContextType(SectionContext.ContextType.DEFAULT);
						}
						List<Pair<String, String[]>> dosavedsearchreturnpageparams = new ArrayList<Pair<String, String[]>>();
						Map<String, String[]> parameterMap = request.getParameterMap();
						// Only listed keys that are present in the request are copied, each with
						// its full value array.
						for (String key : DOSAVEDSEARCH_RETURNPAGE_PARAMETERS_TO_COPY_BLINDLY) {
							if (parameterMap.containsKey(key)) {
								dosavedsearchreturnpageparams.add(new Pair<String, String[]>(key, parameterMap.get(key)));
							}
						}
						context.setReturnPage("dosavedsearch.jsp", dosavedsearchreturnpageparams);
						context.setAllowRedirectActions(!sandbox);
						context.setAllowLinksInNewTab(!sandbox);
						context.setSupportsReturnPagePagination(true);
						context.setSupportsThumbnailSettingOverride(true);
					}
					// Default mode sets this back to true when no section id was given.
					context.setIsMainSearch(false);
	
					SearchRunConfig config = new SearchRunConfig();
					config.context = context;
					config.context.setHpSectionID(hpSectionId);
					config.context.setExecutionContext(SearchUtils.createSearchContext(session, request, response));
					// The section id set above can be overwritten here. Sandbox uses a fixed id,
					// and document-details is checked before project-details, so a request
					// carrying both ids gets document details.
					if (isDrilldown) {
						config.pageMode = PageGeneration.DEFAULT;
					} else if (sandbox) {
						config.pageMode = PageGeneration.IFRAME; 
						context.setControlledHeight(true);
						config.context.setHpSectionID("00001_8900000000");
					} else if (!inPopupOrMyWork && config.context.getExecutionContext().getContextInfo(SearchExecutionContext.ContextType.docVerID) != null) { 
						config.pageMode = PageGeneration.DOCUMENT_DETAILS;
						config.context.setHpSectionID("00000_0000000000");
					} else if (!inPopupOrMyWork && config.context.getExecutionContext().getContextInfo(SearchExecutionContext.ContextType.projectID) != null) {
						config.pageMode = PageGeneration.PROJECT_DETAILS;
						config.context.setHpSectionID("00000_0000000000");
					} else {
						config.pageMode = PageGeneration.DEFAULT;
						if (hpSectionId.length() == 0) { 
							context.setControlledHeight(true); 
							context.setIsMainSearch(true);
						}
					}
					
					// The provider is chosen by the saved search's type, and it must be known
					// before the session restore below, which uses its base page name.
					config.info = SearchPagesInfoCollection.getInstance(response, session).getSearchInformationProvider(savedSearch.getType());
					 // The restore uses the final section id after the page-mode overrides, so a
					 // default page with no section id is looked up under "". It rewrites the
					 // saved search's XML, which the setup read further down then picks up.
					 if (config.context.getContextType() == SectionContext.ContextType.DEFAULT || config.context.getContextType() == SectionContext.ContextType.MYWORK) {
						//"dosavedsearch.jsp" and my work pages restore the user's previous criteria from the session cache.
						//Dashboards use their own cache key; other page types (e.g. drilldowns) always use the original criteria.
						restoreSavedSearchFromSession(savedSearch, config.info, config.context.getHpSectionID(), config.context.getExecutionContext());
					} else if (config.context.getContextType() == SectionContext.ContextType.DASHBOARD) {
						restoreSavedSearchFromSession(savedSearch, config.info, "dash", config.context.getExecutionContext());
					}
					
					// In the merge branch the parent provider and setup come from request
					// parameters and the style is fixed to LIST. The source saved search and the
					// SDK alteration are applied only in the other branch.
					if (isDrilldown && parentSearchSetupMergeColumns != null) {
						// use the layout of the parent search for the saved search
						SearchInformationProviderFactory factory = SearchPagesInfoCollection.getInstance(response, session);
						SearchInformationProvider parentSearchInfo = factory.getSearchInformationProvider(parentSearchSetupType);
						SearchSetupInformation parentSearchSetup = SearchModelReadWriteUtil.readSearchSetupInformationFromJson(factory, parentSearchSetupMergeColumns, SearchDataEntryOriginEnum.FRONTEND);
						config.searchSetup = SearchUtils.useLayoutFrom(config.info, savedSearch, parentSearchInfo, parentSearchSetup, response, session);
						config.context.setResultsStyle(SearchDisplayStyleEnum.LIST);
					} else {
						config.searchSetup = SearchModelReadWriteUtil.readSearchSetupInformationFromXml(config.info, savedSearch.getXmlCriteria());
						config.context.setResultsStyle(SearchDisplayMgr.getResultsStyleToUse(request, session, config.info.getInformationType(), config.searchSetup));
						config.searchSetup.setSourceSavedSearch(new Triplet<String, Short, String>(savedSearch.getObjectID(), (short) savedSearch.getScopeType(), savedSearch.getName()));
						SearchSDK.alterSavedSearch(session, request, response, out, config.info, config.searchSetup);
					}
					config.context.setStartIndex(1);
					// The default title is the searchName parameter, so it is null when the page
					// was opened by id or as a default drilldown.
					config.defaultPageTitle = searchName;
					// Thumbnails follow the context's override-support flag and the layout's
					// show-thumbnails-by-default option.
					config.context.setShowThumbnails(ThumbnailMgr.isShowThumbnail(request, session, config.context.isSupportsThumbnailSettingOverride(), config.searchSetup.getLayoutOptions().getStringOption(SearchLayoutOptions.Setting.OPTION_SHOWTHUMBNAILSBYDEFAULT)));
					config.customLevel5Menu = request.getParameter("actionMenu");
					config.context.setSahiIdentifier(sahiIdentifier);
					// Both flags are true when the parameter is present and not "0", so "1" or
					// "yes" gives true and an absent parameter gives false.
					config.context.setSimpleGUI(request.getParameter("showSimpleGUI") != null ? !"0".equals(request.getParameter("showSimpleGUI")) : false);
					config.context.setSingleSelection(request.getParameter("singleSelection") != null ? !"0".equals(request.getParameter("singleSelection")) : false);
					config.context.setUserPreferenceTrackingIdentifier(preferencesIdentifier);

					timings.stopTimer("process request");
					generateSearchResultsPage(config, PageFormat.HTML);
					timings.stopTimer("run saved search");
				}
			}
		} catch (Exception e) {
			// The label passed here is only the name used when reporting the failure.
			JSPUtils.processGenericException(response, session, e, "dosavedsearch");
		} finally {
			timings.logTimers();
		}
	}
	

	/**
	 * These request parameters are copied as-is to the "dosavedsearch.jsp" return page,
	 * so the page can be rebuilt with the same parameters.
	 */
	private static final String[] DOSAVEDSEARCH_RETURNPAGE_PARAMETERS_TO_COPY_BLINDLY = new String[] {
		"searchName",
		"sandBox",
		"actionMenu",
		"menu_file",
		"menuitem3",
		"menusel3",
		"projectID",
		"docVerID",
		"documentID",
		"searchScope" };
	
	
	/**
	 * Builds the cache source key from the saved search's id, scope and name, and looks up
	 * remembered criteria under that key, the base page name, the section id and the execution
	 * context. When criteria are found they are serialized into the given SavedSearch's XML,
	 * changing that object in place; otherwise it is left untouched.
	 */
	private void restoreSavedSearchFromSession(SavedSearch savedSearch, SearchInformationProvider info, String hpSectionId, SearchExecutionContext execContext) {
		Triplet<String, Short, String> savedSearchSource = new Triplet<String, Short, String>(savedSearch.getObjectID(), (short) savedSearch.getScopeType(), savedSearch.getName());
		SearchSetupInformation cachedSearchCriteria = WorkingSearchCriteriaCache.getSearchForUserRememberedCriteria(response, session, info.getBasePageName(), hpSectionId, execContext, savedSearchSource);
		if (cachedSearchCriteria != null) {
			savedSearch.setXmlCriteria(SearchModelReadWriteUtil.writeSearchSetupInformationToXml(info, cachedSearchCriteria));
		}
	}
}
