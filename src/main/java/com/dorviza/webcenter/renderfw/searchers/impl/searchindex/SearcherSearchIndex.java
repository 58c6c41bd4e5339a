/*
 * Runs one index search for a search setup and turns the engine's facet counts into display data.
 * The search method first lets prepareFacetConfig fill the project folder facet from the open
 * project. It then builds the sorting criteria and has createSearchQueries turn the setup into
 * queries and facet requests for the main section and, if configured, the extended section, which
 * is wrapped in a single join query. The engine is called once with all filters, then once more
 * for each selected facet whose operator is not AND, each time leaving out that facet's own
 * filter. Each facet result set passes through processFacetSearchResults, which writes raw counts
 * under the db_facet key and per-field display lists into the shared additional field data map.
 */
package com.dorviza.webcenter.renderfw.searchers.impl.searchindex;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.engine.api.SearchEngine;
import com.dorviza.webcenter.renderfw.engine.api.SearchEngineUtils;
import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup;
import com.dorviza.webcenter.renderfw.searchers.api.Searcher;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FacetSelectionCriterion;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.instanceconfig.types.FacetSearchInstanceConfig;
import com.dorviza.webcenter.search.querylogic.SearchDateQueryLogic;
import com.dorviza.webcenter.search.querylogic.SearchNumberQueryLogic;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search12.CrawlSingleton;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderMgrDB;
import com.dorviza.webcenter.src.search.FacetRequestData;
import com.dorviza.webcenter.src.search.FacetResultData;
import com.dorviza.webcenter.src.search.SearchQuery;
import com.dorviza.webcenter.src.search.SearchResults;
import com.dorviza.webcenter.src.search.SortingCriteria;
import com.dorviza.webcenter.src.search.UninitializedSearcherRemoteException;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.io.IOException;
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

import org.apache.lucene.queryparser.classic.ParseException;

/**
 * Index searcher based on Search12 framework.
 *
 */
public class SearcherSearchIndex implements Searcher {

    /**
     * Shared logger for search failures, folder loading failures and facet processing errors.
     */
    private static final Logger log = LogMgr.getLogger(SearcherSearchIndex.class);

    /**
     * Returns results filled by the engine for the window given by startDoc and numDocs. Facet
     * data goes into resultDataContainer, not into the returned object, and is only produced when
     * that container is non-null and loadFacetCounts is true. Any exception raised in the engine
     * section is logged and rethrown as a WebCenterRemoteException with a parse, IO or general
     * search tag.
     */
    @Override
    public SearchResults search(AppContext ctx, SearchUser searchuser, SearchInformationProvider info, SearchSetupInformation searchSetup,
                                SearchExecutionContext searchContext, int timezoneOffset, int startDoc, int numDocs,
                                boolean loadFacetCounts, SearchResultsData resultDataContainer, SearchTimingInfo timings)
            throws WebCenterRemoteException {

        // Checked before any configuration work, so a disabled search fails at once with the
        // initialization exception rather than a general search error.
        if (!CrawlSingleton.isSearchEnabled()) {
            throw new UninitializedSearcherRemoteException("SEARCHINITIALIZATION_TAG", "IndexMgrTMBean.search(), search not enabled");
        }

        prepareFacetConfig(ctx, info, searchSetup, searchContext);
        // searcherprop_indexids must be present and holds semicolon-separated ids.
        // searcherprop_extendedindexids is optional and leaves extIndexNames null when absent.
        String[] indexNames = info.getSearcherConfig().get("searcherprop_indexids").split(";");
        String[] extIndexNames = (info.getSearcherConfig().get("searcherprop_extendedindexids")!=null)? info.getSearcherConfig().get("searcherprop_extendedindexids").split(";") : null;

        SearchQuery docTypeSearchQuery = null;
        // For documents, the configured ids are document type ids rather than indexes. The search
        // is sent to one fixed index, and the type ids become an OR filter on db_doctype; for
        // example, ids a;b give a query matching db_doctype a or b.
        if (info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS) {
            String[] doctypeIds = indexNames;
            indexNames = new String[]{"00000_0000000003"};

            docTypeSearchQuery = new SearchQuery();
            docTypeSearchQuery.setFieldName("db_doctype");
            docTypeSearchQuery.setType(1);
            docTypeSearchQuery.setQueryNode(QBoolGroup.createOrWordList(Arrays.asList(doctypeIds)));
            // Marked untokenized so each document type id is compared as a whole value.
            docTypeSearchQuery.setTokenized(false);
        }

        // Only one main index is allowed because every engine call below uses indexNames[0] alone.
        // In the documents case this always passes, since indexNames was replaced by a one-element
        // array.
        if (indexNames.length > 1) {
            throw new IllegalStateException("We no longer support searching on multiple main indexes.");
        }

        // build sorting criteria
        Vector<SortingCriteria> sortingCriteria = new Vector<SortingCriteria>();
        // Each sort criterion is resolved to its field definition to get the index sort key and
        // the engine sort type. Only the exact string asc sorts ascending; any other order,
        // including null, sorts descending.
        for (SearchSortingCriterion searchSortingCriterion : searchSetup.getSortingCriteria().getList()) {

            SearchField field = info.getFields().findFieldInformationByFieldId(searchSortingCriterion.getFieldId());


            SortingCriteria sortingCriterion = new SortingCriteria();
            sortingCriterion.setSortingAsc("asc".equals(searchSortingCriterion.getOrder()));
            sortingCriterion.setSortingField(field.getIndexSortingKey());
            sortingCriterion.setSortingNumber(searchSortingCriterion.getNumber());
            sortingCriterion.setSortingType(field.getDataTypeForSortingAndAlignment().getSearchEngineSortType());
            sortingCriteria.add(sortingCriterion);
        }

        // searchCriteria holds the base filters shared by every engine call. Facet filters stay
        // apart in facetFieldConfigItems so that each facet's own filter can be left out later.
        Vector<SearchQuery> searchCriteria = new Vector<SearchQuery>();
        List<FacetRequestData> facetFieldConfigItems = new ArrayList<FacetRequestData>();
        // The main section always requires permission filters, so true is passed here; the
        // extended section passes false.
        createSearchQueries(ctx, info, searchSetup, SearchFieldSectionEnum.NORMAL, searchuser, searchCriteria, facetFieldConfigItems, indexNames, true);

        if (extIndexNames != null) {
            Vector<SearchQuery> extendedSearchQuery = new Vector<SearchQuery>();
            if (extIndexNames.length > 1) {
                throw new IllegalStateException("We no longer support searching on multiple extended indexes.");
            }

            // Facet requests from the extended section go into a throwaway list, so only facets
            // from the main section are collected.
            createSearchQueries(ctx, info, searchSetup, SearchFieldSectionEnum.EXTENDED, searchuser, extendedSearchQuery, new ArrayList<FacetRequestData>(), extIndexNames, false);

            // Extended criteria are not added directly. They become children of one query on the
            // extended index whose join fields are db_indexDocName and db_project_id. If the
            // extended section yields no query, no join is added.
            if (extendedSearchQuery.size() > 0) {
                SearchQuery projectLookupCriteria = new SearchQuery();
                projectLookupCriteria.setType(8);
                projectLookupCriteria.setFieldName("db_project_id");
                projectLookupCriteria.setJoinFromFieldName("db_indexDocName");
                projectLookupCriteria.setJoinToFieldName("db_project_id");
                projectLookupCriteria.setChildren(extendedSearchQuery);
                projectLookupCriteria.setChildIndexName(extIndexNames[0]);
                searchCriteria.add(projectLookupCriteria);
            }
        }

        // The document type filter is appended last, after the main and extended criteria.
        if (docTypeSearchQuery != null) {
            searchCriteria.add(docTypeSearchQuery);
        }

        // call search engine
        SearchResults results = new SearchResults();
        results.setStartDoc(startDoc);
        results.setNumDocs(numDocs);

        // facetData stays null when there is no result container, which turns off all facet
        // collection below even if loadFacetCounts is true.
        Map<String, RFDataValue> facetData = null;
        if (resultDataContainer != null) {
            facetData = resultDataContainer.getAdditionalFieldData().getAdditionalFieldDataMap();
        }

        try {
            /*
             * The first facet collection call collects the facets without a
             * selection and the facets using the AND operator. Facets with a
             * selection using another operator are collected in separate
             * per-facet calls afterwards.
             */
            Vector<SearchQuery> criteriaClone = new Vector<SearchQuery>();
            // Criteria are deep-copied for each engine call so that nothing done to the copies can
            // reach searchCriteria, which is reused to build the per-facet requests.
            for (SearchQuery criterium : searchCriteria) {
                criteriaClone.add(criterium.deepCopy());
            }
            List<FacetRequestData> requestedFacets = new ArrayList<FacetRequestData>(facetFieldConfigItems.size());

            // Selected facets add their filter to this first call, but only AND facets among them
            // are also counted here; unselected facets are always counted. Example: A (AND,
            // selected), B (OR, selected) and C (unselected) give filters A and B and requested
            // facets A and C.
            for (FacetRequestData facetFieldConfig : facetFieldConfigItems) {
                if (facetFieldConfig.getQuery() != null) {
                    criteriaClone.add(facetFieldConfig.getQuery().deepCopy());

                    // Add filter query to filters, for AND facets also add the facet to collect to request
                    if (facetFieldConfig.getQueryOperator() == FacetSelectionCriterion.FacetSearchOperator.AND) {
                        requestedFacets.add(facetFieldConfig);
                    }
                }
                else {
                    requestedFacets.add(facetFieldConfig);
                }
            }

            // Without facet counts the request list is emptied, which sends the call down the
            // branch without facets; filters from selected facets still apply.
            if (!loadFacetCounts) {
                requestedFacets = new ArrayList<FacetRequestData>();
            }

            SearchEngine engine = SearchEngineUtils.getEngine();
            // Facets are collected only when facet configs exist, at least one facet is requested
            // and there is a map to store them in; otherwise the plain search runs. Both branches
            // fill results with the same filters and sorting.
            if (!facetFieldConfigItems.isEmpty() && !requestedFacets.isEmpty() && facetData != null) {


                List<FacetResultData> facetedResults = new ArrayList<FacetResultData>();
                timings.startTimer("search (with facet collection)");
                engine.search(indexNames[0], criteriaClone, sortingCriteria, searchSetup.getFeatures().getUseScoring(), searchuser, results, true, requestedFacets, facetedResults);
                timings.stopTimer("search (with facet collection)");
                // requestedFacets and facetedResults are matched by position in
                // processFacetSearchResults, so their order must stay aligned.
                processFacetSearchResults(facetedResults, requestedFacets, facetData, info, searchSetup.getInstancedFieldConfiguration());
            }
            else {
                timings.startTimer("search (no facet collection)");
                engine.search(indexNames[0], criteriaClone, sortingCriteria, searchSetup.getFeatures().getUseScoring(), searchuser, results, false, null, null);
                timings.stopTimer("search (no facet collection)");
            }


            // Second pass: each selected facet whose operator is not AND gets its own engine call,
            // so its counts use every other facet filter but not its own. With A (AND) and B (OR)
            // both selected, B's call filters by the base criteria plus A only.
            if (facetData != null && !facetFieldConfigItems.isEmpty() && loadFacetCounts) {
                for (FacetRequestData facetConfigitem : facetFieldConfigItems) {

                    if (facetConfigitem.getQuery() != null && facetConfigitem.getQueryOperator() != FacetSelectionCriterion.FacetSearchOperator.AND) {
                        // If the facet is not ANDed use all other facet filters
                        // except this specific facet filter
                        criteriaClone = new Vector<SearchQuery>();
                        for (SearchQuery criterium : searchCriteria) {
                            criteriaClone.add(criterium.deepCopy());
                        }

                        for (FacetRequestData otherFacetFieldConfig : facetFieldConfigItems) {
                            // Facets are told apart by comparing the contents of their component
                            // ID arrays. A facet with the same components as the current one
                            // counts as that facet, and its filter is left out.
                            if (otherFacetFieldConfig.getQuery() != null && !Arrays.equals(facetConfigitem.getFacetComponentIDs(), otherFacetFieldConfig.getFacetComponentIDs())) {
                                criteriaClone.add(otherFacetFieldConfig.getQuery().deepCopy());
                            }
                        }

                        // Update the requested facets for this specific facet config item
                        requestedFacets = new ArrayList<FacetRequestData>(1);
                        requestedFacets.add(facetConfigitem);
                        List<FacetResultData> facetedResults = new ArrayList<FacetResultData>();
                        // Only the facet counts matter here, so the hit window is one document and
                        // this results object is discarded afterwards.
                        SearchResults dummy = new SearchResults();
                        dummy.setStartDoc(1);
                        dummy.setNumDocs(1);

                        // The timer key includes the first faceted field ID so that each extra
                        // call is timed separately.
                        String timerKey = "additional search (" + facetConfigitem.getFacetedFieldIDs()[0] + ")";
                        timings.startTimer(timerKey);
                        SearchEngineUtils.getEngine().search(indexNames[0], criteriaClone, sortingCriteria, searchSetup.getFeatures().getUseScoring(), searchuser, dummy, true, requestedFacets, facetedResults);
                        timings.stopTimer(timerKey);
                        // Each extra call appends its facet's counts under db_facet and replaces
                        // that facet's per-field entry in facetData.
                        processFacetSearchResults(facetedResults, requestedFacets, facetData, info, searchSetup.getInstancedFieldConfiguration());
                    }
                }
            }
        }
        catch (ParseException pEx) {
            // Invalid query tokens become a parse-failed error without the exception message; the
            // IO and general cases below pass the message on.
            log.log(Level.WARNING, "Searching failed because there were invalid tokens in the query", pEx);
            throw new WebCenterRemoteException(SearchErrorTags.SEARCHPARSEFAILED);
        }
        catch (IOException iEx) {

            // The null and empty checks keep building the log message from failing while an error
            // is already being reported.
            log.log(Level.SEVERE, "Searching Failed. Index searches unable to read index. Will re-throw error. First Index=" + ((indexNames != null && indexNames.length > 0) ? indexNames[0] : "undefined"), iEx);
            throw new WebCenterRemoteException(SearchErrorTags.SEARCHIOFAILED, iEx.getMessage());
        }
        catch (Exception ex) {
            // Any other exception from the engine calls or from facet processing is logged with
            // the first index and rethrown with the general search-failed tag and its message.
            log.log(Level.SEVERE, "Searching Failed. Will re-throw error. First Index=" + ((indexNames != null && indexNames.length > 0) ? indexNames[0] : "undefined"), ex);
            throw new WebCenterRemoteException(SearchErrorTags.SEARCHFAILED, ex.getMessage());
        }

        return results;
    }


    /**
     * Changes the facet instance configs inside searchSetup in place, so it runs before the
     * queries and the facet display data are built from them. It only acts on document searches.
     */
    private void prepareFacetConfig(AppContext ctx, SearchInformationProvider info, SearchSetupInformation searchSetup, SearchExecutionContext searchContext) {
        /*
         * Special treatment for the project folder facet.
         * If a project is open, the project and its folders
         * become the predefined values of this facet.
         */
        if (info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS) {
            // Builds the joined facet id for the project sub-facet of db_folders. It is matched
            // only against facet configs that have exactly one facet id.
            String projectFolderFacetId = info.getFields().joinFacetIdString(new FacetIdData("db_folders", SearchFieldFacetConfig.SubFacet.FOLDERORROOT_LOCAL_SUBFACETKEY, "project"));

            for (Pair<String, FacetSearchInstanceConfig> pair : searchSetup.getInstancedFieldConfiguration().ofType(FacetSearchInstanceConfig.class)) {
                FacetSearchInstanceConfig facetConfig = pair.getRight();
                if (facetConfig.getFacetsIds() != null && facetConfig.getFacetsIds().size() == 1 && facetConfig.getFacetsIds().get(0).equals(projectFolderFacetId)) {
                    List<FacetSearchInstanceConfig.PredefinedValue> predefinedValues = facetConfig.getPredefinedFacetValues();
                    // Existing predefined values are cleared even when no project is open, which
                    // leaves the facet with an empty list.
                    predefinedValues.clear();

                    String projectId = searchContext.getContextInfo(SearchExecutionContext.ContextType.projectID);
                    if (StringUtils.checkForValue(projectId)) {

                        // The project comes first, with id p plus the project id and no label.
                        // Each folder follows as f, folder object id, p, project id, labelled with
                        // the folder name. For example, project 42 with folder 7 named Docs gives
                        // p42, then f7p42 labelled Docs.
                        predefinedValues.add(new FacetSearchInstanceConfig.PredefinedValue("p" + projectId, null, null));
                        FolderMgrDB folderMgrDB = new FolderMgrDB();

                        Vector<Folder> folderList = new Vector<Folder>();
                        try {
                            folderMgrDB.loadList(ctx, projectId, folderList);
                        }
                        catch (Exception e) {
                            // A folder load failure is logged and not rethrown, so the facet still
                            // offers the project entry plus whatever the folder list holds.
                            log.log(Level.SEVERE, "Failed to load folders for " + projectId, e);
                        }

                        for (Folder folder : folderList) {
                            predefinedValues.add(new FacetSearchInstanceConfig.PredefinedValue("f" + folder.getObjectID() + "p" + projectId, folder.getName(), null));
                        }
                    }
                    // Both flags are set for every matching config. For a normal facet type,
                    // processFacetSearchResults then lists exactly the predefined values in their
                    // given order instead of the engine's top values.
                    facetConfig.setEnableSpecificValues(true);
                    facetConfig.setRequestOrder(true);
                }
            }
        }

    }

    /**
     * Converts the facet results to a user readable form.
     *
     * @param facetedResults      facet results returned by the search engine
     * @param requestedFacets     list of facets that were requested
     * @param additionalFieldData map of additional fields to store the facet data
     * @param info                information about currently used SearchInformationProvider
     * @param ifc                 search instance configuration, which is used to determine how results should be formed.
     */
    private void processFacetSearchResults(List<FacetResultData> facetedResults, List<FacetRequestData> requestedFacets, Map<String, RFDataValue> additionalFieldData, SearchInformationProvider info, SearchInstancedFieldConfiguration ifc) {
        // With no requested facets nothing is written, not even the db_facet entry or any
        // per-field list.
        if (requestedFacets.size() == 0) {
            return;
        }

        // Results must line up one-to-one with requests, since both are read by the same index
        // below.
        if (requestedFacets.size() != facetedResults.size()) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG);
        }

        // db_facet is created once and then reused, so later engine calls add their items to the
        // same map instead of replacing it.
        if (!additionalFieldData.containsKey("db_facet")) {
            additionalFieldData.put("db_facet", new RFDataValue());
        }
        RFDataValue allFacetData = additionalFieldData.get("db_facet");

        for (int i = 0; i < requestedFacets.size(); i++) {

            // The first faceted field ID names the facet. It is split to get the actual field id,
            // which is used to look up the field's facet value type.
            String facetId = requestedFacets.get(i).getFacetedFieldIDs()[0];
            FacetRequestData facetRequestData = requestedFacets.get(i);
            FacetResultData facetResultData = facetedResults.get(i);

            if (facetId != null) {
                FacetIdData facetIdData = info.getFields().splitFacetIdString(facetId);
                // Figure out if it is date or long range or double range or normal.
                SearchField searchField = info.getFields().findFieldInformationByFieldId(facetIdData.getActualFieldId());
                // A runtime failure for one facet is logged, and only that facet's raw counts are
                // skipped; the remaining facets are still processed.
                try {
                    if (searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DATE) {

                        /*
                         * Facet values for date facets contain their range, which
                         * allows us to re-construct the label based on the original
                         * request.
                         * Construct the map back to label.
                         */
                        Map<String, Long> labelInfo = new HashMap<String, Long>();
                        // Date facets carry only specific counts, keyed by requested range id.
                        // Each id is mapped back to the left value of its requested range query
                        // and stored as periodmillisstart. An id missing from the request map is
                        // stored as the text null.
                        for (FacetRequestData.FacetRequestValue requestedRange : facetRequestData.getSpecificRequestedValues()) {
                            labelInfo.put(requestedRange.id, (Long) requestedRange.rangeQuery.getLeft());
                        }

                        for (Map.Entry<String, Number> facetValue : facetResultData.specificFacetCounts.entrySet()) {
                            String entry = facetValue.getKey();
                            Number count = facetValue.getValue();
                            RFDataValue facetItem = allFacetData.addNewItemToList(facetId);
                            facetItem.setValue("id", entry);
                            facetItem.setValue("count", "" + count);
                            facetItem.setValue("periodmillisstart", "" + labelInfo.get(entry));
                        }

                    } else if (searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.LONGRANGE
                            || searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE) {

                        // Numeric range facets also carry only specific counts; each id is turned
                        // back into its range for display.
                        for (Map.Entry<String, Number> facetValue : facetResultData.specificFacetCounts.entrySet()) {
                            String entry = facetValue.getKey();
                            Number count = facetValue.getValue();
                            RFDataValue facetItem = allFacetData.addNewItemToList(facetId);
                            facetItem.setValue("id", entry);
                            facetItem.setValue("count", "" + count);

                            /*
                             * The entry is a technical id of the requested range. For
                             * displaying the result on the UI, it is converted into a
                             * representation based on the actual range.
                             */
                            if (searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.LONGRANGE) {
                                // Long ranges are inclusive at both ends. A range with equal
                                // bounds is shown as one value. Otherwise, bounds at
                                // Long.MIN_VALUE or Long.MAX_VALUE count as open and are omitted;
                                // for example, a range from MIN_VALUE to 100 stores only
                                // range_upperbound 100.
                                facetItem.setValue("range_lowerincl", "1");
                                facetItem.setValue("range_upperincl", "1");
                                Pair<Long, Long> valueRangeForDisplay = SearchNumberQueryLogic.getFacetLongRangeForFacetValueId(entry);
                                if (Objects.equals(valueRangeForDisplay.getLeft(), valueRangeForDisplay.getRight())) {
                                    facetItem.setValue("range_equals", "" + valueRangeForDisplay.getLeft());
                                } else {
                                    if (valueRangeForDisplay.getLeft() != Long.MIN_VALUE) {
                                        facetItem.setValue("range_lowerbound", "" + valueRangeForDisplay.getLeft());
                                    }
                                    if (valueRangeForDisplay.getRight() != Long.MAX_VALUE) {
                                        facetItem.setValue("range_upperbound", "" + valueRangeForDisplay.getRight());
                                    }
                                }
                            } else if (searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE) {
                                // inclusive lower bound, exclusive upper bound
                                facetItem.setValue("range_lowerincl", "1");
                                facetItem.setValue("range_upperincl", "0");

                                Pair<Double, Double> valueRangeForDisplay = SearchNumberQueryLogic.getFacetDoubleRangeForFacetValueId(entry, false);
                                // Double bounds count as equal when they differ by less than
                                // 1e-10. Infinite bounds are omitted as open ends; for example,
                                // 5.0 to infinity stores only range_lowerbound 5.0.
                                if (valueRangeForDisplay.getLeft() + 1e-10 > valueRangeForDisplay.getRight() &&
                                        valueRangeForDisplay.getLeft() - 1e-10 < valueRangeForDisplay.getRight()) {
                                    // equals, so use exact value match
                                    facetItem.setValue("range_equals", "" + valueRangeForDisplay.getLeft());
                                } else {
                                    if (!Double.isInfinite(valueRangeForDisplay.getLeft())) {
                                        facetItem.setValue("range_lowerbound", "" + valueRangeForDisplay.getLeft());
                                    }
                                    if (!Double.isInfinite(valueRangeForDisplay.getRight())) {
                                        facetItem.setValue("range_upperbound", "" + valueRangeForDisplay.getRight());
                                    }
                                }
                            }
                        }

                    } else {

                        // Other facets merge the top counts and the specific counts into one list
                        // with no deduplication, so a value present in both appears twice under
                        // this facet id.
                        List<Pair<String, Number>> allFacets = new ArrayList<Pair<String, Number>>();
                        allFacets.addAll(facetResultData.topFacetCounts);
                        // Collections2.transform returns a lazy view, which addAll copies into
                        // allFacets; each map entry becomes a Pair of value and count.
                        allFacets.addAll(Collections2.transform(facetResultData.specificFacetCounts.entrySet(), new Function<Map.Entry<String, Number>, Pair<String, Number>>() {
                            @Override
                            @Nullable
                            public Pair<String, Number> apply(@Nullable Map.Entry<String, Number> input) {
                                return new Pair<String, Number>(input.getKey(), input.getValue());
                            }
                        }));

                        for (Pair<String, Number> facetValue : allFacets) {
                            String entry = facetValue.getLeft();
                            Number count = facetValue.getRight();
                            RFDataValue facetItem = allFacetData.addNewItemToList(facetId);
                            facetItem.setValue("id", entry);
                            facetItem.setValue("count", "" + count);
                        }
                    }
                } catch (RuntimeException ex) {
                    log.log(Level.SEVERE, "IndexMgrTMBean failed to process facet data - facet id \"" + facetId + "\"", ex);
                }
            }
        }

        /*
         * Extract the facets and process them one by one
         */
        Map<String, FacetResultData> facetIdToData = new HashMap<String, FacetResultData>();
        // Second stage: results are indexed by their first faceted field ID so each facet config
        // can find its own. A later request with the same ID replaces the earlier one.
        for (int i = 0; i < requestedFacets.size(); i++) {
            String facetFieldID = requestedFacets.get(i).getFacetedFieldIDs()[0];
            facetIdToData.put(facetFieldID, facetedResults.get(i));
        }

        for (Pair<String, FacetSearchInstanceConfig> pair : ifc.ofType(FacetSearchInstanceConfig.class)) {
            FacetSearchInstanceConfig facetConfig = pair.getRight();

            // Configs without facet ids produce no per-field entry.
            if (!CollectionUtils.checkForValue(facetConfig.getFacetsIds())) {
                continue;
            }

            // Find out what type of field and id it is so we can process it correctly
            FacetIdData facetIdData = info.getFields().splitFacetIdString(facetConfig.getFacetsIds().get(0));
            RFDataValue facetDataForField = new RFDataValue();
            // The sub-facet id labels the output and is also the lookup key, so it must equal the
            // faceted field ID of the request for a result to be found.
            facetDataForField.setValue("facetId", facetIdData.getSubFacetId());

            FacetResultData facetResultData = facetIdToData.get(facetIdData.getSubFacetId());
            // A config whose facet got no result in this call is skipped, which leaves its
            // existing entry in additionalFieldData untouched.
            if (facetResultData == null) {
                continue;
            }

            // Process result based on type
            SearchField searchField = info.getFields().findFieldInformationByFieldId(facetIdData.getActualFieldId());
            // Figure out if it is date or long range or normal.
            if (searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DATE) {
                // Date facets list the range ids for the configured suffix, variation and value
                // count, without counts; the counts are stored under db_facet.
                List<String> entries = SearchDateQueryLogic.getFacetDateRangesIdsOnly(facetIdData.getOptSubFacetSuffix(), facetIdData.getOptVariation(), facetConfig.getNumberOfFacetValues());
                for (String entry : entries) {
                    RFDataValue facetItem = facetDataForField.addNewItemToList("facet");
                    facetItem.setValue("id", entry);
                }
                facetDataForField.setValue("maxFacetsExceeded", "false");

            } else if (searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.LONGRANGE
                    || searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE) {

                // Setup predefined ranges
                for (FacetSearchInstanceConfig.PredefinedValue predefinedValue : facetConfig.getPredefinedFacetValues()) {
                    // Range facets list only predefined values with a non-empty id, each with its
                    // configured label and color; the engine result only decides whether this list
                    // is built at all.
                    String id = predefinedValue.getValue();
                    String color = predefinedValue.getColor();
                    String label = predefinedValue.getLabel();

                    if (!StringUtils.checkForValue(id)) {
                        continue;
                    }

                    RFDataValue facetItem = facetDataForField.addNewItemToList("facet");
                    facetItem.setValue("id", id);
                    facetItem.setValue("conflabel", label);
                    facetItem.setValue("confcolor", color);
                }

                facetDataForField.setValue("maxFacetsExceeded", "false");
            } else {
                /*
                 * Normal (non-date, non-numerical) facets.
                 */

                /*
                 * Mapping of value to additional display info.
                 */
                Map<String, String> newLabels = new HashMap<String, String>();
                Map<String, String> newColors = new HashMap<String, String>();

                Set<String> pickedValuesSet = new HashSet<String>();
                List<String> pickedValues = new ArrayList<String>();

                // applyOrder becomes true only when specific values are enabled and the config
                // also requests their order.
                boolean applyOrder = false;

                if (facetConfig.isEnableSpecificValues()) {
                    // Setup predefined/requested values

                    for (FacetSearchInstanceConfig.PredefinedValue predefinedValue : facetConfig.getPredefinedFacetValues()) {
                        String id = predefinedValue.getValue();
                        String color = predefinedValue.getColor();
                        String label = predefinedValue.getLabel();

                        // Case-insensitive facets compare lowercased ids. When no label is set and
                        // lowercasing changed the id, the original spelling becomes the label; for
                        // example, value ABC gets id abc and label ABC.
                        if (searchField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE) {
                            // lowercase the id in order to match the generated id.
                            String caseSensitiveId = id;
                            id = id.toLowerCase();
                            if (!StringUtils.checkForValue(label) && !id.equals(caseSensitiveId)) {
                                label = caseSensitiveId;
                            }
                        }

                        // Empty ids and repeats are dropped. The first occurrence keeps its place
                        // in the order along with its label and color.
                        if (!StringUtils.checkForValue(id) || pickedValuesSet.contains(id)) {
                            continue;
                        }


                        pickedValuesSet.add(id);
                        pickedValues.add(id);

                        if (StringUtils.checkForValue(label)) {
                            newLabels.put(id, label);
                        }
                        if (StringUtils.checkForValue(color)) {
                            newColors.put(id, color);
                        }
                    }

                    applyOrder = facetConfig.isRequestOrder();
                }

                if (applyOrder) {

                    /*
                     * In this case, we only show the actual values that should be
                     * displayed, instead of calculating the top facets too.
                     */
                    for (String entry : pickedValues) {
                        RFDataValue facetItem = facetDataForField.addNewItemToList("facet");
                        facetItem.setValue("id", entry);
                    }

                    // Never show maxFacetsExceeded when the requested order is applied
                    facetDataForField.setValue("maxFacetsExceeded", "false");
                } else {


                    // addedValues keeps a value from being listed twice when it is both a top
                    // value and a specific value.
                    Set<String> addedValues = new HashSet<String>();

                    // Add all the counts upto top facet count
                    int numberOfFacetsToDuplicate = Math.min(facetConfig.getNumberOfFacetValues(), facetResultData.topFacetCounts.size());
                    // At most the configured number of top values are listed, in the engine's
                    // order; a limit of 5 with 8 top results lists the first 5.
                    for (int i = 0; i < numberOfFacetsToDuplicate; i++) {
                        Pair<String, Number> topResultEntry = facetResultData.topFacetCounts.get(i);
                        RFDataValue facetItem = facetDataForField.addNewItemToList("facet");
                        facetItem.setValue("id", topResultEntry.getLeft());
                        addedValues.add(topResultEntry.getLeft());
                    }

                    // Add all the counts for 'specific' facet counts (for multi-valued).
                    for (String key : facetResultData.specificFacetCounts.keySet()) {
                        // Specific values not already listed are appended and marked hidden, so
                        // requested values outside the top slice still have an entry.
                        if (!addedValues.contains(key)) {
                            RFDataValue facetItem = facetDataForField.addNewItemToList("facet");
                            facetItem.setValue("id", key);
                            addedValues.add(key);

                            // Hidden custom property
                            facetItem.setValue("hidden", "1");
                        }
                    }

                    // maxFacetsExceeded is false only when the top list fits within the limit and
                    // the engine reports no further top results. A limit of 5 with 8 top results,
                    // or 3 results with more available, gives true.
                    if (facetResultData.topFacetCounts.size() <= facetConfig.getNumberOfFacetValues() && !facetResultData.hasMoreTopResults) {
                        facetDataForField.setValue("maxFacetsExceeded", "false");
                    } else {
                        facetDataForField.setValue("maxFacetsExceeded", "true");
                    }
                }

                // Configured labels and colors are attached afterwards by id, so they also reach
                // top and hidden values that match a predefined value.
                if (facetConfig.isEnableSpecificValues()) {
                    List<RFDataValue> resultsList = facetDataForField.getSubList("facet");
                    if (resultsList != null) {
                        for (RFDataValue resultItem : resultsList) {
                            String id = resultItem.getString("id");

                            if (newLabels.containsKey(id)) {
                                resultItem.setValue("conflabel", newLabels.get(id));
                            }

                            if (newColors.containsKey(id)) {
                                resultItem.setValue("confcolor", newColors.get(id));
                            }
                        }
                    }
                }
            }
            // The per-field entry is stored under the config's field id, replacing whatever an
            // earlier engine call stored there.
            additionalFieldData.put(facetConfig.getFieldId(), facetDataForField);
        }
    }


    /**
     * Uses a visitor to convert SearchSetupInformation model to a SearchQuery
     * format.
     *
     * @throws WebCenterRemoteException
     */
    private void createSearchQueries(AppContext ctx,
                                     SearchInformationProvider info,
                                     SearchSetupInformation searchSetup,
                                     SearchFieldSectionEnum section,
                                     SearchUser searchuser,
                                     Vector<SearchQuery> searchCriteria,
                                     List<FacetRequestData> facetConfigurationItems,
                                     String[] indexNames,
                                     boolean alwaysRequirePermissionsFilters)
            throws WebCenterRemoteException {

        // The visitor turns the setup's criteria for the given section into engine queries and
        // facet requests. Both are appended to the lists the caller passes in.
        SearchSetupModelToSearchQueryVisitor convertVisitor = new SearchSetupModelToSearchQueryVisitor(ctx, info, searchSetup, searchuser, alwaysRequirePermissionsFilters);

        Pair<List<SearchQuery>, List<FacetRequestData>> processedCriteriaAndFacets = convertVisitor.transform(section);
        searchCriteria.addAll(processedCriteriaAndFacets.getLeft());
        facetConfigurationItems.addAll(processedCriteriaAndFacets.getRight());

        //	check if search engine is ready for searching
        try {
            SearchEngine engine = SearchEngineUtils.getEngine();
            // Every index must report ready, and the first one that does not stops the search with
            // the initialization exception.
            if (null != indexNames) {
                for (int i = 0; i < indexNames.length; i++) {
                    if (!engine.isReadyForSearching(indexNames[i])) {
                        throw new UninitializedSearcherRemoteException("SEARCHINITIALIZATION_TAG", "IndexMgrTMBean.search(), searcher not initialized");
                    }
                }
            }
        }
        catch (UninitializedSearcherRemoteException usEx) {
            // Rethrown unchanged so it is not folded into the generic error below; any other
            // failure while checking readiness becomes SEARCHNOTINITIALIZED.
            throw usEx;
        }
        catch (Exception ex) {
            throw new WebCenterRemoteException(SearchErrorTags.SEARCHNOTINITIALIZED, "IndexMgrTMBean.createSearchQueries(), searcher not initialized");
        }
    }
}
