/*
 * Runs a configured search for one request and writes the results either as an XSL-transformed
 * HTML page or as JSON text inside an XML element. A subclass builds a SearchRunConfig in
 * generate() and hands it to generateSearchResultsPage. That method checks the license, remembers
 * the criteria in session caches, refreshes smart names, settles the visible columns, builds a
 * SearchConfiguration, runs the search, stores the results in the session and then writes the
 * chosen format. The servlet objects given to the constructor are shared by every step. A
 * fatal-error flag is carried through the method, and when it is set the results data is replaced
 * by an error element.
 */
package com.dorviza.webcenter.search;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.PCMLicenseCache;
import com.dorviza.webcenter.dashboard.usersettings.DashboardUserSettings;
import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.DocDetailsPageHelper;
import com.dorviza.webcenter.jsp.JSPDocXMLWriter;
import com.dorviza.webcenter.jsp.JSPUtils;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.ProjDetailsPageHelper;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.context.SectionContext;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchConfigurationItemVisibility;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.io.SearchModelFrontEndData;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.model.utils.SearchModelUtils;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlDomWriter;
import com.dorviza.webcenter.src.util.XmlException;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Holds the request, response, session, application and JSP writer of a single request, so each
 * instance serves exactly one page generation.
 */
public abstract class SearchResultsPage {

    /**
     * Shared by all subclasses; every entry is logged under this base class name.
     */
    protected Logger logger = LogMgr.getLogger(SearchResultsPage.class);

    protected HttpSession session;
    protected ServletContext application;
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected JspWriter out;

    protected SearchInformationProviderFactory factory;

    /**
     * Each stage of generateSearchResultsPage starts and stops a named timer here. The same object
     * is passed into SearchUtils.doSearchWithResults, so the search records its own stages in it
     * too.
     */
    protected SearchTimingInfo timings = new SearchTimingInfo();
    
    /**
     * Section ID used when criteria are remembered for a DASHBOARD context, in place of the
     * context's own section ID.
     */
    protected final String DASHBOARDHPSECTIONID = "dash";

    /**
     * Keeps the servlet objects for later use and fetches the information provider factory bound
     * to this response and session. Both SearchConfiguration.make and SearchModelFrontEndData use
     * that factory later.
     */
    public SearchResultsPage (HttpSession session, ServletContext application, HttpServletRequest request, HttpServletResponse response, JspWriter out) {
        this.session = session;
        this.application = application;
        this.request = request;
        this.response = response;
        this.out = out;

        factory = SearchPagesInfoCollection.getInstance(response, session);
    }

    /**
     * Implemented by subclasses, which fill a SearchRunConfig and then call
     * generateSearchResultsPage with the output format.
     */
    public abstract void generate() throws IOException, XmlException, TransformerException;

    /**
     * Selects the template and page helper. PROJECT_DETAILS and DOCUMENT_DETAILS use detail-page
     * helpers and prefixed templates. IFRAME adds a simplePage marker. RERUN suppresses the custom
     * level-5 menu entry. DEFAULT does none of these.
     */
    protected enum PageGeneration {RERUN, DEFAULT, IFRAME, PROJECT_DETAILS, DOCUMENT_DETAILS};
    /**
     * HTML goes through an XSL transformation to the JSP writer. INTERNALJSON writes the results
     * JSON as the text of a "results" root element, or an "error" element, straight to the
     * response writer.
     */
    protected enum PageFormat {HTML, INTERNALJSON};


    /**
     * Mutable input to generateSearchResultsPage. That method also writes back into it:
     * searchSetup is replaced after smart names are resolved, and columns is filled when the
     * caller left it null.
     */
    protected class SearchRunConfig {
        /**
         * Supplies the type ID, base page name and information type. It is read from the first
         * statement on, so it must be set.
         */
        public SearchInformationProvider info = null;

        /**
         * The setup of the search
         */
        public SearchSetupInformation searchSetup = null;

        /**
         * Additional context information for the execution of this search. This might include saved sections, etc.
         */
        public SectionContext context = null;

        /**
         * The visible columns, can be given by a manual table configure mode. If given, it will bypass loading the user
         * preferences.
         */
        public VisibleColumns columns = null;


        /**
         * A null mode ends up in the same branches as DEFAULT, because every check compares
         * against a specific constant.
         */
        public PageGeneration pageMode = null;

        // Will be displayed in the browser tab.
        public String defaultPageTitle = null;

        /**
         * Name of the menu xml file (optional).  If not present,
         *  will use the xsl template name.
         */
        public String menuXmlPageName = null;
        
        /**
         * If not null, the menu level 5 will have a new entry with this value. Does not work if
         *  pageMode is RERUN.
         */
        public String customLevel5Menu = null;
        
        /**
         * Update the internal search setup while running with the latest data, e.g 
         *  the current users groups. Default: true.
         */
        public boolean refreshSmartNames = true;
    }

    /**
     * Executes the search and writes the search results page.
     *
     * This method must be called from a sub class to do the actual
     * page generation.
     *
     * @param config the search to run and how to show it.
     *
     * @param format what format we write the data.
     * 
     * @throws IOException
     * @throws XmlException
     * @throws TransformerException
     */
    protected void generateSearchResultsPage(
            SearchRunConfig config,
            PageFormat format
    ) throws IOException, XmlException, TransformerException {

        /*
         * Keyword search is allowed only if user has an PCM license.
         */
        timings.startTimer("LicenseChecks");
        // Only the search type with this ID requires the license. When the license is missing, an
        // error tag is shown and the method returns before writing anything else. The timer is
        // stopped first so it stays balanced.
        if (config.info.getTypeID().equals("text_doc_type_search")) {
            boolean hasPCMLicense = PCMLicenseCache.hasPCMLicense(response, session);
            if (!hasPCMLicense) {
                JSPUtils.showErrorTag(response,session, "NO_PCM_LICENSE");
                timings.stopTimer("LicenseChecks");
                return;
            }
        }
        timings.stopTimer("LicenseChecks");

        // we dont trust user input. lets see whether this is free from injection
        if (!JSPUtils.validateCharsInString(config.context.getHpSectionID())) {
            // A section ID containing disallowed characters ends generation with an error tag and
            // no page output.
            JSPUtils.showErrorTag(response,session,"ILLEGALARGUMENTEXCEPTION_TAG");
            return;
        }

        if (config.context == null) {
            throw new IllegalArgumentException("Cannot generate the search results page without knowing the context the results are shown in...");
        }

        // The context learns the search type here, before it is handed to SearchModelFrontEndData
        // further down.
        config.context.setSearchType(config.info.getTypeID());

        // a results table block with a connected data source requires an external selection.
        try {
            // The first block of this type whose JSON has hasDataSourceConnected set to true
            // switches on external selection. Any exception while walking the dashboard, for
            // example when there is no dashboard, leaves the flag unchanged.
            List<JSONObject> searchResultsTableBlock = config.searchSetup.getDashboardConfiguration()
                .getDashboard().getBlocksOfType("component/searchresults/dashboard/blocks/SearchResultsTableBlock");
            for (JSONObject block : searchResultsTableBlock) {
                if (block.optBoolean("hasDataSourceConnected")) {
                    config.context.setExternalRequireSelection(true);
                    break;
                }
            }
        } catch (Exception ex) {
            // we dont trust the search setup.
        }

        // Controlled height is only ever switched off here, never on. It stays as the context had
        // it only for a dashboard that has scrollable columns. Its value is later written as 1 or
        // 0 into searchcontrolledheight.
        if (!config.searchSetup.getDashboardConfiguration().hasDashboard() || 
                !config.searchSetup.getDashboardConfiguration().getDashboard().isScrollableColumnsDashboard()) {
            config.context.setControlledHeight(false);
        }

        // Remember the search criteria in the session caches.
        timings.startTimer("SearchResultsPage.updateCaches");
        
        // The setup-page criteria are saved only for a plain DEFAULT context that has neither a
        // document version nor a project in its execution context. Searches embedded in a detail
        // page therefore do not overwrite it.
        if (config.context.getContextType() == SectionContext.ContextType.DEFAULT && 
                    config.context.getExecutionContext().getContextInfo(SearchExecutionContext.ContextType.docVerID) == null &&
                    config.context.getExecutionContext().getContextInfo(SearchExecutionContext.ContextType.projectID) == null) {
            WorkingSearchCriteriaCache.setSearchForSearchSetupPage(
                response, session, config.info.getBasePageName(), config.searchSetup);
        } 
        // DEFAULT and MYWORK remember criteria under their own section ID, and DASHBOARD under the
        // fixed dashboard ID. Any other context type, such as SETUP, remembers nothing.
        if (config.context.getContextType() == SectionContext.ContextType.DEFAULT || config.context.getContextType() == SectionContext.ContextType.MYWORK) {
            
            WorkingSearchCriteriaCache.setSearchForUserRememberedCriteria(
                response,
                session,
                config.info.getBasePageName(),
                config.context.getHpSectionID(),
                config.searchSetup.getSourceSavedSearch(), 
                config.context.getExecutionContext(),
                config.searchSetup);

        } else if (config.context.getContextType() == SectionContext.ContextType.DASHBOARD) {
            WorkingSearchCriteriaCache.setSearchForUserRememberedCriteria(
                response,
                session,
                config.info.getBasePageName(),
                DASHBOARDHPSECTIONID,
                config.searchSetup.getSourceSavedSearch(), 
                config.context.getExecutionContext(),
                config.searchSetup);
        }
        timings.stopTimer("SearchResultsPage.updateCaches");

        // An empty section ID marks the main results page. Only then are the navigation attributes
        // and the results for the detail pages stored in the session. A context with a non-empty
        // section ID leaves those session entries untouched.
        boolean affectMainResultsSession = (config.context.getHpSectionID().length() == 0);

        timings.startTimer("SearchResultsPage.generatePage");

        /*
         * The units in the search screen section and in the results section
         * must be consistent with the length and volume units the user is
         * working with i.e. default units. The units refreshment is done out in
         * this method:
         */
        SearchModelUtils.converUnitsToUserPreference(response, session, config.info, config.searchSetup);



        // With SEARCHTITLE_USE set, the header title always takes the resolved label, even an
        // empty one. The browser tab title changes only when the label has a value, so an empty
        // label blanks the header but keeps the default in the tab.
        String pageTitle = config.defaultPageTitle; // the one visible with the title header.
        String browserPageTitle = pageTitle;
        if (config.searchSetup.getLayoutOptions().getBooleanOption(SearchLayoutOptions.Setting.SEARCHTITLE_USE)) {
            String langKey = LoginMgr.getLoginMgr(session).getLangKey(session);
            String customizedPageTitle = LanguageMgr.resolveCustomizableLabel(
                langKey,  
                config.searchSetup.getLayoutOptions().getStringOption(SearchLayoutOptions.Setting.SEARCHTITLE_TITLE));
            pageTitle = customizedPageTitle;
            if (StringUtils.checkForValue(customizedPageTitle)) {
                browserPageTitle = customizedPageTitle;
            }
        }

        /*
         * THis is a required error state carrier for the lower half to resolve
         * the error and show it in the output xml.
         */
        boolean fatalErrorOccured = false;
        // Message shown in place of the results: written as the searchexception field in HTML, or
        // as the error message element in the JSON format.
        String fatalErrorMessage = "";

        // Stays null until the search has run. When the search is skipped because of a fatal
        // error, it is never read.
        SearchResultsData searchResultsReturnData = null;
        // Stays null when the columns come from the caller or from the request, so the front-end
        // data then gets no preloaded preferences.
        DashboardUserSettings prefs = null;

        /*
         * Replace the SmartNames with the up-to-date settings:
         *
         * - resolve the saved search smart names.
         *
         */
        
        if (config.refreshSmartNames) {
            timings.startTimer("resolve SmartNames");
            try {
				// The resolved setup replaces the one in the config, so every later step,
				// including the front-end data, sees the refreshed version. On failure the old
				// setup is kept and only the search itself is skipped.
				config.searchSetup = SearchUtils.resolveSmartNames(session, request, response, config.searchSetup, config.context.getExecutionContext());
			} catch (IOException e) {
				// An IOException is reported with a generic parser message rather than its own
				// text.
				fatalErrorOccured = true;
				fatalErrorMessage = "Parser exception while doing search...";
				logger.log(Level.SEVERE, "Parser exception while doing search...", e);

			} catch (WebCenterRemoteException e) {
	            fatalErrorOccured = true;
	            // The error tag is rendered in the user's language. An uninitialized search is
	            // still fatal but is not logged as severe.
	            fatalErrorMessage = this.errortagToString(e.getTag());
	            if (!e.getTag().equals(SearchErrorTags.SEARCHNOTINITIALIZED)) {
						logger.log(Level.SEVERE, "An error occured while generating search results." ,e );
	            }
			} 
            timings.stopTimer("resolve SmartNames");
        }

        // Columns explicitly requested by the client.
        String visibleColumnsParam = request.getParameter("visible_columns");
        // The visible_columns parameter is a JSON array of field IDs. Columns keep the request
        // order, IDs unknown to the setup are dropped, and editability comes from the setup's
        // column. For example, ["a","zz"] where only "a" exists gives one column, "a". Any columns
        // preset in the config are replaced.
        if (StringUtils.checkForValue(visibleColumnsParam)) {
            Map<String, SearchDisplayColumn> displayColumnsByName = config.searchSetup.getDisplayColumns().getDisplayColumnsByName();
            VisibleColumns cols = new VisibleColumns();
            new JSONArray(visibleColumnsParam).toList().stream().forEach(c -> {
                String fieldId = (String)c;
                SearchDisplayColumn disp = displayColumnsByName.get(fieldId);
                if (disp != null) {
                    cols.addColumn(fieldId, disp.isEditable());
                }
            });
            config.columns = cols;
        }

        /*
         * Load the visible columns from the search setup, adapted by
         * the user preferences.
         */
        if (config.columns == null) {
            //  columns from the search setup, taking into account visibility
            config.columns = new VisibleColumns();
            // Only columns in VISIBLE or AVAILABLEVISIBLE mode are taken, in the setup's list
            // order, as the starting point before the preferences adapt them.
            for (SearchDisplayColumn col : config.searchSetup.getDisplayColumns().getList()) {
                if (col.getVisibilityMode() != SearchConfigurationItemVisibility.VISIBLE && col.getVisibilityMode() != SearchConfigurationItemVisibility.AVAILABLEVISIBLE) {
                    continue;
                }
                config.columns.addColumn(col.getFieldId(), col.isEditable());
            }

            timings.startTimer("load preferences");
            // The context's tracking identifier picks the stored preferences location, so
            // different sections can keep different table layouts.
            String trackingIdentifier = config.context.getUserPreferenceTrackingIdentifier();
            RenderFWTablesUserPreferencesHandler prefHandler = new RenderFWTablesUserPreferencesHandler(session, response);
            RenderFWTablesUserPreferencesHandler.UserPreferencesLocation prefsLocation = RenderFWTablesUserPreferencesHandler.getPreferencesLocationByIdentifier(trackingIdentifier);

            // Load the stored table preferences ... might be null.
            prefs = prefHandler.load(prefsLocation);

            // Combines the setup columns with the stored preferences. The loaded preferences are
            // kept in prefs so the front-end data need not load them again.
            config.columns = RenderFWTablesUserPreferencesHandler.calculateAdaptedVisibleColumnsByPreferences(config.searchSetup, config.columns, trackingIdentifier, prefs);
            timings.stopTimer("load preferences");

        }

        timings.startTimer("build configuration");

        /*
         * Prepare the search execution:
         */
        // Configure a configuration for that
        SearchConfiguration finalSearchConfig = SearchConfiguration.make(factory, config.searchSetup);

        // The results style comes from the context and may change the configuration's paging
        // settings, so it is applied before the page size is capped and the start index snapped.
        finalSearchConfig.configureResultsStyle(session, config.context.getResultsStyle());

        // A SETUP context shows at most 4 results per page. For example, 25 becomes 4, while 3
        // stays 3.
        if (config.context.getContextType() == SectionContext.ContextType.SETUP && finalSearchConfig.getResultsPerPage() > 4) {
            finalSearchConfig.setResultsPerPage(4);
        }

        // The context's start index is set before the request is consulted, so the request-derived
        // value is the one that gets snapped.
        finalSearchConfig.setStartIndex(config.context.getStartIndex());

        // Snapping example with 20 results per page: a start index of 45 becomes 40.
        finalSearchConfig.setStartIndex(request);  // first set start index, then snap to page start

        // Sets the start index to its nearest multiple always from lower side when pagination is active.
        // If paginations is inactive then the index remains unaffected.
        finalSearchConfig.snapStartIndexToPageStart();

        timings.stopTimer("build configuration");

        // A debug=1 request parameter logs the full setup JSON at warning level.
        if ("1".equals(request.getParameter("debug"))) {
            logger.log(Level.WARNING, "What we search for: " + finalSearchConfig.getSetupJsonString());
        }

        // The capped page size and snapped start index are copied back to the context, so the
        // written page describes what was actually searched.
        config.context.setStartIndex(finalSearchConfig.getStartIndex());
        config.context.setPageSize(finalSearchConfig.getResultsPerPage());

        // Reset on every run, so a non-grid style never keeps an old subtype.
        config.context.setResultsStyleSubType("");
        // For a grid, the user's preference for documents or projects decides the subtype:
        // "thumbleft" gives "wide" and anything else gives "narrow". Other information types keep
        // the default "thumbabove", which gives "narrow".
        if (config.context.getResultsStyle() == SearchDisplayStyleEnum.GRID) {
            // put the preference to the tile parameters.
            String preferencevalue = "thumbabove";
            if (config.info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS) {
                preferencevalue = LoginMgr.getLoginMgr(session).getSearchResultTypeGridDocs(session);
            } else if (config.info.getInformationType() == SearchInformationTypeEnum.PROJECTS) {
                preferencevalue = LoginMgr.getLoginMgr(session).getSearchResultTypeGridProjs(session);
            }
            config.context.setResultsStyleSubType("thumbleft".equals(preferencevalue) ? "wide" : "narrow");
        }

        // The page name and the final configuration are stored per information type, so navigation
        // from the main page can redraw these results.
        if (affectMainResultsSession) {
            // Remember what to draw on the page if the navigation happens.
            session.setAttribute("prototypeSearchResultsPage", config.info.getInformationType().getSearchResultsPageName());
            session.setAttribute("searchConfigurationSessionKey_" + config.info.getInformationType(), finalSearchConfig);
        }

        // Skipped when smart-name resolution already failed. In that case the page only carries
        // the error message.
        if (!fatalErrorOccured) {
            timings.startTimer("SearchUtils.submitSearchWithResults");
            try {
                // The context's thumbnail setting and the resolved columns go into the search, and
                // the shared timings collect its inner stages.
                searchResultsReturnData = SearchUtils.doSearchWithResults(
                    session, 
                    response,
                    request.getServletContext(),
                    finalSearchConfig,
                    config.context.getExecutionContext(),
                    config.columns,
                    false,
                    config.context.getShowThumbnails(),
                    true,
                    false,
                    timings);  
            } catch (IOException e) {
                fatalErrorOccured = true;
                fatalErrorMessage = "Parser exception while doing search...";
                logger.log(Level.SEVERE, "Parser exception while doing search...", e);
            } catch (WebCenterRemoteException e) {
                // Any error other than an uninitialized search is not fatal. It becomes a results
                // object carrying the rendered error, and that object is still subject to the
                // completeness check below. An uninitialized search is fatal but is not logged as
                // severe.
                if (!e.getTag().equals(SearchErrorTags.SEARCHNOTINITIALIZED)) {
                    logger.log(Level.SEVERE, "An error occured while generating search results." ,e );
                    searchResultsReturnData = new SearchResultsData();
                    Map<String,String> langMap = LanguageMgr.getInstance().getLangMap(LoginMgr.getLoginMgr(session).getLangKey(session));
                    searchResultsReturnData.setError(e.getTag().render(langMap));
                } else {
                    fatalErrorOccured = true;
                    fatalErrorMessage = this.errortagToString(e.getTag());
                }
            }

            // A missing result object, missing results or missing typed result IDs is treated as
            // an illegal state, so the page shows an error instead of empty data.
            if (!fatalErrorOccured && (searchResultsReturnData == null || searchResultsReturnData.getSearchResults() == null || searchResultsReturnData.getSearchResults().getTypedResultIds() == null)) {
                fatalErrorOccured = true;
                fatalErrorMessage = this.errortagToString(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG);
                logger.log(Level.SEVERE, "SearchResultsPage: No results, but no error... Should never happen...");
            }

            timings.stopTimer("SearchUtils.submitSearchWithResults");
        }

        // Each information type has its own session key for the detail pages. Types other than
        // projects, documents and tasks-and-approvals store nothing.
        if (!fatalErrorOccured && affectMainResultsSession) {
            /*
             * Keep the results in the session for the detail pages, under
             * the session key of the information type.
             */
            if (config.info.getInformationType() == SearchInformationTypeEnum.PROJECTS) {
                session.setAttribute("luceneProjResults", searchResultsReturnData.getSearchResults());
            } else if (config.info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS) {
                session.setAttribute("luceneDocResults", searchResultsReturnData.getSearchResults());
            } else if (config.info.getInformationType() == SearchInformationTypeEnum.TASKS_AND_APPROVALS) {
                session.setAttribute("luceneWctaskResults", searchResultsReturnData.getSearchResults());
            }
        }

        if (format == PageFormat.HTML) {
            /*
             * Write the new page
             */
            timings.startTimer("xml writing");

            // Resulting template names are "searchresults", "projdetailssearchresults" or
            // "docdetailssearchresults".
            String xslTemplateNameBase = "searchresults";
            String xslTemplateName = null;
            if (config.pageMode == PageGeneration.PROJECT_DETAILS) {
                xslTemplateName = "projdetails" + xslTemplateNameBase;
            } else if (config.pageMode == PageGeneration.DOCUMENT_DETAILS) {
                xslTemplateName = "docdetails" + xslTemplateNameBase;
            } else {
                xslTemplateName = xslTemplateNameBase;
            }

            // Both request values are passed through unchanged into the detail page name and menu
            // choice.
            String menuFile = request.getParameter("menu_file");
            String menusel3 = request.getParameter("menusel3");

            JSPDocXMLWriter xmlWriter;
            if (config.pageMode == PageGeneration.PROJECT_DETAILS) {
                // When no menu_file is requested, the base template name is used as the menu file.
                // The title gets a "Project Details - " prefix and becomes empty when the browser
                // title is null.
                ProjDetailsPageHelper projDetailsPageHelper = new ProjDetailsPageHelper(session,
                                                                       application,
                                                                       request,
                                                                       response,
                                                                       out,
                                                                       xslTemplateName,
                                                                       StringUtils.checkForValue(menuFile) ? menuFile : xslTemplateNameBase,
                                                                       (browserPageTitle != null ? "Project Details - " + browserPageTitle : ""));
                // A false result from initialize or startXml means the helper has already written
                // an error, so the method returns without writing any further output.
                if (!projDetailsPageHelper.initialize()) {
                    // we canot write the error. one was already generated.
                    return;
                }

                // Replace with the projdetails specific class
                // so we don't duplicate the ProjDetailsPageHelper code here.
                xmlWriter = projDetailsPageHelper.getJSPDocXMLWriter();
                if (!projDetailsPageHelper.startXml()) {
                    // in case of error, do nothing. something was writter already.
                    return;
                }
            } else if (config.pageMode == PageGeneration.DOCUMENT_DETAILS) {
                DocDetailsPageHelper docDetailsPageHelper = new DocDetailsPageHelper(session,
                                                                       application,
                                                                       request,
                                                                       response,
                                                                       out,
                                                                       xslTemplateName,
                                                                       (browserPageTitle != null ? "Document Details - " + browserPageTitle : ""));

                // The detail page name is rebuilt from the URL-encoded source saved search name
                // plus the menu parameters as received. This requires the setup to have a source
                // saved search.
                docDetailsPageHelper.setFullJspPageName(
                    "dosavedsearch.jsp?searchName=" +
                    URLEncoder.encode(config.searchSetup.getSourceSavedSearch().getC(),
                    "utf-8") + "&menu_file=" + 
                            menuFile + "&menuitem3=DOCDETAILS" + "&menusel3=" + menusel3);

                if (!docDetailsPageHelper.initialize()) {
                    // we canot write the error. one was already generated.
                    return;
                }

                // Replace with the docdetails specific class
                // so we don't duplicate the DocDetailsPageHelper code here.
                xmlWriter = docDetailsPageHelper.getJSPDocXMLWriter();
                if (!docDetailsPageHelper.startXml()) {
                    // in case of error, do nothing. something was writter already.
                    return;
                }
                
                // Falls back to the "myallprojects" menu file when the request names none. Project
                // details does the same further down.
                if (!StringUtils.checkForValue(menuFile)) {
                    xmlWriter.writeXmlMenuFile("myallprojects");
                }
                
                
            } else {
                // The plain page writes its own header, help, user, menu and keyword-search
                // sections, which the detail helpers otherwise provide.
                xmlWriter = new JSPDocXMLWriter(request);
                xmlWriter.writeXmlHeader(browserPageTitle);

                // A missing menu page name falls back to the template name, for example
                // "searchresults".
                String menuXmlPageName = config.menuXmlPageName != null ?
                        config.menuXmlPageName :
                        xslTemplateName;
                xmlWriter.writeXmlHelp(menuXmlPageName);
                xmlWriter.writeXmlUser(response, session);
                String modMenu = SearchUtils.getSearchResultsModXML(session);
                
                // The custom entry is appended as an XML-encoded menu5 element to whatever menu
                // modification SearchUtils returned, with null treated as empty. RERUN pages never
                // get it.
                if (config.pageMode != PageGeneration.RERUN && config.customLevel5Menu != null) {
                    if (modMenu == null) {
                        modMenu = "";
                    }
                    modMenu = modMenu + "<menu5 menuitemname=\"" + XMLUtils.encodeXml(config.customLevel5Menu) + "\"/>" ;
                }
                
                xmlWriter.writeXmlStandardMenu(menuXmlPageName, modMenu, request, session);
                xmlWriter.writeXmlKeywordSearchInfo(session, response);

                // Marks an iframe page as a simple page for the template.
                if (config.pageMode == PageGeneration.IFRAME) {
                    xmlWriter.writeXmlString("<simplePage>1</simplePage>");
                }
            }

            // Written for every page mode from the flag settled earlier by the dashboard check.
            xmlWriter.writeXmlString("<searchcontrolledheight>" + (config.context.isControlledHeight() ? 1 : 0) + "</searchcontrolledheight>");

            if (config.pageMode == PageGeneration.PROJECT_DETAILS || config.pageMode == PageGeneration.DOCUMENT_DETAILS) {
                xmlWriter.writeXmlString("<showPageContextHeader/>");
                
                if (config.pageMode == PageGeneration.PROJECT_DETAILS && !StringUtils.checkForValue(menuFile)) {
                    xmlWriter.writeXmlMenuFile("myallprojects");
                }
            }

            // A null title writes no element. An empty title still writes an empty one.
            if (pageTitle != null) {
                xmlWriter.writeXmlString("<saved_search_name_title>" + XMLUtils.encodeXml(pageTitle) + "</saved_search_name_title>");
            }

            // The section ID lets the template tell the main results from an embedded section.
            xmlWriter.writeSectionID(config.context.getHpSectionID());

            // The front-end data is built from the refreshed setup, the search results, the
            // resolved columns and any preloaded preferences, then written as a single XML string.
            if (!fatalErrorOccured) {
                SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, config.info, config.searchSetup, config.context);
                dataNeeded.processSetupInformation();
                dataNeeded.setSearchResultsData(searchResultsReturnData);
                dataNeeded.setLoadedColumns(config.columns);
                dataNeeded.setPreloadedPreferences(prefs);
                dataNeeded.loadAdditionalInfo(session, response, request, application);

                xmlWriter.writeXmlString(dataNeeded.write());

            } else {
                // Only the error message is written here; the results, columns and setup data are
                // left out entirely.
                xmlWriter.writeXmlString(Xml.getFieldXml("searchexception", fatalErrorMessage) + "\r\n" );
            }

            // fetch default download link settings and add them to the xml output
            ProfileDefaultTM profileDefaultTM = DBTMUtils.findBean(response, session, ProfileDefaultTM.class);
            DownloadLinkSettingsConfig settingsConfig =
                    profileDefaultTM.load(LoginMgr.getLoginMgr(session).getLoginID(), new DownloadLinkSettingsConfig()).getRight();
            xmlWriter.writeXmlString("<default_link_validity_duration_in_days>" + settingsConfig.getValidityDurationInDays() + "</default_link_validity_duration_in_days>");


            xmlWriter.writeXmlFooter();


            timings.stopTimer("xml writing");

            /*
             * Transform the HTML page
             */

            timings.startTimer("transform");
            // The selected template turns the collected XML into HTML on the JSP writer.
            xmlWriter.transformPage(xslTemplateName, out);
            timings.stopTimer("transform");

        } else {

            // This branch writes through the response's own writer, not the JSP writer, and closes
            // it afterwards.
            timings.startTimer("output (no xsl)");
            // Write the json data wrapped in an xml element to the browser.
            XmlDomWriter domWriter = new XmlDomWriter();
            if (!fatalErrorOccured) {
                SearchModelFrontEndData dataNeeded = new SearchModelFrontEndData(factory, config.info, config.searchSetup, config.context);

                dataNeeded.processSetupInformation();
                dataNeeded.setSearchResultsData(searchResultsReturnData);
                dataNeeded.setPreloadedPreferences(prefs);
                dataNeeded.setLoadedColumns(config.columns);
                dataNeeded.loadAdditionalInfo(session, response, request, application);

                // The same data as in the HTML branch is serialized as a JSON object and placed as
                // a text node, so XML escaping protects the JSON inside the element.
                JSONObject resultData = new JSONObject(dataNeeded.writeMap());

                PrintWriter writer = response.getWriter();
                Element results = domWriter.makeNewRootElement("results");
                
                results.appendChild(results.getOwnerDocument().createTextNode(resultData.toString()));
                
                writer.write(domWriter.writeToString(results));
                writer.close();
            } else {
                // On a fatal error, the client gets an "error" root element whose message child
                // holds the rendered text.
                Element error = domWriter.makeNewRootElement("error");
                domWriter.appendNewElement(error, "message", fatalErrorMessage);

                PrintWriter writer = response.getWriter();
                writer.write(domWriter.writeToString(error));
                writer.close();
            }
            timings.stopTimer("output (no xsl)");
        }

        timings.stopTimer("SearchResultsPage.generatePage");
    }

    /**
     * Return an ErrorTag in the correct language.
     */
    private String errortagToString(ErrorTag tag) {
        // Renders the tag with the language map of the session user's language key, matching the
        // error texts built inline above.
        return tag.render(LanguageMgr.getInstance().getLangMap(LoginMgr.getLoginMgr(session).getLangKey(session)));
    }
}
