package com.dorviza.webcenter.search12.collectdisplaydata;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchDisplayColumns;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Transactions are bean managed, so the container does not begin or commit a transaction around
 * these methods.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@SuppressWarnings("unused")
public class SearchDisplayDataBean {
	private static final Logger log = LogMgr.getLogger(SearchDisplayDataBean.class);

	// SearchDisplayDataBean provides a common interface to invoke all the search
	// result converting logic from a search result to the information
	// that should be displayed on screen.

	// collectDocumentInformation will convert the document search results
	//     to structured display data that can be used to display it
	public void collectDocumentInformation(AppContext ctx,
										   String userSessionId,
										   AccessControlObject userObject,
										   SearchInformationProvider info,
										   SearchDisplayColumns columns,
										   Set<String> valueListDependencies,
										   SearchResultsData searchResultsReturnData,
										   boolean sdkSearch,
										   SearchTimingInfo timings,
										   String parentId,
										   boolean isDocVersionId
										   ) {
		timings.startTimer("SearchDisplayDataBean.collectDocumentInformation");

		// userObject must not be null, because only its user id is used from here on.
		String userID = userObject.getUserId();
		// Collect the fields that will be displayed on screen
		List<SearchField> displayedFields = new ArrayList<SearchField>();
		// This map and displayedFields are out parameters that getFieldsToDisplay fills in.
		Map<SearchFieldSectionEnum, List<SearchField>> fieldsPerSection = new HashMap<SearchFieldSectionEnum, List<SearchField>>();
		getFieldsToDisplay(info, columns, displayedFields, fieldsPerSection);
		
		// Next, we load all the required information in structured data
		try {
			// First, we retrieve all the information we need for the displayed fields
			GlobalSystemListDbData globallistdata = dataLoadingBean.loadGlobalSystemData(ctx, userSessionId, userID, valueListDependencies, timings);
			// Facet results are loaded before the hit check, so they are present whether or not
			// any document rows are built.
			dataLoadingBean.loadFacetResultData(ctx, userSessionId, userID, info, searchResultsReturnData, globallistdata, timings);
			// Row data is built only when there are real results: a non-null list, a positive hit
			// count and at least one entry. With zero hits, only the facet and dropdown data below
			// are produced.
			if(searchResultsReturnData.getSearchResults().getResults() != null && searchResultsReturnData.getSearchResults().getNumHits() > 0 && searchResultsReturnData.getSearchResults().getResults().size() > 0) {
				ResultsDocumentDbData docdata = dataLoadingBean.loadDocumentData(ctx, userSessionId, userID, fieldsPerSection.get(SearchFieldSectionEnum.NORMAL), searchResultsReturnData.getSearchResults().getResults(), globallistdata, sdkSearch, timings, parentId, isDocVersionId);
				// When the document data comes back without a version view list, the hit count is
				// forced to zero and the method returns at once. Facet and dropdown data are then
				// never generated, so the caller gets neither. Any new work added below must also
				// be skipped or handled here, and the outer timer is stopped first so it does not
				// stay open.
				if(docdata.docVersionViewList==null){
					searchResultsReturnData.getSearchResults().setNumHits(0);
					timings.stopTimer("SearchDisplayDataBean.collectDocumentInformation");
					return;
				}				
				// The projects loaded here are the ones the found documents belong to, and their
				// columns come from the EXTENDED section. The project id collection is copied into
				// a new Vector before the call.
				ResultsProjectDbData projdata = dataLoadingBean.loadProjectData(ctx, userSessionId, userID, fieldsPerSection.get(SearchFieldSectionEnum.EXTENDED), new Vector<Long>(docdata.projectIds), globallistdata, sdkSearch, true, timings);
				
				// Now, we convert all of the structured data into strings for display.
				// Note that this is still "un-aware" of rows, the next step will then take this data and convert it
				// to rows of string data.
				timings.startTimer("restructuring data - legacy format");
				// The legacy SDK result is built and stored whether or not this is an SDK search.
				// sdkSearch is passed along, and the formatter decides what to produce.
				Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>> sdkResult = sdkFormattingBean.formatDocumentSDKSearchResults(searchResultsReturnData.getSearchResults().getResults(), docdata, projdata, sdkSearch);
				searchResultsReturnData.setSdkSearchResultsXmlBlob(sdkResult);
				timings.stopTimer("restructuring data - legacy format");
				
				timings.startTimer("restructuring data");
				// The start index must be set on docdata before the table step, which only
				// receives docdata and projdata, not the search results.
				docdata.startSearchIndex = searchResultsReturnData.getSearchResults().getStartDoc();
				tableStructureBean.generateDocumentSearchResultsTableData(docdata, projdata, searchResultsReturnData.getRowDisplayInformationList());
				timings.stopTimer("restructuring data");
			}
			
			// Now, we collect additional information that should be displayed in the UI, but is not in the results (such as the facet situation)
			timings.startTimer("load additional facet information");
			// This runs even when there are no hits, so facets are still filled in for an empty
			// result page.
			tableStructureBean.generateAdditionalSearchFacetData(searchResultsReturnData, info, globallistdata);
			timings.stopTimer("load additional facet information");
			
			// Finally, we prepare all of the global list data (needed for dropdowns, etc)
			Map<String, List<SearchFieldDropdownEntry>> valueListData = new HashMap<String, List<SearchFieldDropdownEntry>>();
			tableStructureBean.generateDropdownListData(globallistdata, valueListDependencies, valueListData);
			searchResultsReturnData.setValueListData(valueListData);
		}
		catch(IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
		catch(SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		}
		
		timings.stopTimer("SearchDisplayDataBean.collectDocumentInformation");
	}
	
	// collectTaskInformation will convert the task search results
	//     to structured display data that can be used to display it
	public void collectTaskInformation(AppContext ctx,
									   String userSessionId, 
									   AccessControlObject userObject,
									   SearchInformationProvider info, 
									   SearchDisplayColumns columns, 
									   Set<String> valueListDependencies, 
									   SearchResultsData searchResultsReturnData, 
									   SearchTimingInfo timings) {
		timings.startTimer("SearchDisplayDataBean.collectTaskInformation");
		
		String userID = userObject.getUserId();
		// Collect the fields that will be displayed on screen
		List<SearchField> displayedFields = new ArrayList<SearchField>();
		Map<SearchFieldSectionEnum, List<SearchField>> fieldsPerSection = new HashMap<SearchFieldSectionEnum, List<SearchField>>();
		getFieldsToDisplay(info, columns, displayedFields, fieldsPerSection);

		// This is a copy, so the task lists added below never leak into the caller's set. The
		// dropdown step at the end still uses the original valueListDependencies, so these extra
		// lists are loaded only for formatting and are not returned as dropdown data unless the
		// caller asked for them.
		Set<String> allGlobalListsToLoad = new HashSet<String>(valueListDependencies);
	    if(searchResultsReturnData.getSearchResults().getResults() != null && searchResultsReturnData.getSearchResults().getNumHits() > 0 && searchResultsReturnData.getSearchResults().getResults().size() > 0) {
	        // The task status list is only needed when the db_taskStatus column is shown. The task
	        // type list is added whenever there are results.
	        if(columns.getDisplayColumnsByName().containsKey("db_taskStatus"))
	            allGlobalListsToLoad.add("SVL_TASK_STATUS");
	        allGlobalListsToLoad.add("SVL_TASK_TYPE");
	    }

		// Next, we load all the required information in structured data
	    // loadGlobalSystemData loads all the data we need for the tables in a GlobalSystemListDbData struct
		GlobalSystemListDbData globallistdata = dataLoadingBean.loadGlobalSystemData(ctx, userSessionId, userID, allGlobalListsToLoad, timings);
		// Facet results are loaded before the hit check, so they are present whether or not any
		// task rows are built.
		dataLoadingBean.loadFacetResultData(ctx, userSessionId, userID, info, searchResultsReturnData, globallistdata, timings);

		if(searchResultsReturnData.getSearchResults().getResults() != null && searchResultsReturnData.getSearchResults().getNumHits() > 0) {
			ResultsTaskDbData taskdata = dataLoadingBean.loadTaskData(ctx, userSessionId, userID, fieldsPerSection.get(SearchFieldSectionEnum.NORMAL), searchResultsReturnData.getSearchResults().getResults(), globallistdata, timings);
			ResultsProjectDbData projdata = dataLoadingBean.loadProjectData(ctx, userSessionId, userID, fieldsPerSection.get(SearchFieldSectionEnum.EXTENDED), new Vector<Long>(taskdata.projectIdList), globallistdata, false, true, timings);
			
			// Now, we convert all of the structured data into strings for display.
			// Note that this is still "un-aware" of rows, the next step will then take this data and convert it
			// to rows of string data.
			timings.startTimer("restructuring data - legacy format");
			Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>> sdkResult = sdkFormattingBean.formatTaskSDKSearchResults(searchResultsReturnData.getSearchResults().getResults(), taskdata, projdata, globallistdata);
			searchResultsReturnData.setSdkSearchResultsXmlBlob(sdkResult);
			timings.stopTimer("restructuring data - legacy format");
			
			timings.startTimer("restructuring data");
			// The start index is set before the table step for the same reason as in the document
			// path.
			taskdata.startSearchIndex = searchResultsReturnData.getSearchResults().getStartDoc();
			tableStructureBean.generateTaskSearchResultsTableData(taskdata, projdata, searchResultsReturnData.getRowDisplayInformationList());
			timings.stopTimer("restructuring data");
		}
			
		// Now, we collect additional information that should be displayed in the UI, but is not in the results (such as the facet situation)
		timings.startTimer("load additional facet information");
		tableStructureBean.generateAdditionalSearchFacetData(searchResultsReturnData, info, globallistdata);
		timings.stopTimer("load additional facet information");
		
		// Finally, we prepare all of the global list data (needed for dropdowns, etc)
		Map<String, List<SearchFieldDropdownEntry>> valueListData = new HashMap<String, List<SearchFieldDropdownEntry>>();
		tableStructureBean.generateDropdownListData(globallistdata, valueListDependencies, valueListData);
		searchResultsReturnData.setValueListData(valueListData);
		
		timings.stopTimer("SearchDisplayDataBean.collectTaskInformation");
	}

	// collectProjectInformation will convert the project search results
	//     to structured display data that can be used to display it
	public void collectProjectInformation(AppContext ctx,
			 String userSessionId, 
			 AccessControlObject userObject,
			 SearchInformationProvider info, 
			 SearchDisplayColumns columns, 
			 Set<String> valueListDependencies, 
			 SearchResultsData searchResultsReturnData,
			 boolean sdkSearch,
			 SearchTimingInfo timings) {
		timings.startTimer("SearchDisplayDataBean.collectProjectInformation");

		String userID = userObject.getUserId();
		// Collect the fields that will be displayed on screen
		List<SearchField> displayedFields = new ArrayList<SearchField>();
		Map<SearchFieldSectionEnum, List<SearchField>> fieldsPerSection = new HashMap<SearchFieldSectionEnum, List<SearchField>>();
		getFieldsToDisplay(info, columns, displayedFields, fieldsPerSection);

		// Next, we load all the required information in structured data
		GlobalSystemListDbData globallistdata = dataLoadingBean.loadGlobalSystemData(ctx, userSessionId, userID, valueListDependencies, timings);
		dataLoadingBean.loadFacetResultData(ctx, userSessionId, userID, info, searchResultsReturnData, globallistdata, timings);
		if(searchResultsReturnData.getSearchResults().getResults() != null &&
		   searchResultsReturnData.getSearchResults().getNumHits() > 0 &&
		   searchResultsReturnData.getSearchResults().getResults().size() > 0) {
			// For a project search the results are the projects themselves, so the NORMAL section
			// fields are used here instead of EXTENDED.
			ResultsProjectDbData projdata = dataLoadingBean.loadProjectData(ctx, userSessionId, userID, fieldsPerSection.get(SearchFieldSectionEnum.NORMAL), searchResultsReturnData.getSearchResults().getResults(), globallistdata, sdkSearch, false, timings);

			// Now, we convert all of the structured data into strings for display.
			// Note that this is still "un-aware" of rows, the next step will then take this data and convert it
			// to rows of string data.
			timings.startTimer("restructuring data - legacy format");
			Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>> sdkResult = sdkFormattingBean.formatProjectSDKSearchResults(searchResultsReturnData.getSearchResults().getResults(), projdata, sdkSearch);
			searchResultsReturnData.setSdkSearchResultsXmlBlob(sdkResult);
			timings.stopTimer("restructuring data - legacy format");
			
			timings.startTimer("restructuring data");
			// The start index is set before the table step for the same reason as in the document
			// path.
			projdata.startSearchIndex = searchResultsReturnData.getSearchResults().getStartDoc();
			tableStructureBean.generateProjectSearchResultsTableData(projdata, searchResultsReturnData.getRowDisplayInformationList());
			timings.stopTimer("restructuring data");
		}

		// Now, we collect additional information that should be displayed in the UI, but is not in the results (such as the facet situation)
		timings.startTimer("load additional facet information");
		tableStructureBean.generateAdditionalSearchFacetData(searchResultsReturnData, info, globallistdata);
		timings.stopTimer("load additional facet information");
		
		// Finally, we prepare all of the global list data (needed for dropdowns, etc)
		Map<String, List<SearchFieldDropdownEntry>> valueListData = new HashMap<String, List<SearchFieldDropdownEntry>>();
		tableStructureBean.generateDropdownListData(globallistdata, valueListDependencies, valueListData);
		searchResultsReturnData.setValueListData(valueListData);
		
		timings.stopTimer("SearchDisplayDataBean.collectProjectInformation");
	}
	
	// collectListInformationOnly will return only the converted global (valueListData) data from the DB
	//   this call is useful if you do not need to do an actual search
	public Map<String, List<SearchFieldDropdownEntry>> collectListInformationOnly(
												AppContext ctx,
			                                    String userSessionId, 
			                                    AccessControlObject userObject,
			                                    Set<String> valueListDependencies,
			                                    SearchTimingInfo timings) {
		// This uses the same global list loading and dropdown conversion as the search methods,
		// but with no field resolution, facet or result processing.
		timings.startTimer("SearchDisplayDataBean.collectListInformationOnly");
		
		String userID = userObject.getUserId();
		GlobalSystemListDbData globallistdata = dataLoadingBean.loadGlobalSystemData(ctx, userSessionId, userID, valueListDependencies, timings);
		
		// Finally, we prepare all of the global list data (needed for dropdowns, etc)
		timings.startTimer("restructuring data");
		Map<String, List<SearchFieldDropdownEntry>> valueListData = new HashMap<String, List<SearchFieldDropdownEntry>>();
		tableStructureBean.generateDropdownListData(globallistdata, valueListDependencies, valueListData);
		timings.stopTimer("restructuring data");
		
		timings.stopTimer("SearchDisplayDataBean.collectListInformationOnly");
		return valueListData;
	}
	
	// getFieldsToDisplay will resolve a list of web search columns to a list of SearchField
	private void getFieldsToDisplay(SearchInformationProvider info, SearchDisplayColumns columns,
			                        List<SearchField> /*out*/outAllFields,
			                        Map<SearchFieldSectionEnum, List<SearchField>> /*out*/outFieldsPerSection) {
		// Every section gets an empty list up front. Because of that, the get at the add below and
		// the later fieldsPerSection.get(NORMAL or EXTENDED) calls never return null, even for a
		// section with no displayed columns.
		for(SearchFieldSectionEnum section : SearchFieldSectionEnum.values()) {
			outFieldsPerSection.put(section, new ArrayList<SearchField>());
		}
		for(SearchDisplayColumn column : columns.getList()) {
			SearchField field = info.getFields().findFieldInformationByFieldId(column.getFieldId());
			// A column whose field id is unknown to info is dropped without any error. It then
			// appears in neither output.
			if(field != null) {
				outAllFields.add(field);
				outFieldsPerSection.get(field.getSection()).add(field);
			}
		}
	}

	// Various beans
	@EJB private SearchDataLoadingBean dataLoadingBean = null;
	@EJB private SearchDataTableStructureBean tableStructureBean = null;
	@EJB private SearchSDKFormattingBean sdkFormattingBean = null;
};
