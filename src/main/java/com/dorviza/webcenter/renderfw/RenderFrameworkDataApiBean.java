/*
 * Serves the render framework's search operations as a stateless EJB. It authenticates a session
 * id and sets up a web center context. It then runs a search through either the search-index or
 * the database searcher, and turns the resulting ids into display rows through
 * SearchDisplayDataBean. For document searches with a text-in-document criterion, a second search
 * over page content attaches matching page numbers and a highlight regex to each document row, and
 * text excerpts are filled in when the text content column is shown. Most public methods keep the
 * same order: authenticate, set up the context, do the work, then release connections and log
 * timings in a finally block. The bean also saves edit forms, resolves smart names, loads deep
 * copy document trees, lists applications and reports the server timezone.
 */
package com.dorviza.webcenter.renderfw;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.applications.S2Application;
import com.dorviza.webcenter.dal.applications.S2ApplicationDB;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.ResultEditAPI;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams.CallerOrigin;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams.ConcurrencyMode;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams.RenderFWExecutionParams;
import com.dorviza.webcenter.renderfw.dataplugins.impl.pagecontent.TextInDocumentPerspectiveHelper;
import com.dorviza.webcenter.renderfw.deepcopyloading.DeepCopyDocTreeLoader;
import com.dorviza.webcenter.renderfw.deepcopyloading.DeepCopyDocTreeLoaderAPI;
import com.dorviza.webcenter.renderfw.deepcopyloading.DeepCopyDocTreeLoaderAPIImpl;
import com.dorviza.webcenter.renderfw.deepcopyloading.LoadDeepCopyTreeRequest;
import com.dorviza.webcenter.renderfw.displaydata.SearchDisplayDataBean;
import com.dorviza.webcenter.renderfw.editing.EditFormSubmit;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.renderfw.fields.AppContextProvider;
import com.dorviza.webcenter.renderfw.fields.SearchPagesInfoCollectionApp;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.translators.QueryToRegexTranslator;
import com.dorviza.webcenter.renderfw.queryparser.translators.SCQueryToRegexTranslator;
import com.dorviza.webcenter.renderfw.searchers.api.Searcher;
import com.dorviza.webcenter.renderfw.searchers.impl.database.SearcherDatabase;
import com.dorviza.webcenter.renderfw.searchers.impl.searchindex.SearcherSearchIndex;
import com.dorviza.webcenter.renderfw.smartnames.RFSetupSmartNameResolver;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search12.AbstractCrawlConfigListener;
import com.dorviza.webcenter.search12.SearchSmartNameLoader;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.search.SearchResults;
import com.dorviza.webcenter.src.search.UninitializedSearcherRemoteException;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.jsoup.internal.StringUtil;

/**
 * Bean-managed transactions mean the container does not demarcate transactions around these
 * methods; connection setup and release are done explicitly through _setupUtil or EjbSetup in each
 * call.
 */
@Stateless(name = "RenderFrameworkDataApi")
@LocalBean
@Remote(RenderFrameworkDataApi.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class RenderFrameworkDataApiBean extends AbstractCrawlConfigListener implements RenderFrameworkDataApi {
	
	/**
	 * Also handed to the superclass through getLogger.
	 */
	private static final Logger log = LogMgr.getLogger(RenderFrameworkDataApiBean.class);
	
	/**
	 * Used as the page count for the page content search, so every page hit for the listed
	 * document versions comes back in a single result window.
	 */
	private static final int MAXPAGEMATCHES = 500000;		//a very high number

	/**
	 * Shared by all methods of one bean instance; the container runs one call at a time per
	 * stateless instance, so the context set up at the start of a call is the one
	 * getWebCenterContext and the getAppContextProvider callback see later in that call.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();

	/**
	 * Turns result ids held in a SearchResultsData into row display information; it must run after
	 * the ids have been stored in that container.
	 */
	@EJB
	SearchDisplayDataBean searchDisplayBean = null;
	
	// Injected daos
	@Inject
	S2ApplicationDB s2ApplicationDB;

	// Search starts here!
	public SearchResults search(String userSessionId, SearchSetupInformation searchSetup, SearchExecutionContext searchContext, int timezoneOffset, int startDoc, int numDocs)
			throws WebCenterRemoteException, UninitializedSearcherRemoteException {

		// Authentication runs before any context is set up, so a failed login needs no connection
		// release; a null user object or a missing user id both count as failure.
		AccessControlObject userObject = AccessControlMgr.getInstance().authenticate(userSessionId);
		if (userObject == null || userObject.getUserId() == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED,
					"IndexMgrTMBean.search(), failed to authenticate user for search");
		}

		// The finally block below is not entered yet, so a failed setup must release connections
		// here before it is rethrown as a connection failure.
		try {
			_setupUtil.setupWebCenterContext();
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		//translate PartialExecutionContext to full ExecutionContext
		searchContext = searchContext.createExecutionContextFromPartial(userObject.getUserId(), timezoneOffset);
		
		// The timer is started only after the context exists; it is stopped and logged in the
		// finally block whether the search succeeds or throws.
		SearchTimingInfo timings = new SearchTimingInfo();
		timings.startTimer("IndexMgrTMBean.search");
		try {
			// performSearch is called below with loadFacetCounts false and no result container, so
			// only the SearchResults ids and counts are returned, without display rows.
			AppContext ctx = _setupUtil.getWebCenterContext();

			// The provider is chosen by the setup's search type; getAppContextProvider lets the
			// info collection request a context from the same _setupUtil.
			SearchInformationProvider info = SearchPagesInfoCollectionApp.getInstance(getAppContextProvider()).getSearchInformationProvider(searchSetup.getSearchType());
			// Loading the user can throw SQLException, which is reported as SEARCHFAILED below.
			SearchUser searchuser = SearchUser.load(ctx, userObject, timezoneOffset, userSessionId);

			// TODO check which fields/criteria should be tokenized.

			return performSearch(ctx, searchuser, info, searchSetup, searchContext, timezoneOffset, startDoc, numDocs, false, null, timings);
		} catch (SQLException e) {
			throw new WebCenterRemoteException(SearchErrorTags.SEARCHFAILED, "Could not load information about the user.");
		} finally {
			// Runs after the return value of performSearch has been computed, so connections are
			// released on success as well as on failure.
			_setupUtil.releaseConnections();
			timings.stopTimer("IndexMgrTMBean.search");
			timings.logTimers();
		}
	}

	// Search and load resultdata starts here !
	public SearchResultsData searchWithResults(String userSessionId, SearchSetupInformation searchSetup, SearchExecutionContext searchContext, VisibleColumns columns, 
			int timezoneOffset, boolean sdkSearch, int startDoc, int numDocs, boolean loadFacetCounts) throws WebCenterRemoteException {
		
		// Unlike search, a null or empty session id is rejected before authentication is
		// attempted.
		if (null == userSessionId || 0 == userSessionId.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		// Same authentication rule as in search: a null user or null user id aborts the call.
		AccessControlObject userObject = AccessControlMgr.getInstance().authenticate(userSessionId);
		if (userObject == null || userObject.getUserId() == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED,
					"IndexMgrTMBean.search(), failed to authenticate user for search");
		}
		try {
			_setupUtil.setupWebCenterContext();
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		
		//translate PartialExecutionContext to full ExecutionContext
		searchContext = searchContext.createExecutionContextFromPartial(userObject.getUserId(), timezoneOffset);

		SearchTimingInfo timings = new SearchTimingInfo();
		timings.startTimer("IndexMgrTMBean.searchWithResults");
		// Created before the try block so that performSearch and the display bean fill it in
		// place; it is returned after the finally block has released connections.
		SearchResultsData searchResultsReturnData = new SearchResultsData();
		try {
			AppContext ctx = _setupUtil.getWebCenterContext();

			SearchInformationProvider info = SearchPagesInfoCollectionApp.getInstance(getAppContextProvider()).getSearchInformationProvider(searchSetup.getSearchType());
			SearchUser searchuser = SearchUser.load(ctx, userObject, timezoneOffset, userSessionId);

			// performSearch stores its SearchResults into the container first;
			// collectDisplayResultsInformation then builds rows from those ids, so the two calls
			// cannot be swapped.
			performSearch(ctx, searchuser, info, searchSetup, searchContext, timezoneOffset, startDoc, numDocs, loadFacetCounts, searchResultsReturnData, timings);
			searchDisplayBean.collectDisplayResultsInformation(ctx, userSessionId, searchuser, info, columns, searchSetup.getConditionalFormattingConfiguration(), 
					searchResultsReturnData, sdkSearch, timings, searchContext);

			// Stays empty unless a text-in-document criterion exists; the same value later decides
			// whether a highlight regex is built for the text content excerpts.
			String textInDocumentQuery = "";
			// A criterion is returned only for DOCUMENTS search types, so other search types never
			// get page matches.
			TextSearchCriterion criterion = getTextInDocumentSearchCriterion(info, searchSetup);
			if (criterion != null) {
				textInDocumentQuery = criterion.getValue().getValue(false);
				// Bundles the values appendPageMatchesInfo needs into one object instead of
				// passing seven arguments.
				PageMatchSearchFields pmSearchFields = new PageMatchSearchFields(searchuser, searchSetup, searchResultsReturnData, 
						searchContext, timings, info, textInDocumentQuery);
				appendPageMatchesInfo(ctx, userSessionId, pmSearchFields, timezoneOffset, criterion);
			}
			// Excerpts are added whenever the db_page_textContent column is displayed, even
			// without a text criterion; in that case the regex passed down is null.
			boolean displayTextContent = searchSetup.getDisplayColumns().getList().stream().anyMatch(x -> "db_page_textContent".equals(x.getFieldId()));
			if (displayTextContent) {
				updateTextContentInSearchReturnData(ctx, searchResultsReturnData, textInDocumentQuery, info, searchSetup);
			}
		} catch (SQLException e) {
			throw new WebCenterRemoteException(SearchErrorTags.SEARCHFAILED, "Could not load information about the user.");
		} catch (WebCenterRemoteException ex){
			throw ex;
		} catch(Exception ex) {
			// Any other failure is wrapped as UNKNOWN_EXCEPTION and keeps the original exception
			// as its cause.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "An error occured during searching!", ex);
		}finally {
			_setupUtil.releaseConnections();
			timings.stopTimer("IndexMgrTMBean.searchWithResults");
			timings.logTimers();
		}

		return searchResultsReturnData;
	}
	
	/**
	 * Builds display data for ids supplied by the caller, without running a search; the result
	 * window is faked from the id list.
	 */
	public SearchResultsData getResults(String userSessionId, String type, VisibleColumns columns, Vector<String> ids, SearchConditionalFormattingConfiguration formattingConfig,
			int timezoneOffset, boolean loadSdkDump) throws WebCenterRemoteException {
		// Rejects a missing session id before authenticating, like searchWithResults.
		if (!StringUtils.checkForValue(userSessionId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		AccessControlObject userObject = AccessControlMgr.getInstance().authenticate(userSessionId);
		if (userObject == null || userObject.getUserId() == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED,
					"IndexMgrTMBean.search(), failed to authenticate user for search");
		}

		try {
			_setupUtil.setupWebCenterContext();
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		SearchTimingInfo timings = new SearchTimingInfo();
		timings.startTimer("IndexMgrTMBean.getResults");
		SearchResultsData searchResultsReturnData = new SearchResultsData();
		try {
			AppContext ctx = _setupUtil.getWebCenterContext();

			SearchInformationProvider info = SearchPagesInfoCollectionApp.getInstance(getAppContextProvider()).getSearchInformationProvider(type);
			// The hand-built SearchResults reports the list size as both page size and hit count,
			// starting at document 1; for example three ids give numDocs 3, numHits 3, startDoc 1.
			SearchResults searchresults = new SearchResults();
			searchresults.setNumDocs(ids.size());
			searchresults.setNumHits(ids.size());
			searchresults.setStartDoc(1);
			Vector<String> uids = new Vector<String>();
			// Typed ids are kept as they are, plain ids in IdGenerator format are turned into
			// typed ids of the provider's default result type, and any other string is skipped.
			for (String id:ids) {
				if (TypedIdEncoding.isTypedId(id)) {
					uids.add(id);
				} else if (IdGenerator.isIDFormat(id)) {
					uids.add(info.getInformationType().getDefaultResultIdType().toTypedId(id));
				}
			}
			searchresults.setResults(uids);
			searchResultsReturnData.setSearchResults(searchresults);

			SearchUser searchuser = SearchUser.load(ctx, userObject, timezoneOffset, userSessionId);

			// No context is passed in, so a new partial context is created and completed with the
			// caller's user id and timezone offset.
			searchDisplayBean.collectDisplayResultsInformation(ctx, userSessionId, searchuser, info, columns, formattingConfig, 
					searchResultsReturnData, loadSdkDump, timings, 
					SearchExecutionContext.createPartialSearchExecutionContext()
						.createExecutionContextFromPartial(userObject.getUserId(), timezoneOffset));

		} catch (SQLException e) {
			throw new WebCenterRemoteException(SearchErrorTags.SEARCHFAILED, "Could not load information about the user.");
		} catch (WebCenterRemoteException ex){
			throw ex;
		} catch(Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "An error occured during searching!", ex);
		}finally {
			_setupUtil.releaseConnections();
			timings.stopTimer("IndexMgrTMBean.getResults");
			timings.logTimers();
		}

		return searchResultsReturnData;
	}

	public SaveFeedback saveForm(String userSessionId, EditFormSubmit form, int timeZoneMillis) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userSessionId)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		AccessControlObject userObject = AccessControlMgr.getInstance().authenticate(userSessionId);
		if (userObject == null || userObject.getUserId() == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED,
					"IndexMgrTMBean.saveForm(), failed to authenticate user for saveForm");
		}

		// This timing object is labelled with the user name, unlike the other methods, which
		// create it without arguments.
		SearchTimingInfo timings = new SearchTimingInfo(userObject.getUserName());
		timings.startTimer("IndexMgrTMBean.saveForm()");

		SaveFeedback feedback = new SaveFeedback();
		try {
			// The context here comes from EjbSetup.withContextNoReturn rather than the bean's
			// _setupUtil.
			EjbSetup.withContextNoReturn((ctx, ejbsetup) -> {
				// Save runs with the caller's timezone in milliseconds, allows multi-threaded
				// execution and marks the call as coming from search.
				RenderFWExecutionParams renderFWExecutionParams = new RenderFWExecutionParams(timeZoneMillis, 
						ConcurrencyMode.ALLOW_MULTI_THREADED, CallerOrigin.SEARCH);
				// Outcomes are written into feedback, which is returned after the lambda ends;
				// exceptions are not caught here and propagate once the finally block has logged
				// the timings.
				ResultEditAPI.save(ctx, userSessionId, form, feedback, timings, renderFWExecutionParams);
			});
		} finally {
			timings.stopTimer("IndexMgrTMBean.saveForm()");
			timings.logTimers();
		}

		return feedback;
	}
	
	public SearchResultsData searchInPageContentIndex(String userSessionId, int timezoneOffset, String filterText, Vector<String> inDocVersionIds) {
		// Only authentication is checked; the session id is not tested for emptiness first.
		AccessControlObject userObject = AccessControlMgr.getInstance().authenticate(userSessionId);
		if (userObject == null || userObject.getUserId() == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED,
					"RenderFrameworkDataApiBean.searchInPageContentIndex(), failed to authenticate user.");
		}

		// Delegates with special search characters turned off; the context is supplied by
		// EjbSetup.withContext.
		return EjbSetup.withContext((ctx, ejbsetup) -> {
			SearchUser searchUser = SearchUser.load(ctx, userObject, timezoneOffset, userSessionId);
			return searchInPageContentIndex(ctx, searchUser, filterText, inDocVersionIds, timezoneOffset, false);
		});
	}

	@WCRUser
	public List<S2Application> getAllS2Applications(){
		return s2ApplicationDB.loadAll();
	}
	
	
	/**
	 * Runs a page-level search over the docspage provider, limited to the given document versions
	 * and matching filterText against page text; results are sorted by page number. An empty
	 * version list returns null without searching.
	 */
	private SearchResultsData searchInPageContentIndex(AppContext ctx, SearchUser searchUser, String filterText, Vector<String> inDocVersionIds, int timezoneOffset, boolean useSpecialSearchChars) {
		if (inDocVersionIds.isEmpty()) {
			return null;
		}
		
		SearchInformationProvider infoPage = SearchPagesInfoCollectionApp.getInstance(getAppContextProvider()).getSearchInformationProviderByBasePageName("docspage");
		
		SearchFieldFeaturesInfo features = new SearchFieldFeaturesInfo();
		features.setUseSpecialSearchCharacters(useSpecialSearchChars);

		SearchSetupInformation searchSetupPage = new SearchSetupInformation(infoPage.getTypeID());
		searchSetupPage.getFeatures().setFrom(features);
		TextSearchCriterion fieldPage = new TextSearchCriterion("db_page_textContent");
		fieldPage.setDropDown(false);
		fieldPage.getValue().setValue(filterText, true);
		searchSetupPage.getCriteriaList().addCriterion(fieldPage);
		
		TextSearchCriterion fieldDocVersionsPage = new TextSearchCriterion("db_page_docVersion");
		// Each version id is prefixed with "v" and the ids are joined with OR; for example ids 12
		// and 34 give "v12 OR v34".
		fieldDocVersionsPage.getValue().setValue(inDocVersionIds.stream().map(v -> "v"+v).collect(Collectors.joining(" OR ")), false);
		searchSetupPage.getCriteriaList().addCriterion(fieldDocVersionsPage);
		
		// Page-number sorting makes the page lists built in appendPageMatchesInfo come out in
		// ascending page order.
		searchSetupPage.addSorting("db_page_number");
		
		// This execution context is completed with an empty user id and offset 0; the caller's
		// timezone offset reaches the searcher separately through performSearch.
		SearchExecutionContext searchContext = SearchExecutionContext.createPartialSearchExecutionContext().createExecutionContextFromPartial("", 0);
		SearchResultsData pageSearchResultsReturnData = new SearchResultsData();
		// Starts at document 1 and asks for up to MAXPAGEMATCHES pages, without facets; NO_TIMINGS
		// keeps this inner search out of the caller's timing log.
		performSearch(ctx, searchUser, infoPage, searchSetupPage, searchContext, timezoneOffset, 1, MAXPAGEMATCHES, false, pageSearchResultsReturnData, SearchTimingInfo.NO_TIMINGS);
		return pageSearchResultsReturnData;
	}

	/**
	 * Adds page-match data to the document rows of a finished document search: each row's primary
	 * value gets the highlight regex under textQuery and, when pages matched, their numbers under
	 * textPageMatches.
	 */
	private void appendPageMatchesInfo(AppContext ctx, String userSessionId, PageMatchSearchFields pmSearchFields, int timezoneOffset, TextSearchCriterion criterion) {
		SearchSetupInformation searchSetup = pmSearchFields.getSearchSetup();
		SearchResultsData searchResultsReturnData = pmSearchFields.getSearchResultsReturnData();
		SearchExecutionContext searchContext = pmSearchFields.getSearchContext();
		SearchUser searchUser = pmSearchFields.getSearchuser();
		SearchTimingInfo timings = pmSearchFields.getTimings();
		SearchInformationProvider info = pmSearchFields.getInfo();
		String textInDocumentQuery = pmSearchFields.getTextInDocumentQuery();
		
		SearchInformationProvider infoPage = SearchPagesInfoCollectionApp.getInstance(getAppContextProvider()).getSearchInformationProviderByBasePageName("docspage");
		// When the main search found no document versions, nothing is annotated, not even the
		// textQuery value.
		Vector<String> docVersionIds = searchResultsReturnData.getSearchResults().getResults(RFDataObjectTypeEnum.DOCVERSIONS);
		if (docVersionIds.isEmpty()) {
			return;
		}
		
		// The page search reuses the criterion's text and the caller's special-character setting,
		// so page hits agree with how the document search read the query.
		SearchResultsData pageSearchResultsReturnData = searchInPageContentIndex(ctx, searchUser, criterion.getValue().getValue(false), docVersionIds, timezoneOffset, searchSetup.getFeatures().getUseSpecialSearchCharacters());
		
		// Only the version and page number columns are loaded, which is all the loop below reads.
		VisibleColumns visibleColumns = new VisibleColumns();
		visibleColumns.addColumn("db_page_docVersion");
		visibleColumns.addColumn("db_page_number");
		
		searchDisplayBean.collectDisplayResultsInformation(ctx, userSessionId, searchUser, infoPage, visibleColumns, 
				null, pageSearchResultsReturnData, false, timings, 
				searchContext);
		
		// Maps each typed document version id to its matching page numbers; for example hits on
		// pages 3 and 7 of version 12 give the typed id of 12 mapped to ["3", "7"].
		Map<String, List<String>> pageMatches = new HashMap<>();
		Vector<String> pages = pageSearchResultsReturnData.getSearchResults().getTypedResultIds();
		for (String pageId: pages) {
			RFDataRow page = pageSearchResultsReturnData.getRowDisplayInformationList().get(pageId);
			// Only the first value of each cell is read.
			RFDataValue docVersionVd = page.getDataCell("db_page_docVersion").getValues().get(0);
			RFDataValue pageNumberVd = page.getDataCell("db_page_number").getValues().get(0);
			String versionId = docVersionVd.getString("docversionid");
			String pageNumber = pageNumberVd.getString("value");
			// Keys are stored as typed ids so they match the "uid" value read from the document
			// rows below.
			String tVersionId = RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(versionId);
			pageMatches.computeIfAbsent(tVersionId, k -> new ArrayList<>());
			pageMatches.get(tVersionId).add(pageNumber);
		}
		
		// A plain QueryToRegexTranslator makes getRegexForTextInDocument produce JavaScript regex
		// syntax.
		QueryToRegexTranslator qrt = new QueryToRegexTranslator();
		String regex = getRegexForTextInDocument(textInDocumentQuery, info, searchSetup, qrt);
		// Only rows whose primaryinfo metadata names a cell with a non-null first value are
		// annotated; the page numbers are joined with ";", so ["3", "7"] becomes "3;7".
		for (Map.Entry<String, RFDataRow> entry : searchResultsReturnData.getRowDisplayInformationList().entrySet()) {
			String primaryInfoKey = entry.getValue().getMetaData("primaryinfo");
			if (primaryInfoKey != null && entry.getValue().getDataCell(primaryInfoKey).getValues().get(0) != null) {
				RFDataValue docVersionEntry = entry.getValue().getDataCell(primaryInfoKey).getValues().get(0);
				List<String> pageMatchList = pageMatches.get(docVersionEntry.getString("uid"));
				docVersionEntry.setValue("textQuery", regex);
				if (pageMatchList != null) {
					docVersionEntry.setValue("textPageMatches", StringUtil.join(pageMatchList, ";"));
				}
			}
		}	
	}

	/**
	 * Returns null for non-document search types or when the criteria list holds no
	 * db_page_textContent criterion; a found criterion is cast to TextSearchCriterion.
	 */
	private TextSearchCriterion getTextInDocumentSearchCriterion(SearchInformationProvider info, SearchSetupInformation searchSetup) {
		if (info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS) {
			return (TextSearchCriterion) searchSetup.getCriteriaList().lookupById("db_page_textContent");
		}			
		return null;	
	}

	/**
	 * Returns null when the query is empty, when parsing yields no query tree, or when parsing or
	 * translation throws; such exceptions are logged, not rethrown. The syntax is JAVA for an
	 * SCQueryToRegexTranslator and JAVASCRIPT for any other translator.
	 */
	private String getRegexForTextInDocument(String textInDocumentQuery, SearchInformationProvider info, SearchSetupInformation searchSetup, 
			QueryToRegexTranslator qrtTranslator) {
		String regex = null;
		if (StringUtils.checkForValue(textInDocumentQuery)) {
			try {
				// Parsing uses the db_page_textContent field definition, including whether that
				// field is index-tokenized, so the regex follows the same tokenization as the
				// search.
				SearchField textContentSearchField = info.getFields().findFieldInformationByFieldId("db_page_textContent");
				Optional<QNode> parsedQuery = SearchTextQueryLogic.parse(textInDocumentQuery, false, textContentSearchField, searchSetup.getFeatures(), 
						textContentSearchField.getIndexTokenized(), true);
				if (parsedQuery.isPresent()) {
					QueryToRegexTranslator.RegexSyntax regexSyntax = QueryToRegexTranslator.RegexSyntax.JAVASCRIPT;
					if (qrtTranslator instanceof SCQueryToRegexTranslator) {
						regexSyntax = QueryToRegexTranslator.RegexSyntax.JAVA;
					}
					regex = qrtTranslator.translate(parsedQuery.get(), true, true, regexSyntax);
				}
			} catch (Exception e) {
				log.log(Level.SEVERE, "An exception occured while trying to convert the \"Live Text in Document\" query to a regex for highlighting. This should not happen.", e);
			}
		}
		return regex;
	}

	/**
	 * Fills the db_page_textContent cell of each document row with an excerpt around the query
	 * match, or with an error value. SQLException from loading a version propagates to the caller.
	 */
	private void updateTextContentInSearchReturnData(AppContext ctx, SearchResultsData searchResultsReturnData, 
			String textInDocumentQuery, SearchInformationProvider info, SearchSetupInformation searchSetup) throws SQLException {
		TextInDocumentPerspectiveHelper textInDocumentPerspectiveHelper = new TextInDocumentPerspectiveHelper();
		// The SC translator yields Java regex syntax, which suits the excerpt matching done here
		// on the server.
		QueryToRegexTranslator scqrtranslator = new SCQueryToRegexTranslator();
		String regex = getRegexForTextInDocument(textInDocumentQuery, info, searchSetup, scqrtranslator);
		for (Map.Entry<String, RFDataRow> entry : searchResultsReturnData.getRowDisplayInformationList().entrySet()) {
			String primaryInfoKey = entry.getValue().getMetaData("primaryinfo");
			if (primaryInfoKey != null && entry.getValue().getDataCell(primaryInfoKey).getValues().get(0) != null) {
				RFDataValue docVersionEntry = entry.getValue().getDataCell(primaryInfoKey).getValues().get(0);
				RFDataCell textContentColumn = entry.getValue().getDataCell("db_page_textContent");
				try {
					String docVersionId = docVersionEntry.getString("id");
					DocVersion docVersion = getDocVersion(ctx, docVersionId);
					// Versions whose original file name ends in .wtc get a translated "not
					// applicable" error value, and continue skips text extraction for them.
					if (docVersion.getOrigFileName().endsWith(".wtc")) {
						textContentColumn.addValue().setFunctionValue("error", FunctionValueTranslated.translate("DocRowNotApplicableForTableContent"));
						continue;
					}
					// Returns an empty string for document types without a perspective file, and
					// the check below then adds no value.
					String textInDoc = getTextInDoc(ctx, docVersionId, textInDocumentPerspectiveHelper, docVersion);
					// A value is added only when text was found and the column carries metadata;
					// 200 characters is the amount handed to the helper for cutting the excerpt
					// around the regex match.
					if (StringUtils.checkForValue(textInDoc) && textContentColumn.getMetaData() != null) {
						int numberOfCharsToExtract = 200;
						RFDataValue rfDataVal = new RFDataValue();
						rfDataVal.setValue("value", textInDocumentPerspectiveHelper.getTextAroundMatchingRegex(textInDoc, regex, numberOfCharsToExtract));
						// The regex returned to the client passes through replacePunct; the
						// excerpt value above was cut using the unmodified regex.
						if (StringUtils.checkForValue(regex)) {
							rfDataVal.setValue("textQuery", SCQueryToRegexTranslator.replacePunct(regex));
						}
						textContentColumn.getValues().add(rfDataVal);
					}
				} catch (WebCenterRemoteException e) {
					String errorMessage = "Error while updating text in document element in search data";
					log.log(Level.SEVERE, errorMessage, e);
					textContentColumn.addValue().setFunctionValue("error", 
							FunctionValueTranslated.translate(GeneralErrorTags.UNKNOWN_EXCEPTION.getLanguageTag()));
				}
			}
		}
	}

	/**
	 * Only two document type ids take their text from the perspective file; every other type
	 * returns the empty string.
	 */
	private String getTextInDoc(AppContext ctx, String docVersionId, TextInDocumentPerspectiveHelper textInDocumentPerspectiveHelper, DocVersion docVersion) {
		String textInDoc = "";
		// only these document types provide their text through the perspective file
		if ("00001_0000000022".equalsIgnoreCase(docVersion.getDocTypeID())) {
			textInDoc = textInDocumentPerspectiveHelper.getTextFromPerspectiveFile(ctx, docVersion);
		} else if ("00001_0000000019".equalsIgnoreCase(docVersion.getDocTypeID())) {
			textInDoc = textInDocumentPerspectiveHelper.getTextFromPerspectiveFile(ctx, docVersion);
		}
		return textInDoc;
	}

	/**
	 * Throws DOCUMENT_VERSION_LOADING_FAILED when the loaded version reports it is not loaded, so
	 * callers never receive an unloaded DocVersion.
	 */
	private DocVersion getDocVersion(AppContext ctx, String docVersionID) throws SQLException{
		DocVersion docVersion = DocVersionMgrDB.getDocVersionByID(ctx, docVersionID);
		
		if (!docVersion.isLoaded()) {
			throw new WebCenterRemoteException(DocumentErrorTags.DOCUMENT_VERSION_LOADING_FAILED, "document Version " + docVersionID + " not be found in the database.");
		}
		return docVersion;
	}

	/**
	 * Each request sets up the context again on the shared _setupUtil and returns it;
	 * releaseAppContext does nothing, so connections are released by the calling method's finally
	 * block.
	 */
	private AppContextProvider getAppContextProvider() {
		return new AppContextProvider() {
			public AppContext requestAppContext() {
				try {
					_setupUtil.setupWebCenterContext();
				} catch (SQLException e) {
					// Connections are released before the SQLException is wrapped as a connection
					// failure.
					_setupUtil.releaseConnections();
					throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
				}
				return _setupUtil.getWebCenterContext();
			}
			@Override
			public void releaseAppContext() {
			}
		};
	}

	@Override
	public SearchSetupInformation resolveSmartNames(String userSessionId, SearchExecutionContext searchContext, SearchSetupInformation searchSetup, int timezoneOffset) {
		// Same authentication rule as the search methods.
		AccessControlObject userObject = AccessControlMgr.getInstance().authenticate(userSessionId);
		if (userObject == null || userObject.getUserId() == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED,
					"IndexMgrTMBean.search(), failed to authenticate user for search");
		}
		try {
			_setupUtil.setupWebCenterContext();
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
		
		SearchTimingInfo timings = new SearchTimingInfo();
		timings.startTimer("IndexMgrTMBean.resolveSmartNames");
		try {
			AppContext ctx = _setupUtil.getWebCenterContext();
			
			//translate PartialExecutionContext to full ExecutionContext
			searchContext = searchContext.createExecutionContextFromPartial(userObject.getUserId(), timezoneOffset);
	
			// The factory is obtained directly from the context here, not through
			// getAppContextProvider.
			SearchInformationProviderFactory factory = SearchPagesInfoCollectionApp.getInstance(ctx);
			SearchSmartNameLoader smartNameLoader = new SearchSmartNameLoader(searchContext);
			// The resolver gets two callbacks: smart names are looked up through a loader bound to
			// the completed execution context, and identity values are mapped to field ids by the
			// lambda below.
			searchSetup = new RFSetupSmartNameResolver().resolve(factory, (smartName, allowEmpty)->smartNameLoader.resolveSmartName(ctx, smartName, allowEmpty),
					(info, identityField, newIdentityValue) -> {
						// Every "%" in the field's pattern is replaced by the new value. For
						// textcontent_ and languagemodified_ fields the value is first swapped for
						// its language code when the config knows it, and then hyphens are removed
						// and the value lowercased; for example pattern "x_%" and an unknown value
						// "en-US" give "x_enus".
						String pattern = identityField.getCustomProperty("identityfieldpattern");
						if (identityField.getFieldId().startsWith("textcontent_") 
							|| identityField.getFieldId().startsWith("languagemodified_")) {
							TextContentLanguage textContentLanguage = info.getConfigApi().getLanguage(newIdentityValue);
							if (textContentLanguage != null) {
								newIdentityValue = textContentLanguage.getLanguageCode();
							}
						}
						newIdentityValue = newIdentityValue.replace("-", "").toLowerCase();
						return pattern.replace("%", newIdentityValue);
					}, searchSetup);
			} finally {
				_setupUtil.releaseConnections();
				timings.stopTimer("IndexMgrTMBean.resolveSmartNames");
				timings.logTimers();
			}
		return searchSetup;
	}

	@Override
	@WCRUser
	public String loadDeepCopyDocTrees(String userSessionId, List<LoadDeepCopyTreeRequest> requests) {
		// The loader works through an API object bound to this context and session id, and returns
		// its result as a string.
		return EjbSetup.withContext(ctx -> {
			DeepCopyDocTreeLoaderAPI api = new DeepCopyDocTreeLoaderAPIImpl(ctx, userSessionId);
			return new DeepCopyDocTreeLoader().loadAll(api, requests);
		});
	}

	@Override
	@WCRUser
	public String getServerTimezone(String userSessionId) {
		// Returns the ID of the JVM's default time zone, such as "UTC".
		return TimeZone.getDefault().getID();
	}

	/**
	 * Runs a search with the searcher that matches the provider's searcher type and, when a
	 * container is given, stores the SearchResults in it as well as returning them.
	 */
	private SearchResults performSearch(AppContext ctx, SearchUser searchuser, SearchInformationProvider info, SearchSetupInformation searchSetup, SearchExecutionContext searchContext,
			 int timezoneOffset, int startDoc, int numDocs, boolean loadFacetCounts, SearchResultsData resultDataContainer, SearchTimingInfo timings) throws WebCenterRemoteException {
		timings.startTimer("IndexMgrTMBean.performSearch");

		// Callers must complete the execution context first with
		// createExecutionContextFromPartial; every caller in this class does so before calling.
		if(searchContext.isPartial()) {
			throw new IllegalArgumentException("Cannot execute a Search with a Partial Execution Context.");
		}		
		
		Searcher searcher = null;
		// A new searcher is created for every call; any searcher type other than the two handled
		// here fails with IllegalStateException.
		switch (info.getSearcherType()) {
		case INDEXSEARCHER:
			searcher = new SearcherSearchIndex();
			break;
		case DATABASEGENERIC:
			searcher = new SearcherDatabase();
			break;
		default:
			throw new IllegalStateException("Unknown Searcher Type!");
		}

		SearchResults results = searcher.search(ctx, searchuser, info, searchSetup, searchContext, timezoneOffset, startDoc, numDocs, loadFacetCounts, resultDataContainer, timings);

		// Callers that pass null, such as search, receive only the returned SearchResults.
		if (resultDataContainer != null) {
			resultDataContainer.setSearchResults(results);
		}
		
		timings.stopTimer("IndexMgrTMBean.performSearch");
		
		return results;
	}

	@PostConstruct
	private void ejbCreate() {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			throw new RuntimeException("IndexMgrTMBean creation failed", ex);
		}
	}

	@Override
	protected Logger getLogger() {
		return log;
	}
	
	/**
	 * Carries the values that searchWithResults hands to appendPageMatchesInfo; its fields are set
	 * once in the constructor and it has no behaviour beyond the getters.
	 */
	private class PageMatchSearchFields {
		SearchUser searchuser;
		SearchSetupInformation searchSetup;
		SearchResultsData searchResultsReturnData;
		SearchExecutionContext searchContext;
		SearchTimingInfo timings;
		SearchInformationProvider info;
		String textInDocumentQuery;
		public PageMatchSearchFields(SearchUser searchuser, SearchSetupInformation searchSetup,
				SearchResultsData searchResultsReturnData, SearchExecutionContext searchContext, SearchTimingInfo timings,
				SearchInformationProvider info, String textInDocumentQuery) {
			super();
			this.searchuser = searchuser;
			this.searchSetup = searchSetup;
			this.searchResultsReturnData = searchResultsReturnData;
			this.searchContext = searchContext;
			this.timings = timings;
			this.info = info;
			this.textInDocumentQuery = textInDocumentQuery;
		}
		public SearchUser getSearchuser() {
			return searchuser;
		}
		public SearchSetupInformation getSearchSetup() {
			return searchSetup;
		}
		public SearchResultsData getSearchResultsReturnData() {
			return searchResultsReturnData;
		}
		public SearchExecutionContext getSearchContext() {
			return searchContext;
		}
		public SearchTimingInfo getTimings() {
			return timings;
		}
		public SearchInformationProvider getInfo() {
			return info;
		}
		public String getTextInDocumentQuery() {
			return textInDocumentQuery;
		}
		
		
	}
}
