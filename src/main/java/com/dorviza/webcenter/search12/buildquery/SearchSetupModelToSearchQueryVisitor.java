/*
 * Turns the criteria of a search setup into a list of search-engine queries plus a list of facet
 * requests, visiting only the criteria whose field belongs to the requested section. transform
 * sets the order of work. doPreprocessing converts units and builds the facet request items. Each
 * criterion's visit method then adds queries through the shared SearchQueryBuilder or stores data
 * in fields. doPostprocessing turns the stored cape, text-content and revision data into queries,
 * and appendPermissionChecks adds the visibility filter. The stored fields belong to the instance
 * and transform does not reset them, so a second call sees what the first one left.
 */
package com.dorviza.webcenter.search12.buildquery;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.criteria.types.AbstractNumericSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.CapeFloatSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.CharacteristicsSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DateSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DocRefSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FacetSelectionCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FirstOrAnySearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FloatSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FolderORRootSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.InkSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.IntegerSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.OperatorSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.PersonalToggleSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.QueryDropdownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.RestrictedSetSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.RevisionSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SimpleMultiModeTextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextContentSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeORGroupSearchCriterion;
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
import com.dorviza.webcenter.src.util.AppConfig;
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
 * Implements the criterion visitor with a Void result and the criterion's SearchField as extra
 * argument; every visit method works by side effect, either on the builder or on this object's
 * fields.
 */
public class SearchSetupModelToSearchQueryVisitor implements SearchCriterionVisitor<Void, SearchField>
{
	/**
	 * Used when loading project statuses fails and when the user has too many groups.
	 */
	private static final Logger log = LogMgr.getLogger(SearchSetupModelToSearchQueryVisitor.class);

	/**
	 * The user the search runs for: supplies the user id, groups, timezone, delegate id and the
	 * admin and manager flags read by the visit methods and by the permission filter.
	 */
	private SearchUser searchuser;
	private boolean alwaysRequirePermissionsFilters;
	private SearchSetupInformation searchSetup;
	private SearchInformationProvider info;
	private AppContext appContext;
	/**
	 * Section passed to the latest transform call; doPostprocessing reads it to decide whether the
	 * revision filter applies.
	 */
	private SearchFieldSectionEnum whichCriteria;

	/**
	 * Created anew in each transform call around that call's result list; every query in this
	 * class is built and registered through it.
	 */
	private SearchQueryBuilder searchQueryBuilder;
	/**
	 * Built once in the constructor from the setup's features and handed to every builder this
	 * instance creates.
	 */
	private SearchQuerySmartnameResolver smartnameResolver;

	/**
	 * One item per distinct sorted set of sub-facet ids, created by retrieveFacetSearchQueries;
	 * visitFacetSearchCriterion fills in their operator and query, and transform finishes each
	 * into a FacetRequestData.
	 */
	private List<PartialFacetRequestData> facetConfigurationItems;

	/**
	 * Only stores its arguments and builds the smartname resolver; no query work happens until
	 * transform is called.
	 */
	public SearchSetupModelToSearchQueryVisitor(AppContext appContext, SearchInformationProvider info, SearchSetupInformation searchSetup, SearchExecutionContext searchContext, SearchUser searchuser, boolean alwaysRequirePermissionsFilters)
	{
		this.searchuser = searchuser;
		this.alwaysRequirePermissionsFilters = alwaysRequirePermissionsFilters;
		this.smartnameResolver = new SearchQuerySmartnameResolver(appContext, searchContext, searchSetup.getFeatures());
		this.appContext = appContext;
		this.searchSetup = searchSetup;
		this.info = info;
	}

	/**
	 * Transforms the search criteria.
	 * @param whichCriteria Specifies which criteria to transform. Only criteria whose field belongs to this section will be transformed.
	 * @return Search engine query (first element) and facet request (second element).
	 */
	public Pair<List<SearchQuery>, List<FacetRequestData>> transform(SearchFieldSectionEnum whichCriteria)
	{
		// This list is handed to the builder and returned as the query half of the result, so its
		// size afterwards tells whether any query was added.
		List<SearchQuery> luceneCriteria = new ArrayList<SearchQuery>();
		searchQueryBuilder = new SearchQueryBuilder(luceneCriteria, smartnameResolver);
		facetConfigurationItems = new ArrayList<PartialFacetRequestData>();

		// Stored before preprocessing and visiting because doPostprocessing uses it to decide
		// whether the revision filter applies.
		this.whichCriteria = whichCriteria;

		// Must run before the loop: it adapts units in the setup and creates the facet items that
		// visitFacetSearchCriterion iterates over.
		doPreprocessing();

		List<SearchCriterion> criteriaList = searchSetup.getCriteriaList().getList();
		for (SearchCriterion criterion : criteriaList)
		{
			// The field found for the criterion's id decides whether the criterion is in the
			// requested section, and it is passed on to the visit method picked by the criterion's
			// own type.
			SearchField field = info.getFields().findFieldInformationByFieldId(criterion.getFieldId());
			if (field.getSection() == whichCriteria)
				criterion.visit(this, field);
		}

		// Runs once after all criteria, so the deferred data (cape values, text content and its
		// operator, revision) is complete whatever order the criteria came in.
		doPostprocessing();

		List<FacetRequestData> facetRequests = new ArrayList<FacetRequestData>();
		// Each item, possibly extended with selected values while visiting, becomes one
		// FacetRequestData, in the order the items were created.
		for (PartialFacetRequestData partialFacetRequestData : facetConfigurationItems)
		{
			facetRequests.add(partialFacetRequestData.finish());
		}

		// The permission filter is skipped only when no query was produced and the caller did not
		// force it; when forced, an empty setup still returns the visibility filter on its own.
		if (luceneCriteria.size() > 0 || alwaysRequirePermissionsFilters)
			appendPermissionChecks();

		return new Pair<List<SearchQuery>, List<FacetRequestData>>(luceneCriteria, facetRequests);
	}

	/**
	 * Cape criteria are only collected while visiting; doPostprocessing expands them over the
	 * numbered pallet fields. Like the fields below, this is initialised once per instance and
	 * never cleared by transform.
	 */
	private List<Pair<CapeFloatSearchCriterion,SearchField>> collectedCapeCriteria = new ArrayList<Pair<CapeFloatSearchCriterion, SearchField>>();
	/**
	 * Text-content queries gathered while visiting; doPostprocessing combines them with
	 * textContentOperator or drops them all.
	 */
	private List<SearchQuery> collectedTextContentCriteria = new ArrayList<SearchQuery>();
	private boolean includeTextContentForSearch = true; // "true" by default, set to false when nutrition facts are searched for
	/**
	 * Default combination for the text-content queries; an operator criterion overwrites it, and
	 * the last one visited wins.
	 */
	private OperatorSearchCriterion.Operator textContentOperator = OperatorSearchCriterion.Operator.AND;
	/**
	 * Last revision criterion visited, or null; null leads doPostprocessing to the latest-revision
	 * query.
	 */
	private RevisionSearchCriterion revisionCriterion = null;
	/**
	 * Set by the admin filter toggle; when true an admin gets the normal user visibility filter
	 * instead of the single admin query.
	 */
	private boolean applyDirectVisibilityForAdmin = false;

	/**
	 * Any failure while loading the conversions is rethrown as WebCenterRemoteException with the
	 * unknown-exception tag, so no query is built when the conversions cannot be loaded.
	 */
	public void doPreprocessing()
	{
		ConversionManagerDB conversionManagerDB = new ConversionManagerDB();
		Vector<Conversion> conversionList = null;
		try
		{
			conversionList = conversionManagerDB.loadConversions(appContext);
		}
		catch(Exception e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e);
		}

		// The unit visitor gets the field information, the setup and the loaded conversions for
		// the index unit location; its result is not kept, so any effect is on the objects passed
		// in.
		SearchModelUnitConversionVisitor unitVisitor = new SearchModelUnitConversionVisitor();
		unitVisitor.adapt(info, searchSetup, conversionList, SearchFieldUnit.UseLocation.UNIT_INDEX, true);

		// Builds facetConfigurationItems, which the facet selection visit method relies on.
		retrieveFacetSearchQueries();
	}

	/**
	 * For each facet instance in the setup, builds a request item or reuses one, then sets the
	 * item's request type from the first facet's value format. Instances whose facets reduce to
	 * the same sorted sub-facet ids share one item, which records every such instance's field id
	 * in componentFieldIDs.
	 */
	private void retrieveFacetSearchQueries()
	{
		SearchInstancedFieldConfiguration instancedFieldConfiguration = searchSetup.getInstancedFieldConfiguration();
		// Keyed by the sorted list of sub-facet ids; List equality compares elements in order,
		// which is why the ids are sorted first. Example: instances listing facets b,a and a,b
		// both map to key [a,b] and share one item.
		Map<List<String>, PartialFacetRequestData> requestMap = new HashMap<List<String>, PartialFacetRequestData>();
		for (String instanceid : instancedFieldConfiguration.getInstancedFieldIDs())
		{
			SearchInstanceConfig instance = instancedFieldConfiguration.getFieldInstanceConfiguration(instanceid);
			// Instances that are not facet instances are ignored; instanceof already rejects null
			// on its own.
			if (instance != null && instance instanceof FacetSearchInstanceConfig)
			{
				final FacetSearchInstanceConfig facetConfig = (FacetSearchInstanceConfig) instance;
				List<FacetIdData> facetIdInfos = new ArrayList<FacetIdData>(facetConfig.getFacetsIds().size());
				for (String fullFacetId : facetConfig.getFacetsIds())
				{
					// reuse existing code, to handle long range stuff
					FacetIdData facetIdData = info.getFields().splitFacetIdString(fullFacetId);
					// Facet ids whose field part is missing or does not name a known field are
					// dropped, so every remaining entry refers to an existing field.
					if (facetIdData.getActualFieldId() != null && info.getFields().findFieldInformationByFieldId(facetIdData.getActualFieldId()) != null)
						facetIdInfos.add(facetIdData);
				}

				// An instance left with no valid facet gets no request item and no component
				// registration.
				if (facetIdInfos.size() == 0)
					continue;

				// sort by subfacetid so we have a unique structure for ordering as well as a unique structure for selection
				Collections.sort(facetIdInfos, new Comparator<FacetIdData>() {
					public int compare(FacetIdData o1, FacetIdData o2) {
						return o1.getSubFacetId().compareTo(o2.getSubFacetId());
					}
				});
				List<String> facetIds = new ArrayList<String>();
				for (FacetIdData facetIdInfo : facetIdInfos)
				{
					facetIds.add(facetIdInfo.getSubFacetId());
				}

				// if this set of facets (in the proper order) is already configured, only register the component without adding an extra facet configuration item
				PartialFacetRequestData requestData = null;
				// A reused item already has its index ids; for it only the type settings below and
				// the component id are applied again.
				if (requestMap.containsKey(facetIds))
				{
					requestData = requestMap.get(facetIds);
				}
				else
				{
					// we need to allow for this set of facets to be active (or rather, the fields to be active)
					requestData = new PartialFacetRequestData(facetIdInfos);
					requestMap.put(facetIds, requestData);

					// Holds one index facet id per facet, in sorted order; an entry stays null
					// when its field has no facet info.
					String[] facetIndexIDs = new String[facetIdInfos.size()];
					// retrieve index ids for the facets:
					for (int i = 0; i < facetIdInfos.size(); i++)
					{
						FacetIdData facetIdInfo = facetIdInfos.get(i);
						SearchField facetedField = info.getFields().findFieldInformationByFieldId(facetIdInfo.getActualFieldId());

						//derive the facet data from the field definition.
						if (facetedField != null && facetedField.hasFacetInfo())
						{
							facetIndexIDs[i] = facetedField.getFacetInfo().getIndexFacetId(facetIdInfo.getOptSubFacetSuffix());
						}
					}
					requestData.facetIndexFields = facetIndexIDs;

					// Only new items are added to the list, so a shared set of facets yields a
					// single request.
					facetConfigurationItems.add(requestData);
				}
				// Runs for both new and reused items, so every instance's field id is recorded on
				// its item.
				requestData.componentFieldIDs.add(instance.getFieldId());

				FacetIdData facetIdData = facetIdInfos.get(0); // and again, only does the first one... what about extra facet selections for merged facets?
				// The request type below is decided from this first facet alone and written to
				// index 0; for a reused item each sharing instance applies these settings again.
				SearchField facetedField = info.getFields().findFieldInformationByFieldId(facetIdData.getActualFieldId());

				//derive the facet data from the field definition.
				if (facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DATE) {
					requestData.facetRequestTypes[0] = FacetRequestData.FacetRequestType.LONGRANGE;
					requestData.requestTopXResults = 0;

					List<FacetRequestData.FacetRequestValue> dateRangeRequests = SearchDateQueryLogic.getFacetDateRanges(facetIdData.getOptSubFacetSuffix(), facetIdData.getOptVariation(), facetConfig.getNumberOfFacetValues(), searchuser.getTimezone());
					for (FacetRequestData.FacetRequestValue facetRequestValue : dateRangeRequests) {
						requestData.requestSpecificValue(facetRequestValue);
					}
				}
				else if (facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.LONGRANGE) {
					requestData.facetRequestTypes[0] = FacetRequestData.FacetRequestType.LONGRANGE;
					requestData.requestTopXResults = 0;

					// Predefined values are requested only when both specific values and request
					// order are enabled; blank ids are skipped and each id is turned into a long
					// range request.
					if (facetConfig.isEnableSpecificValues() && facetConfig.isRequestOrder())
					{
						for (FacetSearchInstanceConfig.PredefinedValue predefinedValue : facetConfig.getPredefinedFacetValues())
						{
							String id = predefinedValue.getValue();
							if (StringUtils.checkForValue(id))
							{
								requestData.requestSpecificValue(SearchNumberQueryLogic.getFacetLongRangeRequestForFacetValueId(id));
							}
						}
					}
				}
				else if (facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE) {
					// Same handling as LONGRANGE, but each predefined id becomes a double range
					// request.
					requestData.facetRequestTypes[0] = FacetRequestData.FacetRequestType.DOUBLERANGE;
					requestData.requestTopXResults = 0;

					if (facetConfig.isEnableSpecificValues() && facetConfig.isRequestOrder())
					{
						for (FacetSearchInstanceConfig.PredefinedValue predefinedValue : facetConfig.getPredefinedFacetValues())
						{
							String id = predefinedValue.getValue();
							if (StringUtils.checkForValue(id))
							{
								requestData.requestSpecificValue(SearchNumberQueryLogic.getFacetDoubleRangeRequestForFacetValueId(id));
							}
						}
					}
				}
				else {

					// Every other value format, plain values included, is requested as a category
					// facet.
					requestData.facetRequestTypes[0] = FacetRequestData.FacetRequestType.CATEGORY;

					if (facetConfig.isEnableSpecificValues() && facetConfig.isRequestOrder())
					{
						for (FacetSearchInstanceConfig.PredefinedValue predefinedValue : facetConfig.getPredefinedFacetValues())
						{
							String id = predefinedValue.getValue();
							// For case-insensitive plain values the predefined id is lowercased
							// before use, so the requested value is always the lowercase form.
							if(id != null && facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE)
							{
								id = id.toLowerCase();
							}
							if (StringUtils.checkForValue(id))
							{
								requestData.requestSpecificValue(new FacetRequestData.FacetRequestValue(id, id));
							}
						}
					}
					else {
						// Without specific values, a shared item keeps the largest requested
						// count: instances asking for 5 and 10 values leave topX at 10.
						requestData.requestTopXResults = Math.max(requestData.requestTopXResults , facetConfig.getNumberOfFacetValues());
					}
				}
			}
		}
	}

	/**
	 * EQUALS mode searches the value within its tolerance; every other mode becomes a range query
	 * built from the criterion's two range bounds.
	 */
	private SearchQuery processFloatSearchCriterion(String luceneFieldName, FloatSearchCriterion criterion) {
		if (criterion.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.EQUALS) {
			return searchQueryBuilder.makeDoubleEqualsQuery(luceneFieldName, criterion.getEqualsValue(), criterion.getEqualsTolerance());
		}
		else {
			return searchQueryBuilder.makeDoubleRangeQuery(luceneFieldName, criterion.getRangeLessThanVal(), criterion.getRangeGreaterThanVal());
		}
	}

	/**
	 * Same split for long values; the equals call passes an extra 0L argument to the builder.
	 */
	private SearchQuery processIntSearchCriterion(String luceneFieldName, IntegerSearchCriterion criterion) {
		if (criterion.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.EQUALS) {
			return searchQueryBuilder.makeLongEqualsQuery(luceneFieldName, criterion.getEqualsValue(), criterion.getEqualsTolerance(), 0L);
		}
		else {
			return searchQueryBuilder.makeLongRangeQuery(luceneFieldName, criterion.getRangeLessThanVal(), criterion.getRangeGreaterThanVal());
		}
	}

	/**
	 * Returns zero, one or two queries: a lower bound only when the date logic yields a
	 * greater-than time, an upper bound only when it yields a less-than time, both computed in the
	 * user's timezone. With neither bound the list is empty and the caller adds nothing.
	 */
	private List<SearchQuery> processDateSearchQuery(String luceneFieldName, DateSearchCriterion criterion) {
		List<SearchQuery> criteria = new ArrayList<SearchQuery>();
		SearchDateQueryLogic.DateRangeOutput dateRangeOutput = SearchDateQueryLogic.applyDateQueryLogic(criterion, searchuser.getTimezone());
		if (dateRangeOutput.getGreaterThanTimeInMillis() != null) {
			criteria.add(searchQueryBuilder.makeLongGreaterThanQuery(luceneFieldName, dateRangeOutput.getGreaterThanTimeInMillis()));
		}
		if (dateRangeOutput.getLessThanTimeInMillis() != null) {
			criteria.add(searchQueryBuilder.makeLongLessThanQuery(luceneFieldName, dateRangeOutput.getLessThanTimeInMillis()));
		}
		return criteria;
	}

	/**
	 * Returns an id query only when the field allows id smartnames and every resolved token is an
	 * id. Plain id-format tokens are rewritten in the array to typed ids of the field's default
	 * type, already typed ids pass unchanged, and any other token returns null so the caller falls
	 * back to text search. The ids are joined with OR and searched untokenized on the key plus
	 * _id; tokens X and Y give typedX OR typedY. With no tokens, searchById stays true and an
	 * empty value is searched.
	 */
	private SearchQuery getOptSearchByIdQuery(SearchField field, SmartnameableString plainQuery, String searchingKey)
	{
		if (field.getSupportsIdSmartNames())
		{
			String[] resolvedSmartNames = smartnameResolver.resolveSmartnames(plainQuery);
			boolean searchById = true;
			for (int i = 0; i < resolvedSmartNames.length; i++)
			{
				String s = resolvedSmartNames[i];
				if (IdGenerator.isIDFormat(s))
				{
					//handle multiref free text search: "message #1234 or message #2345" should search these message ids as well.
					resolvedSmartNames[i] = field.getIdSmartNamesDefaultType().toTypedId(s);
				}
				else if (CrawlInformationTypeEnum.isTypedId(s))
					{} // accepted without modification
				else
				{
					searchById = false;
					break;
				}
			}
			if (searchById)
			{
				return searchQueryBuilder.makeTextQuery(searchingKey + "_id", org.apache.commons.lang3.StringUtils.join(resolvedSmartNames, " OR "), false);
			}
		}
		return null;
	}

	/**
	 * Uses the field's own searching key; callers that search a derived key call the
	 * three-argument form.
	 */
	private SearchQuery getOptSearchByIdQuery(SearchField field, SmartnameableString plainQuery)
	{
		return getOptSearchByIdQuery(field, plainQuery, field.getIndexSearchingKey());
	}

	/**
	 * Checks whether this text search query indeed specifies something.
	 * Also rewrites the text query for particular special cases.
	 * @return Whether the query looks legitimate.
	 */
	private boolean doTextSearchCriterionSpecialProcessing(SearchField field, SmartnameableString textQuery, String valnoSN)
	{
		// For the db_status field the keywords ALL_ACTIVE, ALL_NONACTIVE and ALL_COMPLETE, in any
		// letter case, are replaced by the ids of the matching custom project statuses; other
		// values pass unchanged.
		if ("db_status".equals(field.getSectionSpecificFieldId()))
		{
			if (valnoSN.equalsIgnoreCase("ALL_ACTIVE") || valnoSN.equalsIgnoreCase("ALL_NONACTIVE") || valnoSN.equalsIgnoreCase("ALL_COMPLETE"))
			{
				ProjectStatusesDB statusesDB = new ProjectStatusesDB();
				Vector<CustomProjectStatus> projectStatuses;
				try
				{
					projectStatuses = statusesDB.getAllCustomProjectStatuses(appContext);
				}
				catch (Exception e)
				{
					log.log(Level.SEVERE, "An error occured when loading the project statuses for searching on \"" + valnoSN + "\".", e);
					// A failed status load drops this criterion instead of failing the search; the
					// caller adds nothing for it.
					return false;
				}

				Vector<String> idList = new Vector<String>();
				if (valnoSN.equalsIgnoreCase("ALL_ACTIVE"))
				{
					// only include active statuses
					for (CustomProjectStatus status : projectStatuses)
					{
						// Each keyword keeps the statuses of one type code: 1 for ALL_ACTIVE, 2
						// for ALL_COMPLETE and 0 for ALL_NONACTIVE.
						if (status.getProjectStatusType() == 1)
						{
							idList.add(status.getObjectID());
						}
					}
				}
				else if (valnoSN.equalsIgnoreCase("ALL_COMPLETE"))
				{
					// only include complete statuses
					for (CustomProjectStatus status : projectStatuses)
					{
						if (status.getProjectStatusType() == 2)
						{
							idList.add(status.getObjectID());
						}
					}
				}
				else if (valnoSN.equalsIgnoreCase("ALL_NONACTIVE"))
				{
					// only include non-active statuses
					for (CustomProjectStatus status : projectStatuses)
					{
						if (status.getProjectStatusType() == 0)
						{
							idList.add(status.getObjectID());
						}
					}
				}

				// The ids are joined with OR, so ids s1 and s2 give s1 OR s2; when no status has
				// the wanted type the value becomes the empty string.
				StringBuilder statusCriterion = new StringBuilder();

				for (String statusId : idList)
				{
					if (statusCriterion.length() > 0)
						statusCriterion.append(" OR ");
					statusCriterion.append(statusId);
				}

				// Overwrites the processed query that the caller then builds the index query from.
				textQuery.setValue(statusCriterion.toString(), false);
			}
		}

		// A field with a field_to_watch option applies only while the watched criterion searches a
		// named user; any other user type there drops this criterion. When no criterion has the
		// watched id, isUser stays true and the criterion applies; with several, the last one
		// decides.
		if (field.getDisplayOption("field_to_watch") != null)
		{
			String otherFieldId = field.getDisplayOption("field_to_watch");
			boolean isUser = true;

			for (SearchCriterion otherCriterion : searchSetup.getCriteriaList().getList())
			{
				if (otherFieldId.equals(otherCriterion.getFieldId()))
				{
					if (otherCriterion instanceof UserORMeORGroupSearchCriterion)
					{
						isUser = ((UserORMeORGroupSearchCriterion)otherCriterion).getUserType() == UserORMeORGroupSearchCriterion.UserType.USER;
					}
					else if (otherCriterion instanceof UserORMeSearchCriterion)
					{
						isUser = ((UserORMeSearchCriterion)otherCriterion).getUserType() == UserORMeSearchCriterion.UserType.USER;
					}
					else throw new IllegalStateException(); // can't happen - watchfields are only intended for userORme and userORmeORgroup
				}
			}

			if (!isUser)
			{
				// group or special
				return false;
			}
		}

		// Only the exact value NUTRITIONFACTS on the ElementType field changes state: it switches
		// off the text-content query in doPostprocessing, and nothing in this class switches it
		// back on for the instance.
		if ("ElementType".equals(field.getFieldId()))
		{
			String elementType = valnoSN;
			
			if ("NUTRITIONFACTS".equals(elementType))
			{
				// if the nutrition facts are searched for, don't include the text content
				includeTextContentForSearch = false;
			}
			// if the nutrition facts are not searched for, don't change the current value (which may be set to false by other criteria)
		}
		
		// Every other case, rewritten status values included, is kept.
		return true;
	}

	@Override
	public Void visitTextSearchCriterion(TextSearchCriterion criterion, SearchField field)
	{
		// A value made only of ids takes precedence: the id query replaces the text query
		// entirely.
		SearchQuery idQuery = getOptSearchByIdQuery(field, criterion.getValue());

		if (idQuery != null)
		{
			searchQueryBuilder.addTopLevelQuery(idQuery);
			return null;
		}

		// The processed query comes from the criterion value and its dropdown flag, while the
		// special processing checks the value read with getValue(false).
		SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(criterion.getValue(), criterion.isDropDownValue(), field, searchSetup.getFeatures());
		String valnoSN = criterion.getValue().getValue(false);

		if (!doTextSearchCriterionSpecialProcessing(field, textQuery, valnoSN))
		{
			return null;
		}

		// Tokenization follows the field's index setting.
		SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), textQuery, field.getIndexTokenized());
		searchQueryBuilder.addTopLevelQuery(query);
		
		return null;
	}

	@Override
	public Void visitQueryDropdownSearchCriterion(QueryDropdownSearchCriterion criterion, SearchField field) {
		// A typed free-text query takes over from the picks: it follows the same id and text path
		// as visitTextSearchCriterion with the dropdown flag off, and the picks are ignored.
		if (!criterion.getQuery().isEmptyString())
		{
			SearchQuery idQuery = getOptSearchByIdQuery(field, criterion.getQuery());

			if (idQuery != null)
			{
				searchQueryBuilder.addTopLevelQuery(idQuery);
				return null;
			}

			SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(criterion.getQuery(), false, field, searchSetup.getFeatures());
			String valnoSN = criterion.getQuery().getValue(false);

			if (!doTextSearchCriterionSpecialProcessing(field, textQuery, valnoSN))
			{
				return null;
			}

			SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), textQuery, field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
			return null;
		}

		// Otherwise each picked value is wrapped as a plain value and processed as a dropdown
		// value; picks rejected by the special processing contribute nothing.
		List<String> picks = criterion.getPicks();

		List<SearchQuery> queries = new ArrayList<SearchQuery>();
		for(String pick : picks)
		{
			SmartnameableString temp = new SmartnameableString();
			temp.setValue(pick,false);

			SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(temp, true, field, searchSetup.getFeatures());

			if (!doTextSearchCriterionSpecialProcessing(field, textQuery, pick))
			{
				continue;
			}

			SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), textQuery, field.getIndexTokenized());
			queries.add(query);
		}

		// A single surviving pick is added directly; several are grouped with AND when the
		// operator says so and with OR otherwise; none adds no query.
		if (queries.size() == 1)
		{
			searchQueryBuilder.addTopLevelQuery(queries.get(0));
		}
		else if (queries.size() > 1)
		{
			SearchQuery groupQuery;
			if (criterion.getOperator() == QueryDropdownSearchCriterion.Operator.AND)
				groupQuery = searchQueryBuilder.makeANDQuery();
			else
				groupQuery = searchQueryBuilder.makeORQuery();
			for (SearchQuery searchQuery : queries)
			{
				searchQueryBuilder.addToQuery(groupQuery, searchQuery);
			}
			searchQueryBuilder.addTopLevelQuery(groupQuery);
		}

		return null;
	}

	@Override
	public Void visitIntegerSearchCriterion(IntegerSearchCriterion criterion, SearchField field)
	{
		searchQueryBuilder.addTopLevelQuery(processIntSearchCriterion(field.getIndexSearchingKey(), criterion));
		return null;
	}

	@Override
	public Void visitFloatSearchCriterion(FloatSearchCriterion criterion, SearchField field)
	{
		searchQueryBuilder.addTopLevelQuery(processFloatSearchCriterion(field.getIndexSearchingKey(), criterion));
		return null;
	}

	@Override
	public Void visitCapeFloatSearchCriterion(CapeFloatSearchCriterion criterion, SearchField field)
	{
		// Not turned into a query yet, because doPostprocessing needs all cape criteria together
		// to match them per pallet.
		this.collectedCapeCriteria.add(new Pair<CapeFloatSearchCriterion, SearchField>(criterion, field));
		return null;
	}

	@Override
	public Void visitTextContentSearchCriterion(TextContentSearchCriterion criterion, SearchField field)
	{
		SmartnameableString textContentSearchValue = criterion.getTextContent();
		SmartnameableString textStatusSearchValue  = criterion.getTextStatus();
		// Fuzzy sentence mode keeps the raw text; other modes pass it through the normal text
		// query logic first.
		if (!criterion.isFuzzySentenceQueryMode())
			textContentSearchValue = SearchTextQueryLogic.applyTextQueryLogic(textContentSearchValue, false, field, searchSetup.getFeatures());

		String fieldId = field.getFieldId();
		// The field id is split on underscores and parts 1 and 2 are read as language and content
		// type, so the id needs at least three parts. Example: an id shaped x_lang_Label gives
		// language 1 and content type Label.
		String[] sectionIdParts = fieldId.split("_");
		String language =  "lang".equals(sectionIdParts[1]) ? "1" : sectionIdParts[1]; // correct for cases where we're just using lang as wildcard
		String contentType = sectionIdParts[2];
		String textContent = smartnameResolver.resolveSmartnamesInFieldWithLuceneSyntax(textContentSearchValue);
		String status = textStatusSearchValue.getValue(false);
		// A blank status is turned into null so the branches below only have to test for null.
		status = StringUtils.checkForValue(status)? status : null;
		String key ="";
		String value="";
		
		boolean isSearchOnText = false;
		// With text given, a status of any or none becomes 1 and the key is
		// contentType_language_status. Example: content type Label, language 1, no status and text
		// apple give key Label_1_1 and value apple.
		if (StringUtils.checkForValue(textContent))
		{
			if ("any".equals(status) || null == status)
				status = "1";
			key = contentType + "_" + language + "_" + status;
			value = textContent;
			isSearchOnText = true;
		}
		else if (status != null) // textContent is empty, so if status contains something, searching for other than blank is intended
		{
			// Status without text: a specific content type with status any in language 1 uses key
			// contentType_1_1, with a value built from a fixed prefix and the content type.
			if (!"Any".equalsIgnoreCase(contentType) && "1".equals(language) && "any".equals(status)) // special case: a specific content type with any status, only for language 1
			{
				key = contentType + "_1_1";
				value = "LFCTO" + contentType; // make up a blank query
			}
			else
			{
				// escape to normal query
				if ("any".equals(status))
					status = "1";
				// Otherwise the key uses _1 for language 1 or status 1 and the generic _Language
				// or _State parts for other values, and the value is language, 0, status. Example:
				// content type Any, language 2, status 3 give key Any_Language_State and value
				// 203.
				String langKey= "1".equals(language)? "_1" : "_Language";
				String stateKey= "1".equals(status)? "_1" : "_State";
				key = contentType + langKey + stateKey;
				value = language+"0"+status;
			}
		}

		// The loop body returns on its first pass, so it works as a plain test. It drops two
		// cases: nothing given at all, and content type Any in language 1 with status any or 1,
		// which reaches key Any_1_1 and value 101 through the branch above.
		while (("Any_1_1".equals(key) &&"101".equals(value)) || ("".equals(key)&&"".equals(value)))
		{
			// this is the blank query, which adds no text content criterion
			return null;
		}

		SearchQuery query = null;
		// Fuzzy sentence search applies only when text was given, and it uses the first literal
		// resolved from the raw value; status-only criteria always get a text query, whatever the
		// mode.
		if (criterion.isFuzzySentenceQueryMode() && isSearchOnText)
		{
			String literalTextContent = smartnameResolver.resolveSmartnames(textContentSearchValue)[0];
			query = searchQueryBuilder.makeFuzzySentenceSearchQuery("db_romd_text_" + key, literalTextContent);
		}
		else
		{
			// Every text-content query searches a field named db_romd_text_ followed by the key
			// built above.
			query = searchQueryBuilder.makeTextQuery("db_romd_text_" + key, value, field.getIndexTokenized());
		}

		// Held back so doPostprocessing can combine these queries with the operator criterion, or
		// drop them when nutrition facts are searched.
		this.collectedTextContentCriteria.add(query);

		return null;
	}

	@Override
	public Void visitOperatorSearchCriterion(OperatorSearchCriterion criterion, SearchField field)
	{
		// Only records the operator; it takes effect in doPostprocessing, so its position among
		// the criteria does not matter.
		this.textContentOperator = criterion.getOperator();

		return null;
	}

	@Override
	public Void visitCharacteristicsSearchCriterion(CharacteristicsSearchCriterion criterion, SearchField field)
	{
		// Joins the characteristic ids with the chosen operator, so ids 4, 7 and 9 with OR give 4
		// OR 7 OR 9, and searches that string on the field. An empty list still adds a query, with
		// an empty value.
		String operator = criterion.getOperator() == CharacteristicsSearchCriterion.SearchOperator.AND ? "AND" : "OR";

		List<CharacteristicsSearchCriterion.Characteristic> characteristicsList = criterion.getCharacteristicsList();

		StringBuilder characteristicsString = new StringBuilder();

		for (CharacteristicsSearchCriterion.Characteristic characteristics : characteristicsList)
		{
			if (characteristicsString.length() > 0)
			{
				characteristicsString.append(" ");
				characteristicsString.append(operator);
				characteristicsString.append(" ");
			}

			characteristicsString.append(characteristics.getId());
		}

		searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), characteristicsString.toString(), field.getIndexTokenized()));

		return null;
	}

	@Override
	public Void visitDateSearchCriterion(DateSearchCriterion criterion, SearchField field)
	{
		// Adds the zero to two bound queries built by processDateSearchQuery.
		searchQueryBuilder.addTopLevelQueries(processDateSearchQuery(field.getIndexSearchingKey(), criterion));
		return null;
	}

	@Override
	public Void visitDocRefSearchCriterion(DocRefSearchCriterion criterion, SearchField field)
	{
		DocRefSearchCriterion.Mode docRefMode = criterion.getDocRefMode();
		String baseField = field.getIndexSearchingKey();

		// Multi modes search a separate _multi key; the _id and _docid suffixes below are appended
		// to this base key.
		if (docRefMode.in(DocRefSearchCriterion.Mode.MATCHES_MULTI, DocRefSearchCriterion.Mode.SELECT_MULTI))
			baseField = field.getIndexSearchingKey()+ "_multi";

		SearchQuery query = null;

		// EMPTY searches a single space on the plain key, never on the _multi one.
		if(docRefMode == DocRefSearchCriterion.Mode.EMPTY)
		{
			query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), " ", field.getIndexTokenized());
		}
		else if (docRefMode.in(DocRefSearchCriterion.Mode.MATCHES, DocRefSearchCriterion.Mode.MATCHES_MULTI))
		{
			// The id shortcut searches baseField plus _id, so ids in multi mode go to the
			// _multi_id key.
			SearchQuery idQuery = getOptSearchByIdQuery(field, criterion.getMatchesValue(), baseField);

			if (idQuery != null)
			{
				searchQueryBuilder.addTopLevelQuery(idQuery);
				return null;
			}

			query = searchQueryBuilder.makeTextQuery(baseField, criterion.getMatchesValue(), field.getIndexTokenized());
		}
		else if (docRefMode.in(DocRefSearchCriterion.Mode.SELECT, DocRefSearchCriterion.Mode.SELECT_MULTI))
		{
			// A selected document version takes precedence and is searched as a DOCVERSIONS typed
			// id; without one, the document id is searched on the _docid key.
			if (StringUtils.checkForValue(criterion.getDocVerId()))
			{
				query = searchQueryBuilder.makeTextQuery(baseField + "_id", CrawlInformationTypeEnum.DOCVERSIONS.toTypedId(criterion.getDocVerId()), field.getIndexTokenized());
			}
			else
				query = searchQueryBuilder.makeTextQuery(baseField + "_docid", criterion.getDocId(), field.getIndexTokenized());
		}

		searchQueryBuilder.addTopLevelQuery(query);

		return null;
	}

	@Override
	public Void visitInkSearchCriterion(InkSearchCriterion criterion, SearchField field)
	{
		// CMYKONLY replaces every other ink setting with a single flag query; the ink counts and
		// the ink list are ignored in that mode.
		if (criterion.getInkSearchMode() == InkSearchCriterion.INKSEARCHMODE.CMYKONLY)
		{
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery("db_romd_text_CMYKOnly", "1", field.getIndexTokenized()));
		}
		else
		{
			// Outside CMYKONLY mode both ink counts are always added as integer criteria.
			searchQueryBuilder.addTopLevelQuery(processIntSearchCriterion("db_romd_long_number_inks", criterion.getNumberOfInks()));
			searchQueryBuilder.addTopLevelQuery(processIntSearchCriterion("db_romd_long_number_printing_inks", criterion.getNumberOfPrintingInks()));
			for (Triplet<SmartnameableString, InkSearchCriterion.INKGROUP, InkSearchCriterion.INKTYPE> ink : criterion.getInkValueList())
			{
				// processInkName takes the group and the raw name, and its plain value is what the
				// pattern below uses.
				String inkname = InkSearchCriterion.processInkName(ink.getB(), ink.getA()).getValue(false);
				InkSearchCriterion.INKGROUP inkgroup = ink.getB();
				InkSearchCriterion.INKTYPE inktype = ink.getC();

				// An ink entry with no name and with both group and type set to Any adds no query.
				if (!StringUtils.checkForValue(inkname) && inkgroup == InkSearchCriterion.INKGROUP.Any && inktype == InkSearchCriterion.INKTYPE.Any)
					continue; // nothing specified. 

				// Builds a name__group__type pattern with * for unspecified parts and lowercased
				// enum names. Examples: name Cyan with both Any gives Cyan__*; no name, group G
				// and type Any give *__g__*; name N, group Any and type T give N__*__t.
				StringBuilder inkstr = new StringBuilder();
				if(StringUtils.checkForValue(inkname))
					inkstr.append(inkname);
				else 
					inkstr.append("*");
				inkstr.append("__");
				if(inkgroup != InkSearchCriterion.INKGROUP.Any)
				{
					inkstr.append(inkgroup.toString().toLowerCase());
					inkstr.append("__");
				}
				else {
					inkstr.append("*");
					if (inktype != InkSearchCriterion.INKTYPE.Any)
						inkstr.append("__");
				}
				if(inktype != InkSearchCriterion.INKTYPE.Any)
					inkstr.append(inktype.toString().toLowerCase());
				else if (inkgroup != InkSearchCriterion.INKGROUP.Any)
					inkstr.append("*");
				
				searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery("db_romd_text_ink", inkstr.toString(), field.getIndexTokenized()));
			}
		}

		return null;
	}
	
	@Override
	public Void visitRevisionSearchCriterion(RevisionSearchCriterion criterion, SearchField field)
	{
		// Stored only; doPostprocessing applies the revision filter for document searches in the
		// normal section.
		this.revisionCriterion = criterion;
		return null;
	}

	@Override
	public Void visitUserORMeORGroupSearchCriterion(UserORMeORGroupSearchCriterion criterion, SearchField field)
	{
		String indexSearchKey = field.getIndexSearchingKey();
		// Group searches use the searching key with Group appended.
		String indexSearchKeyGroup = field.getIndexSearchingKey() + "Group";

		// The current-user types take the user and groups from the search user instead of from the
		// criterion value.
		if (criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSER || criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSERANDGROUPS
				|| criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTGROUPS)
		{
			boolean searchOnMe = criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSER || criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSERANDGROUPS;
			boolean searchOnGroups = criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTGROUPS || criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSERANDGROUPS;

			SearchQuery meQuery = null;
			if (searchOnMe)
			{
				meQuery = searchQueryBuilder.makeORQuery();

				// With searchbyids set to 1, entries shared with EVERYONE also match the user
				// query.
				if ("1".equals(field.getDisplayOption("searchbyids")))
				{
					searchQueryBuilder.addToQuery(meQuery, searchQueryBuilder.makeTextQuery(indexSearchKey, "EVERYONE", false)); // also match entries shared with everyone
				}

				searchQueryBuilder.addToQuery(meQuery, searchQueryBuilder.makeTextQuery(indexSearchKey, searchuser.getUserId(), field.getIndexTokenized()));				
			}

			SearchQuery groupQuery = null;
			// Group terms are built only when groups are requested and the user has at least one;
			// each group id or name, depending on searchbyids, is added as a literal, joined with
			// OR, and searched untokenized.
			if (searchOnGroups && searchuser.getGroups() != null && searchuser.getGroups().size() > 0)
			{
				StringBuilder groupQueryStr = new StringBuilder();
				for (int groupindex = 0; groupindex < searchuser.getGroups().size(); groupindex++)
				{
					Group group = searchuser.getGroups().get(groupindex);
					if (groupQueryStr.length() > 0)
						groupQueryStr.append(" OR ");
					// search by group id or by literal group name, depending on the field option
					if ("1".equals(field.getDisplayOption("searchbyids")))
						groupQueryStr.append(SearchTextQueryLogic.applyLiteral(group.getObjectID(), false));
					else
						groupQueryStr.append(SearchTextQueryLogic.applyLiteral(group.getName(), false));
				}

				groupQuery = searchQueryBuilder.makeTextQuery(indexSearchKeyGroup, groupQueryStr.toString(), false);
			}

			// add to searchquery
			SearchQuery actualQuery = null;
			// User and group queries are ORed when both exist. When neither exists, for example
			// current groups for a user without groups, a query on a fixed group name whose text
			// says it matches nothing is added in place of no query.
			if (meQuery != null && groupQuery != null)
			{
				SearchQuery orQuery = searchQueryBuilder.makeORQuery();
				searchQueryBuilder.addToQuery(orQuery, meQuery);
				searchQueryBuilder.addToQuery(orQuery, groupQuery);

				actualQuery = orQuery;
			}
			else if (meQuery != null)
				actualQuery = meQuery;
			else if (groupQuery != null)
				actualQuery = groupQuery;
			else
			{
				actualQuery = searchQueryBuilder.makeTextQuery(indexSearchKeyGroup, "ThisIsAnUnusedGroupNameToMatchNothing", field.getIndexTokenized());
			}

			searchQueryBuilder.addTopLevelQuery(actualQuery);
		}
		else if (criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.GROUP)
		{
			// A named group searches the Group key untokenized, while a named user searches the
			// plain key with the field's tokenization; any other user type adds nothing.
			SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(criterion.getValue(), false, field, searchSetup.getFeatures());
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery(indexSearchKeyGroup, textQuery, false));
		}
		else if (criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.USER)
		{
			SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(criterion.getValue(), false, field, searchSetup.getFeatures());
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery(indexSearchKey, textQuery, field.getIndexTokenized()));
		}
		
		return null;
	}

	@Override
	public Void visitUserORMeSearchCriterion(UserORMeSearchCriterion criterion, SearchField field)
	{
		// ME searches the current user id; every other type searches the given user name through
		// the text query logic.
		if (criterion.getUserType() == UserORMeSearchCriterion.UserType.ME)
		{
			SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), searchuser.getUserId(), field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
		}
		else
		{
			SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(criterion.getUserName(), false, field, searchSetup.getFeatures());
			SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), textQuery, field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
		}

		return null;
	}

	@Override
	public Void visitFolderORRootSearchCriterion(FolderORRootSearchCriterion criterion, SearchField field)
	{
		// Root is matched by searching the $rootfolder$ marker on a key with the same marker
		// appended; other folder types search the folder name.
		if (criterion.getFolderType() == FolderORRootSearchCriterion.FolderType.ROOT)
		{
			SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey() + "$rootfolder$", "$rootfolder$", field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
		}
		else
		{
			SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(criterion.getFolderName(), false, field, searchSetup.getFeatures());
			SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), textQuery, field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
		}

		return null;
	}

	@Override
	public Void visitRestrictedSetSearchCriterion(RestrictedSetSearchCriterion criterion, SearchField field)
	{
		// The attribute behind the field decides the query kind through its unit type name:
		// DateTime and Integer use long equality, Text uses the text logic, and every other unit
		// uses double equality.
		Attribute attribute = info.getConfigApi().getAttribute(field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE));
		AttributeUnit attributeUnit = info.getConfigApi().getAttributeUnitById(attribute.getUnitTypeID());
		String unitName = attributeUnit.getName();

		if (unitName.equalsIgnoreCase("DateTime") || unitName.equalsIgnoreCase("Integer"))
		{
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeLongEqualsQuery(field.getIndexSearchingKey(), criterion.getValue()));
		}
		else if (unitName.equalsIgnoreCase("Text"))
		{
			SmartnameableString textval = criterion.getValue();
			textval = SearchTextQueryLogic.applyTextQueryLogic(textval, criterion.isDropDownValue(), field, searchSetup.getFeatures());
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), textval, field.getIndexTokenized()));
		}
		else
		{
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeDoubleEqualsQuery(field.getIndexSearchingKey(), criterion.getValue()));
		}

		return null;
	}

	@Override
	public Void visitFacetSearchCriterion(FacetSelectionCriterion criterion, SearchField field)
	{
		// Runs over every facet item from preprocessing, not only the one for this field; each
		// item takes the selection for its first facet's sub-facet id from this single criterion.
		for (PartialFacetRequestData facetConfigItem : facetConfigurationItems)
		{
			// we only support one facetid per facetconfigitem at the moment.
			FacetIdData facetIdData = facetConfigItem.facetIdInfos[0];
			String facetedFieldID = facetIdData.getSubFacetId();

			String fieldId = facetIdData.getActualFieldId();
			SearchField facetedField = info.getFields().findFieldInformationByFieldId(fieldId);

			FacetSelectionCriterion.FacetSelection searchCriteriaSelection = criterion.getSelectionForFacet(facetedFieldID);
			// The operator is copied even when the selection is empty.
			facetConfigItem.queryOperator = searchCriteriaSelection.getOperator();

			// Items whose field has no facet info, or whose selection is empty, keep their query
			// as it was.
			if (facetedField.getFacetInfo() != null && !(searchCriteriaSelection.isEmptySelection())) {
				List<FacetSelectionCriterion.FacetSelectionEntry> selectionEntries = searchCriteriaSelection.getSelection();
				// Selected entries are grouped with the selection's operator; each entry becomes
				// one member and is also passed to requestSpecificValue on the item.
				SearchQuery curFacetCriteria = searchCriteriaSelection.getOperator() == FacetSelectionCriterion.FacetSearchOperator.OR ? searchQueryBuilder.makeORQuery() : searchQueryBuilder.makeANDQuery();
				for (FacetSelectionCriterion.FacetSelectionEntry selectionEntry : selectionEntries)
				{
					// Entries with a blank value for this sub-facet are skipped.
					String filterVal = selectionEntry.getEntryValueByFieldID(facetedFieldID);

					if (StringUtils.checkForValue(filterVal))
					{
						//derive the facet data from the field definition.
						String facetSearchingFieldId = facetedField.getFacetInfo().getIndexSearchId(facetedField.getIndexSearchingKey(), facetIdData.getOptSubFacetSuffix());
						// A facet with its own index search id is searched untokenized; without
						// one, the field's searching key and its tokenization are used.
						boolean facetSearchingFieldTokenized = false;
						if (facetSearchingFieldId == null)
						{
							// this is the default situation, the facet search is actually on the searching key, rather than a separate index field
							facetSearchingFieldId = facetedField.getIndexSearchingKey();
							facetSearchingFieldTokenized = facetedField.getIndexTokenized();
						}
						if(facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DATE)
						{
							// Date entries become an AND of a greater-than and a less-than query
							// over the range the date logic derives from the entry in the user's
							// timezone; the same pair is stored with the requested value.
							Pair<Long, Long> facetEntryRange = SearchDateQueryLogic.getFacetEntry(filterVal, searchuser.getTimezone());
							SearchQuery rangeAnd = searchQueryBuilder.makeANDQuery();
							SearchQuery rangeBegin = searchQueryBuilder.makeLongGreaterThanQuery(facetSearchingFieldId, facetEntryRange.getLeft());
							SearchQuery rangeEnd = searchQueryBuilder.makeLongLessThanQuery(facetSearchingFieldId, facetEntryRange.getRight());
							searchQueryBuilder.addToQuery(rangeAnd, rangeBegin);
							searchQueryBuilder.addToQuery(rangeAnd, rangeEnd);
							searchQueryBuilder.addToQuery(curFacetCriteria, rangeAnd);

							facetConfigItem.requestSpecificValue((new FacetRequestData.FacetRequestValue(filterVal, facetEntryRange)));
						}
						else if(facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.LONGRANGE)
						{
							Pair<Long, Long> valueRange = SearchNumberQueryLogic.getFacetLongRangeForFacetValueId(filterVal);

							SearchQuery rangeAnd = searchQueryBuilder.makeANDQuery();
							SearchQuery rangeBegin = searchQueryBuilder.makeLongGreaterThanQuery(facetSearchingFieldId, valueRange.getLeft());
							SearchQuery rangeEnd = searchQueryBuilder.makeLongLessThanQuery(facetSearchingFieldId, valueRange.getRight());
							searchQueryBuilder.addToQuery(rangeAnd, rangeBegin);
							searchQueryBuilder.addToQuery(rangeAnd, rangeEnd);
							searchQueryBuilder.addToQuery(curFacetCriteria, rangeAnd);

							facetConfigItem.requestSpecificValue((new FacetRequestData.FacetRequestValue(filterVal, valueRange)));
						}
						else if(facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE)
						{
							// Double ranges use the builder's NoFuzz bounds, unlike the long
							// ranges above.
							Pair<Double, Double> valueRange = SearchNumberQueryLogic.getFacetDoubleRangeForFacetValueId(filterVal, true);

							SearchQuery rangeAnd = searchQueryBuilder.makeANDQuery();
							SearchQuery rangeBegin = searchQueryBuilder.makeDoubleGreaterThanQueryNoFuzz(facetSearchingFieldId, valueRange.getLeft());
							SearchQuery rangeEnd = searchQueryBuilder.makeDoubleLessThanQueryNoFuzz(facetSearchingFieldId, valueRange.getRight());
							searchQueryBuilder.addToQuery(rangeAnd, rangeBegin);
							searchQueryBuilder.addToQuery(rangeAnd, rangeEnd);
							searchQueryBuilder.addToQuery(curFacetCriteria, rangeAnd);

							facetConfigItem.requestSpecificValue((new FacetRequestData.FacetRequestValue(filterVal, valueRange)));
						}
						else
						{ // default normal category
							// Category values are wrapped as literals before searching, while the
							// raw value is what gets requested.
							String queryFilterVal = SearchTextQueryLogic.applyLiteral(filterVal, false);
							
							SearchQuery query = searchQueryBuilder.makeTextQuery(facetSearchingFieldId, queryFilterVal, facetSearchingFieldTokenized);
							searchQueryBuilder.addToQuery(curFacetCriteria, query);

							facetConfigItem.requestSpecificValue((new FacetRequestData.FacetRequestValue(filterVal, filterVal)));
						}
					}
				}

				// The group is stored on the item and not added as a top-level query here; an item
				// whose entries were all blank gets an empty group.
				facetConfigItem.query = curFacetCriteria;
			}
		}
		
		return null;
	}

	@Override
	public Void visitFirstOrAnySearchCriterion(FirstOrAnySearchCriterion criterion, SearchField field)
	{
		String searchKey = field.getIndexSearchingKey();

		SearchQuery query;
		// NONE searches a count of 0 on the key plus _count, ANY searches the key plus Any, and
		// other modes use the key unchanged. Example: key k with ANY uses kAny, and an id shortcut
		// on it searches kAny_id.
		if (criterion.getModus() == FirstOrAnySearchCriterion.Modus.NONE)
		{
			// append count to the query
			searchKey += "_count";
			query = searchQueryBuilder.makeTextQuery(searchKey, "0", field.getIndexTokenized());
		}
		else
		{
			// append any to the query (unless the main query is getting first attribute only)
			if (criterion.getModus() == FirstOrAnySearchCriterion.Modus.ANY)
			{
				searchKey += "Any";
			}

			SearchQuery idQuery = getOptSearchByIdQuery(field, criterion.getValue(), searchKey);

			if (idQuery != null)
			{
				searchQueryBuilder.addTopLevelQuery(idQuery);
				return null; // and don't add the regular textquery
			}

			SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(criterion.getValue(), false, field, searchSetup.getFeatures());
			query = searchQueryBuilder.makeTextQuery(searchKey, textQuery, field.getIndexTokenized());
		}

		searchQueryBuilder.addTopLevelQuery(query);
		
		return null;
	}

	@Override
	public Void visitPersonalToggleSearchCriterion(PersonalToggleSearchCriterion criterion, SearchField field)
	{
		// The admin filter toggle adds no query; when checked it only sets the flag read by
		// appendPermissionChecks. Unchecked personal toggles add nothing.
		if ("db_filterpermissionsforadmin".equals(field.getFieldId()))
		{
			if (criterion.isCheckboxChecked())
			{
				applyDirectVisibilityForAdmin = true;
			}
		}
		else
		{
			if (criterion.isCheckboxChecked())
			{
				// The value is the user id in brackets, prefixed with * NOT when the field has the
				// invertedindex option, plus the delegate id when the delegatefallback option is
				// on and a delegate exists. Example: user u, delegate d and both options on give *
				// NOT (u OR d).
				String qstr = ("1".equals(field.getDisplayOption("invertedindex")) ? "* NOT (" : "(") + searchuser.getUserId();
				if (StringUtils.checkForValue(searchuser.getDelegateId()) && "1".equals(field.getDisplayOption("delegatefallback")))
					qstr += " OR " + searchuser.getDelegateId() ;
				qstr += ")";
				
				// The string is passed directly to the builder, not through SearchTextQueryLogic.
				SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), qstr, field.getIndexTokenized());
				searchQueryBuilder.addTopLevelQuery(query);
			}
		}

		return null;
	}

	@Override
	public Void visitSimpleMultiModeFieldSearchCriterion(SimpleMultiModeTextSearchCriterion criterion, SearchField field)
	{
		// The mode chosen from the mode string and the field supplies a suffix for the index key,
		// so each mode searches its own index field.
		SimpleMultiModeTextSearchCriterion.Mode mode = SimpleMultiModeTextSearchCriterion.getMode(criterion.getModeString(), field);
		String indexSearchField = field.getIndexSearchingKey() + mode.getIndexSuffix();

		SmartnameableString textQuery = SearchTextQueryLogic.applyTextQueryLogic(criterion.getValue(), false, field, searchSetup.getFeatures());
		SearchQuery query = searchQueryBuilder.makeTextQuery(indexSearchField, textQuery, field.getIndexTokenized());
		
		searchQueryBuilder.addTopLevelQuery(query);

		return null;
	}

	/**
	 * Turns the data held back while visiting into queries; all criteria of the section must have
	 * been visited first.
	 */
	public void doPostprocessing()
	{
		// Nothing is added when there are no cape criteria.
		if (collectedCapeCriteria.size() > 0)
		{
			final int PALLET_COUNT = 3; // TODO should acquire the maximum nr of pallets to search upon from the amount of fields available.
			// Two cape criteria A and B give (A_1 AND B_1) OR (A_2 AND B_2) OR (A_3 AND B_3), so a
			// document matches only when all cape criteria hold on the same numbered field. The OR
			// group is registered as a top-level query before its members are added.
			SearchQuery palletOrGroup = searchQueryBuilder.makeORQuery();
			searchQueryBuilder.addTopLevelQuery(palletOrGroup);
			for (int i = 0; i < PALLET_COUNT; i++)
			{
				SearchQuery palletQuery = searchQueryBuilder.makeANDQuery();
				searchQueryBuilder.addToQuery(palletOrGroup,palletQuery);
				// Pallet fields are numbered from 1: i = 0 gives the suffix _1.
				String suffix = "_" + (i + 1);
				for (Pair<CapeFloatSearchCriterion, SearchField> capeCriterionInfo : collectedCapeCriteria)
				{
					CapeFloatSearchCriterion criterion = capeCriterionInfo.getLeft();
					SearchField field = capeCriterionInfo.getRight();
					// Same equals or range split as processFloatSearchCriterion, applied to the
					// suffixed key.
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

		// Text content is left out entirely when an ElementType criterion asked for nutrition
		// facts.
		if (includeTextContentForSearch && collectedTextContentCriteria.size() > 0)
		{
			SearchQuery operand= null;
			// OR applies only when the operator criterion said so; any other operator, including
			// the AND default, groups the queries with AND.
			if (textContentOperator == OperatorSearchCriterion.Operator.OR)
			{
				operand = searchQueryBuilder.makeORQuery();
			}
			else
			{
				operand = searchQueryBuilder.makeANDQuery();
			}
			for (SearchQuery textContentCriteria : collectedTextContentCriteria)
			{
				searchQueryBuilder.addToQuery(operand, textContentCriteria);
			}
			searchQueryBuilder.addTopLevelQuery(operand);
		}

		// revision handling: when a revision option other than the latest revision is chosen, the latest revision requirement is dropped
		// and the requested revision is added; otherwise "db_projects" is searched with "*".
		if (info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS && whichCriteria == SearchFieldSectionEnum.NORMAL) // only in the normal section will the user be able to specify revision data
		{
			// The revision field is used only for its tokenization setting in the queries below.
			SearchField revisionField = info.getFields().findFieldInformationByFieldId("db_revision");
			
			if (revisionCriterion != null && revisionCriterion.getRevisionOption() != RevisionSearchCriterion.RevisionOption.LATEST_REVISION)
			{
				// Any option other than latest revision replaces the default db_projects query
				// with the builder's all-or-specific revision query. A specific letter then adds a
				// db_revision query, the base option searches revision 0, and a specific option
				// with an empty letter adds nothing more.
				searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeSpecialAllOrSpecificRevisionQuery());

				if (revisionCriterion.getRevisionOption() == RevisionSearchCriterion.RevisionOption.SPECIFIC_REVISION && !revisionCriterion.getRevisionLetter().isEmptyString())
				{
					searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery("db_revision", revisionCriterion.getRevisionLetter(), revisionField.getIndexTokenized()));
				}

				if (revisionCriterion.getRevisionOption() == RevisionSearchCriterion.RevisionOption.BASE_REVISION)
				{
					searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery("db_revision", "0", revisionField.getIndexTokenized()));
				}
			}
			else
			{
				// default behaviour is as if the user didn't select any specific revisions and wants to search for the latest revision.
				searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery("db_projects", "*", revisionField.getIndexTokenized()));
			}
		}
	}

	/**
	 * Admins get a single fixed db_viewable_user query unless they checked the admin filter
	 * toggle; everyone else gets the full visibility filter built below.
	 */
	public void appendPermissionChecks()
	{
		if (!this.applyDirectVisibilityForAdmin && searchuser.isAdmin())
		{
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery("db_viewable_user", "00001_0000000001", false));
		}
		else
		{
			// The user's group list must be non-null on this path. With a max clause count of
			// 1024, a user in 1023 groups gives 1025 > 1024, and the search fails with an
			// exception instead of running without the filter.
			if (AppConfig.getInstance().getLuceneMaxClauseCount() < (searchuser.getGroups().size() + 2))
			{
				// The error is logged under fixed class and method names rather than under this
				// class.
				String error_msg = "search can not be performed, because the user is in too many groups";
				log.logp(Level.SEVERE, "IndexSearchMgr", "search", error_msg);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, error_msg);
			}

			// The members are the user, each group and EVERYONE, so the OR holds the group count
			// plus 2 clauses, which is the count checked above. Example: a user in 3 groups gives
			// 5 clauses.
			List<SearchQuery> viewBasicQueryItems = new ArrayList<SearchQuery>();

			//Build up basic visibility filter: user or one of the groups, OR the material was published to everyone
			viewBasicQueryItems.add(searchQueryBuilder.makeTextQuery("db_viewable_user", searchuser.getUserId(), false));
			for (Group userInGroup : searchuser.getGroups())
			{
				viewBasicQueryItems.add(searchQueryBuilder.makeTextQuery("db_viewable_group", userInGroup.getObjectID(), false));
			}
			viewBasicQueryItems.add(searchQueryBuilder.makeTextQuery("db_viewable_user", "EVERYONE", false)); // special user name "Everyone"

			SearchQuery viewBasicQuery = searchQueryBuilder.makeORQuery();
			for (SearchQuery q : viewBasicQueryItems)
			{
				searchQueryBuilder.addToQuery(viewBasicQuery, q);
			}

			// Entries restricted for this user are removed from the basic match through an AND
			// NOT.
			SearchQuery viewRestrictQuery = searchQueryBuilder.makeANDNOTQuery(searchQueryBuilder.makeTextQuery("db_viewable_restricted", searchuser.getUserId(), false));

			SearchQuery viewBasicRestrictedQuery = searchQueryBuilder.makeANDQuery();
			searchQueryBuilder.addToQuery(viewBasicRestrictedQuery, viewBasicQuery);
			searchQueryBuilder.addToQuery(viewBasicRestrictedQuery, viewRestrictQuery);

			SearchQuery fullVisibilityQuery = null;
			// Managers with groups also see entries visible to their groups through
			// db_viewable_pmgroup, ORed with the restricted basic filter, so the restriction does
			// not remove those matches.
			if (searchuser.isMgr() && searchuser.getGroups().size() > 0)
			{
				fullVisibilityQuery = searchQueryBuilder.makeORQuery();
				searchQueryBuilder.addToQuery(fullVisibilityQuery, viewBasicRestrictedQuery);

				for (Group userInGroup : searchuser.getGroups())
					searchQueryBuilder.addToQuery(fullVisibilityQuery, searchQueryBuilder.makeTextQuery("db_viewable_pmgroup", userInGroup.getObjectID(), false));
			}
			else
				fullVisibilityQuery = viewBasicRestrictedQuery;

			searchQueryBuilder.addTopLevelQuery(fullVisibilityQuery);
		}
	}
}
