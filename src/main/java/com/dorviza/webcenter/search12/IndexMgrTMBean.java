package com.dorviza.webcenter.search12;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.renderfw.fields.AppContextProvider;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.renderfw.fields.SearchPagesInfoCollectionApp;
import com.dorviza.webcenter.search.model.SearchDisplayColumns;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FacetSelectionCriterion;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.instanceconfig.types.FacetSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.querylogic.SearchDateQueryLogic;
import com.dorviza.webcenter.search.querylogic.SearchNumberQueryLogic;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search12.buildquery.SearchSetupModelToLuceneVisitor;
import com.dorviza.webcenter.renderfw.displaydata.SearchDisplayDataBean;
import com.dorviza.webcenter.renderfw.displaydata.general.DisplayDataListsBean;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search12.romd.ROMDFieldInformationCache;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.RestrictedSetMgrTMBean;
import com.dorviza.webcenter.src.root.RomdReaderBean;
import com.dorviza.webcenter.src.search.FacetRequestData;
import com.dorviza.webcenter.src.search.FacetResultData;
import com.dorviza.webcenter.src.search.IndexMgrTM;
import com.dorviza.webcenter.src.search.SearchQuery;
import com.dorviza.webcenter.src.search.SearchResults;
import com.dorviza.webcenter.src.search.SortingCriteria;
import com.dorviza.webcenter.src.search.UninitializedSearcherRemoteException;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.apache.lucene.queryparser.classic.ParseException;

/**
 * This component provides search and display collection functions for documents, projects and tasks.
 * 
 * 
 */
@Stateless(mappedName = "webcenter/ejb/IndexMgrTM")
@LocalBean
@Remote(IndexMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class IndexMgrTMBean extends AbstractCrawlConfigListener implements IndexMgrTM
{

  // ===========================================================================
  // Attributes
  // ===========================================================================
  private static final Logger log = LogMgr.getLogger(IndexMgrTMBean.class);

  /**
   * Shared by all business methods of this bean. Each sets up the context first and releases
   * connections in a finally block.
   */
  protected EjbSetup _setupUtil = new EjbSetup();

  // ===========================================================================
  // EJB methods
  // ===========================================================================
  // ---------------------------------------------------------------------------

  @EJB
  RestrictedSetMgrTMBean restrictedSetMgrTMBean = null;

  @EJB
  RomdReaderBean romdReaderBean = null;

  @EJB
  SearchDisplayDataBean searchDisplayBean = null;

  @EJB
  DisplayDataListsBean displayDataListsBean = null;

  // ===========================================================================
  // Business methods
  // ===========================================================================

  // ---------------------------------------------------------------------------
  /**
   * Searches within the collection of the search type given by the search setup. You have to create the
   * SearchSetupInformation object manually for specifying filter settings.
   * 
   * @param userSessionId
   * @param searchSetup
   * @param searchContext
   * @param timezoneOffset
   * @param startDoc
   * @param numDocs
   * @return The search result object.
   */
  public SearchResults search(String userSessionId, SearchSetupInformation searchSetup,
      SearchExecutionContext searchContext, int timezoneOffset, int startDoc, int numDocs)
      throws WebCenterRemoteException, UninitializedSearcherRemoteException
  {
    // Delegates with applyDirectVisibilityForAdmin set to false.
    return search(userSessionId, searchSetup, searchContext, timezoneOffset, startDoc, numDocs, false);
  }

  public SearchResults search(String userSessionId, SearchSetupInformation searchSetup,
      SearchExecutionContext searchContext, int timezoneOffset, int startDoc, int numDocs,
      boolean applyDirectVisibilityForAdmin)
      throws WebCenterRemoteException, UninitializedSearcherRemoteException
  {
    // Only a session that authenticates to a user with an id may search; otherwise
    // AUTHENTICATION_FAILED is thrown.
    AccessControlObject userObject = AccessControlMgr.getInstance().authenticate(userSessionId);
    if (userObject != null && userObject.getUserId() != null)
    {
      try
      {
        _setupUtil.setupWebCenterContext();
      }
      catch (Exception ex)
      {
        // The finally block below does not cover setup, so connections are released here before
        // the failure is reported.
        _setupUtil.releaseConnections();
        throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
      }

      SearchTimingInfo timings = new SearchTimingInfo();
      timings.startTimer("IndexMgrTMBean.search");

      try
      {
        AppContext ctx = _setupUtil.getWebCenterContext();

        SearchInformationProvider info = SearchPagesInfoCollectionApp.getInstance(getAppContextProvider())
            .getSearchInformationProvider(searchSetup.getSearchType());

        // No result container and no facet counts: this path returns only the hit list.
        return performSearch(ctx, userObject, info, searchSetup, searchContext, timezoneOffset,
            startDoc, numDocs, false, null, timings, applyDirectVisibilityForAdmin);

      }
      finally
      {
        // Runs on every exit, so connections are released and timings logged even when the search
        // fails.
        _setupUtil.releaseConnections();

        timings.stopTimer("IndexMgrTMBean.search");
        timings.logTimers();
      }
    }
    else
    {
      throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED,
          "IndexMgrTMBean.search(), failed to authenticate user for search");
    }

  }

  public SearchResultsData searchWithResults(String userSessionId, SearchSetupInformation searchSetup,
      SearchExecutionContext searchContext, int timezoneOffset, Set<String> valueListDependencies,
      boolean sdkSearch, int startDoc, int numDocs, boolean loadFacetCounts) throws WebCenterRemoteException
  {
    // Delegates with applyDirectVisibilityForAdmin set to false.
    return searchWithResults(userSessionId, searchSetup, searchContext, timezoneOffset,
        valueListDependencies, sdkSearch, startDoc, numDocs, loadFacetCounts, false);
  }

  public SearchResultsData searchWithResults(String userSessionId, SearchSetupInformation searchSetup,
      SearchExecutionContext searchContext, int timezoneOffset, Set<String> valueListDependencies,
      boolean sdkSearch, int startDoc, int numDocs, boolean loadFacetCounts, boolean applyDirectVisibilityForAdmin) throws WebCenterRemoteException
  {
    // A null or empty session id is rejected before authentication.
    if (null == userSessionId || 0 == userSessionId.length())
    {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid User Identity parameter");
    }
    else
    {
      AccessControlObject userObject = AccessControlMgr.getInstance().authenticate(userSessionId);
      if (userObject != null && userObject.getUserId() != null)
      {
        try
        {
          _setupUtil.setupWebCenterContext();
        }
        catch (Exception ex)
        {
          // Released here because the finally block below starts after setup.
          _setupUtil.releaseConnections();

          throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }

        SearchTimingInfo timings = new SearchTimingInfo();
        timings.startTimer("IndexMgrTMBean.searchWithResults");

        SearchResultsData searchResultsReturnData = new SearchResultsData();

        try
        {
          AppContext ctx = _setupUtil.getWebCenterContext();

          SearchInformationProvider info = SearchPagesInfoCollectionApp.getInstance(getAppContextProvider())
              .getSearchInformationProvider(searchSetup.getSearchType());

          // The return value is not needed; hits and facet data are written into
          // searchResultsReturnData.
          performSearch(ctx, userObject, info, searchSetup,
              searchContext, timezoneOffset, startDoc, numDocs, loadFacetCounts,
              searchResultsReturnData, timings, applyDirectVisibilityForAdmin);

          // The display data of the hits, and the value lists the caller depends on.
          searchDisplayBean.collectDisplayResultsInformation(ctx, userSessionId,
              SearchUser.load(ctx, userObject, timezoneOffset, userSessionId), info,
              visibleColumns(searchSetup.getDisplayColumns()), searchSetup.getConditionalFormattingConfiguration(),
              searchResultsReturnData, sdkSearch, timings, searchContext);
          searchResultsReturnData.setValueListData(collectValueLists(ctx, userSessionId, userObject,
              valueListDependencies, timings));
        }
        catch (WebCenterRemoteException ex)
        {
          // Remote exceptions pass through unchanged; anything else is logged and wrapped as
          // UNKNOWN_EXCEPTION.
          throw ex;
        }
        catch (Exception ex)
        {
          log.log(Level.SEVERE, "An error occured during searching!", ex);
          throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        }
        finally
        {
          _setupUtil.releaseConnections();

          timings.stopTimer("IndexMgrTMBean.searchWithResults");
          timings.logTimers();
        }

        return searchResultsReturnData;
      }
      else
      {
        throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED,
            "IndexMgrTMBean.search(), failed to authenticate user for search");
      }
    }
  }

  public  SearchResultsData getResults(String userSessionId,
          String searchTypeId, SearchDisplayColumns columns, Vector<String> ids, String parentId, boolean isDocVersionId) throws WebCenterRemoteException
  {
    return getResults(userSessionId, searchTypeId, columns, ids, false, parentId, isDocVersionId);
  }
  
  public SearchResultsData getResults(String userSessionId, String searchTypeId, SearchDisplayColumns columns, Vector<String> ids, boolean loadSdkDump) throws WebCenterRemoteException {
    // Without a parent id, the ids are not treated as doc version ids.
    return getResults(userSessionId, searchTypeId, columns, ids, loadSdkDump, null, false);
  }

  public SearchResultsData getResults(String userSessionId, String searchTypeId, SearchDisplayColumns columns,
          Vector<String> ids, boolean loadSdkDump, String parentId, boolean isDocVersionId)
          throws WebCenterRemoteException
  {
    // A session id without a value is rejected before authentication.
    if (!StringUtils.checkForValue(userSessionId))
    {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
              "Invalid User Identity parameter");
    }

    AccessControlObject userObject = AccessControlMgr.getInstance().authenticate(userSessionId);
    if (userObject != null && userObject.getUserId() != null)
    {
      try
      {
        _setupUtil.setupWebCenterContext();
      }
      catch (Exception ex)
      {
        _setupUtil.releaseConnections();

        throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
      }

      SearchTimingInfo timings = new SearchTimingInfo();
      timings.startTimer("IndexMgrTMBean.getResults");

      SearchResultsData searchResultsReturnData = new SearchResultsData();

      try
      {
        AppContext ctx = _setupUtil.getWebCenterContext();

        SearchInformationProvider info = SearchPagesInfoCollectionApp.getInstance(getAppContextProvider())
                .getSearchInformationProvider(searchTypeId);

        // No index search happens here. The given ids are the result, as one page holding all of
        // them from position 1; for example, 3 ids give 3 hits and 3 documents.
        SearchResults searchresults = new SearchResults();
        searchresults.setNumDocs(ids.size());
        searchresults.setNumHits(ids.size());
        searchresults.setStartDoc(1);
        searchresults.setResults(ids);

        searchResultsReturnData.setSearchResults(searchresults);

        // A lookup by (typed) ids collects no value lists; a parent id is the project or the
        // document version the items are shown in.
        SearchExecutionContext context = parentId == null ? SearchExecutionContext.createPartialSearchExecutionContext()
            : SearchExecutionContext.createPartialSearchExecutionContext(isDocVersionId
                ? SearchExecutionContext.ContextType.docVerID : SearchExecutionContext.ContextType.projectID, parentId);
        searchDisplayBean.collectDisplayResultsInformation(ctx, userSessionId, SearchUser.load(ctx, userObject, 0, userSessionId),
            info, visibleColumns(columns), new SearchConditionalFormattingConfiguration(), searchResultsReturnData,
            loadSdkDump, timings, context.createExecutionContextFromPartial(userObject.getUserId(), 0));
      }
      catch (WebCenterRemoteException ex)
      {
        throw ex;
      }
      catch (Exception ex)
      {
        log.log(Level.SEVERE, "An error occured during searching!", ex);

        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
      }
      finally
      {
        _setupUtil.releaseConnections();

        timings.stopTimer("IndexMgrTMBean.getResults");
        timings.logTimers();
      }

      return searchResultsReturnData;
    }
    else
    {
      throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED,
              "IndexMgrTMBean.search(), failed to authenticate user for search");
    }
  }

  // --------------------------------------------------------------------------

  private AppContextProvider getAppContextProvider()
  {
    // A new provider is created per call. It shares this bean's _setupUtil, so the context it
    // hands out is the one the calling method releases.
    return new AppContextProvider() {

      @Override
      public AppContext requestAppContext()
      {
        try
        {
          _setupUtil.setupWebCenterContext();
        }
        catch (SQLException e)
        {
          // A setup SQLException is reported as a connection failure.
          throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e);
        }

        return _setupUtil.getWebCenterContext();
      }

      @Override
      public void releaseAppContext()
      {
        // connections are released by the calling bean method
      }
    };
  }

  // --------------------------------------------------------------------------
  /**
   * The method offering the interface for a search request.
   * 
   * @param ctx
   *          The setup information AppContext.
   * @param userObject
   *          The user the search will occur on.
   * @param info
   *          The information provider object for a search scope.
   * @param searchSetup
   *          The setup information object (containing the search criteria).
   * @param searchContext
   *          If we are in the context of another datatype results previous searches could have selected. This contains
   *          the lists.
   * @param timezoneOffset
   *          The timezone offset relative to Java timezone settings for the date values.
   * @param startDoc
   *          The document which serves as the start point in the result list.
   * @param numDocs
   *          How much results should be returned max.
   * @param loadFacetCounts
   *          Whether or not facet counts should be loaded.
   * @param resultDataContainer
   *          The container which is used to collect additional field data, specifically facet results, if requested.
   * @param timings
   *          The object which records time values for profiling request handling.
   * @param applyDirectVisibilityForAdmin
   *          Passed on to the index search.
   * @return The search result object (e.g. containing a list of ids). Other information might also have been made
   *         accessible by the resultDataContainer parameter.
   * @throws WebCenterRemoteException
   */
  private SearchResults performSearch(AppContext ctx, AccessControlObject userObject,
      SearchInformationProvider info, SearchSetupInformation searchSetup, SearchExecutionContext searchContext,
      int timezoneOffset, int startDoc, int numDocs, boolean loadFacetCounts,
      SearchResultsData resultDataContainer, SearchTimingInfo timings, boolean applyDirectVisibilityForAdmin)
      throws WebCenterRemoteException
  {
    timings.startTimer("IndexMgrTMBean.performSearch");
    // This is checked before the user is loaded, so a disabled search fails with
    // UninitializedSearcherRemoteException whatever the input.
    if (!isSearchEnabled())
    {
      throw new UninitializedSearcherRemoteException("SEARCHINITIALIZATION_TAG",
          "IndexMgrTMBean.search(), search not enabled");
    }

    SearchUser searchuser;
    try
    {
      searchuser = SearchUser.load(ctx, userObject, timezoneOffset);
    }
    catch (SQLException e)
    {
      // The SQL error text is not passed on; the caller gets only this fixed message.
      throw new WebCenterRemoteException(SearchErrorTags.SEARCHFAILED, "Could not load information about the user.");
    }

    String[] indexNames = info.getIndexIDs();
    String[] extIndexNames = info.getExtendedIndexIDs();

    SearchQuery docTypeSearchQuery = null;

    if (info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS)
    {
      // the index ids are doctype ids here; they become a query on a single index
      String[] doctypeIds = indexNames;
      // Document searches always run on this single index. The doctype ids become an OR filter on
      // db_doctype instead; for example, ids "a" and "b" give the value "a OR b".
      indexNames = new String[] { "00000_0000000003" };

      docTypeSearchQuery = new SearchQuery();
      docTypeSearchQuery.setFieldName("db_doctype");
      docTypeSearchQuery.setType(1);
      docTypeSearchQuery.setValue(org.jooq.tools.StringUtils.join(doctypeIds, " OR "));
      docTypeSearchQuery.setTokenized(false);
    }

    // Every search below uses only indexNames[0], so a second index is refused rather than
    // ignored.
    if (indexNames.length > 1)
    {
      throw new IllegalStateException("We no longer support searching on multiple main indexes.");
    }

    // Convert the sorting information
    Vector<SortingCriteria> sortingCriteria = new Vector<SortingCriteria>();
    for (SearchSortingCriterion searchSortingCriterion : searchSetup.getSortingCriteria().getList())
    {
      SearchField field = info.getFields().findFieldInformationByFieldId(searchSortingCriterion.getFieldId());

      SortingCriteria sortingCriterion = new SortingCriteria();
      // Only the exact string "asc" sorts ascending; any other order value, including null, sorts
      // descending.
      sortingCriterion.setSortingAsc("asc".equals(searchSortingCriterion.getOrder()));
      // Sorting uses the field's index sorting key and Lucene sort type, not its field id.
      sortingCriterion.setSortingField(field.getIndexSortingKey());
      sortingCriterion.setSortingNumber(searchSortingCriterion.getNumber());
      sortingCriterion.setSortingType(field.getDataType().getSearchEngineSortType());

      sortingCriteria.add(sortingCriterion);
    }

    // Collect all query items required
    Vector<SearchQuery> searchCriteria = new Vector<SearchQuery>();
    List<FacetRequestData> facetFieldConfigItems = new ArrayList<FacetRequestData>();

    createSearchQueries(ctx, info, searchSetup, SearchFieldSectionEnum.NORMAL,
        searchContext, searchuser, searchCriteria, facetFieldConfigItems, indexNames);

    if (info.getExtendedIndexIDs() != null)
    {
      Vector<SearchQuery> extendedSearchQuery = new Vector<SearchQuery>();

      // Only extIndexNames[0] is used below, as the child index of the join.
      if (extIndexNames.length > 1)
      {
        throw new IllegalStateException("We no longer support searching on multiple extended indexes.");
      }

      // Facet requests from the extended section go into a throwaway list, so extended fields
      // never produce facet counts.
      createSearchQueries(ctx, info, searchSetup, SearchFieldSectionEnum.EXTENDED,
          searchContext, searchuser, extendedSearchQuery, new ArrayList<FacetRequestData>(), extIndexNames);

      // The join is added only when the extended section yields criteria; otherwise the extended
      // index plays no part in the search.
      if (extendedSearchQuery.size() > 0)
      {
        // wrap the extended criteria into a join query on the project id
        SearchQuery projectLookupCriteria = new SearchQuery();
        projectLookupCriteria.setType(7);
        projectLookupCriteria.setFieldName("db_project_id");
        projectLookupCriteria.setJoinFromFieldName("db_indexDocName");
        projectLookupCriteria.setJoinToFieldName("db_project_id");
        projectLookupCriteria.setChildren(extendedSearchQuery);
        projectLookupCriteria.setChildIndexName(extIndexNames[0]); // the query is actually on the extended index

        searchCriteria.add(projectLookupCriteria);
      }
    }

    if (docTypeSearchQuery != null)
    {
      // The doctype filter comes after the extended join and before any facet selection queries.
      searchCriteria.add(docTypeSearchQuery);
    }

    // Fill in search information and call search
    SearchResults results = new SearchResults();
    results.setStartDoc(startDoc);
    results.setNumDocs(numDocs);

    Map<String, RFDataValue> facetData = null;
    if (resultDataContainer != null)
    {
      facetData = resultDataContainer.getAdditionalFieldData().getAdditionalFieldDataMap();
    }

    try
    {
      // the main search applies all facet queries; facets selected with OR are counted separately below
      Vector<SearchQuery> criteriaClone = new Vector<SearchQuery>(); // clone all to make sure it is possible to reuse the objects for more than one call
      for (SearchQuery criterium : searchCriteria)
      {
        // Only copies are handed to the index search, so searchCriteria stays unchanged and can be
        // copied again for every per-facet search below.
        criteriaClone.add(criterium.deepCopy());
      }
      List<FacetRequestData> requestedFacets = new ArrayList<FacetRequestData>(facetFieldConfigItems.size());
      for (FacetRequestData facetFieldConfig : facetFieldConfigItems)
      {
        if (facetFieldConfig.getQuery() != null)
        {
          criteriaClone.add(facetFieldConfig.getQuery().deepCopy());
          // A selected AND facet is counted in this main search, under its own filter. A selected
          // facet with any other operator still filters the hits here, but it is counted in a
          // separate search below.
          if (facetFieldConfig.getQueryOperator() == FacetSelectionCriterion.FacetSearchOperator.AND)
          {
            requestedFacets.add(facetFieldConfig);
          }
        }
        else
        {
          // A facet without a selection is always counted in the main search.
          requestedFacets.add(facetFieldConfig);
        }
      }
      // Without facet counts the list is emptied, so the main search collects no facets and the
      // per-facet pass below is skipped too.
      if (!loadFacetCounts)
      {
        requestedFacets.clear();
      }

      // Facet collection needs something to count and a container to write to. search() passes no
      // container, so it always takes the plain branch.
      if (!facetFieldConfigItems.isEmpty() && !requestedFacets.isEmpty() && facetData != null)
      {
        List<FacetResultData> facetedResults = new ArrayList<FacetResultData>();
        timings.startTimer("search (with facet collection)");
        IndexSearch12.getInstance().search(indexNames[0], criteriaClone, sortingCriteria,
                                         searchSetup.getFeatures().getUseScoring(), searchuser, results,
                                         true, requestedFacets, facetedResults, applyDirectVisibilityForAdmin);
        timings.stopTimer("search (with facet collection)");

        processFacetSearchResults(facetedResults, requestedFacets, facetData, info,
            searchSetup.getInstancedFieldConfiguration());
      }
      else
      {
        timings.startTimer("search (no facet collection)");
        IndexSearch12.getInstance().search(indexNames[0], criteriaClone, sortingCriteria,
                                         searchSetup.getFeatures().getUseScoring(), searchuser, results,
                                         false, null, null, applyDirectVisibilityForAdmin);
        timings.stopTimer("search (no facet collection)");
      }

      // This pass runs only when counts were requested and a container exists. It covers exactly
      // the facets the main search skipped: those selected with an operator other than AND.
      if (facetData != null && !facetFieldConfigItems.isEmpty() && loadFacetCounts)
      {
        for (FacetRequestData facetConfigitem : facetFieldConfigItems)
        {
          // we need to refetch the facet counts - apply all other facet queries and only count on this one
          if (facetConfigitem.getQuery() != null && facetConfigitem.getQueryOperator() != FacetSelectionCriterion.FacetSearchOperator.AND)
          {
            criteriaClone = new Vector<SearchQuery>(); // clone all to make sure it is possible to reuse the objects for more than one call
            for (SearchQuery criterium : searchCriteria)
            {
              criteriaClone.add(criterium.deepCopy());
            }

            for (FacetRequestData otherFacetFieldConfig : facetFieldConfigItems)
            {
              if (otherFacetFieldConfig.getQuery() != null)
              {
                // Facets are matched by their component ids. The facet being counted leaves out
                // its own selection query, while every other facet's selection still narrows the
                // hits, so its counts are not limited by its own choice. Any other item with equal
                // component ids is left out as well.
                if (!Arrays.equals(facetConfigitem.getFacetComponentIDs(),
                    otherFacetFieldConfig.getFacetComponentIDs()))
                {
                  criteriaClone.add(otherFacetFieldConfig.getQuery().deepCopy());
                }
              }
            }

            requestedFacets = new ArrayList<FacetRequestData>(1);
            requestedFacets.add(facetConfigitem);
            List<FacetResultData> facetedResults = new ArrayList<FacetResultData>();
            // Only the facet counts of this search are used. A one-entry page starting at 1 keeps
            // the fetched hits to a minimum, and those hits are discarded.
            SearchResults dummy = new SearchResults();
            dummy.setStartDoc(1);
            dummy.setNumDocs(1);
            // separate timer for each additional facet count search
            String timerKey = "additional search (" + facetConfigitem.getFacetedFieldIDs()[0] + ")";
            timings.startTimer(timerKey);
            IndexSearch12.getInstance().search(indexNames[0], criteriaClone, sortingCriteria,
                                             searchSetup.getFeatures().getUseScoring(), searchuser, dummy, true,
                                             requestedFacets, facetedResults, applyDirectVisibilityForAdmin);
            timings.stopTimer(timerKey);
            // These counts are appended to the shared db_facet entry under this facet's id, next
            // to the counts from the main search.
            processFacetSearchResults(facetedResults, requestedFacets, facetData, info,
                searchSetup.getInstancedFieldConfiguration());
          }
        }
      }
    }
    catch (ParseException pEx)
    {
      log.log(Level.WARNING, "Searching failed because there were invalid tokens in the query", pEx);
      // Parse errors are logged as warnings and reported as SEARCHPARSEFAILED, without the parser
      // message.
      throw new WebCenterRemoteException(SearchErrorTags.SEARCHPARSEFAILED);
    }
    catch (IOException iEx)
    {
      // The log names the first index, or "undefined" when there is none.
      log.log(Level.SEVERE,
          "Searching Failed. Index searches unable to read index. Will re-throw error. First Index="
              + ((indexNames != null && indexNames.length > 0) ? indexNames[0] : "undefined"), iEx);
      throw new WebCenterRemoteException(SearchErrorTags.SEARCHIOFAILED, iEx.getMessage());
    }
    catch (Exception ex)
    {
      log.log(Level.SEVERE, "Searching Failed. Will re-throw error. First Index="
          + ((indexNames != null && indexNames.length > 0) ? indexNames[0] : "undefined"), ex);
      throw new WebCenterRemoteException(SearchErrorTags.SEARCHFAILED, ex.getMessage());
    }

    if (resultDataContainer != null)
    {
      // Results are stored in the container only after every search has succeeded.
      resultDataContainer.setSearchResults(results);
    }

    timings.stopTimer("IndexMgrTMBean.performSearch");

    return results;
  }

  /**
   * Takes the facet results and merges them with search scheme configuration data.
   * This method writes solely into the additionalFieldData collection. The additionalFieldData collection contains the
   * data which is mapped to the individual result rows, so these settings modify also at which facet option the result
   * row is displayed.
   * 
   * The additionalFieldData map also gets an entry "db_facet" which holds the counts of all requested facets, listed
   * per facet id. The display data of each facet field is put under its field id, in the subcollection "facet".
   * 
   * @param facetedResults
   *          The collected status of the search regarding facets.
   * @param requestedFacets
   *          The facet selection data which helps to identify the requested facets.
   * @param additionalFieldData
   *          The map which collects data for the result rows.
   * @param info
   *          The information provider object for searches.
   * @param ifc
   *          The field configuration for the search on collection and field instance level.
   */
  private void processFacetSearchResults(List<FacetResultData> facetedResults,
      List<FacetRequestData> requestedFacets, Map<String, RFDataValue> additionalFieldData,
      SearchInformationProvider info,
      SearchInstancedFieldConfiguration ifc)
  {
    // With nothing requested, neither db_facet nor any field display data is written.
    if (requestedFacets.size() == 0)
    {
      return;
    }

    // Requests and results are paired by position, so both lists must have the same length.
    if (requestedFacets.size() != facetedResults.size())
    {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG);
    }
    // The entry is created only once; later calls for the per-facet searches append to the same
    // entry.
    if (!additionalFieldData.containsKey("db_facet"))
    {
      additionalFieldData.put("db_facet", new RFDataValue());
    }
    RFDataValue allFacetData = additionalFieldData.get("db_facet");

    for (int i = 0; i < requestedFacets.size(); i++)
    {
      // Only the first faceted field id names the facet. It keys the db_facet list and the map
      // built below.
      String facetId = requestedFacets.get(i).getFacetedFieldIDs()[0];
      FacetRequestData facetRequestData = requestedFacets.get(i);
      FacetResultData facetResultData = facetedResults.get(i);

      if (facetId != null)
      {
        FacetIdData facetIdData = info.getFields().splitFacetIdString(facetId);
        SearchField searchField = info.getFields().findFieldInformationByFieldId(
          facetIdData.getActualFieldId());

        try
        {
          if (searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DATE)
          {
            Map<String, Long> labelInfo = new HashMap<String, Long>();

            for (FacetRequestData.FacetRequestValue requestedRange : facetRequestData.getSpecificRequestedValues())
            {
              // Maps each requested range id to its start value, which is reported as
              // periodmillisstart. A counted id with no requested range gets the text "null".
              labelInfo.put(requestedRange.id, (Long) requestedRange.rangeQuery.getLeft());
            }

            for (Map.Entry<String, Number> facetValue : facetResultData.specificFacetCounts.entrySet())
            {
              String entry = facetValue.getKey();
              Number count = facetValue.getValue();
              RFDataValue facetItem = allFacetData.addNewItemToList(facetId);
              facetItem.setValue("id", entry);
              facetItem.setValue("count", "" + count);
              facetItem.setValue("periodmillisstart", "" + labelInfo.get(entry));
            }
          }
          else if (searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.LONGRANGE ||
              searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE)
          {
            for (Map.Entry<String, Number> facetValue : facetResultData.specificFacetCounts.entrySet())
            {
              String entry = facetValue.getKey();
              Number count = facetValue.getValue();
              RFDataValue facetItem = allFacetData.addNewItemToList(facetId);
              facetItem.setValue("id", entry);
              facetItem.setValue("count", "" + count);

              if (searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.LONGRANGE)
              {
                // include ranges
                facetItem.setValue("range_lowerincl", "1");
                facetItem.setValue("range_upperincl", "1");

                // Long range bounds are inclusive on both ends. Equal bounds give range_equals.
                // Long.MIN_VALUE or Long.MAX_VALUE marks an open end and is left out; for example,
                // (MIN_VALUE, 100) gives only range_upperbound "100".
                Pair<Long, Long> valueRangeForDisplay = SearchNumberQueryLogic.getFacetLongRangeForFacetValueId(entry);

                if (Objects.equals(valueRangeForDisplay.getLeft(), valueRangeForDisplay.getRight()))
                {
                  facetItem.setValue("range_equals", "" + valueRangeForDisplay.getLeft());
                }
                else
                {
                  if (valueRangeForDisplay.getLeft() != Long.MIN_VALUE)
                  {
                    facetItem.setValue("range_lowerbound", "" + valueRangeForDisplay.getLeft());
                  }
                  if (valueRangeForDisplay.getRight() != Long.MAX_VALUE)
                  {
                    facetItem.setValue("range_upperbound", "" + valueRangeForDisplay.getRight());
                  }
                }
              }
              else if (searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE)
              {
                // lower bound included, upper bound excluded
                facetItem.setValue("range_lowerincl", "1");
                facetItem.setValue("range_upperincl", "0");

                Pair<Double, Double> valueRangeForDisplay = SearchNumberQueryLogic.getFacetDoubleRangeForFacetValueId(entry,
                  false);

                // Double bounds closer than 1e-10 count as equal; for example, 2.0 and
                // 2.00000000005 give range_equals "2.0". Infinite bounds are open ends and are
                // left out.
                if ((valueRangeForDisplay.getLeft() + 1.E-10 > valueRangeForDisplay.getRight()) &&
                    (valueRangeForDisplay.getLeft() - 1.E-10 < valueRangeForDisplay.getRight()))
                {
                  facetItem.setValue("range_equals", "" + valueRangeForDisplay.getLeft());
                }
                else
                {
                  if (!Double.isInfinite(valueRangeForDisplay.getLeft()))
                  {
                    facetItem.setValue("range_lowerbound", "" + valueRangeForDisplay.getLeft());
                  }
                  if (!Double.isInfinite(valueRangeForDisplay.getRight()))
                  {
                    facetItem.setValue("range_upperbound", "" + valueRangeForDisplay.getRight());
                  }
                }
              }
            }
          }
          else
          {
            // If we selected a field with predefined values but set the option spec values only
            // we may have retrieved a facetResultData that includes a topFacetCounts that is different from the specificFacetCounts.
            // therefore we need to merge the data.
            List<Pair<String, Number>> allFacets = new ArrayList<Pair<String, Number>>();
            // Top counts come first, then the specific ones. An id present in both lists appears
            // twice.
            allFacets.addAll(facetResultData.topFacetCounts);
            allFacets.addAll(Collections2.transform(facetResultData.specificFacetCounts.entrySet(),
                new Function<Map.Entry<String, Number>, Pair<String, Number>>()
            {
              @Override
              @Nullable
              public Pair<String, Number> apply(@Nullable
                                Map.Entry<String, Number> input)
              {
                // Map entries are never null, so input is not checked.
                return new Pair<String, Number>(input.getKey(), input.getValue());
              }
            }));

            for (Pair<String, Number> facetValue : allFacets)
            {
              String entry = facetValue.getLeft();
              Number count = facetValue.getRight();
              RFDataValue facetItem = allFacetData.addNewItemToList(facetId);
              facetItem.setValue("id", entry);
              facetItem.setValue("count", "" + count);
            }
          }
        }
        catch (RuntimeException ex)
        {
          // errors on a single facet are logged and the remaining facets are still processed
          log.log(Level.SEVERE, "IndexMgrTMBean failed to process facet data - facet id \"" + facetId + "\"", ex);
        }
      }
    }

    // we need to map the results back to the fields configured as collection configuration
    Map<String, FacetResultData> facetIdToData = new HashMap<String, FacetResultData>();
    // Keyed the same way as the db_facet list. In a per-facet pass this map holds only that one
    // facet.
    for (int i = 0; i < requestedFacets.size(); i++)
    {
      String facetFieldID = requestedFacets.get(i).getFacetedFieldIDs()[0];

      facetIdToData.put(facetFieldID, facetedResults.get(i));
    }

    // Build the display data for each configured facet field instance
    for (String instanceid : ifc.getInstancedFieldIDs())
    {
      SearchInstanceConfig instance = ifc.getFieldInstanceConfiguration(instanceid);
      if (null != instance && instance instanceof FacetSearchInstanceConfig)
      {
        FacetSearchInstanceConfig facetConfig = (FacetSearchInstanceConfig) instance;

        if (facetConfig.getFacetsIds().size() > 0)
        {
          // only the first configured facet id is used
          FacetIdData facetIdData = info.getFields().splitFacetIdString(facetConfig.getFacetsIds().get(0));
          RFDataValue facetDataForField = new RFDataValue();
          facetDataForField.setValue("facetId", facetIdData.getSubFacetId());

          // The sub facet id must equal the faceted field id used as the key above, or this
          // instance gets no display data.
          FacetResultData facetResultData = facetIdToData.get(facetIdData.getSubFacetId());
          if (facetResultData == null)
          {
            continue; // this facet was not part of the request, so there is no data
          }
          SearchField searchField = info.getFields().findFieldInformationByFieldId(
              facetIdData.getActualFieldId());
          if (searchField.getFacetInfo() == null)
          {
            continue; // no facet info, nothing to display for this field
          }

          if (searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DATE)
          {
            // Date entries come from the configured suffix, variation and count rather than from
            // the counts, so this list is always complete.
            List<String> entries = SearchDateQueryLogic.getFacetDateRangesIdsOnly(
                facetIdData.getOptSubFacetSuffix(), facetIdData.getOptVariation(), facetConfig.getNumberOfFacetValues());

            for (String entry : entries)
            {
              RFDataValue facetItem = facetDataForField.addNewItemToList("facet");
              facetItem.setValue("id", entry);
            }
            facetDataForField.setValue("maxFacetsExceeded", "false"); // we provide all
          }
          else if (searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.LONGRANGE ||
              searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE)
          {
            for (FacetSearchInstanceConfig.PredefinedValue predefinedValue : facetConfig.getPredefinedFacetValues())
            {
              String id = predefinedValue.getValue();
              String color = predefinedValue.getColor();
              String label = predefinedValue.getLabel();

              // Range facets list only the predefined values that have an id, in their configured
              // order.
              if (!StringUtils.checkForValue(id)) continue;

              RFDataValue facetItem = facetDataForField.addNewItemToList("facet");
              facetItem.setValue("id", id);
              facetItem.setValue("conflabel", label);
              facetItem.setValue("confcolor", color);
            }
            facetDataForField.setValue("maxFacetsExceeded", "false"); // we provide all
          }
          else
          {
            Map<String, String> newLabels = new HashMap<String, String>();
            Map<String, String> newColors = new HashMap<String, String>();

            Set<String> pickedValuesSet = new HashSet<String>();
            List<String> pickedValues = new ArrayList<String>();
            boolean applyOrder = false;

            // We need to define the entries we want to display in the selection list
            if (facetConfig.isEnableSpecificValues())
            {
              for (FacetSearchInstanceConfig.PredefinedValue predefinedValue : facetConfig.getPredefinedFacetValues())
              {
                String id = predefinedValue.getValue();
                String color = predefinedValue.getColor();
                String label = predefinedValue.getLabel();

                // NOTE: case insensitive facet values must be lowercase
                if (searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE
                    && id != null)
                {
                  String caseSensitiveId = id;
                  id = id.toLowerCase();

                  // check condition, a label overwrites this behavior
                  if (!StringUtils.checkForValue(label) && !id.equals(caseSensitiveId))
                  {
                    // The original spelling becomes the label; for example, value "Red" with no
                    // label becomes id "red" labelled "Red". A value already in lowercase gets no
                    // label.
                    label = caseSensitiveId;
                  }
                }

                // Empty and repeated ids are skipped. For a repeat, the first value's label and
                // color are kept.
                if (!StringUtils.checkForValue(id) || pickedValuesSet.contains(id)) continue;
                pickedValuesSet.add(id);
                pickedValues.add(id);

                if (StringUtils.checkForValue(label))
                {
                  newLabels.put(id, label);
                }
                if (StringUtils.checkForValue(color))
                {
                  newColors.put(id, color);
                }
              }
              // The configured order is used only when specific values are enabled; otherwise the
              // top counts decide the list.
              applyOrder = facetConfig.isRequestOrder();
            }

            if (applyOrder)
            {
              // there is no threshold for the predefined list, we use the order for creating the list
              for (String entry : pickedValues)
              {
                RFDataValue facetItem = facetDataForField.addNewItemToList("facet");
                facetItem.setValue("id", entry);
              }
              facetDataForField.setValue("maxFacetsExceeded", "false"); // we provide all
            }
            else
            {
              // Copy top n items from top results
              int numberOfFacetsToDuplicate = Math.min(facetConfig.getNumberOfFacetValues(),
                  facetResultData.topFacetCounts.size());

              for (int i = 0; i < numberOfFacetsToDuplicate; i++)
              {
                Pair<String, Number> topResultEntry = facetResultData.topFacetCounts.get(i);
                RFDataValue facetItem = facetDataForField.addNewItemToList("facet");
                facetItem.setValue("id", topResultEntry.getLeft());
              }

              // The list counts as complete only if no more top entries were found than configured
              // and the index reported no further ones. For example, 7 found with 5 configured
              // gives "true".
              if (facetResultData.topFacetCounts.size() <= facetConfig.getNumberOfFacetValues() &&
                  !facetResultData.hasMoreTopResults)
              {
                facetDataForField.setValue("maxFacetsExceeded", "false"); // result of the top facet query indicates that we have all items
              }
              else
              {
                facetDataForField.setValue("maxFacetsExceeded", "true"); // we do use a limited set of the actual data
              }
            }

            // Configured labels and colors are attached by id to whichever list was built,
            // including entries taken from the top counts.
            if (facetConfig.isEnableSpecificValues())
            {
              List<RFDataValue> resultsList = facetDataForField.getSubList("facet");
              if (resultsList != null)
              {
                for (RFDataValue resultItem : resultsList)
                {
                  String id = resultItem.getString("id");

                  if (newLabels.containsKey(id))
                  {
                    resultItem.setValue("conflabel", newLabels.get(id));
                  }
                  if (newColors.containsKey(id))
                  {
                    resultItem.setValue("confcolor", newColors.get(id));
                  }
                }
              }
            }
          }

          // replaces any previous data of this field
          additionalFieldData.put(facetConfig.getFieldId(), facetDataForField);
        }
      }
    }
  }

  /**
   * Helper function for performSearch which fills in the queries for the search.
   * 
   * @param ctx
   *          The setup information AppContext.
   * @param info
   *          The information provider object for a search scope.
   * @param searchSetup
   *          The setup information object (containing the search criteria).
   * @param section
   *          The field section whose criteria are converted.
   * @param searchContext
   *          If we are in the context of another datatype results previous searches could have selected. This contains
   *          the lists.
   * @param searchuser
   *          The user the search will occur on.
   * @param searchCriteria
   *          The searchCriteria collection which gets filled with the field criterias.
   * @param facetConfigurationItems
   *          The facetConfigurationItems list to which all items required for facet transformation are added into.
   * @param indexNames
   *          The indexes which have to be initialized for the search.
   * 
   * @throws WebCenterRemoteException
   */
  private void createSearchQueries(AppContext ctx, SearchInformationProvider info,
      SearchSetupInformation searchSetup, SearchFieldSectionEnum section, SearchExecutionContext searchContext,
      SearchUser searchuser, Vector<SearchQuery> searchCriteria,
      List<FacetRequestData> facetConfigurationItems, String[] indexNames) throws WebCenterRemoteException
  {
    // A missing context is rejected before any query is built.
    if (searchContext == null)
    {
      throw new WebCenterRemoteException(SearchErrorTags.SEARCH_SEARCHCONTEXT_NOT_FOUND);
    }

    SearchSetupModelToLuceneVisitor convertVisitor = new SearchSetupModelToLuceneVisitor(ctx,
      info, searchSetup, searchContext, searchuser);

    Pair<List<SearchQuery>, List<FacetRequestData>> processedCriteriaAndFacets = convertVisitor.transform(section);

    // Appends to the caller's lists, so calls for different sections can share one list.
    searchCriteria.addAll(processedCriteriaAndFacets.getLeft());
    facetConfigurationItems.addAll(processedCriteriaAndFacets.getRight());

    try
    {
      if (null != indexNames)
      {
        // Every index must be initialized; the first one that is not aborts the search.
        for (int i = 0; i < indexNames.length; i++)
        {
          if (!IndexSearcherInstanceMgr.getInstance().isInitialized(indexNames[i]))
          {
            throw new UninitializedSearcherRemoteException("SEARCHINITIALIZATION_TAG",
                "IndexMgrTMBean.search(), searcher not initialized");
          }
        }
      }
    }
    catch (UninitializedSearcherRemoteException usEx)
    {
      // Rethrown as is, so the catch below does not turn it into SEARCHNOTINITIALIZED.
      throw usEx;
    }
    catch (Exception ex)
    {
      // Any other failure while checking is also reported as an uninitialized searcher.
      throw new WebCenterRemoteException(SearchErrorTags.SEARCHNOTINITIALIZED,
          "IndexMgrTMBean.createSearchQueries(), searcher not initialized");
    }
  }

  /** The columns of the display setup as the display beans take them. */
  private static VisibleColumns visibleColumns(SearchDisplayColumns columns)
  {
    VisibleColumns visible = new VisibleColumns();
    columns.getList().forEach(column -> visible.addColumn(column.getFieldId()));
    return visible;
  }

  /** The global value lists (dropdown entries) of the given dependencies, from the database. */
  private Map<String, List<SearchFieldDropdownEntry>> collectValueLists(AppContext ctx, String userSessionId,
      AccessControlObject userObject, Set<String> valueListDependencies, SearchTimingInfo timings)
  {
    Map<String, List<SearchFieldDropdownEntry>> valueListData = new HashMap<String, List<SearchFieldDropdownEntry>>();
    displayDataListsBean.generateDropdownListData(displayDataListsBean.loadGlobalSystemData(ctx, userSessionId,
        userObject.getUserId(), valueListDependencies, timings), valueListDependencies, valueListData);
    return valueListData;
  }

  public List<Pair<String,SearchField>> getROMDSearchFields(String[] docTypeIds)
  {
    return ROMDFieldInformationCache.getROMDSearchFields(docTypeIds);
  }

  // ===========================================================================
  @Override
  protected void init()
  {

    try
    {
      // A setup failure is logged and rethrown, so bean creation fails instead of leaving a
      // half-set-up bean.
      _setupUtil.setupEnvironment();
    }
    catch (Exception ex)
    {
      log.log(Level.SEVERE, "While creating Bean " + ex.getMessage(), ex);
      throw new RuntimeException("IndexMgrTMBean creation failed",ex);
    }
  }

  @Override
  protected Logger getLogger()
  {
    return log;
  }

  public Map<String, List<SearchFieldDropdownEntry>> collectValueListAppServer(String userSessionId,
      Set<String> valueListDependencies)
  {
    AccessControlObject userObject = AccessControlMgr.getInstance().authenticate(userSessionId);
    if (userObject != null && userObject.getUserId() != null)
    {
      try
      {
        _setupUtil.setupWebCenterContext();
      }
      catch (Exception ex)
      {
        // Released here because the finally block below starts after setup.
        _setupUtil.releaseConnections();

        throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
      }

      SearchTimingInfo timings = new SearchTimingInfo();
      timings.startTimer("IndexMgrTMBean.collectValueListAppServer");

      try
      {
        AppContext ctx = _setupUtil.getWebCenterContext();

        return collectValueLists(ctx, userSessionId, userObject, valueListDependencies, timings);
      }
      finally
      {
        _setupUtil.releaseConnections();

        timings.stopTimer("IndexMgrTMBean.collectValueListAppServer");
        timings.logTimers();
      }

    }
    else
    {
      throw new WebCenterRemoteException(GeneralErrorTags.AUTHENTICATION_FAILED,
          "IndexMgrTMBean.collectDropdownDataAppServer(), failed to authenticate user for search");
    }
  }
}
