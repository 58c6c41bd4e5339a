/*
 * Answers one SDK search request by writing XML or error markup to the JSP writer. handleActions
 * reads the action, keyword flag and saved-search id from the request, resolves a
 * SearchInformationProvider into the shared info field, and rejects it if its information type
 * differs from the page's. It then builds criteria XML, stores or returns a saved search, or runs
 * the search. Criteria always travel as XML written by SearchModelReadWriteUtil and are parsed
 * back in SDKsearch before execution. Every helper that reads info depends on handleActions having
 * set it first.
 */
package com.dorviza.webcenter.search.sdkprivate;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LogUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.SDKUtils;
import com.dorviza.webcenter.jsp.TempFileMgr;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchConfiguration;
import com.dorviza.webcenter.search.SearchDisplayStyleEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.SearchUtils;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.fields.SearchPagesInfoCollection;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtil;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchTM;
import com.dorviza.webcenter.src.search.SearchResults;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

/**
 * Handles the SDK search actions and writes the results as xml.
 */
public class PrivateSDKSearchActionPage {
    private HttpSession _session;
    private HttpServletRequest _request;
    private HttpServletResponse _response;
    /**
     * Receives every response, errors included; SDKsearch only logs and returns when it is null.
     */
    private JspWriter _out = null;
    /**
     * Handed to PrivateSDKSearchReadVisitor when advanced criteria are built; all other inputs are
     * read directly from _request.
     */
    private Properties _requestParams = null;

    /**
     * The information type this page serves; a resolved provider of any other type is answered
     * with error 003.
     */
    private SearchInformationTypeEnum informationType = null;
    /**
     * When empty and a saved search id is supplied, this is replaced by the base page name of the
     * saved search's provider; when empty otherwise, it becomes alldoc.
     */
    private String searchTypeBasePageName = null;
    private SearchInformationProviderFactory factory;
    /**
     * Resolved in handleActions and then used by the criteria builders, the saved-search helpers
     * and SDKsearch.
     */
    private SearchInformationProvider info = null;

    /**
     * Stays empty when the session has no login manager.
     */
    protected String _loggingUserName = "";
    private String _loggingPageName;

    /**
     * Request parameter names (is_keyword, actionVal, get_details, saved_search_id) and the XML
     * element names written around the search results.
     */
    public static final String KeywordSearchTag = "is_keyword";
    public static final String ActionSearchTag = "actionVal";
    public static final String SearchResultsXmlTag = "search_results";
    public static final String StartSearchIdXmlTag = "start_search_id";
    public static final String ResultCountXmlTag = "result_count";
    public static final String GetDetailsTag = "get_details";
    public static final String SavedIDSearchTag = "saved_search_id";

    /**
     * Stores the arguments, resolves the logging user name when a login manager exists, and
     * fetches the provider factory for this response and session.
     */
    public PrivateSDKSearchActionPage(HttpSession session, HttpServletRequest requestPage, HttpServletResponse responsePage, JspWriter out, final Properties requestParams,
            SearchInformationTypeEnum informationType, String searchTypeBasePageName) {
        this._session = session;
        this._request = requestPage;
        this._response = responsePage;
        this._out = out;
        this._requestParams = requestParams;
        this.informationType = informationType;
        this.searchTypeBasePageName = searchTypeBasePageName;

        if (LoginMgr.getLoginMgr(_session) != null)
            _loggingUserName = LoginMgr.getLoginMgr(_session).getUserName();
        // For example, an information type printing as DOCUMENTS gives the page name "documents
        // search".
        _loggingPageName = informationType.toString().toLowerCase() + " search";
        factory = SearchPagesInfoCollection.getInstance(_response, _session);
    }

    private void log(String message) {
        LogUtils.LogSDK(_loggingUserName, _loggingPageName, message);
    }

    /**
     * Runs one request end to end; every early return has already written an error or a result, so
     * callers need not write anything after it.
     */
    public void handleActions() throws IOException {
        String currentSearchXml = null;

        // check for keyword check parameter
        boolean isKeywordSearch = false;
        String value = _request.getParameter(KeywordSearchTag);
        // Only "true" or "1", ignoring case, marks a keyword search; any other value, such as
        // "yes", leaves it false.
        if (value != null && value.length() > 0 && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1")))
            isKeywordSearch = true;

        final String kActionParameter = ActionSearchTag;
        String action = _request.getParameter(kActionParameter);
        // Without an explicit action, the keyword flag picks KeywordSearch, and otherwise Search
        // is used.
        if (action == null || action.length() == 0) {
            if (isKeywordSearch)
                action = "KeywordSearch";
            else
                action = "Search";
        }

        String savedSearchID = _request.getParameter(SavedIDSearchTag);
        // The provider comes from the saved search only when no base page name was passed; an
        // explicit base page name always takes precedence over the saved id.
        if (!StringUtils.checkForValue(searchTypeBasePageName) && StringUtils.checkForValue(savedSearchID)) {
            SavedSearch savedSearch = loadSavedSearch();
            // loadSavedSearch has already written the error markup, so returning is enough here.
            if (savedSearch == null)
                return;

            info = factory.getSearchInformationProvider(savedSearch.getType());
            searchTypeBasePageName = info.getBasePageName();
        } else {
            if (searchTypeBasePageName == null || searchTypeBasePageName.length() == 0)
                searchTypeBasePageName = "alldoc";
            try {
                info = factory.getSearchInformationProviderByBasePageName(searchTypeBasePageName);
            } catch (Exception e) {
                log("Wrong doctype. Done with session ID=" + _session.getId());
                _out.write(SDKUtils.ShowError("003"));
                return;
            }
        }

        // Guards both branches: a saved search or base page name belonging to another information
        // type is refused here.
        if (info.getInformationType() != informationType) {
            log("Searching for " + informationType.toString().toLowerCase() + " but trying to run a search of type: " + searchTypeBasePageName);
            _out.write(SDKUtils.ShowError("003"));
            return;
        }

        try {
            // ... Based upon the submitted form's Action... work from there
            if (action.equalsIgnoreCase("executeSavedSearch")) {
                SavedSearch savedSearch = loadSavedSearch();
                if (savedSearch == null)
                    return;

                // In the base-page branch, info came from the page name, so a saved search of a
                // different type id must be refused here.
                if (!info.getTypeID().equals(savedSearch.getType())) {
                    log("Searching for " + informationType.toString().toLowerCase() + " but trying to run a saved search of another type: " + savedSearch.getType());
                    _out.write(SDKUtils.ShowError("003"));
                    return;
                }

                currentSearchXml = savedSearch.getXmlCriteria();
            } else if (action.equalsIgnoreCase("KeywordSave") || action.equalsIgnoreCase("Save")) {
                if (action.equalsIgnoreCase("KeywordSave"))
                    currentSearchXml = makeKeywordSearchCriteriaFromRequest();
                else
                    currentSearchXml = makeAdvancedSearchCriteriaFromRequest();
                // Save actions only store the criteria and write the store result; no search is
                // run.
                storeSavedSearch(currentSearchXml);
                return;
            } else if (action.equalsIgnoreCase("EditSavedSearch")) {
                editSearchCriteria();
                return;
            } else if (action.equalsIgnoreCase("KeywordSearch")) {
                currentSearchXml = makeKeywordSearchCriteriaFromRequest();
            } else if (action.equalsIgnoreCase("Search")) {
                currentSearchXml = makeAdvancedSearchCriteriaFromRequest();
            }
        } catch (WebCenterRemoteException wcre) {
            _out.write(SDKUtils.ShowError("003", wcre));
            return;
        }

        // delete all temporary files
        TempFileMgr.getTempFileMgr(_session).deleteAllTempFiles();

        log("Generated user criteria" + currentSearchXml);

        // do the search
        SDKsearch(currentSearchXml);
    }

    /**
     * Starts from the provider's default setup, adds a db_actions instance config in
     * MODE_MENUBUILDER, lets the provider fold in the db_keyword parameter, turns on the
     * keyword-search layout flag, and serializes the whole setup to XML.
     */
    private String makeKeywordSearchCriteriaFromRequest() {
        SearchSetupInformation keywordsetup = info.getDefaultSearch(false);
        BasicSearchInstanceConfig actionsConfig = new BasicSearchInstanceConfig("db_actions");
        actionsConfig.getValue().setValue("opt_mode", "MODE_MENUBUILDER");
        keywordsetup.getInstancedFieldConfiguration().addFieldInstanceConfiguration(actionsConfig);

        String keywords = _request.getParameter("db_keyword");
        info.adaptAsKeywordSearch(keywordsetup, keywords);
        keywordsetup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_KEYWORDSEARCH, true);
        final String criteria = SearchModelReadWriteUtil.writeSearchSetupInformationToXml(info, keywordsetup);
        return criteria;
    }

    private String makeAdvancedSearchCriteriaFromRequest() throws WebCenterRemoteException {
        // Special search characters are enabled only for DOCUMENTS searches; for example, any
        // other information type reads the request with them turned off.
        final boolean useAdvanced = (informationType == SearchInformationTypeEnum.DOCUMENTS);

        // The visitor turns _requestParams into a setup using the features below; smart names are
        // always switched off for SDK requests.
        final PrivateSDKSearchReadVisitor visitor = new PrivateSDKSearchReadVisitor(this.info, _response, _session);

        final SearchFieldFeaturesInfo searchFeatures = new SearchFieldFeaturesInfo();
        searchFeatures.setUseSpecialSearchCharacters(useAdvanced);
        searchFeatures.setUseSmartNames(false);

        // load the setup
        final SearchSetupInformation setup = visitor.readSDK(searchFeatures, _requestParams);

        // now put the data in an xml again..
        final String allNewCriteria = SearchModelReadWriteUtil.writeSearchSetupInformationToXml(this.info, setup);
        return allNewCriteria;
    }

    /**
     * Rewrites the saved search's XML so that it holds only the special-character flag and the
     * criteria list; any other settings in the stored XML are dropped. The provider is reused when
     * its type id matches, otherwise it is looked up by the saved type. Nothing in this method
     * writes the change back to storage.
     */
    private void simplifyAndUpgradeSavedSearch(SavedSearch savedSearch) {
        SearchInformationProvider savedSearchInfo = null;
        if (info != null && info.getTypeID().equals(savedSearch.getType())) {
            savedSearchInfo = info;
        } else
            savedSearchInfo = SearchPagesInfoCollection.getInstance(_response, _session).getSearchInformationProvider(savedSearch.getType());

        final SearchSetupInformation setupOriginal = SearchModelReadWriteUtil.readSearchSetupInformationFromXml(savedSearchInfo, savedSearch.getXmlCriteria());
        // upgrade paths can be added here.

        // create a new setup holding only the basic properties and the criteria
        final SearchSetupInformation setupCopy = new SearchSetupInformation(savedSearch.getType());
        // basic properties
        setupCopy.getFeatures().setUseSpecialSearchCharacters(setupOriginal.getFeatures().getUseSpecialSearchCharacters());
        // copy all criteria from original
        List<SearchCriterion> criteriaList = setupCopy.getCriteriaList().getList();
        // Criterion objects are shared with the parsed original, not copied.
        criteriaList.addAll(setupOriginal.getCriteriaList().getList());

        savedSearch.setXmlCriteria(SearchModelReadWriteUtil.writeSearchSetupInformationToXml(savedSearchInfo, setupCopy));
    }

    /**
     * Writes the stored criteria of the requested saved search, wrapped in saved_searches, so the
     * caller can edit them; it performs the same lookup and checks as loadSavedSearch but logs
     * nothing on a bad id.
     */
    private void editSearchCriteria() throws IOException {
        // try to load a saved search and put that in the output stream
        String savedSearchID = _request.getParameter(SavedIDSearchTag);

        if (savedSearchID == null || savedSearchID.length() == 0) {
            _out.write(SDKUtils.ShowError("003"));
            return;
        }

        // Error 518 is written when no SavedSearchTM bean is available.
        SavedSearchTM savedSearchTM = DBTMUtils.findBean(_response, _session, SavedSearchTM.class);

        if (savedSearchTM == null) {
            _out.write(SDKUtils.ShowError("518"));
            return;
        }

        SavedSearch savedSearch = null;
        try {
            // Lookup is scoped to the current login id, so only saved searches found for that
            // login can be returned.
            savedSearch = savedSearchTM.findById(LoginMgr.getLoginMgr(_session).getLoginID(), savedSearchID);
        } catch (WebCenterRemoteException ejbEx) {
            _out.write(SDKUtils.ShowError("003"));// internal error
            return;
        }

        // A missing, unloaded or deleted saved search all give the same error 003.
        if (savedSearch == null || !savedSearch.isLoaded() || savedSearch.isDeleted()) {
            _out.write(SDKUtils.ShowError("003"));
            return;
        }

        // check if old search version, if so, upgrade...
        simplifyAndUpgradeSavedSearch(savedSearch);

        _out.write("<saved_searches>");
        _out.write(savedSearch.getXmlCriteria());
        _out.write("</saved_searches>");
    }

    /**
     * Returns the simplified saved search, or null after writing the matching error; callers must
     * stop on null without writing anything more.
     */
    private SavedSearch loadSavedSearch() throws IOException {
        String savedSearchID = _request.getParameter(SavedIDSearchTag);

        if (savedSearchID == null || savedSearchID.length() == 0) {
            _out.write(SDKUtils.ShowError("003"));
            return null;
        }

        SavedSearchTM savedSearchTM = DBTMUtils.findBean(_response, _session, SavedSearchTM.class);

        if (savedSearchTM == null) {
            _out.write(SDKUtils.ShowError("518"));
            return null;
        }

        SavedSearch savedSearch = null;
        try {
            savedSearch = savedSearchTM.findById(LoginMgr.getLoginMgr(_session).getLoginID(), savedSearchID);
        } catch (WebCenterRemoteException ejbEx) {
            _out.write(SDKUtils.ShowError("003"));// internal error
            return null;
        }

        if (savedSearch == null || !savedSearch.isLoaded() || savedSearch.isDeleted()) {
            log("Wrong savedSearchID. Done with session ID=" + _session.getId());
            _out.write(SDKUtils.ShowError("003"));
            return null;
        }

        // check if old search version, if so, upgrade...
        simplifyAndUpgradeSavedSearch(savedSearch);

        return savedSearch;
    }

    /**
     * Builds a new SavedSearch of the provider's type from the criteria XML and writes success 000
     * or error 000 depending on the boolean store result.
     */
    private void storeSavedSearch(String criteria) throws IOException {
        final SavedSearch savedSearch = new SavedSearch();
        savedSearch.setType(info.getTypeID());
        savedSearch.setXmlCriteria(criteria);
        boolean res = true;

        try {
            res = SearchUtils.storeSavedSearchCriteria(_session, _request, _response, savedSearch);
        } catch (WebCenterRemoteException ex) {
            // A remote error whose code is PERMISSION_DENIED_TAG maps to error 005; every other
            // failure maps to error 000.
            if (ex.getErrorCode().equalsIgnoreCase("PERMISSION_DENIED_TAG"))
                _out.write(SDKUtils.ShowError("005", ex));
            else
                _out.write(SDKUtils.ShowError("000", ex));
            return;
        } catch (Exception ejbEx) {
            _out.write(SDKUtils.ShowError("000", ejbEx));
            return;
        }

        if (res)
            _out.write(SDKUtils.ShowSuccess("000"));
        else
            _out.write(SDKUtils.ShowError("000"));
    }

    /**
     *
     * the SDK interface to the search function. This is the central part when searching for docs. Things done here: 1) get the "value per number of results per page' 2) do
     * we need to get details 3) do the search 4) get and loop through the returned results 5) put the results in a xml blob 6) output some result counts and the blob
     *
     */
    protected void SDKsearch(String userCriteria) throws IOException {
        // Without a writer nothing can be reported, so the request is only logged.
        if (_out == null) {
            log("Warning: Tried to call SDKSearch without output.");
            return;
        }

        // Criteria arrive as XML from every path and are parsed back into a setup with the current
        // provider.
        final SearchSetupInformation setupInfo = SearchModelReadWriteUtil.readSearchSetupInformationFromXml(this.info, userCriteria);

        final SearchConfiguration searchConfiguration = SearchConfiguration.make(this.factory, setupInfo);

        // make the configuration
        searchConfiguration.configureResultsStyle(_session, SearchDisplayStyleEnum.LIST);
        log("Search configuration created.");

        // set the start index from the request
        searchConfiguration.setStartIndex(_request);

        // get results per page, using defaults if not provided
        final String resPerPage = _request.getParameter("ResultsPerPage");
        // An unparsable value such as "abc" or "20.5" is ignored and the configuration keeps its
        // existing page size.
        if (resPerPage != null && resPerPage.length() > 0) {
            try {
                final int resultsPerPage = Integer.parseInt(resPerPage);
                searchConfiguration.setResultsPerPage(resultsPerPage);
            } catch (Exception e) {
                // integer parse error
            }
        }

        // do the search
        final SearchExecutionContext searchContext = SearchUtils.createSearchContext(this._session, this._request, this._response);
        // The search writes through _out as well; when it returns no data or no results object,
        // nothing more is written here.
        final SearchResultsData searchResultsReturnData = SearchUtils.submitSearchSDKXmlDump(_session, _response, _request.getServletContext(), searchConfiguration,
                searchContext, _out);
        if (searchResultsReturnData == null || searchResultsReturnData.getSearchResults() == null) {
            return;
        }

        final SearchResults searchResults = searchResultsReturnData.getSearchResults();
        // An empty or absent id list is reported as error 512.
        if (searchResults.getTypedResultIds() == null || searchResults.getTypedResultIds().size() == 0) {
            log("No results.");
            _out.write(SDKUtils.ShowError("512"));
            return;
        }

        // -----------------------------------
        // build a table containing the results
        // -----------------------------------

        // do we need the details or just id's?
        final String getDetailsStr = _request.getParameter(GetDetailsTag);
        // Details are on by default; only "false" or "0", ignoring case, turn them off.
        boolean getDetails = true;
        if (getDetailsStr != null && getDetailsStr.length() > 0) {
            if (getDetailsStr.equalsIgnoreCase("false") || getDetailsStr.equalsIgnoreCase("0"))
                getDetails = false;
        }

        // no details?
        if (!getDetails) {
            // make a semicolon separated list of doc version ids
            final StringBuffer docVersionIdListXml = new StringBuffer();
            docVersionIdListXml.append("<doc_version_id_list>");
            // Joins the document version ids with semicolons and no trailing separator; for
            // example, ids 11, 12 and 13 give 11;12;13.
            for (int i = 0; i < searchResults.getResults(RFDataObjectTypeEnum.DOCVERSIONS).size(); i++) {
                docVersionIdListXml.append(searchResults.getResults(RFDataObjectTypeEnum.DOCVERSIONS).get(i));
                if (i != searchResults.getResults(RFDataObjectTypeEnum.DOCVERSIONS).size() - 1)
                    docVersionIdListXml.append(";");
            }
            docVersionIdListXml.append("</doc_version_id_list>");

            // output the list
            _out.write("<" + SearchResultsXmlTag + ">");
            // Start index and total hit count are written before the list so a client can page
            // through the results.
            _out.write("<" + StartSearchIdXmlTag + ">" + searchResults.getStartDoc() + "</" + StartSearchIdXmlTag + ">");
            _out.write("<" + ResultCountXmlTag + ">" + searchResults.getNumHits() + "</" + ResultCountXmlTag + ">");

            _out.write(docVersionIdListXml.toString());
            _out.write("</" + SearchResultsXmlTag + ">");
            return;
        }

        // get the details
        Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>> sdkData = searchResultsReturnData.getSdkSearchResultsXmlBlob();

        // Missing detail data counts as no results (512); an ERROR return type is reported as
        // error 000 with the message carried in the triplet's second slot.
        if (sdkData == null) {
            log("No results.");
            _out.write(SDKUtils.ShowError("512"));
            return;
        } else if (sdkData.getA() == SearchResultsData.SDKReturnType.ERROR) {
            _out.write(SDKUtils.ShowError("000", sdkData.getB()));
            return;
        }

        // output the results
        _out.write("<" + SearchResultsXmlTag + ">");
        _out.write("<" + StartSearchIdXmlTag + ">" + searchResultsReturnData.getSearchResults().getStartDoc() + "</" + StartSearchIdXmlTag + ">");
        _out.write("<" + ResultCountXmlTag + ">" + searchResultsReturnData.getSearchResults().getNumHits() + "</" + ResultCountXmlTag + ">");
        // The wrapping element name comes from the provider's information type, so each type gets
        // its own data node.
        _out.write("<" + info.getInformationType().getSdkXmlDumpDataNode() + ">");

        // print out the items
        for (Pair<String, String> iteminfo : sdkData.getC()) {
            _out.write(iteminfo.getRight());
        }
        _out.write("</" + info.getInformationType().getSdkXmlDumpDataNode() + ">");

        _out.write("</" + SearchResultsXmlTag + ">");
    }

}
