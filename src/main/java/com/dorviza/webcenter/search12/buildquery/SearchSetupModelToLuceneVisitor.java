package com.dorviza.webcenter.search12.buildquery;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.criteria.types.AbstractNumericSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.ApprovalSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.CapeFloatSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.CharacteristicsSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DateSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DocRefSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FacetSelectionCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FirstOrAnySearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FloatSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.InkSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.IntegerSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.OperatorSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.PersonalToggleSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.RestrictedSetSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.RevisionSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SimpleMultiModeTextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextContentSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeORGroupSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.AdvancedQueryTreeSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FolderORRootSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.QueryDropdownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UnknownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.instanceconfig.types.FacetSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.visitors.SearchModelUnitConversionVisitor;
import com.dorviza.webcenter.search.querylogic.SearchDateQueryLogic;
import com.dorviza.webcenter.search.querylogic.SearchNumberQueryLogic;
import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.search12.buildquery.utils.SearchQueryBuilder;
import com.dorviza.webcenter.search12.buildquery.utils.SearchQuerySmartnameResolver;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.root.ConversionManagerDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.search.FacetRequestData;
import com.dorviza.webcenter.src.search.SearchQuery;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Visitor class used to traverse the search tree and extract the leaves as lucene objects.
 */
public class SearchSetupModelToLuceneVisitor implements SearchCriterionVisitor<Void, SearchField>
{
	
	private static final Logger log = LogMgr.getLogger(SearchSetupModelToLuceneVisitor.class);

	
	private SearchUser searchuser;
	private SearchSetupInformation searchSetup;
	private SearchInformationProvider info;
	private AppContext appContext;
	private SearchFieldSectionEnum whichCriteria;
	private SearchQueryBuilder searchQueryBuilder;
	private SearchQuerySmartnameResolver smartnameResolver;
	
	private List<PartialFacetRequestData> facetConfigurationItems; //watch out - this is the PartialFacetRequestData for each facet field instance!
	
	public SearchSetupModelToLuceneVisitor(AppContext appContext, SearchInformationProvider info, SearchSetupInformation searchSetup, SearchExecutionContext searchContext, SearchUser searchuser)
	{
		this.searchuser=searchuser;
		this.smartnameResolver = new SearchQuerySmartnameResolver(appContext, searchContext, searchSetup.getFeatures());
		this.appContext = appContext;
		this.searchSetup = searchSetup;
		this.info = info;
	}
	
	/**
	 * Main entry point, turns a set of SearchCriterion into a list of SearchQuery.
	 *
	 * @param whichCriteria the section whose criteria are converted
	 */
	public Pair<List<SearchQuery>, List<FacetRequestData>> transform(SearchFieldSectionEnum whichCriteria)
	{
		List<SearchQuery> luceneCriteria = new ArrayList<>();
		// The builder is bound to the list that transform returns.
		searchQueryBuilder = new SearchQueryBuilder(luceneCriteria, smartnameResolver);
		facetConfigurationItems = new ArrayList<>();
		
		//convert criteria to lucene criteria
		this.whichCriteria = whichCriteria;
		
		// Must run before the criteria loop. Values are converted to index units, and
		// facetConfigurationItems must exist before visitFacetSearchCriterion reads it.
		doPreprocessing();
		
		List<SearchCriterion> criteriaList = searchSetup.getCriteriaList().getList();
		for (SearchCriterion criterion : criteriaList)
		{
			// Only criteria whose field belongs to the requested section are visited.
			SearchField field = info.getFields().findFieldInformationByFieldId( criterion.getFieldId() );
			if (field.getSection() == whichCriteria)
				criterion.visit(this, field);
		}
		
		// Must run after the loop, because cape, text content and revision criteria are only
		// collected during visiting.
		doPostprocessing();
		
		//----- Create final list of FacetConfigurationItems to pass down the chain (more immutable!)
		List<FacetRequestData> facetRequests = new ArrayList<>();
		// Finished only after visiting, because visitFacetSearchCriterion still adds specific
		// values, the operator and the query to each partial request.
		for (PartialFacetRequestData partialFacetRequestData : facetConfigurationItems)
			facetRequests.add(partialFacetRequestData.finish());
	
		return new Pair<>(luceneCriteria, facetRequests);
	}
	
	//------- Compound constructs --------//	
	
	//There are two groups of slightly odd criteria - cape and textcontent. They are built of
	//multiple similar components (only differing by the pallet number or the type/language (respectively).
	//In the section loop we visit all these criteria and just collect them into the lists below. 
	//In "doPostProcessing" we retrieve these collected criteria and build them into
	//corresponding query portions.
	private List<Pair<CapeFloatSearchCriterion, SearchField>> collectedCapeCriteria = new ArrayList<>();
	
	/**
	 * These collected values are filled while the criteria are visited and read only in
	 * doPostprocessing. transform does not reset them, unlike luceneCriteria, the builder and
	 * facetConfigurationItems.
	 */
	private List<SearchQuery> collectedTextContentCriteria = new ArrayList<>();
	private boolean includeTextContentForSearch=true;//false when the element type criterion searches on NUTRITIONFACTS
	private OperatorSearchCriterion.Operator textContentOperator = OperatorSearchCriterion.Operator.AND;
	

	/**
	 * The last revision criterion visited wins. It is used only in doPostprocessing.
	 */
	private RevisionSearchCriterion revisionCriterion = null;
	
	//------- Preprocessing and discovery ----------//
	public void doPreprocessing()
	{
		//convert the criterion values to the units used in the index
		ConversionManagerDB cmdb = new ConversionManagerDB();
		Vector<Conversion> conversionList = null;
		try
		{
			conversionList = cmdb.loadConversions(appContext);
		}
		catch (Exception e)
		{
			// Any failure to load conversions aborts the whole transform as an UNKNOWN_EXCEPTION.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
            
		SearchModelUnitConversionVisitor unitVisitor = new SearchModelUnitConversionVisitor();
		unitVisitor.adapt(info, searchSetup, conversionList, SearchFieldUnit.UseLocation.UNIT_INDEX, true);
		
		retrieveFacetSearchQueries();
	}
	
	/**
	 * Builds one PartialFacetRequestData per distinct set of sub-facet ids across all facet
	 * instances. Instances with the same set share one request, and each of them adds its field id
	 * to componentFieldIDs.
	 */
	private void retrieveFacetSearchQueries()
	{
		SearchInstancedFieldConfiguration ifc = searchSetup.getInstancedFieldConfiguration();
		
		Map<List<String>, PartialFacetRequestData> requestMap = new HashMap<>(); //facet sub id's request to request data
		
		//for each faceted field you need a query to get the date, first group by the actual field id's you need on the facet fields
		//a fields could be found multiple times within the section facets, but if this is the case we need to group that facets together
		for (String instanceid : ifc.getInstancedFieldIDs())
		{
			SearchInstanceConfig instance = ifc.getFieldInstanceConfiguration(instanceid);
			if (instance != null && instance instanceof FacetSearchInstanceConfig)
			{
				FacetSearchInstanceConfig facetConfig = (FacetSearchInstanceConfig)instance;
				
				List<FacetIdData> facetIdInfos = new ArrayList<>(facetConfig.getFacetsIds().size());
				//----check all facets within the facet configuration, and retrieve the underlying fields (so we know which field to get which query)
				for (String fullFacetId : facetConfig.getFacetsIds())
				{
					FacetIdData facetIdData = info.getFields().splitFacetIdString(fullFacetId);
					if (facetIdData.getActualFieldId() == null || info.getFields().findFieldInformationByFieldId(facetIdData.getActualFieldId()) == null)
						continue; //don't include if doesn't pair to a field within info
					
					facetIdInfos.add(facetIdData); //only add a facet if it's well defined
				}
				// An instance whose facets all fail the check above gets no request data and no
				// component entry.
				if (facetIdInfos.size()==0)
					continue; //no valid facets, skip this

				//sort ascending on actual sub facet id, use this list as the key to see if we already have a PartialFacetRequestData
				Collections.sort(facetIdInfos, new Comparator<FacetIdData>()
				{
					@Override
					public int compare(FacetIdData o1, FacetIdData o2)
					{
						return o1.getSubFacetId().compareTo(o2.getSubFacetId());
					}
					
				});
				// The sorted sub-facet ids form the map key, so the order of facets within an
				// instance does not matter. ["b","a"] and ["a","b"] both become ["a","b"].
				List<String> facetIds = new ArrayList<>();
				for (FacetIdData facetIdInfo : facetIdInfos)
					facetIds.add(facetIdInfo.getSubFacetId());
				
				//do we already have a PartialFacetRequestData with these requestable items?
				PartialFacetRequestData requestData = null;
				
				if (requestMap.containsKey(facetIds))
					requestData = requestMap.get(facetIds);
				else 
				{
					requestData = new PartialFacetRequestData(facetIdInfos);
					requestMap.put(facetIds, requestData);
					
					//construct the facet index field of each facet
					String[] facetIndexIDs = new String[facetIdInfos.size()];
					for (int i = 0; i < facetIdInfos.size(); i++) {
						FacetIdData facetIdInfo = facetIdInfos.get(i);
						SearchField facetedField = info.getFields().findFieldInformationByFieldId(facetIdInfo.getActualFieldId());
						
						// An entry stays null when the faceted field has no facet info.
						if (facetedField != null && facetedField.hasFacetInfo()) {
							facetIndexIDs[i] = facetedField.getFacetInfo().getIndexFacetId(facetIdInfo.getOptSubFacetSuffix());
						}
					}
					requestData.facetIndexFields = facetIndexIDs;
					
					
					//there was no existing PartialFacetRequestData that matched this set, add ours to the list of all request data objects
					facetConfigurationItems.add(requestData);
				}
				requestData.componentFieldIDs.add(instance.getFieldId()); //add this instance to the component fields for this request
				
				//now complete the partial request data with requests
				FacetIdData facetIdData = facetIdInfos.get(0); //in case of a set of facetIdInfos, look at the first one, they must be of a compatible type. (meaning, numeric or text)
				// Request type and top-X are set on every pass whose faceted field has facet info.
				// For a shared request, each later instance overwrites the values set by earlier
				// ones, except the category top-X, which keeps the maximum.
				SearchField facetedField = info.getFields().findFieldInformationByFieldId(facetIdData.getActualFieldId());
				if (facetedField.getFacetInfo() == null)
					continue; //no facet info, nothing to request for this field
				
				if (facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DATE)
				{
					requestData.facetRequestTypes[0] = FacetRequestData.FacetRequestType.LONGRANGE;
					// Date and range facets count only explicitly requested values, so top-X is 0.
					requestData.requestTopXResults = 0;
					
					//get the dates based on the criteria
					List<FacetRequestData.FacetRequestValue> dateRangeRequests = SearchDateQueryLogic.getFacetDateRanges(facetIdData.getOptSubFacetSuffix(), facetIdData.getOptVariation(), facetConfig.getNumberOfFacetValues(), this.searchuser.getTimezone());
					for (FacetRequestData.FacetRequestValue facetRequestValue : dateRangeRequests)
						requestData.requestSpecificValue(facetRequestValue);
					
				}
				else if (facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.LONGRANGE)
				{
					requestData.facetRequestTypes[0] = FacetRequestData.FacetRequestType.LONGRANGE;
					requestData.requestTopXResults = 0;
					
					//get the facet ranges based on the criteria
					if (facetConfig.isEnableSpecificValues() && facetConfig.isRequestOrder())
					{
						for (FacetSearchInstanceConfig.PredefinedValue predefinedValue : facetConfig.getPredefinedFacetValues())
						{
							String id = predefinedValue.getValue();
							if (StringUtils.checkForValue(id))
								requestData.requestSpecificValue(SearchNumberQueryLogic.getFacetLongRangeRequestForFacetValueId(id));
						}
					}
				}
				else if (facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE) {
					requestData.facetRequestTypes[0] = FacetRequestData.FacetRequestType.DOUBLERANGE;
					requestData.requestTopXResults = 0;

					//get the facet ranges based on the criteria
					if (facetConfig.isEnableSpecificValues() && facetConfig.isRequestOrder())
					{
						for (FacetSearchInstanceConfig.PredefinedValue predefinedValue : facetConfig.getPredefinedFacetValues())
						{
							String id = predefinedValue.getValue();
							if (StringUtils.checkForValue(id))
								requestData.requestSpecificValue(SearchNumberQueryLogic.getFacetDoubleRangeRequestForFacetValueId(id));
						}
					}
				}
				else
				{
					//get the facets based on the criteria
					requestData.facetRequestTypes[0] = FacetRequestData.FacetRequestType.CATEGORY;
					// Predefined values are requested only when both specific values and request
					// order are enabled. Otherwise the top-X count is used.
					if (facetConfig.isEnableSpecificValues() && facetConfig.isRequestOrder())
					{
						for (FacetSearchInstanceConfig.PredefinedValue predefinedValue : facetConfig.getPredefinedFacetValues())
						{
							String id = predefinedValue.getValue();
							//note - need to lowercase value if case-insensitive
							if(id != null && facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE)
							{
								// Lowercased before the emptiness check, so case-insensitive
								// facets request the same lowercase form that the index holds.
								id = id.toLowerCase();
							}
							if (StringUtils.checkForValue(id))
								requestData.requestSpecificValue(new FacetRequestData.FacetRequestValue(id, id));
						}
					
					}
					else 
						requestData.requestTopXResults=Math.max(requestData.requestTopXResults, facetConfig.getNumberOfFacetValues());
				}
			}
		}
	}

	/**
	 * EQUALS uses value and tolerance. Every other mode becomes a range with the less-than bound
	 * passed first.
	 */
	private SearchQuery processFloatSearchCriterion(String luceneFieldName, FloatSearchCriterion criterion) {

		if (criterion.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.EQUALS) {
			return searchQueryBuilder.makeDoubleEqualsQuery(luceneFieldName, criterion.getEqualsValue(), criterion.getEqualsTolerance());
		} else {
			return searchQueryBuilder.makeDoubleRangeQuery(luceneFieldName, criterion.getRangeLessThanVal(), criterion.getRangeGreaterThanVal());
		}
	}

	private SearchQuery processIntSearchCriterion(String luceneFieldName, IntegerSearchCriterion criterion) {

		if (criterion.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.EQUALS) {
			return searchQueryBuilder.makeLongEqualsQuery(luceneFieldName, criterion.getEqualsValue(), criterion.getEqualsTolerance(), 0L);
		} else
		{
			return searchQueryBuilder.makeLongRangeQuery(luceneFieldName, criterion.getRangeLessThanVal(), criterion.getRangeGreaterThanVal());
		}
	}



	/**
	 * Each bound is optional and is computed in the search user's timezone. When neither bound is
	 * set, the list is empty and the caller adds nothing.
	 */
	private List<SearchQuery> processDateSearchQuery(String luceneFieldName, DateSearchCriterion criterion) {
		List<SearchQuery> criteria = new ArrayList<>();

		SearchDateQueryLogic.DateRangeOutput dateRangeOutput = SearchDateQueryLogic.applyDateQueryLogic(criterion, this.searchuser.getTimezone());
		if (dateRangeOutput.getGreaterThanTimeInMillis() != null)
			criteria.add(searchQueryBuilder.makeLongGreaterThanQuery(luceneFieldName, dateRangeOutput.getGreaterThanTimeInMillis()));

		if (dateRangeOutput.getLessThanTimeInMillis() != null)
			criteria.add(searchQueryBuilder.makeLongLessThanQuery(luceneFieldName, dateRangeOutput.getLessThanTimeInMillis()));

		return criteria;
	}

	
	//------- AUX -------//
	/**
     * Util method that checks if the textual search value contains an ID format value. If so, replace the query for searching the
     * original unsplit ID database index (searching key with "_id" suffix).
     */
    private SearchQuery getOptSearchByIdQuery(SearchField field, SmartnameableString plainQuery, String searchingKey) {
    	
    		//is searching by id supported for this criteria?
    		if (field.getSupportsIdSmartNames()) {
            //Do the query modifications - but we have to consider smartnames hiding ID's
            //This also applies to doc references (they have their own text input field)
            String[] resolvedSmartNames = smartnameResolver.resolveSmartnames(plainQuery);
            // This stays true when resolveSmartnames returns no strings. In that case the id query
            // is used.
            boolean searchById = true;
            for (String s : resolvedSmartNames) {
                if (!IdGenerator.isIDFormat(s)) {
                    searchById = false;
                    break;
                }
            }
            if (searchById) {
                // The id lookup searches the key with an "_id" suffix, untokenized.
                return searchQueryBuilder.makeTextQuery(searchingKey + "_id", plainQuery, false);
            }
        }//end supports id
        return null;
    }
    
    
    private SearchQuery getOptSearchByIdQuery(SearchField field, SmartnameableString plainQuery) {
    		return getOptSearchByIdQuery(field, plainQuery, field.getIndexSearchingKey());
    }
    
	//----- Visitor -----//
	
	@Override
	public Void visitTextSearchCriterion(TextSearchCriterion criterion, SearchField field) {
		
		// When the value resolves to IDs, the id query replaces everything below. The status
		// patches, the watch-field check and the ElementType flag are all skipped for this
		// criterion.
		SearchQuery idQuery = getOptSearchByIdQuery(field, criterion.getValue());
		if (idQuery != null) { 
			searchQueryBuilder.addTopLevelQuery(idQuery);
			return null;
		}	
		
		//do (all) the manipulations manipulations - distinguish between user or AUTO mode
        SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(criterion.getValue(), criterion.isDropDownValue(), field, searchSetup.getFeatures());
        
        //ugly patches for project statuses
        String valnoSN = criterion.getValue().getValue(false);
        // The task status field is matched by its section-specific id, and the keywords are
        // compared case-insensitively.
        if ("db_taskStatus".equals(field.getSectionSpecificFieldId()) && valnoSN.equalsIgnoreCase("NOTCOMPLETEDSTATUS"))
        {
        	//match everything except status 00001_0000000003
        	textQuery.setValue(" * NOT 00001_0000000003", false);
        }
        else if ("db_status".equals(field.getSectionSpecificFieldId()) && (valnoSN.equalsIgnoreCase("ALL_ACTIVE") || valnoSN.equalsIgnoreCase("ALL_NONACTIVE") || valnoSN.equalsIgnoreCase("ALL_COMPLETE")))
        {
        	//retrieve all statuses and pick ids by type
        	ProjectStatusesDB statusesDB = new ProjectStatusesDB();
        	Vector<CustomProjectStatus> projectStatuses;
			try
			{
				projectStatuses = statusesDB.getAllCustomProjectStatuses(appContext);
			}
			catch (Exception e)
			{
				log.log(Level.SEVERE, "An error occured when loading the project statuses for searching on "+'"'+valnoSN+'"'+".", e);
				// If loading fails, the criterion is logged and contributes no query at all, so
				// the search runs without this restriction.
				return null;
			}
        	
        	Vector<String> idList = new Vector<>();
        	
        	if (valnoSN.equalsIgnoreCase("ALL_ACTIVE"))
        	{
        		for (CustomProjectStatus status : projectStatuses)
        			 if (status.getProjectStatusType() == 1)
        				 idList.add(status.getObjectID());
        	}
        	else if (valnoSN.equalsIgnoreCase("ALL_COMPLETE"))
        	{
        		for (CustomProjectStatus status : projectStatuses)
       			 if (status.getProjectStatusType() == 2)
       				 idList.add(status.getObjectID());
        	}
        	else if (valnoSN.equalsIgnoreCase("ALL_NONACTIVE"))
        	{
        		for (CustomProjectStatus status : projectStatuses)
        			 if (status.getProjectStatusType() == 0)
        				 idList.add(status.getObjectID());
			}
        	
        	// Joins the selected status ids with OR. Two ids A and B give "A OR B". When no status
        	// has the requested type, the value becomes an empty string.
        	StringBuilder statusCriterion = new StringBuilder();
        	for (String statusId : idList)
        	{
        		if (statusCriterion.length() > 0)
        			statusCriterion.append(" OR ");
        		statusCriterion.append(statusId);
        	}
        	
        	//patch the value of this property(concatenate by OR)
        	textQuery.setValue(statusCriterion.toString(), false);
        	
        }

        // The criterion applies only if the criterion on the watched field is in USER mode.
        if(field.getDisplayOption("field_to_watch")!=null)
        {//check if we should search on this field
        	
        	String otherFieldId = field.getDisplayOption("field_to_watch");
        	boolean isUser=true;
        	// The loop does not stop at the first match. If several criteria use the watched
        	// field, the last one decides.
        	for(SearchCriterion otherCriterion : searchSetup.getCriteriaList().getList())
        	{
        		if(otherFieldId.equals(otherCriterion.getFieldId()))
        		{
        			if(otherCriterion instanceof UserORMeORGroupSearchCriterion)
                    isUser=((UserORMeORGroupSearchCriterion)otherCriterion).getUserType() == UserORMeORGroupSearchCriterion.UserType.USER;
        			else if(otherCriterion instanceof UserORMeSearchCriterion)
                    isUser=((UserORMeSearchCriterion)otherCriterion).getUserType() == UserORMeSearchCriterion.UserType.USER;
       			 else
       				 throw new IllegalStateException();
        		}//end found the field of the other criterion
        	}//end loop over all criteria to find the one that controls the entry field
        	
        	// If no criterion uses the watched field, isUser stays true and this criterion is
        	// applied. A matching criterion of any type other than the two user criteria throws
        	// IllegalStateException.
        	if(!isUser)
        	{//do not execute this criterion
        		return null;
        	}
        }//end watch field
        
        //----- certain fields influence other fields and their corresponding queries ---//
        
        if ("ElementType".equals(field.getFieldId()))
        {
            String elementType = criterion.getValue().getValue(false);
            // This only ever switches text content off. The flag is read in doPostprocessing,
            // after all criteria are visited, so it takes effect regardless of whether ElementType
            // comes before or after the text content criteria in the list.
            if ("NUTRITIONFACTS".equals(elementType))
            	includeTextContentForSearch=false;
        }
        
        // Text criteria fall through to a single query on the field's searching key, using the
        // field's own tokenization.
        SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), textQuery, field.getIndexTokenized());
        searchQueryBuilder.addTopLevelQuery(query);
        return null;
	}

	@Override
	public Void visitIntegerSearchCriterion(IntegerSearchCriterion criterion, SearchField field) {
		searchQueryBuilder.addTopLevelQuery(processIntSearchCriterion(field.getIndexSearchingKey(), criterion) );
		return null;
	}

	@Override
	public Void visitFloatSearchCriterion(FloatSearchCriterion criterion, SearchField field) {
		
		searchQueryBuilder.addTopLevelQuery(processFloatSearchCriterion(field.getIndexSearchingKey(), criterion)) ;
		return null;
	}

	/**
	 * We collect the cape criterion and build one complex query from it later in doPostprocessing.
	 */
	@Override
	public Void visitCapeFloatSearchCriterion(CapeFloatSearchCriterion criterion, SearchField field) {
		collectedCapeCriteria.add(new Pair<>(criterion, field));
		return null;
	}

	/**
	 * We collect the textcontent criterion and build one complex query from it later in doPostprocessing.
	 */
	@Override
	public Void visitTextContentSearchCriterion(TextContentSearchCriterion criterion, SearchField field) {
		SmartnameableString textContentSearchValue = criterion.getTextContent();
		SmartnameableString textStatusSearchValue= criterion.getTextStatus();
		
		//do (all) the manipulations manipulations - distinguish between user or AUTO mode
		
		if (!criterion.isFuzzySentenceQueryMode())
			textContentSearchValue = SearchTextQueryLogic.applyTextQueryLogic(textContentSearchValue, false, field, searchSetup.getFeatures());
        
        //------- Create the lucene query --------//
        //the search key depends on the content type, language and state taken from the field id
        String fieldId = field.getFieldId();
        // The field id must have at least three "_"-separated parts. Part 1 is the language and
        // part 2 is the content type. A field id of the form "x_lang_Plain" gives language "1" and
        // content type "Plain".
        String []sectionIdParts = fieldId.split("_");
        // The language part "lang" is mapped to "1".
        String language = "lang".equals(sectionIdParts[1]) ? "1" : sectionIdParts[1];
        String contentType = sectionIdParts[2];
        
        String textContent = smartnameResolver.resolveSmartnamesInFieldWithLuceneSyntax(textContentSearchValue);
        String status = textStatusSearchValue.getValue(false);
        status = StringUtils.checkForValue(status)? status : null;
        
        String key = ""; //action_language_state Examples: Plain_1_1 Plain_1_State, Any_1_1, Any_Language_State
        String value = ""; //the searched text or language_state
        
        //is a text value searched? (needed for the fuzzy sentence query)
        boolean isSearchOnText = false;
        
        // When text is searched, an unset or "any" status means status "1". Example: content type
        // "Plain", language "1" and no status give key "Plain_1_1".
        if (StringUtils.checkForValue(textContent))
        {
            //check searching in status
            if ("any".equals(status) || null == status) status = "1";
            key = contentType +"_" +language +"_" +status;
            value = textContent;
            isSearchOnText = true;
        } else if (status != null)
        {
            // Here no text is searched but a status is. Any state on a specific content type in
            // language "1" searches for the "LFCTO" marker plus the content type, for example
            // "LFCTOPlain" in "Plain_1_1".
            if (!"Any".equalsIgnoreCase(contentType) && "1".equals(language) && "any".equals(status)) {
                //any state on a specific content type - search on the LFCTO marker
                key = contentType +"_1_1"; 
                value = "LFCTO"+contentType;
            }
            else {
                if ("any".equals(status)) status = "1"; //any-state means in this case that state=1
                //some field - anything else
                String langKey = "1".equals(language) ? "_1" : "_Language";
                String stateKey = "1".equals(status) ? "_1" : "_State";
                key = contentType +langKey +stateKey;
                // Examples: language "3" with status "2" gives key contentType + "_Language_State"
                // and value "302". Content type "Any" with language "1" and status "any" becomes
                // key "Any_1_1" with value "101". The check below treats that as unrestricted and
                // returns without collecting a query.
                value = language +"0" +status;
            }
            
        }
        //skip when nothing restricts the search
        if (("Any_1_1".equals(key) && "101".equals(value)) || ("".equals(key) && "".equals(value))) return null;
        
        //what query action is needed?
        SearchQuery query = null;
        // Fuzzy sentence mode applies only when text was given. A status-only search always uses
        // the text query.
        if (criterion.isFuzzySentenceQueryMode() && isSearchOnText)
        {
        	// Only the first resolved string is used for the fuzzy sentence query.
        	String literalTextContent = smartnameResolver.resolveSmartnames(textContentSearchValue)[0];
        	query = searchQueryBuilder.makeFuzzySentenceSearchQuery("db_romd_text_"+key, literalTextContent);
        }
        else
        {
        	query = searchQueryBuilder.makeTextQuery("db_romd_text_"+key, value, field.getIndexTokenized());
        }
        // Not added at top level. doPostprocessing combines all collected text content queries
        // with the operator from the operator criterion.
        collectedTextContentCriteria.add(query);
        
		return null;
	}
	
	@Override
	public Void visitOperatorSearchCriterion(OperatorSearchCriterion criterion, SearchField field) {
		// The last operator criterion visited wins. Without one, text content queries are combined
		// with AND.
		this.textContentOperator=criterion.getOperator();
		return null;
	}

	@Override
	public Void visitApprovalSearchCriterion(ApprovalSearchCriterion criterion,	SearchField field) {
		//Note - the approval criterion (this one) also controls the date with which it is entangled
		

		//----- Go after the dates ----//
		//Approval search has opt date lower and/or upper limit
		
		List<SearchQuery> dateQueries = Collections.<SearchQuery>emptyList();
		// Dates are searched on the searching key with a "_date" suffix.
		if (criterion.hasDateCriterion())
			dateQueries = processDateSearchQuery(field.getIndexSearchingKey() + "_date", criterion.getDate());
		
		//----- Go after the statuses ----//
		ApprovalSearchCriterion.ApprovalStatus status = criterion.getApprovalStatus();
		String statusQueryString=null;
		// An EMPTY status adds no status query. The grouped statuses expand to fixed OR lists of
		// status ids.
		if (status != ApprovalSearchCriterion.ApprovalStatus.EMPTY)
		{
			if (status == ApprovalSearchCriterion.ApprovalStatus.ALL_APPROVED)
				statusQueryString = "00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007";
			else if (status == ApprovalSearchCriterion.ApprovalStatus.ALL_COMPLETED)
				statusQueryString = "00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007 OR 00001_0000000001 OR 00001_0000000004";
			else if (status == ApprovalSearchCriterion.ApprovalStatus.ALL_REJECTED)
				statusQueryString = "00001_0000000001 OR 00001_0000000004";
			else
				statusQueryString = status.getApprovalStatusId();
		}
		if (statusQueryString != null)
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey() + "_status", statusQueryString, field.getIndexTokenized()) );
		
		//date queries
		if (dateQueries != null)
			searchQueryBuilder.addTopLevelQueries(dateQueries);
		
		//in case we added the status query or the date query, we also need to explicitly add the cycle index check
		if (statusQueryString != null || (dateQueries != null && dateQueries.size() > 0)) {
			// The cycle query is added only together with a status or date query. A criterion with
			// neither adds nothing.
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey() + "_cycle", ApprovalSearchCriterion.APPROVAL_CYCLES_SEARCH_QUERY, field.getIndexTokenized()));
		}
		return null;
	}

	@Override
	public Void visitCharacteristicsSearchCriterion(
			CharacteristicsSearchCriterion criterion, SearchField field) {
		
		
		// Any operator other than AND joins the ids with OR. For example, ids a and b with AND
		// give "a AND b". An empty list still adds a query, with an empty value.
		String operator = criterion.getOperator() == CharacteristicsSearchCriterion.SearchOperator.AND?"AND":"OR";
		List<CharacteristicsSearchCriterion.Characteristic> characteristicsList = criterion.getCharacteristicsList();
		
		StringBuilder str = new StringBuilder();
		for (CharacteristicsSearchCriterion.Characteristic characteristics : characteristicsList )
		{
			if (str.length() > 0)
			{
				str.append(" ");
				str.append(operator);
				str.append(" ");
			}
			str.append(characteristics.getId());
		}
		searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), str.toString(), field.getIndexTokenized()));
		
		return null;
	}
	
	
	@Override
	public Void visitDateSearchCriterion(DateSearchCriterion criterion, SearchField field) {
		searchQueryBuilder.addTopLevelQueries(processDateSearchQuery(field.getIndexSearchingKey(), criterion));
		return null;
	}

	@Override
	public Void visitDocRefSearchCriterion(DocRefSearchCriterion criterion,	SearchField field) {
		DocRefSearchCriterion.Mode docRefMode = criterion.getDocRefMode();
		
        SearchQuery query = null;
        
        // EMPTY mode searches for a single space.
        if (docRefMode == DocRefSearchCriterion.Mode.EMPTY) //empty mode
        	query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), " ", field.getIndexTokenized());
        else if (docRefMode == DocRefSearchCriterion.Mode.MATCHES) //matches mode
        {
        	//this may actually be a different type of query - search on the doc or version ids
        	SearchQuery idQuery = getOptSearchByIdQuery(field, criterion.getMatchesValue());
        	if (idQuery != null ) { 
    			searchQueryBuilder.addTopLevelQuery(idQuery);
    			return null;
    		}	
        	
            query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), criterion.getMatchesValue(), field.getIndexTokenized());
        }
        else if (docRefMode == DocRefSearchCriterion.Mode.SELECT) //select mode
        {
        	//search on the document version id if there is one, else on the document id
            if (StringUtils.checkForValue(criterion.getDocVerId()))
            	query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey()+"_id", criterion.getDocVerId(), field.getIndexTokenized());
            else
            	query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey()+"_docid", criterion.getDocId(), field.getIndexTokenized());
        }
        searchQueryBuilder.addTopLevelQuery(query);
        
		return null;
	}

	@Override
	public Void visitInkSearchCriterion(InkSearchCriterion criterion, SearchField field) {
		// CMYKONLY ignores the ink counts and the ink list.
		if (criterion.getInkSearchMode() == InkSearchCriterion.INKSEARCHMODE.CMYKONLY)
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery("db_romd_text_CMYKOnly", "1", field.getIndexTokenized()));
		else
		{
			//number of inks
			searchQueryBuilder.addTopLevelQuery(processIntSearchCriterion("db_romd_long_number_inks", criterion.getNumberOfInks()) );
			
			//number of printing inks
			searchQueryBuilder.addTopLevelQuery(processIntSearchCriterion("db_romd_long_number_printing_inks", criterion.getNumberOfPrintingInks()) );
			
			
			//inks
			for (Triplet<SmartnameableString, InkSearchCriterion.INKGROUP, InkSearchCriterion.INKTYPE> ink : criterion.getInkValueList())
			{
				// Entries with no name, group Any and type Any are skipped, so they add no
				// wildcard-only query.
				String inkname = InkSearchCriterion.processInkName(ink.getB(), ink.getA()).getValue(false);
				InkSearchCriterion.INKGROUP inkgroup = ink.getB();
				InkSearchCriterion.INKTYPE inktype = ink.getC();
				
				//if inkname nor inkgroup nor inktype have been set by the user, don't bother to even check
				if (!StringUtils.checkForValue(inkname) && inkgroup == InkSearchCriterion.INKGROUP.Any && inktype == InkSearchCriterion.INKTYPE.Any)
					continue;
				
				// The ink pattern is name__group__type, with "*" for each unset part. Name X only
				// gives "X__*". Group G only gives "*__g__*". Name X with type T and no group
				// gives "X__*__t". All three set gives "X__g__t". Group and type are the
				// lowercased enum names.
				StringBuilder inkstr = new StringBuilder();
				
				//first comes the inkname
				//if the inkname is empty, put the wildcard else put the plain name
				if (StringUtils.checkForValue(inkname))
					inkstr.append(inkname);
				else inkstr.append("*");
				
				//add separator
				inkstr.append("__");
				
				//if the inkgroup is specified then add it and another separator
				if (inkgroup != InkSearchCriterion.INKGROUP.Any)
				{
					inkstr.append(inkgroup.toString().toLowerCase());
					inkstr.append("__");
				}
				else {
					inkstr.append("*"); //wildcard for the group
					if (inktype != InkSearchCriterion.INKTYPE.Any) //and a separator when an ink type follows
						inkstr.append("__");
				} //end inkgroup behavior
				
				//if the inktype is set, add it, else close with a wildcard when a group was given
				if (inktype != InkSearchCriterion.INKTYPE.Any)
					inkstr.append(inktype.toString().toLowerCase());
				else if (inkgroup != InkSearchCriterion.INKGROUP.Any)
					inkstr.append("*"); //put wildcard after group separator
				
				//finally we're ready to make the entire string and use the query!
		        searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery("db_romd_text_ink", inkstr.toString(), field.getIndexTokenized()));
			} //end adding all ink value criteria
		}//end checking ink criteria mode
		return null;
	}

	/**
	 * We store the revision criterion and will add it later (it may turn into multiple queries depending on needs)
	 */
	@Override
	public Void visitRevisionSearchCriterion(RevisionSearchCriterion criterion,	SearchField field) {
		revisionCriterion = criterion;
		return null;
	}
	
	@Override
	public Void visitUserORMeORGroupSearchCriterion(
			UserORMeORGroupSearchCriterion criterion, SearchField field) {
		String indexSearchKey = field.getIndexSearchingKey();
		String indexSearchKeyGroup = field.getIndexSearchingKey() + "Group";
		// The current-user types search on the user id, on the group key (searching key plus
		// "Group"), or on both.
		if(criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSER || criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSERANDGROUPS || criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTGROUPS)
		{
			//user, current user and/or group
			boolean searchOnMe = criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSER || criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSERANDGROUPS;
			boolean searchOnGroups = criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTGROUPS|| criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSERANDGROUPS;
	
			//1. Convenience query
			SearchQuery meQuery = null;
			if (searchOnMe)
				meQuery = searchQueryBuilder.makeTextQuery(indexSearchKey, searchuser.getUserId(), field.getIndexTokenized());
			
			//2. group query, build query string first
			SearchQuery groupQuery = null;
			if(searchOnGroups)
			{
				//special case, user may not be member of any group
				if(searchuser.getGroups() != null && searchuser.getGroups().size() > 0)
				{
					StringBuilder groupQueryStr = new StringBuilder();
					for(int groupindex = 0; groupindex < searchuser.getGroups().size(); ++groupindex)
					{
						Group group = searchuser.getGroups().get(groupindex);
						if(groupQueryStr.length() > 0)
							groupQueryStr.append(" OR ");
						// Each group name goes through applyLiteral and the names are joined with
						// OR. The group key is searched untokenized.
						groupQueryStr.append(SearchTextQueryLogic.applyLiteral(group.getName(), false));
					}
		            //group names are not tokenized
					groupQuery = searchQueryBuilder.makeTextQuery(indexSearchKeyGroup, groupQueryStr.toString(),false);
				}
			}
			
			
			//--- use the queries to construct the desired query
			SearchQuery actualQuery = null;
			//if both not null then make an OR between me and group
			if(meQuery != null && groupQuery != null)
			{
				SearchQuery orQuery = searchQueryBuilder.makeORQuery();
				searchQueryBuilder.addToQuery(orQuery, meQuery);
				searchQueryBuilder.addToQuery(orQuery, groupQuery);
				actualQuery = orQuery;
			}
			//if me was used set it as the actual query
			else if(meQuery != null)
				actualQuery = meQuery;
			//else if group was used set it as the actual query
			else if(groupQuery != null)
				actualQuery = groupQuery;
			else 
				actualQuery = searchQueryBuilder.makeTextQuery(indexSearchKeyGroup, "ThisIsAnUnusedGroupNameToMatchNothing", field.getIndexTokenized());
			// With CURRENTGROUPS and a user in no group, the query uses a group name meant to
			// match nothing, rather than dropping the criterion. With CURRENTUSERANDGROUPS and no
			// groups, only the user query is used.
			searchQueryBuilder.addTopLevelQuery(actualQuery);
		
			
		}
		else if(criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.GROUP)
		{
			
			//group search in this field
            SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(criterion.getValue(), false, field, searchSetup.getFeatures());
            // GROUP mode searches the group key, always untokenized.
            SearchQuery query = searchQueryBuilder.makeTextQuery(indexSearchKeyGroup, textQuery, false);
            searchQueryBuilder.addTopLevelQuery(query);
            
		}
		else if(criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.USER)
		{
			//normal user search in this field
            SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(criterion.getValue(), false, field, searchSetup.getFeatures());
            SearchQuery query = searchQueryBuilder.makeTextQuery(indexSearchKey, textQuery, field.getIndexTokenized());
            searchQueryBuilder.addTopLevelQuery(query);
		}
		return null;
	}


	@Override
	public Void visitUserORMeSearchCriterion(UserORMeSearchCriterion criterion, SearchField field) {
		
		// Every type other than ME searches on the entered user name.
		if (criterion.getUserType() == UserORMeSearchCriterion.UserType.ME)
		{
			//search on the id of the current user
			SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), searchuser.getUserId(), field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
		}
		else //user mode
		{
			SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(criterion.getUserName(), false, field, searchSetup.getFeatures());
			SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), textQuery, field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
		}		
		return null;
	}

	@Override
	public Void visitRestrictedSetSearchCriterion(RestrictedSetSearchCriterion criterion, SearchField field) {
		Attribute attribute = info.getConfigApi().getAttribute(field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE));
		AttributeUnit attributeUnit = info.getConfigApi().getAttributeUnitById(attribute.getUnitTypeID());
		String unitName = attributeUnit.getName();
		
		// The unit name is compared case-insensitively. Units other than DateTime, Integer and
		// Text are searched as doubles.
		if (unitName.equalsIgnoreCase("DateTime") || unitName.equalsIgnoreCase("Integer")) 
		{
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeLongEqualsQuery(field.getIndexSearchingKey(), criterion.getValue()) );
		}
		else if (unitName.equalsIgnoreCase("Text"))
		{
			SmartnameableString textval = criterion.getValue();
			textval = SearchTextQueryLogic.applyTextQueryLogic(textval, criterion.isDropDownValue(), field, searchSetup.getFeatures());
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), textval, field.getIndexTokenized()) );
		}
		else //any other unit is searched as a double
		{
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeDoubleEqualsQuery(field.getIndexSearchingKey(), criterion.getValue()) );
		}
		return null;
	}


	@Override
	public Void visitFacetSearchCriterion(FacetSelectionCriterion criterion, SearchField field) {
		
		//for each configured facet, see if there was a selection made


		for (PartialFacetRequestData facetConfigItem : this.facetConfigurationItems)
		{
			// This runs over every facet request built in preprocessing, not just the visited
			// field. The first facet of each request stands for the whole set.
			FacetIdData facetIdData = facetConfigItem.facetIdInfos[0];
			String facetedFieldID = facetIdData.getSubFacetId();
			String fieldId = facetIdData.getActualFieldId(); 

			SearchField facetedField = info.getFields().findFieldInformationByFieldId(fieldId);
			FacetSelectionCriterion.FacetSelection searchCriteriaSelection = criterion.getSelectionForFacet(facetedFieldID);
			// The operator is recorded even when the selection is empty.
			facetConfigItem.queryOperator = searchCriteriaSelection.getOperator();

			if(facetedField.getFacetInfo()==null)
				continue;
			else if(searchCriteriaSelection.isEmptySelection())
				continue; //nothing else to do (don't enumerate selection entries)
	
			//-- this facet has entry data defined, just address the faceted value of the entry by index field
			List<FacetSelectionCriterion.FacetSelectionEntry> selectionEntries = searchCriteriaSelection.getSelection();

			//do we need an OR or an AND query to group the entry searches (even with 1, it makes no sense to just make a text query there...we need to group at least 1 query).
			SearchQuery curFacetCriteria = searchCriteriaSelection.getOperator() == FacetSelectionCriterion.FacetSearchOperator.OR ? searchQueryBuilder.makeORQuery() : searchQueryBuilder.makeANDQuery();
			
			for(FacetSelectionCriterion.FacetSelectionEntry selectionEntry : selectionEntries)
			{
				//get the actual facet value
				String filterVal = selectionEntry.getEntryValueByFieldID(facetedFieldID);
				
				if(StringUtils.checkForValue(filterVal))
				{
					//-- which field do we need to search against for this entry?
					String facetSearchingFieldId = facetedField.getFacetInfo().getIndexSearchId(facetedField.getIndexSearchingKey(), facetIdData.getOptSubFacetSuffix() );
					// A dedicated facet searching field is searched untokenized. Only the fallback
					// to the normal searching key uses the field's tokenization.
					boolean facetSearchingFieldTokenized = false;
					if (facetSearchingFieldId == null) {
						//no case sensitive field found, fallback to normal field
						facetSearchingFieldId = facetedField.getIndexSearchingKey(); //fallback
						facetSearchingFieldTokenized = facetedField.getIndexTokenized();
					}

					//-- special treatment for date ranges (original value consists of readable date from/to)
					//-- -> add a range query to the facet criteria so we return matching documents
					if (facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DATE)
					{
						// Date entries become an AND of greater-than and less-than bounds. The
						// entry is also requested as a specific value, so its count is returned.
						Pair<Long, Long> facetEntryRange = SearchDateQueryLogic.getFacetEntry(filterVal, this.searchuser.getTimezone());

						SearchQuery rangeAnd = searchQueryBuilder.makeANDQuery();

						SearchQuery rangeBegin = searchQueryBuilder.makeLongGreaterThanQuery(facetSearchingFieldId,facetEntryRange.getLeft());
						SearchQuery rangeEnd = searchQueryBuilder.makeLongLessThanQuery(facetSearchingFieldId,facetEntryRange.getRight());
						searchQueryBuilder.addToQuery(rangeAnd, rangeBegin);
						searchQueryBuilder.addToQuery(rangeAnd, rangeEnd);
					
						searchQueryBuilder.addToQuery(curFacetCriteria, rangeAnd);
						
						//specific date range request needed to map the date range value to the actual count
						facetConfigItem.requestSpecificValue(new FacetRequestData.FacetRequestValue(filterVal, facetEntryRange));
					}
					else if (facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.LONGRANGE)
					{
						//number range: create a range query

						Pair<Long, Long> range = SearchNumberQueryLogic.getFacetLongRangeForFacetValueId(filterVal);
						SearchQuery rangeAnd = searchQueryBuilder.makeANDQuery();
						SearchQuery rangeBegin = searchQueryBuilder.makeLongGreaterThanQuery(facetSearchingFieldId,range.getLeft());
						SearchQuery rangeEnd = searchQueryBuilder.makeLongLessThanQuery(facetSearchingFieldId,range.getRight());
						searchQueryBuilder.addToQuery(rangeAnd, rangeBegin);
						searchQueryBuilder.addToQuery(rangeAnd, rangeEnd);

						searchQueryBuilder.addToQuery(curFacetCriteria, rangeAnd);

						//specific number range request needed to map the number range value to the actual count
						facetConfigItem.requestSpecificValue(new FacetRequestData.FacetRequestValue(filterVal, range));
					}else if (facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE) {

						// Double ranges use the NoFuzz bounds.
						Pair<Double, Double> range = SearchNumberQueryLogic.getFacetDoubleRangeForFacetValueId(filterVal, true);
						SearchQuery rangeAnd = searchQueryBuilder.makeANDQuery();
						SearchQuery rangeBegin = searchQueryBuilder.makeDoubleGreaterThanQueryNoFuzz(facetSearchingFieldId,range.getLeft());
						SearchQuery rangeEnd = searchQueryBuilder.makeDoubleLessThanQueryNoFuzz(facetSearchingFieldId,range.getRight());
						searchQueryBuilder.addToQuery(rangeAnd, rangeBegin);
						searchQueryBuilder.addToQuery(rangeAnd, rangeEnd);

						searchQueryBuilder.addToQuery(curFacetCriteria, rangeAnd);

						//specific number range request needed to map the number range value to the actual count
						facetConfigItem.requestSpecificValue(new FacetRequestData.FacetRequestValue(filterVal, range));

					}else {
						//-- just add the query and request the value in the facet result
						String queryFilterVal = SearchTextQueryLogic.applyLiteral(filterVal, false);
						// The query uses the literal-escaped value, while the facet request keeps
						// the raw value.
						SearchQuery query = searchQueryBuilder.makeTextQuery(facetSearchingFieldId, queryFilterVal, facetSearchingFieldTokenized);
						searchQueryBuilder.addToQuery(curFacetCriteria, query);

						//request the value in the facet request
						facetConfigItem.requestSpecificValue(new FacetRequestData.FacetRequestValue(filterVal, filterVal));
					} //end facet range query builder code
					
				}//end found string value for this selection entry
				
			} //end loop over selection entries

			// Stored on the request data, not added at top level. If every entry was empty, an
			// empty AND or OR group is stored.
			facetConfigItem.query = curFacetCriteria;
						
		} //end loop over facet search requests
		
		return null;
	}

	@Override
	public Void visitFirstOrAnySearchCriterion(FirstOrAnySearchCriterion criterion, SearchField field) {
		
		String searchKey = field.getIndexSearchingKey(); //default = first or empty
		SearchQuery query;
		// NONE searches the "_count" key for "0". ANY switches to the searching key plus "Any".
		if (criterion.getModus() == FirstOrAnySearchCriterion.Modus.NONE)
		{
			searchKey = searchKey+"_count";
			query = searchQueryBuilder.makeTextQuery(searchKey,"0", field.getIndexTokenized());
		}
		else
		{
			if (criterion.getModus() == FirstOrAnySearchCriterion.Modus.ANY)
				searchKey = searchKey+"Any";
			
			//this may actually be a different type of query - search on the doc or version ids
        	SearchQuery idQuery = getOptSearchByIdQuery(field, criterion.getValue(), searchKey);
        	// The id lookup uses the adjusted key, so ANY mode with key "k" searches "kAny_id".
        	if (idQuery != null ) { 
    			searchQueryBuilder.addTopLevelQuery(idQuery);
    			return null;
    		}
        	
			SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(criterion.getValue(), criterion.isDropDownValue(), field, searchSetup.getFeatures());
			query = searchQueryBuilder.makeTextQuery(searchKey, textQuery, field.getIndexTokenized());

		}//end process value
		searchQueryBuilder.addTopLevelQuery(query);
		return null;
	}

	@Override
	public Void visitPersonalToggleSearchCriterion(	PersonalToggleSearchCriterion criterion, SearchField field) {
		
		// An unchecked toggle adds no query.
		if (criterion.isCheckboxChecked())
		{
			// Example: user id U, delegate D, with both invertedindex and delegatefallback set to
			// "1", gives "* NOT (U OR D)". Without delegatefallback it gives "* NOT (U)". With
			// neither option it gives "(U)". The closing parenthesis is appended only after the
			// optional delegate part, so the delegate always sits inside the group.
			String qstr = ("1".equals( field.getDisplayOption("invertedindex") ) ? "* NOT (" : "(") +searchuser.getUserId();
			if (StringUtils.checkForValue(searchuser.getDelegateId()) && ("1".equals( field.getDisplayOption("delegatefallback") )) )
			{
				qstr += " OR "+searchuser.getDelegateId();
			} //that was the second part, close with a big braces
			qstr += ")";
			
			SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), qstr, field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
		}//end use checkbox
		return null;
	}

	@Override
	public Void visitSimpleMultiModeFieldSearchCriterion(SimpleMultiModeTextSearchCriterion criterion, SearchField field) {

				//find out the mode
				SimpleMultiModeTextSearchCriterion.Mode mode = SimpleMultiModeTextSearchCriterion.getMode(criterion.getModeString(), field);

				//construct the field to index and adapt the search value
				String indexSearchField = field.getIndexSearchingKey() + mode.getIndexSuffix();
				// The mode's index suffix is appended to the searching key.
				SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(criterion.getValue(), false, field, this.searchSetup.getFeatures());
				
				SearchQuery query = searchQueryBuilder.makeTextQuery(indexSearchField, textQuery, field.getIndexTokenized());
				searchQueryBuilder.addTopLevelQuery(query);
				return null;
	}

	// The criterion types below came after this visitor: they are searched through the render
	// framework's search engines, and here they cannot become a query.
	@Override
	public Void visitUnknownSearchCriterion(UnknownSearchCriterion criterion, SearchField field) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Void visitAdvancedQueryTreeSearchCriterion(AdvancedQueryTreeSearchCriterion criterion, SearchField field) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Void visitFolderORRootSearchCriterion(FolderORRootSearchCriterion criterion, SearchField field) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Void visitQueryDropdownSearchCriterion(QueryDropdownSearchCriterion criterion, SearchField field) {
		throw new UnsupportedOperationException();
	}

	//------ Postprocessing and assembly --------//
	/**
	 * Called after parsing all criteria. Things are assembled here.
	 */
	public void doPostprocessing()
	{
		
		if (collectedCapeCriteria.size() > 0)
		{
			final int PALLET_COUNT=3;
			// Cape criteria become (all criteria on _1) OR (all on _2) OR (all on _3). A document
			// matches only when a single pallet satisfies every cape criterion together. Example:
			// searching key "k" is queried as "k_1", "k_2" and "k_3".
			SearchQuery palletOrGroup = searchQueryBuilder.makeORQuery();
			// The OR group is registered at top level before its pallet children are added to it.
			searchQueryBuilder.addTopLevelQuery(palletOrGroup);
			
			for (int i=0; i < PALLET_COUNT; i++)
			{
				SearchQuery palletQuery = searchQueryBuilder.makeANDQuery();
				searchQueryBuilder.addToQuery(palletOrGroup, palletQuery);
				// Pallets are numbered from 1, so suffixes run "_1" to "_3".
				String suffix = "_"+(i+1);
				
				for (Pair<CapeFloatSearchCriterion, SearchField> capeCriterionInfo : collectedCapeCriteria)
				{
					CapeFloatSearchCriterion criterion = capeCriterionInfo.getLeft();
					SearchField field = capeCriterionInfo.getRight();
					
					if (criterion.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.EQUALS)
					{
						SearchQuery query = searchQueryBuilder.makeDoubleEqualsQuery(field.getIndexSearchingKey() + suffix, criterion.getEqualsValue(), criterion.getEqualsTolerance());
						searchQueryBuilder.addToQuery(palletQuery, query);
					}
					else
					{
						SearchQuery query = searchQueryBuilder.makeDoubleRangeQuery(field.getIndexSearchingKey() + suffix, criterion.getRangeLessThanVal(), criterion.getRangeGreaterThanVal());
						searchQueryBuilder.addToQuery(palletQuery, query);
					}
						
				}
			}
		}
		
		//text content process
        if (includeTextContentForSearch && collectedTextContentCriteria.size() > 0)
		{
        	// Skipped entirely when an ElementType criterion searched on NUTRITIONFACTS, even
        	// though text content queries were collected.
        	SearchQuery operand = null;
        	// Any operator other than OR yields an AND group.
        	if (textContentOperator == OperatorSearchCriterion.Operator.OR) operand = searchQueryBuilder.makeORQuery();
        	else operand = searchQueryBuilder.makeANDQuery();
        	
			for (SearchQuery textContentCriteria: collectedTextContentCriteria)
			{
				searchQueryBuilder.addToQuery(operand, textContentCriteria);
			}
			
			searchQueryBuilder.addTopLevelQuery(operand);
		}
        
        //--- if in document mode, we need to examine the revision criterion which may force us to do a special query
		if (info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS && whichCriteria == SearchFieldSectionEnum.NORMAL)
		{
			// Revision handling applies only to document searches in the NORMAL section. All three
			// revision queries use the tokenization of "db_revision".
			SearchField revisionField = info.getFields().findFieldInformationByFieldId("db_revision"); 
			
			//if there is a criterion we might have to do something
			if (revisionCriterion != null && revisionCriterion.getRevisionOption() != RevisionSearchCriterion.RevisionOption.LATEST_REVISION)
			{
				// When a specific revision is requested with an empty letter, only this special
				// query is added.
				searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeSpecialAllOrSpecificRevisionQuery());
				
				//then also add a plain text query if we need one (specific revision)
				if (revisionCriterion.getRevisionOption() == RevisionSearchCriterion.RevisionOption.SPECIFIC_REVISION && !(revisionCriterion.getRevisionLetter().isEmptyString()))
					searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery("db_revision", revisionCriterion.getRevisionLetter(), revisionField.getIndexTokenized()));
				
				//or to a specific value
				if (revisionCriterion.getRevisionOption() == RevisionSearchCriterion.RevisionOption.BASE_REVISION)
					searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery("db_revision", "0", revisionField.getIndexTokenized()));
			}
			else //latest revision: add db_projects=* as match-in-index
				searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery("db_projects", "*", revisionField.getIndexTokenized()));
				
		}
		
		
		
	}
	
	

}
