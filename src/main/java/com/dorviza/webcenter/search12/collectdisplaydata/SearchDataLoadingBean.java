/*
 * Loads the database-backed display data that search results need once the result item IDs are
 * known: global value lists, labels for facet values, and per-type data for documents, tasks and
 * projects. The three per-type loaders each create a fresh data holder and pass it the search
 * fields and requested IDs. They then run only the queries that the holder reports as needed for
 * visible fields, collecting IDs into sets first so each kind of object is fetched in one batch.
 * The GlobalSystemListDbData built by loadGlobalSystemData is handed to those loaders as
 * systemwideData, and loadFacetResultData writes users, groups and companies into it. Every phase
 * is bracketed by named start/stop calls on the caller's SearchTimingInfo.
 */
package com.dorviza.webcenter.search12.collectdisplaydata;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search.romd.LucenePerspectiveData;
import com.dorviza.webcenter.search.romd.NameValuePair;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.docreferences.DocReferenceTMBean;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeTMBean;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyMgrDB;
import com.dorviza.webcenter.src.root.CompanyTMBean;
import com.dorviza.webcenter.src.root.ComplexApprovalTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristicMgrDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.GroupTMBean;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectLoadCriteria;
import com.dorviza.webcenter.src.root.ProjectMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectThumbnailReaderBean;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTMBean;
import com.dorviza.webcenter.src.root.RestrictedSetMgrTMBean;
import com.dorviza.webcenter.src.root.RomdReaderBean;
import com.dorviza.webcenter.src.root.SubmittedApprovalDB;
import com.dorviza.webcenter.src.root.TaskLoadCriteria;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.root.UserLoadCriteria;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.root.UserToDoMgrDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless local bean with bean-managed transactions, so the container does not demarcate
 * transactions around these methods; it keeps no per-request state, only injected collaborators.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class SearchDataLoadingBean {

	/**
	 * Receives the failures that are caught and logged instead of thrown: group, company and
	 * approval-info loads, ROMD perspective reads and element-type label lookups.
	 */
	private static final Logger log = LogMgr.getLogger(SearchDataLoadingBean.class);

	@EJB
	private ProjectMgrTMBean projectMgrTMBean = null;

	@EJB
	private AttributeTMBean attributeTMBean = null;

	@EJB
	ProjectThumbnailReaderBean projectThumbnailReaderBean = null;

	@EJB
	DocReferenceTMBean docReferenceTMBean = null;
	
	@EJB
	DocumentMgrTMBean documentMgrTMBean = null;
	
	@EJB
	ComplexApprovalTMBean complexApprovalTMBean = null;
	
	@EJB
	CompanyTMBean companyTMBean = null;
	
	@EJB
	GroupTMBean groupTMBean = null;
	
	@EJB
	UserTMBean userTMBean = null;
	
	@EJB
	ProfileDefaultTMBean profileDefaultTMBean = null;
	
	@EJB
	ProjectWcTaskMgrTMBean projectWcTaskMgrTMBean = null;
	
	@EJB
	RomdReaderBean romdReaderBean = null;
	
	@EJB
	RestrictedSetMgrTMBean restrictedSetMgrTMBean = null;
	
	/**
	 * Used by loadDocumentData to turn ElementType values into readable labels;
	 * loadGlobalSystemData fetches its own instance through LocalBeanFinder instead.
	 */
	@EJB
    TextContentMgrTMBean textContentBean = null;

	/**
	 * Each requested value-list ID selects one list to fill, and unrecognised IDs are ignored, so
	 * fields for lists that were not requested are not assigned here. Restricted-set IDs are only
	 * collected in the loop and loaded afterwards in a single call.
	 */
	public GlobalSystemListDbData loadGlobalSystemData(AppContext ctx, String userSessionId, String userID, Set<String> globalValueListDependencies, SearchTimingInfo timings) {
		timings.startTimer("SearchDataLoadingBean.loadGlobalSystemData");
		GlobalSystemListDbData data = new GlobalSystemListDbData();
		Vector<String> rsetDependencies = new Vector<String>();
		
		// load the data for special lists that are displayed in the gui
		for (String valueListId : globalValueListDependencies) {
			if (valueListId.equals("SVL_TASK_TYPE")) {
				timings.startTimer("General - Load Task Types");
				data.taskTypeMap = projectWcTaskMgrTMBean.loadWcTaskTypeMap(userSessionId);
				timings.stopTimer("General - Load Task Types");
			} else if (valueListId.equals("SVL_TASK_STATUS")) {
				timings.startTimer("General - Load Task Statuses");
				data.statusList = projectWcTaskMgrTMBean.loadWcStatusList(userSessionId, null);
				// The map is derived from the list just loaded, keyed by status object ID, so both
				// views always come from the same query.
				data.statusMap = getStatusInfo(data.statusList);
				timings.stopTimer("General - Load Task Statuses");
			} else if (valueListId.startsWith("SVL_RESTRICTED_SET_")) {
				// The prefix is stripped to get the set ID, e.g. "SVL_RESTRICTED_SET_42" becomes
				// "42".
				String rsetId = valueListId.substring("SVL_RESTRICTED_SET_".length());
				rsetDependencies.add(rsetId);
			} else if (valueListId.equals("SVL_TEXTCONTENT_ELEMENTTYPES")){
            	timings.startTimer("General - Load Element Types");
            	TextContentMgrTMBean textContentBean = LocalBeanFinder.find(TextContentMgrTMBean.class);
                data.textContentElemTypesList = textContentBean.getElementTypesListLocal();
                timings.stopTimer("General - Load Element Types");
            }
		}
		
		// load all restricted sets at once that have been requested
		// in the loop above
		if (rsetDependencies.size() > 0) {
            timings.startTimer("General - Load Restricted sets");
            // One batched call covers every restricted set requested; when none were requested,
            // data.restrictedsets is left unassigned.
            data.restrictedsets = restrictedSetMgrTMBean.loadSpecificList(userSessionId, rsetDependencies);
            timings.stopTimer("General - Load Restricted sets");
        }
		
		timings.stopTimer("SearchDataLoadingBean.loadGlobalSystemData");
		return data;
	}

	/**
	 * Load data that must be included in the search result
	 * @param userSessionId
	 * @param info
	 * @param resultsData
	 * @param globalData
	 */
	public void loadFacetResultData(AppContext ctx, String userSessionId, String userID, SearchInformationProvider info, SearchResultsData resultsData, GlobalSystemListDbData globalData, SearchTimingInfo timings) {
		// Works in two passes: first collect distinct user, group and company IDs from the raw
		// facet values, then resolve each kind with at most one load. globalData.users, groups and
		// companies are always reset to empty before loading, so values from an earlier call never
		// remain, and a kind with no IDs costs no query.
		timings.startTimer("SearchDataLoadingBean.loadFacetResultData");
		// How this works ...
		// The raw values of the facet fields are stored in the field data.
		// Example: User-related fields store a list of IDs.
		// Based on the field configuration, these IDs will be converted into some string. For users, this will be the user ID.
		final Set<String> userIDs = new HashSet<String>();
		final Set<String> groupIDs = new HashSet<String>();
		final Set<String> companyIDs = new HashSet<String>(); 

		// Without a "db_facet" entry all three ID sets stay empty, and the three lists end up
		// empty with no queries.
		if (resultsData.getAdditionalFieldDataMap().containsKey("db_facet")) {
			ValueData allFacetData = (ValueData) resultsData.getAdditionalFieldDataMap().get("db_facet");

			// iterate over the names / IDs of facet-fields that are "active" in this search result 
			Set<String> facetedIDs = allFacetData.getSubListKeys();
			for (String facetID : facetedIDs) {
				// A facet ID may carry more than the field ID, so it is split first; facets whose
				// field is unknown or has no facet configuration are skipped.
				FacetIdData facetIdData = info.getFields().splitFacetIdString(facetID);
				String fieldId = facetIdData.getActualFieldId();
				SearchField facetedField = info.getFields().findFieldInformationByFieldId(fieldId);
				if (null != facetedField && facetedField.hasFacetInfo()) {
					// The configured value format decides how the stored "id" value is decoded;
					// formats other than the three handled below add nothing to the sets.
					SearchFieldFacetConfig.FacetValueFormat valueFormat = facetedField.getFacetInfo().getFacetValueType();
					List<ValueData> facetVals = allFacetData.getSubList(facetID);
					if (facetVals != null) {
						if (SearchFieldFacetConfig.FacetValueFormat.USER == valueFormat) {
							for (ValueData curFacetVal : facetVals) {
								String indexedValue = curFacetVal.getValue("id");
								userIDs.add(indexedValue);
							}
						} else if (SearchFieldFacetConfig.FacetValueFormat.USER_OR_GROUP == valueFormat){
							for (ValueData curFacetVal : facetVals) {
								String indexedValue = curFacetVal.getValue("id");
								// the prefix distinguishes between a user and a role with the same ID
								if (indexedValue.startsWith("user_")) {
									userIDs.add(indexedValue.substring("user_".length()));
								} else if (indexedValue.startsWith("group_")){
									groupIDs.add(indexedValue.substring("group_".length()));
								}
							}
						} else if (SearchFieldFacetConfig.FacetValueFormat.COMPANY_OR_LOCATION == valueFormat){
							for (ValueData curFacetVal : facetVals) {
								String indexedValue = curFacetVal.getValue("id");
								if(StringUtils.checkForValue(indexedValue)){
									// Only the part before the first comma is kept as the company
									// ID, e.g. "C1,L7" yields "C1"; values that fail checkForValue
									// are skipped before splitting.
									String[] companyLocationSplit = indexedValue.split(",");
									String companyId = companyLocationSplit[0];
									companyIDs.add(companyId);
								}
							}
						}
					}
				}
			}
		}
			
		// and finally: convert all gathered values into real objects.
		globalData.users = new HashSet<>();
		if (!userIDs.isEmpty()) {
			timings.startTimer("Facets - Load Users");
			// Sets deduplicate IDs across all facets, so a user appearing in several facets is
			// requested once.
			globalData.users = userTMBean.loadUsersByIDs(userSessionId, userIDs);
			timings.stopTimer("Facets - Load Users");
		}

		globalData.groups = new Vector<Group>();
		if (!groupIDs.isEmpty()) {
			timings.startTimer("Facets - Load Groups");
			GroupMgrDB groupMgrDb = new GroupMgrDB();
			Vector<String> groupIDsVect = new Vector<String>();
			groupIDsVect.addAll(groupIDs);
			Vector<Group> objectList = new Vector<Group>();
			try {
				// The loaded list replaces the empty default only when the call returns true;
				// otherwise globalData.groups stays empty.
				if(groupMgrDb.loadSpecifiedGroupList(ctx, groupIDsVect, objectList)){
					globalData.groups = objectList;
				}	
			} catch(Exception e) {
				// The error is logged and not rethrown, so the search result is still returned,
				// just without group labels.
				log.log(Level.SEVERE, "Could not load groups for facets.", e);	
			}
			
			timings.stopTimer("Facets - Load Groups");
		}

		globalData.companies = new Vector<Company>();
		if (!companyIDs.isEmpty()) {
			timings.startTimer("Facets - Load Companies");
			Vector<String> companyIDsVect = new Vector<String>();
			companyIDsVect.addAll(companyIDs);
			Vector<Company> companyList = new Vector<Company>();
			try
			{
				CompanyMgrDB companyMgrDB = new CompanyMgrDB();
				// Same pattern as groups: companyList is used only on a true return, and a failure
				// leaves globalData.companies empty.
				if(companyMgrDB.loadSpecifiedCompanyList(ctx, companyIDsVect, companyList,true)){
					globalData.companies = companyList;
				}
			}catch(Exception e) {
				log.log(Level.SEVERE, "Could not load companies for facets.", e);	
			}
			timings.stopTimer("Facets - Load Companies");
		}
		
		timings.stopTimer("SearchDataLoadingBean.loadFacetResultData");
	}

	/**
	 * Loads the doc version views for the requested IDs and then, step by step, only the extra
	 * data that visible fields or the SDK mode need: approval state, rejection reasons, authors,
	 * characteristics, attributes, reference properties, ROMD data, element-type labels,
	 * project-manager flags and approval version counts. parentId and isDocVersionId affect only
	 * the reference-property load.
	 */
	public ResultsDocumentDbData loadDocumentData(AppContext ctx, String userSessionId, String userID, List<SearchField> fields, Vector<String> itemsToLoad, GlobalSystemListDbData systemwideData, boolean sdkSearch, SearchTimingInfo timings, String parentId, boolean isDocVersionId ) throws SQLException {
    	timings.startTimer("SearchDataLoadingBean.loadDocumentData");
		final ResultsDocumentDbData data = new ResultsDocumentDbData();
		// Must run before any query: the code below reads data.itemIdsToLoad, attributeIds,
		// referencePropIds, hasRomdFields and isFieldVisible from the holder it sets up.
		data.initRequiredData(fields, itemsToLoad);
		data.systemwideData = systemwideData;

		timings.startTimer("Basic");
		data.docVersionViewList = documentMgrTMBean.loadDocVersionViewListByIds(userSessionId, data.itemIdsToLoad, false, true, true);
		
		// we implicitely know that result data will be asked for by ID.
		// We do now fill also a map-representation of the ID --> doc version view information
		if (data.docVersionViewList != null) {
			for (DocVersionView view : data.docVersionViewList) {
				// Keyed by doc version object ID; if two views share an ID, the later one wins.
				data.docVersionViewMap.put(view.getDocVersion().getObjectID(), view);
			}
		}
		timings.stopTimer("Basic");
		
		if (data.docVersionViewList == null) {
			// With no views there is nothing to resolve, so only systemwideData and the empty map
			// are returned.
			return data;
		}
		
		// first step: preparing. Iterate over all doc versions and collect all
		// objects that must be loaded 
		timings.startTimer("Building fetching sets");
		// Sets collect each author, doc version and document once across all results; blank author
		// IDs are left out so they are never looked up.
		final Set<String> userIds = new HashSet<String>();
		final Set<String> docVersionIds = new HashSet<String>();
		final Set<String> documentIds = new HashSet<String>();
		for (DocVersionView docVersionView : data.docVersionViewList) {
			DocVersion docVersion = docVersionView.getDocVersion();
			docVersionIds.add(docVersion.getObjectID());
			String authorId = docVersion.getAuthorID();
			if (StringUtils.checkForValue(authorId))
				userIds.add(docVersion.getAuthorID());

			Document document = docVersionView.getDoc();
			documentIds.add(document.getObjectID());
			for (Project project: docVersionView.getProjectList()){
				data.projectIds.add(project.getObjectID());
			}
		}
		timings.stopTimer("Building fetching sets");
		
        if (data.isFieldVisible("db_approval")) {
            timings.startTimer("Approval - Basic");        
            final UserToDoMgrDB userToDoMgrDB = new UserToDoMgrDB();
            // Fills data.userToDoList with the current user's personal to-do entries per doc
            // version.
            userToDoMgrDB.loadUserToDoListPersonalPerDocVersion(ctx, userID, null, data.userToDoList, false);
            timings.stopTimer("Approval - Basic");  

            timings.startTimer("Approval - Can Change?");
            for (DocVersionView docVersionView: data.docVersionViewList){
                DocVersion docVersion = docVersionView.getDocVersion();
                final String authorID = docVersion.getAuthorID();		         
                // Uses each version's author and the view's permissions to record the doc version
                // IDs where this user may change the approval cycle status.
                if (ApprovalUtility.isUserPermittedChangeCycleStatus(ctx, userID, authorID, docVersionView.getPerm()) ) {
                    data.docVersionsWhereUserCanChangeApprovalCycle.add(docVersion.getObjectID());
                }		          		                 
            }
            timings.stopTimer("Approval - Can Change?");
        }
        
        if (data.isFieldVisible("db_approvalstage")) {
            timings.startTimer("Approval - Full Setup");
            List<DocVersionApprovalInfo> approvalData = new ArrayList<DocVersionApprovalInfo>();
            try {
                final DocVersionApprovalInfoDB approvalDB = new DocVersionApprovalInfoDB();
                // Queried by the requested IDs and keyed by doc version ID; on failure the error
                // is logged and the map keeps whatever was added before it.
                approvalDB.loadApprovalStatusByDocVersions(ctx, approvalData, data.itemIdsToLoad);
                for (DocVersionApprovalInfo docVersionApprovalInfo : approvalData) {
                    data.approvalInfoMap.put(docVersionApprovalInfo.getDocVersionID(), docVersionApprovalInfo);
                }       
            } catch (Exception e) {
                log.log(Level.SEVERE, "Failed to load approval information to display in search results", e); 
            }
            timings.stopTimer("Approval - Full Setup");
        }
        
        
//SUBMITTED_APPROVALS
        boolean reasonsallversions = data.isFieldVisible("db_approval_reasonsforrejection_all");
        boolean reasonslastversion = data.isFieldVisible("db_approval_reasonsforrejection_latest");
        // When the all-versions field is visible, one query by document ID covers every version,
        // and that single result also feeds the per-version map if the latest-version field is
        // visible too. Otherwise only the requested doc versions are queried. E.g. document D with
        // versions V1 and V2: the document map gets D with the reasons of both, and the version
        // map gets V1 and V2 separately.
        if (reasonsallversions || reasonslastversion) {
        	timings.startTimer("Reasons for rejection");        
        	final SubmittedApprovalDB submApprDB = new SubmittedApprovalDB();
        	Vector<PageListUserApproval> reasonsForRejection;
        	if (data.isFieldVisible("db_approval_reasonsforrejection_all")) {
        		timings.startTimer("all versions data");
        		// need all doc IDs
        		Set<String> docIds = new HashSet<String>();
        		for (DocVersionView view : data.docVersionViewList) {
        			// Document IDs are collected in a set because several result versions may
        			// belong to the same document.
        			docIds.add(view.getDocVersion().getDocumentID());
        		}
        		reasonsForRejection = submApprDB.loadAllSubmittedApprovalStatusesWithReasonsForRejection(ctx, null, null, null, new ArrayList<String>(docIds));
        		timings.stopTimer("all versions data");
        	} else {
        		timings.startTimer("current version data");
        		reasonsForRejection = submApprDB.loadAllSubmittedApprovalStatusesWithReasonsForRejection(ctx, null, null, data.itemIdsToLoad, null);
        		timings.stopTimer("current version data");
        	}
        	
        	// Both maps are recreated for every call, even if only one of them is filled below.
        	data.submittedApprovalsMapDocs = new HashMap<String, List<Pair<String,String>>>();
        	data.submittedApprovalsMapDocVersions = new HashMap<String, List<Pair<String,String>>>();
            for (PageListUserApproval reasonInDocument : reasonsForRejection) {
            	// Util function to extract data from the submitted approvals
            	List<Pair<String, String>> reasonsInEntry = reasonInDocument.parseAndGetReasonsForRejection();
            	if (reasonsallversions) {
            		// A list is created on first use per document, and reasons from later entries
            		// for the same document are appended to it.
            		if (!data.submittedApprovalsMapDocs.containsKey(reasonInDocument.getDocID())) {
            			data.submittedApprovalsMapDocs.put(reasonInDocument.getDocID(),new ArrayList<Pair<String,String>>());
            		}
            		data.submittedApprovalsMapDocs.get(reasonInDocument.getDocID()).addAll(reasonsInEntry);
            	}
            	if (reasonslastversion) {
            		if (!data.submittedApprovalsMapDocVersions.containsKey(reasonInDocument.getDocVersionID())) {
            			data.submittedApprovalsMapDocVersions.put(reasonInDocument.getDocVersionID(),new ArrayList<Pair<String,String>>());
            		}
            		data.submittedApprovalsMapDocVersions.get(reasonInDocument.getDocVersionID()).addAll(reasonsInEntry);
            	}
            }
            
            // now sort the reasons alphabetically
            
            for (Map.Entry<String, List<Pair<String, String>>> entry : data.submittedApprovalsMapDocs.entrySet()) {
            	// Sorting happens after all entries are merged so that each key's combined list is
            	// ordered as a whole.
            	PageListUserApproval.sortReasonsAlphabetically(entry.getValue());
            }
            
            for (Map.Entry<String, List<Pair<String, String>>> entry : data.submittedApprovalsMapDocVersions.entrySet()) {
            	PageListUserApproval.sortReasonsAlphabetically(entry.getValue());
            }
        	
        	timings.stopTimer("Reasons for rejection");
        }
		
		

			timings.startTimer("Authors");
			// The author query runs only if the criteria ask for something, i.e. depending on
			// whether db_author and/or db_author_location are visible.
			UserLoadCriteria authorLoadCriteria = new UserLoadCriteria();
			authorLoadCriteria.setIncludeAuthor(data.isFieldVisible("db_author"));
			authorLoadCriteria.setIncludeAuthorLocationCompany(data.isFieldVisible("db_author_location"));
			if (authorLoadCriteria.isInclude()) {
				UserMgrDB userMgrDB = new UserMgrDB();
				// Resolves the collected author IDs into data.docVerAuthors in one call.
				userMgrDB.loadUserViewByIds(ctx, userIds, authorLoadCriteria, data.docVerAuthors);
	        }
			timings.stopTimer("Authors");
			
			// load characteristic display values for all relevant documents
			// only load if actually neede by a field used in the search result
			timings.startTimer("Characteristics");
			// The timer runs even when characteristics are not needed, so the timing entry is
			// always present.
			if(data.isFieldVisible("db_char")) {			
				DocumentCharacteristicMgrDB documentCharacteristicMgrDB = new DocumentCharacteristicMgrDB();
				documentCharacteristicMgrDB.loadCharacteristicsByDocumentIds(ctx, documentIds, data.documentCharacteristics);
			}
			timings.stopTimer("Characteristics");
			
			if(sdkSearch) {
				// SDK searches always load this second characteristic set into
				// sdkDocumentCharacteristics, regardless of whether db_char is visible.
				timings.startTimer("Characteristics SDK");
				DocumentCharacteristicMgrDB documentCharacteristicMgrDB = new DocumentCharacteristicMgrDB();
				documentCharacteristicMgrDB.loadDocCharacteristicsByDocIds(ctx, new Vector<String>(documentIds), data.sdkDocumentCharacteristics);
				timings.stopTimer("Characteristics SDK");
			}
			
			// load all relevant attributes (in order to get proper labels
			timings.startTimer("Attributes");
			DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
			// SDK searches load every attribute value of the versions; normal searches load only
			// the attribute IDs used by fields, and nothing at all if there are none. Only the
			// normal path builds attrValueMap, keyed doc version ID to attribute ID to value,
			// where a repeated attribute ID keeps its last value.
			if(sdkSearch) {
				docVerAttrMgrDB.loadDocAttrValuesByDocVerIds(ctx, docVersionIds, data.docVersionAttributes);
			} else if(!data.attributeIds.isEmpty()) {
				docVerAttrMgrDB.loadDocAttrValuesByIds(ctx, docVersionIds, data.attributeIds, data.docVersionAttributes);
				if (data.docVersionAttributes != null)
					{
					for (Map.Entry<String, List<DocVerAttrValue>> entry : data.docVersionAttributes.entrySet()) {
				    	Map<String, BaseAttrValue> entryMap = new HashMap<String, BaseAttrValue>();
				    	for (DocVerAttrValue val : entry.getValue())
				    		entryMap.put(val.getAttributeID(), val);
				    	data.attrValueMap.put(entry.getKey(), entryMap);
				    	}
					}
			}
			timings.stopTimer("Attributes");
			
			
			
			timings.startTimer("Reference Properties");
			if (!data.referencePropIds.isEmpty()) {
				// Limited to the requested items, the reference-property IDs in use, and the given
				// parent; the results are merged into refPropValueMap.
				Map<String, Map<String, BaseAttrValue>> result = docReferenceTMBean.loadDocRefPropValuesForParentId(userSessionId, data.itemIdsToLoad, data.referencePropIds, parentId, isDocVersionId);
				data.refPropValueMap.putAll(result);
			}
			
			timings.stopTimer("Reference Properties");

			if(sdkSearch) {
				timings.startTimer("ROMD (SDK)");
				// SDK searches store the raw ROMD string for every version; normal searches read
				// perspective data only when some field needs ROMD data.
				for (DocVersionView docVersionView: data.docVersionViewList) {
					final DocVersion docVersion = docVersionView.getDocVersion();
					data.romdDataSDK.put(docVersion.getObjectID(), romdReaderBean.readRomdStringLocal(docVersion));
				}
				timings.stopTimer("ROMD (SDK)");
			} else if(data.hasRomdFields) {
				timings.startTimer("ROMD (Normal search)");
				for (DocVersionView docVersionView: data.docVersionViewList) {
					final DocVersion docVersion = docVersionView.getDocVersion();
					LucenePerspectiveData luceneData = null;
					try {
						// A failed read is logged and null is stored, so romdData still has an
						// entry for every version that later code must null-check.
						luceneData = new DocVersionMgrDB().loadLuceneData(ctx, docVersionView.getDocVersion(), docVersionView.getDoc());
					} catch (Exception e) {
						log.log(Level.INFO, "Lucene perspective file data could not be retrieved for Document Version: " + docVersionView.getDocVersion().getObjectID());
					}
					data.romdData.put(docVersion.getObjectID(), luceneData);
				}
				timings.stopTimer("ROMD (Normal search)");
			}
			
			// element type shown in the search result?
			if(data.isFieldVisible("ElementType")) {
				// The presence of this map acts as the switch for the label lookup below, which
				// runs only when it is non-null.
				data.elementTypeHumanReadableMap = new HashMap<String, String>();
			}
			
			if (!sdkSearch && data.hasRomdFields) {
				// Each distinct ElementType value is looked up once and cached, e.g. two versions
				// with value "X" cause one lookup; a missing label is stored as "?".
				for (Map.Entry<String, LucenePerspectiveData> romdEntry : data.romdData.entrySet()) {
					try {
						LucenePerspectiveData luceneData = romdEntry.getValue();
						if (luceneData != null) {
							for (NameValuePair displayPair : luceneData.getDisplayValues()) {
								String key = displayPair.getName();
								String value = displayPair.getValue();
								if (data.elementTypeHumanReadableMap != null && "ElementType".equals(key)) {
									if(!data.elementTypeHumanReadableMap.containsKey(value)) {
										String humanReadable = textContentBean.getElementTypeHumanReadable(value);
										if(humanReadable == null) {
											humanReadable = "?";
										}
										data.elementTypeHumanReadableMap.put(value, humanReadable);
									}
								}
							}
						}
					}catch (RuntimeException ex) {
			            // A runtime failure for one version is logged and the loop continues with
			            // the next.
			            log.log(Level.SEVERE, "SearchDataLoadingBean failed to generate data - ROMD information for document \"" +
			            		romdEntry.getKey() + "\"", ex);
			        }
				}
			}
			
			// now construct the "I am PM" information for docs
			if (data.isFieldVisible("db_approval")) {
				// The session's access control object supplies the manager flag, user ID and
				// groups used by isLoggedInUserIsPM.
				final AccessControlObject userObject = AccessControlMgr.getInstance().authenticate(userSessionId);
				for(DocVersionView docVerView : data.docVersionViewList){
					boolean isPM = false;
					for(Project project: docVerView.getProjectList()){
						// Because of the short-circuit, once one project matches, the remaining
						// projects are not checked.
						isPM = isPM || isLoggedInUserIsPM(userObject, project);
					}
						if (isPM) { // if any of the projects this dv is added to has the logged in user as PM
							data.docVersionsWhereUserIsProjMgr.add(docVerView.getDocVersion().getObjectID());
						}
				}
			}
			
			if (data.isFieldVisible("db_approval_versions_count")){
				// Counted per document over the collected document IDs.
				data.approvalVersions = new DocVersionApprovalInfoDB().getAmountOfApprovalVersionsByDocIDs(ctx,documentIds);
			}
		timings.stopTimer("SearchDataLoadingBean.loadDocumentData");
		return data;
	}
	
	public ResultsDocumentDbData loadDocumentData(AppContext ctx, String userSessionId, String userID, List<SearchField> fields, Vector<String> itemsToLoad, GlobalSystemListDbData systemwideData, boolean sdkSearch, SearchTimingInfo timings) throws SQLException {
		// Convenience overload for loads without a parent: passes a null parentId and false for
		// isDocVersionId.
		return loadDocumentData(ctx, userSessionId, userID, fields, itemsToLoad, systemwideData, sdkSearch, timings, null, false);
	}

	/**
	 * Loads the tasks by ID without permission checks, asking for creator, owner and owner
	 * location only when those fields are visible. It then indexes the tasks by ID, records each
	 * task's project ID, and loads attribute values and task documents only when fields need them.
	 */
	public ResultsTaskDbData loadTaskData(AppContext ctx, String userSessionId, String userID, List<SearchField> fields, Vector<String> itemsToLoad, GlobalSystemListDbData systemwideData, SearchTimingInfo timings) {
    	timings.startTimer("SearchDataLoadingBean.loadTaskData");
		final ResultsTaskDbData data = new ResultsTaskDbData();
		data.initRequiredData(fields, itemsToLoad);
		data.systemwideData = systemwideData;

		timings.startTimer("Tasks - Basic Info");
		TaskLoadCriteria taskLoadCriteria = new TaskLoadCriteria();
		taskLoadCriteria.setLoadTaskCreator(data.isFieldVisible("db_creator"));
		taskLoadCriteria.setLoadTaskOwner(data.isFieldVisible("db_owner"));
		taskLoadCriteria.setLoadTaskOwnerLocation(data.isFieldVisible("db_owner_location"));
		data.tasks = projectWcTaskMgrTMBean.loadWcTasksByIds_NoPermissionsCheck(userSessionId, data.itemIdsToLoad, taskLoadCriteria);
		for (ProjectWcTaskView task : data.tasks) {
			data.tasksMap.put(task.getObjectID(), task);
		}
		timings.stopTimer("Tasks - Basic Info");
		
		// create list of project IDs for tasks to get project name
		for (int i = 0; i < data.tasks.size(); i++) {
			// One project ID per task, in task order, so project names can be resolved later.
			data.projectIdList.add(data.tasks.get(i).getProjectID());
		}
		
		// load all relevant attributes (in order to get proper labels
		if (!data.attributeIds.isEmpty()) {
			timings.startTimer("Tasks - Load Attributes");
			// The result maps each task ID to its attribute value views, which are flattened into
			// attrValueMap as task ID to attribute ID to value; a repeated attribute ID keeps its
			// last value.
			data.attributeValueViewList = projectWcTaskMgrTMBean.loadAttributesViewByTasks(userSessionId, data.itemIdsToLoad, data.attributeIds);
			if (data.attributeValueViewList != null )
			{
				for (Map.Entry<String, Vector<AttributeValueView>> entry : data.attributeValueViewList.entrySet()) {
			    	Map<String, BaseAttrValue> entryMap = new HashMap<String, BaseAttrValue>();
			    	for (AttributeValueView valview : entry.getValue()){
			    		BaseAttrValue val = valview.getValue();
			    		entryMap.put(val.getAttributeID(), val);
			    	}
			    	data.attrValueMap.put(entry.getKey(), entryMap);
			    	}
			}
			timings.stopTimer("Tasks - Load Attributes");
		}			
		
		// load documents for tasks
		if (data.isFieldVisible("db_docNames")) {
			timings.startTimer("Tasks - Load Documents");
			// Loads the documents attached to each requested task, only when the document-name
			// field is visible.
			data.projectTaskDocuments = projectWcTaskMgrTMBean.loadProjectWcTaskDocuments(userSessionId, data.itemIdsToLoad, null);
			timings.stopTimer("Tasks - Load Documents");
		}
		timings.stopTimer("SearchDataLoadingBean.loadTaskData");
		return data;
	}

	/**
	 * Attribute and role display lists are resolved first because loadListViewByIDs takes them as
	 * inputs. The boolean flags passed to it come from field visibility, and characteristics are
	 * also requested for SDK searches. The last flag is true only for a non-extended SDK search.
	 */
	public ResultsProjectDbData loadProjectData(AppContext ctx, String userSessionId, String userID, List<SearchField> fields, Vector<String> itemsToLoad, GlobalSystemListDbData systemwideData, boolean sdkSearch, boolean extended, SearchTimingInfo timings) {
		timings.startTimer("SearchDataLoadingBean.loadProjectData");
		final ResultsProjectDbData data = new ResultsProjectDbData();
		data.initRequiredData(fields, itemsToLoad);
		data.systemwideData = systemwideData;
		
		timings.startTimer("Projects - getAttributeDisplayList");
		Vector<Attribute> attributeDisplayList = getAttributeDisplayList(userSessionId, data.attributeIds);
		timings.stopTimer("Projects - getAttributeDisplayList");
		
		Vector<Group> rolesDisplayList = null;
		// Roles are resolved only when fields reference role groups; otherwise null is passed on.
		if (!VectorUtils.isEmptyOrNull(data.roleIds)) {
			timings.startTimer("Projects - getRoleDisplayList");
			rolesDisplayList = getRoleDisplayList(data.roleIds);
			timings.stopTimer("Projects - getRoleDisplayList");
		}

		timings.startTimer("Projects - Basic Info");
		Vector<String> projIDsList = new Vector<String>(data.itemIdsToLoad);
		
		// setup criteria for loadListViewByIDs
		ProjectLoadCriteria criteria = new ProjectLoadCriteria();
		criteria.setLoadCustomer(data.isFieldVisible("db_customer"));
		criteria.setLoadMgrLocation(data.isFieldVisible("db_projMgrLocation"));
		criteria.setLoadSalesperson(data.isFieldVisible("db_salesPerson"));
		
		Vector<ProjectView>  projects = projectMgrTMBean.loadListViewByIDs(userSessionId, projIDsList, false, extended, criteria, attributeDisplayList, rolesDisplayList, data.isFieldVisible("db_char") || sdkSearch,
				data.isFieldVisible("db_deliverables"), data.isFieldVisible("db_childProjects"), data.isFieldVisible("db_parentProjects"), data.isFieldVisible("db_projTemplate"),
				!extended && sdkSearch);
		for (ProjectView project : projects) {
			if (!sdkSearch) {
				// Only non-SDK searches index the views by project ID, while projectViewList
				// always holds them all.
				data.projectViews.put(project.getProject().getObjectID(), project);
			}
		}
		data.projectViewList = projects;
		timings.stopTimer("Projects - Basic Info");
		
		for (ProjectView project: projects) {
			// Every project gets an entry in attrValueMap, empty if it has no attribute values,
			// keyed attribute ID to value.
			Map<String, BaseAttrValue> entryMap = new HashMap<String, BaseAttrValue>();
			Vector<AttributeValueView> valueviewlist = project.getProject().getAttributeValueViewList();
			if (valueviewlist != null) {
		    	for (AttributeValueView valview : valueviewlist){
		    		BaseAttrValue val = valview.getValue();
		    		entryMap.put(val.getAttributeID(), val);
		    	} 
		    }
	    	data.attrValueMap.put(project.getProject().getObjectID(), entryMap);
		}
		
		timings.stopTimer("SearchDataLoadingBean.loadProjectData");
		return data;
	}

	private Vector<Attribute> getAttributeDisplayList(String userSessionId, Vector<String> attributeIdList) throws WebCenterRemoteException {
		Vector<Attribute> attributeDisplayResults = new Vector<Attribute>();
		// An empty or null ID list returns an empty vector without calling the attribute bean.
		if (attributeIdList != null && attributeIdList.size() > 0) {
			attributeDisplayResults = attributeTMBean.findByIds(userSessionId, attributeIdList);
		}
		return attributeDisplayResults;
	}

	private Vector<Group> getRoleDisplayList(Vector<String> roleGroupIDsList) throws WebCenterRemoteException {
		Vector<Group> roles = new Vector<Group>();
		if (!VectorUtils.isEmptyOrNull(roleGroupIDsList)) {
			for (String curRoleGroupID: roleGroupIDsList) {
				// Each role group is looked up individually, and groups that are missing or not
				// loaded are left out of the result.
				final Group curRoleGroup = groupTMBean.findByIdLocal(curRoleGroupID);			
				if (null != curRoleGroup && curRoleGroup.isLoaded()) {
					roles.add(curRoleGroup);
				}
			}
		}
		return roles;
	}

	private Hashtable<String, WcStatus> getStatusInfo(Vector<WcStatus> statusList) {
		// Construct a map from task status ID to task status object.
		Hashtable<String, WcStatus> statusInfo = new Hashtable<String, WcStatus>();

		// A null status list yields an empty map.
		if (statusList != null) {
			for (WcStatus wcStat : statusList) {
				statusInfo.put(wcStat.getObjectID(), wcStat);
			}
		}
		
		
		return statusInfo;
	}

	/**
	 * A user who is not a manager is never a project manager. For a group-managed project, the
	 * project's manager ID must equal one of the user's group IDs, e.g. manager "G5" with user
	 * groups {G2, G5} gives true. Otherwise it must equal the user ID itself.
	 */
	private boolean isLoggedInUserIsPM(AccessControlObject aco, Project project) {
		boolean isPM = false;
		
		if (!aco.isMgr()) {
			return false;
		}
		
		if (project.isGroupPM()) {
			Vector<Group> groups = aco.getGroupList();
			for (Group group : groups) {
				if (group.getObjectID().equals(project.getManagerID())) {
					isPM = true;
					break;
				}
			}
		} else {
			isPM = project.getManagerID().equals(aco.getUserId());
		}
		return isPM;
	}
}
