/*
 * Turns a search setup's criteria into the list of top-level index queries and the facet requests
 * that one search runs. transform resets the shared query builder and facet list, then runs
 * doPreprocessing, which converts units and collects the facet requests. It then visits each
 * criterion whose field lies in the requested section, and the visit methods append their queries
 * through the shared builder. Some visits only record state: CAPE criteria, text content, the
 * operator, revision, version used in and the admin toggle. doPostprocessing and
 * appendPermissionChecks use that state, so they must run after every visit. Advanced query trees
 * recurse through child visitors in internal mode, which skip facets and permissions.
 */
package com.dorviza.webcenter.renderfw.searchers.impl.searchindex;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup;
import com.dorviza.webcenter.renderfw.queryparser.QEmpty;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.QQuoted;
import com.dorviza.webcenter.renderfw.queryparser.QTerms;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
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
import com.dorviza.webcenter.search.model.criteria.types.AdvancedQueryTreeSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.ApprovalSearchCriterion;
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
import com.dorviza.webcenter.search.model.criteria.types.UnknownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeORGroupSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.instanceconfig.types.FacetSearchInstanceConfig;
import com.dorviza.webcenter.search.model.visitors.SearchModelUnitConversionVisitor;
import com.dorviza.webcenter.search.querylogic.SearchDateQueryLogic;
import com.dorviza.webcenter.search.querylogic.SearchNumberQueryLogic;
import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;
import com.dorviza.webcenter.search12.SearchUser;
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
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Each visit method receives the resolved SearchField as its argument, returns null, and writes
 * its output through searchQueryBuilder instead of returning it. An instance holds mutable state
 * across the visits of one transform, so the same instance cannot be shared between concurrent
 * transformations.
 */
class SearchSetupModelToSearchQueryVisitor implements SearchCriterionVisitor<Void, SearchField> {
	/**
	 * Written to only when loading project statuses fails, so a failed status lookup is logged
	 * rather than failing the search.
	 */
	private static final Logger log = LogMgr.getLogger(SearchSetupModelToSearchQueryVisitor.class);


	private SearchUser searchuser;
	/**
	 * When true, permission filters are appended at top level even if no criterion produced a
	 * query, so an empty setup still returns a query that limits results to what the user may see.
	 */
	private boolean alwaysRequirePermissionsFilters;
	private SearchSetupInformation searchSetup;

	private SearchInformationProvider info;
	private AppContext appContext;

	/**
	 * Set by each transform call and read by doPostprocessing, which applies the revision and
	 * version-used-in defaults only for the NORMAL section. Child visitors for advanced query
	 * trees receive the same value.
	 */
	private SearchFieldSectionEnum whichCriteria;
	/**
	 * Recreated in every transform around the list that transform returns. It stays null until
	 * transform runs, so no visit method can be called before transform.
	 */
	private SearchQueryBuilder searchQueryBuilder;

	/**
	 * Holds one entry per distinct sorted list of subfacet ids. retrieveFacetSearchQueries fills
	 * it, visitFacetSearchCriterion attaches the selected filter queries to it, and the top-level
	 * transform turns each entry into a FacetRequestData.
	 */
	private List<PartialFacetRequestData> facetConfigurationItems;

	/**
	 * Only stores its arguments. The builder and the facet list are created later by transform,
	 * not here.
	 */
	public SearchSetupModelToSearchQueryVisitor(AppContext appContext, SearchInformationProvider info,
			SearchSetupInformation searchSetup, SearchUser searchuser, boolean alwaysRequirePermissionsFilters) {
		this.searchuser = searchuser;
		this.alwaysRequirePermissionsFilters = alwaysRequirePermissionsFilters;

		this.appContext = appContext;

		this.searchSetup = searchSetup;
		this.info = info;
	}

	/**
	 * Transforms the search setup into search queries and facet requests, as a
	 * top level query (permission checks and facet requests are appended).
	 *
	 * @param whichCriteria in which section we are searching.
	 * @return the list of search queries to be executed for this search, and the
	 * facet requests.
	 */
	public Pair<List<SearchQuery>, List<FacetRequestData>> transform(SearchFieldSectionEnum whichCriteria) {
		// Top-level entry point. Passing false makes the result include the finished facet
		// requests and the permission filters.
		return transform(whichCriteria, false);
	}

	/**
	* @param whichCriteria which criteria should be transformed, boolean section or normal sections
	* @param internalQueryTreeLevel when a query denotes an internal level of an existing query structure, neither facet requests nor {@link #appendPermissionChecks()} are added to its result.
	* @return the search queries and the facet requests
	*/
	private Pair<List<SearchQuery>, List<FacetRequestData>> transform(SearchFieldSectionEnum whichCriteria,
			boolean internalQueryTreeLevel) {
		// This check comes before any state is reset. Smart names must be resolved by the caller,
		// because the visit methods read criterion values directly as target values.
		if (searchSetup.getFeatures().getUseSmartNames()) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
					"Invalid State. SmartNames should have been resolved and removed already.");
		}

		List<SearchQuery> luceneCriteria = new ArrayList<SearchQuery>();
		// The builder wraps the same list that is returned. The size test before the permission
		// checks therefore sees whatever the visits and postprocessing added.
		searchQueryBuilder = new SearchQueryBuilder(luceneCriteria);
		facetConfigurationItems = new ArrayList<PartialFacetRequestData>();

		this.whichCriteria = whichCriteria;
		// Must come before the criteria loop. Unit conversion rewrites numeric criteria into index
		// units, and visitFacetSearchCriterion needs facetConfigurationItems to be already filled.
		doPreprocessing();

		List<SearchCriterion> criteriaList = searchSetup.getCriteriaList().getList();
		for (SearchCriterion criterion : criteriaList) {

			// determine if the criterion matches the current fields section (normal or
			// boolean) for which we are
			// transforming criteria
			SearchField field = info.getFields().findFieldInformationByFieldId(criterion.getFieldId());
			// Every criterion's field id must resolve to a known field, because the section is
			// read without a null check. Criteria of the other section are skipped entirely, so
			// their deferred state is not recorded in this pass.
			if (field.getSection() == whichCriteria) {
				criterion.visit(this, field);
			}
		}

		// Runs after every visit because it combines state gathered across criteria, such as CAPE
		// pallets, the text content group and the revision defaults.
		doPostprocessing();

		List<FacetRequestData> facetRequests = new ArrayList<FacetRequestData>();

		// Internal levels return bare queries. The parent embeds them and adds facets and
		// permissions once, at its own top level.
		if (!internalQueryTreeLevel) {
			for (PartialFacetRequestData partialFacetRequestData : facetConfigurationItems) {
				facetRequests.add(partialFacetRequestData.finish());
			}

			// finish, append the permission filters to the top level queries
			if (luceneCriteria.size() > 0 || alwaysRequirePermissionsFilters) {
				// For example, with no matching criteria and the flag false, the section yields an
				// empty list and no permission query. With the flag true, it yields only the
				// visibility filter.
				appendPermissionChecks();
			}
		}

		return new Pair<>(luceneCriteria, facetRequests);
	}

	/**
	 * CAPE criteria are deferred because doPostprocessing expands all of them together across
	 * three pallet-suffixed fields. This state and the fields below are set once per instance and
	 * are not cleared by transform.
	 */
	private List<Pair<CapeFloatSearchCriterion, SearchField>> collectedCapeCriteria = new ArrayList<>();
	/**
	 * Holds queries built by visitTextContentSearchCriterion. They are not added directly;
	 * doPostprocessing groups them under textContentOperator.
	 */
	private List<SearchQuery> collectedTextContentCriteria = new ArrayList<>();
	/**
	 * Cleared when an ElementType criterion has the value NUTRITION_FACTS, which drops the whole
	 * text content group in doPostprocessing.
	 */
	private boolean includeTextContentForSearch = true;
	/**
	 * Defaults to AND. If several operator criteria are visited, the last one wins.
	 */
	private OperatorSearchCriterion.Operator textContentOperator = OperatorSearchCriterion.Operator.AND;

	/**
	 * Recorded during the visits and read only in doPostprocessing, for DOCUMENTS searches in the
	 * NORMAL section.
	 */
	private RevisionSearchCriterion revisionCriterion = null;
	/**
	 * When this is set, doPostprocessing ignores revisionCriterion entirely and applies only the
	 * version-used-in logic.
	 */
	private TextSearchCriterion versionUsedInCriterion = null;

	/**
	 * Only becomes true through a checked db_filterpermissionsforadmin toggle. While false, an
	 * admin gets the fixed admin viewer query in appendPermissionChecks.
	 */
	private boolean applyDirectVisibilityForAdmin = false;

	public void doPreprocessing() {

		// Apply unit conversions for search criterion that are in our
		// alternate-unit-settings.
		// As a result, search criterion with an unusual unit will end-up with specific
		// values
		// and lower-bound/upper-bound converted as numerics, expressed in the
		// index-unit.

		ConversionManagerDB cmdb = new ConversionManagerDB();
		// Any failure to load the conversion list aborts the transform with an unknown-exception
		// error, so unit conversion is never skipped silently.
		Vector<Conversion> conversionList = null;
		try {
			conversionList = cmdb.loadConversions(appContext);
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}

		SearchModelUnitConversionVisitor unitVisitor = new SearchModelUnitConversionVisitor();
		// Rewrites the numeric criteria of the search setup in place, in the index unit. Every
		// later visit therefore reads the converted values.
		unitVisitor.adapt(info, searchSetup, conversionList, SearchFieldUnit.UseLocation.UNIT_INDEX, true);

		// Builds the facet requests before any visit, because visitFacetSearchCriterion walks the
		// list this call fills.
		retrieveFacetSearchQueries();
	}

	/**
	 * Groups the facet instance configurations by their sorted list of subfacet ids. Each group
	 * becomes one PartialFacetRequestData, and the request type and values to ask for are chosen
	 * from the first facet after sorting. For DATE and numeric range facets, requestTopXResults is
	 * 0 and explicit ranges are requested. Category facets either request their predefined values
	 * or take the largest value count of any config in the group.
	 */
	private void retrieveFacetSearchQueries() {
		SearchInstancedFieldConfiguration ifc = searchSetup.getInstancedFieldConfiguration();

		// used to combine facet configurations on the same set of subfacets into one request
		Map<List<String>, PartialFacetRequestData> requestMap = new HashMap<List<String>, PartialFacetRequestData>();

		for (Pair<String, FacetSearchInstanceConfig> pair : ifc.ofType(FacetSearchInstanceConfig.class)) {
			FacetSearchInstanceConfig facetConfig = pair.getRight();
			List<FacetIdData> facetIdInfos = new ArrayList<FacetIdData>(facetConfig.getFacetsIds().size());
			for (String fullFacetId : facetConfig.getFacetsIds()) {
				FacetIdData facetIdData = info.getFields().splitFacetIdString(fullFacetId);
				// A facet id with no actual field id, or with a field id that is unknown, is
				// dropped instead of failing the whole request.
				if (facetIdData.getActualFieldId() == null ||
					info.getFields().findFieldInformationByFieldId(facetIdData.getActualFieldId()) == null) {
					continue;
				}
				facetIdInfos.add(facetIdData);
			}

			// A config whose ids were all dropped contributes nothing, not even its component
			// field id.
			if (facetIdInfos.size() == 0) {
				continue;
			}

			// Sorting makes the map key independent of the configured order. It also decides which
			// facet is first, and the first facet picks the request type below.
			Collections.sort(facetIdInfos, new Comparator<FacetIdData>() {
				@Override
				public int compare(FacetIdData o1, FacetIdData o2) {
					return o1.getSubFacetId().compareTo(o2.getSubFacetId());
				}
			});

			List<String> facetIds = new ArrayList<String>();
			for (FacetIdData facetIdInfo : facetIdInfos) {
				facetIds.add(facetIdInfo.getSubFacetId());
			}

			PartialFacetRequestData requestData = null;
			if (requestMap.containsKey(facetIds)) {
				requestData = requestMap.get(facetIds);
			} else {
				requestData = new PartialFacetRequestData(facetIdInfos);
				requestMap.put(facetIds, requestData);

				// This array is parallel to facetIdInfos. An entry stays null when its field has
				// no facet info.
				String[] facetIndexIDs = new String[facetIdInfos.size()];
				for (int i = 0; i < facetIdInfos.size(); i++) {
					FacetIdData facetIdInfo = facetIdInfos.get(i);
					SearchField facetedField = info.getFields()
							.findFieldInformationByFieldId(facetIdInfo.getActualFieldId());

					if (facetedField != null && facetedField.hasFacetInfo()) {
						facetIndexIDs[i] = facetedField.getFacetInfo()
								.getIndexFacetId(facetIdInfo.getOptSubFacetSuffix());
					}
				}
				requestData.facetIndexFields = facetIndexIDs;

				// Only newly created requests are appended, so each distinct key occurs once in
				// facetConfigurationItems and keeps the order in which it first appeared.
				facetConfigurationItems.add(requestData);
			}
			// Every config sharing the key registers its own field id on the shared request.
			requestData.componentFieldIDs.add(facetConfig.getFieldId());

			// the request type is determined by the first facet only

			FacetIdData facetIdData = facetIdInfos.get(0);
			// This step runs even when an existing request was reused. A later config in the same
			// group can therefore overwrite facetRequestTypes[0] and add more specific values. The
			// first facet's field is assumed to have facet info here.
			SearchField facetedField = info.getFields().findFieldInformationByFieldId(facetIdData.getActualFieldId());

			if (facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DATE) {
				requestData.facetRequestTypes[0] = FacetRequestData.FacetRequestType.LONGRANGE;
				// Range facets are answered only through explicitly requested buckets, so no top-X
				// count is asked for.
				requestData.requestTopXResults = 0;

				// create query requests on the facets here
				List<FacetRequestData.FacetRequestValue> dateRangeRequests = SearchDateQueryLogic.getFacetDateRanges(
						facetIdData.getOptSubFacetSuffix(),
						facetIdData.getOptVariation(),
						facetConfig.getNumberOfFacetValues(),
						searchuser.getTimezone(),
						searchuser.getProfileDefaults());

				// The date buckets come from the config's value count, the facet id's suffix and
				// variation, and the user's timezone and profile defaults.
				for (FacetRequestData.FacetRequestValue facetRequestValue : dateRangeRequests) {
					requestData.requestSpecificValue(facetRequestValue);
				}

			} else if (facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.LONGRANGE) {

				requestData.facetRequestTypes[0] = FacetRequestData.FacetRequestType.LONGRANGE;
				requestData.requestTopXResults = 0;

				// create query requests on the facets here
				if (facetConfig.isEnableSpecificValues() && facetConfig.isRequestOrder()) {
					// Predefined ranges are requested only when both specific values and request
					// order are enabled. Otherwise this request gets range buckets only from facet
					// selections in visitFacetSearchCriterion.
					for (FacetSearchInstanceConfig.PredefinedValue predefinedValue : facetConfig.getPredefinedFacetValues()) {
						String id = predefinedValue.getValue();
						// Blank predefined values are skipped, so they never turn into an empty
						// range request.
						if (StringUtils.checkForValue(id)) {
							requestData.requestSpecificValue(
									SearchNumberQueryLogic.getFacetLongRangeRequestForFacetValueId(id));
						}
					}
				}

			} else if (facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE) {

				requestData.facetRequestTypes[0] = FacetRequestData.FacetRequestType.DOUBLERANGE;
				requestData.requestTopXResults = 0;

				// create query requests on the facets here
				if (facetConfig.isEnableSpecificValues() && facetConfig.isRequestOrder()) {
					for (FacetSearchInstanceConfig.PredefinedValue predefinedValue : facetConfig.getPredefinedFacetValues()) {
						String id = predefinedValue.getValue();
						if (StringUtils.checkForValue(id)) {
							requestData.requestSpecificValue(
									SearchNumberQueryLogic.getFacetDoubleRangeRequestForFacetValueId(id));
						}
					}
				}

			} else {
				requestData.facetRequestTypes[0] = FacetRequestData.FacetRequestType.CATEGORY;
				if (facetConfig.isEnableSpecificValues() && facetConfig.isRequestOrder()) {
					for (FacetSearchInstanceConfig.PredefinedValue predefinedValue : facetConfig.getPredefinedFacetValues()) {
						String id = predefinedValue.getValue();
						// For case-insensitive facets the value is lowercased with the default
						// locale before it is requested.
						if (id != null && facetedField.getFacetInfo()
								.getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE) {
							id = id.toLowerCase();
						}

						if (StringUtils.checkForValue(id)) {
							// The same string is passed as both arguments of the request value.
							requestData.requestSpecificValue(new FacetRequestData.FacetRequestValue(id, id));
						}
					}
				} else {
					// The maximum of all configs in the group wins. For example, two configs
					// asking for 5 and 10 values leave requestTopXResults at 10 or more.
					requestData.requestTopXResults = Math.max(requestData.requestTopXResults,
							facetConfig.getNumberOfFacetValues());
				}
			}
		}
	}

	private SearchQuery processFloatSearchCriterion(String luceneFieldName,
			FloatSearchCriterion criterion) {
		// EQUALS uses the value with its tolerance. Every other mode becomes a range made from the
		// less-than and greater-than values, in that argument order.
		if (criterion.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.EQUALS) {
			return searchQueryBuilder.makeDoubleEqualsQuery(luceneFieldName,
					criterion.getEqualsValue(), criterion.getEqualsTolerance());
		} else {
			return searchQueryBuilder.makeDoubleRangeQuery(luceneFieldName,
					criterion.getRangeLessThanVal(), criterion.getRangeGreaterThanVal());
		}
	}

	private SearchQuery processIntSearchCriterion(String luceneFieldName,
			IntegerSearchCriterion criterion) {
		if (criterion.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.EQUALS) {
			// Same split as the float case, but uses long queries and passes 0L as an extra
			// argument.
			return searchQueryBuilder.makeLongEqualsQuery(luceneFieldName, criterion.getEqualsValue(),
					criterion.getEqualsTolerance(), 0L);
		} else {
			return searchQueryBuilder.makeLongRangeQuery(luceneFieldName,
					criterion.getRangeLessThanVal(), criterion.getRangeGreaterThanVal());
		}
	}

	/**
	 * Returns zero, one or two queries, and the caller adds each one separately at top level.
	 */
	private List<SearchQuery> processDateSearchQuery(String luceneFieldName,
			DateSearchCriterion criterion) {
		List<SearchQuery> criteria = new ArrayList<SearchQuery>();

		if (criterion.getOperator() == DateSearchCriterion.DateOperator.FINDEMPTY) {
			// FINDEMPTY matches documents where the field holds no value. The search uses an
			// empty-node query that is never tokenized.
			criteria.add(searchQueryBuilder.makeTextQuery(luceneFieldName, Optional.of(QEmpty.create()), false));
		} else {
			// compile them from the LongRange queries
			SearchDateQueryLogic.DateRangeOutput dateRangeOutput = SearchDateQueryLogic.applyDateQueryLogic(criterion,
					searchuser.getTimezone(), searchuser.getProfileDefaults());
			// Each bound is optional. A date criterion with only a lower bound yields just the
			// greater-than query.
			if (dateRangeOutput.getGreaterThanTimeInMillis() != null) {
				criteria.add(searchQueryBuilder.makeLongGreaterThanQuery(luceneFieldName,
						dateRangeOutput.getGreaterThanTimeInMillis()));
			}
			if (dateRangeOutput.getLessThanTimeInMillis() != null) {
				criteria.add(
						searchQueryBuilder.makeLongLessThanQuery(luceneFieldName, dateRangeOutput.getLessThanTimeInMillis()));
			}
		}

		return criteria;
	}

	/**
	 * Returns an empty Optional when the caller should add nothing more, either because this
	 * method already added its own query or because the criterion is dropped. Otherwise it returns
	 * a replacement query or the original one. Branches are chosen by field id: the user status
	 * field, the project status field with an ALL_ value, and a default path that handles
	 * field_to_watch and ElementType.
	 */
	private Optional<QNode> doTextSearchCriterionSpecialProcessing(
			SearchField field,
			Optional<QNode> query,
			String valnoSN) {
		// handle application-specific search requirements
		if ("db_user_status".equals(field.getSectionSpecificFieldId())) {
			// convert database specific values to search model values
			SearchQuery rootQuery = null;

			// The status value is switched on directly, so a null value throws here. The parsed
			// text query is never used on this branch.
			switch (valnoSN) {
				case "Active":
					// An account counts as active when its expiry date is after now minus one
					// millisecond, or when no expiry is stored (0).
					rootQuery = searchQueryBuilder.makeORQuery();
					searchQueryBuilder.addToQuery(rootQuery,
							searchQueryBuilder.makeLongGreaterThanQuery(field.getFieldId(), System.currentTimeMillis() - 1));
					searchQueryBuilder.addToQuery(rootQuery,
							// an empty date (0) never expires
							searchQueryBuilder.makeLongEqualsQuery(field.getFieldId(), 0L));
					break;
				case "Non-active":
					// An account counts as non-active when its expiry is before now and the value
					// is not 0.
					rootQuery = searchQueryBuilder.makeANDQuery();
					searchQueryBuilder.addToQuery(rootQuery,
							searchQueryBuilder.makeLongLessThanQuery(field.getFieldId(), System.currentTimeMillis()));
					searchQueryBuilder.addToQuery(rootQuery,
							// Note: we exclude empty dates, as those aren't expired.
							searchQueryBuilder.makeANDNOTQuery(searchQueryBuilder.makeLongEqualsQuery(field.getFieldId(), 0L)));
					break;
				// With "all", and with any value not listed here, rootQuery stays null. That null
				// is passed on to the builder, and no restriction is intended.
				case "all":
					break;
			}
			// Goes to top level directly instead of returning a node, because this filter runs on
			// the field id as a long value, not on the text index key.
			searchQueryBuilder.addTopLevelQuery(rootQuery);
			return Optional.empty();
		} else if ("db_status".equals(field.getSectionSpecificFieldId())
				&& (valnoSN.equalsIgnoreCase("ALL_ACTIVE") || valnoSN.equalsIgnoreCase("ALL_NONACTIVE")
						|| valnoSN.equalsIgnoreCase("ALL_COMPLETE") || valnoSN.equalsIgnoreCase("ALL_ARCHIVED"))) {
			// process db_status check against ALL

			ProjectStatusesDB statusesDB = new ProjectStatusesDB();

			Vector<CustomProjectStatus> projectStatuses;
			try {
				// If loading fails, the error is logged and an empty Optional is returned. The
				// search then runs with no status restriction.
				projectStatuses = statusesDB.getAllCustomProjectStatuses(appContext);
			} catch (Exception e) {
				log.log(
						Level.SEVERE,
						"An error occured when loading the project statuses for searching on \""+valnoSN+"\".",
						e);
				return Optional.empty();
			}

			// find the desired status type
			Vector<String> idList = new Vector<String>();
			// Maps each ALL_ value to a status type: ALL_ACTIVE to 1, ALL_COMPLETE to 2,
			// ALL_NONACTIVE to 0 and ALL_ARCHIVED to 3. Uppercasing with Locale.ROOT matches the
			// case-insensitive test above.
			short targetStatusType = 0;
			switch (valnoSN.toUpperCase(Locale.ROOT)) {
				case "ALL_ACTIVE":
					targetStatusType = 1;
					break;
				case "ALL_COMPLETE":
					targetStatusType = 2;
					break;
				case "ALL_NONACTIVE":
					targetStatusType = 0;
					break;
				case "ALL_ARCHIVED":
					targetStatusType = 3;
					break;
			}
			// Collects the object ids of every custom status of the target type. The result is an
			// OR word list, so a document matches if its status is any one of them.
			for (CustomProjectStatus status : projectStatuses) {
				if (status.getProjectStatusType() == targetStatusType) {
					idList.add(status.getObjectID());
				}
			}

			// make query for Status type
			return QBoolGroup.createOrWordList(idList);
		} else {
			// See if we should remove this criterion from the search model. This is based
			// on custom properties of the field that tell us if we should ignore this
			// criteria because of the value of another field.

			if (field.getCustomProperty("field_to_watch") != null) {
				// Scans every criterion on the watched field, and the last match decides. If no
				// criterion watches that field, isUser stays true and the criterion is kept.
				String otherFieldId = field.getCustomProperty("field_to_watch");
				boolean isUser = true; // assumed a user unless the watched criterion says otherwise
				for (SearchCriterion otherCriterion : searchSetup.getCriteriaList().getList()) {
					if (otherFieldId.equals(otherCriterion.getFieldId())) {
						if (otherCriterion instanceof UserORMeORGroupSearchCriterion) {
							isUser = ((UserORMeORGroupSearchCriterion) otherCriterion)
									.getUserType() == UserORMeORGroupSearchCriterion.UserType.USER;
						} else if (otherCriterion instanceof UserORMeSearchCriterion) {
							isUser = ((UserORMeSearchCriterion) otherCriterion).getUserType() == UserORMeSearchCriterion.UserType.USER;
						} else {
							// A watched criterion that is neither user-type criterion aborts the
							// whole transform.
							throw new IllegalStateException();
						}
					}
				}
				// When the watched criterion is not set to a plain user, this criterion
				// contributes no query at all.
				if (!isUser) {
					return Optional.empty();
				}
				// else let default processing apply
			}
			if ("ElementType".equals(field.getFieldId())) {
				// apply specific logic to the index setting 'NUTRITION_FACTS'
				String elementType = valnoSN; // sn == targetValue, since we don't have smart names
				// The ElementType query itself is still returned. Only the text content group in
				// doPostprocessing is dropped.
				if ("NUTRITION_FACTS".equals(elementType)) {
					// the collected text content criteria are not applied to this search
					includeTextContentForSearch = false;
				}
			}

			// fallback: do default processing
			return query;
		}

	}

	/**
	 * Builds a parsed text query on the field's index key. The version-used-in field is the only
	 * exception: it is stored for doPostprocessing instead of producing a query here.
	 */
	@Override
	public Void visitTextSearchCriterion(TextSearchCriterion criterion, SearchField field) {
		if ("db_version_used_in".equals(field.getFieldId())) {
			// remember the 'version used in' criterion, it is applied in
			// doPostprocessing
			versionUsedInCriterion = criterion;
			return null;
		} else {
			// use metadata field info to generate indexing search queries

			Optional<QNode> textQuery = SearchTextQueryLogic.parse(criterion.getValue().getValue(false),
					criterion.isDropDownValue(),
					field,
					searchSetup.getFeatures(),
					field.getIndexTokenized(),
					true);

			// handle text search query special cases by
			// mutating and exiting earlier if needed
			String valnoSN = criterion.getValue().getValue(false);
			textQuery = doTextSearchCriterionSpecialProcessing(field, textQuery, valnoSN);
			// An empty result means special processing consumed the criterion, or the parse gave
			// no node.
			if (!textQuery.isPresent()) { return null; }

			// Runs on the index searching key, not the field id, and uses the field's own
			// tokenized flag.
			SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), textQuery,
					field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);

			return null;
		}

	}

	/**
	 * A typed query takes precedence over the picks. When the query text is empty, each pick is
	 * parsed as a drop-down value and the results are combined by the criterion's operator.
	 */
	@Override
	public Void visitQueryDropdownSearchCriterion(QueryDropdownSearchCriterion criterion,
			SearchField field) {
		if (!criterion.getQuery().isEmptyString()) {
			// value from query text field

			Optional<QNode> textQuery = SearchTextQueryLogic.parse(
					criterion.getQuery().getValue(false),
					false,
					field,
					searchSetup.getFeatures(),
					field.getIndexTokenized(),
					true);

			// handle text search query special cases by
			// mutating and exiting earlier if needed
			String valnoSN = criterion.getQuery().getValue(false);
			textQuery = doTextSearchCriterionSpecialProcessing(field, textQuery, valnoSN);
			if (!textQuery.isPresent()) { return null; }

			SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), textQuery,
					field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
			return null;
		} else {
			// values from picks
			List<String> picks = criterion.getPicks();

			List<SearchQuery> queries = new ArrayList<SearchQuery>();
			for (String pick : picks) {
				// The second argument is true here, while the typed query above passes false, so
				// each pick is parsed as a drop-down value.
				Optional<QNode> textQuery = SearchTextQueryLogic.parse(pick,
						true,
						field,
						searchSetup.getFeatures(),
						field.getIndexTokenized(),
						true);

				// handle text search query special cases by
				// mutating and exiting earlier if needed
				textQuery = doTextSearchCriterionSpecialProcessing(field, textQuery, pick);
				// A pick consumed by special processing is skipped. For the user status field that
				// pick has already added its own top-level query.
				if (!textQuery.isPresent()) { continue; }

				SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), textQuery,
						field.getIndexTokenized());
				queries.add(query);
			}
			// With no picks, or with every pick consumed, nothing is added and the criterion does
			// not restrict the search.
			addTopLevelQueries(criterion, queries);
			return null;
		}
	}

	/**
	 * With zero queries nothing is added. A single query is added as it is. Two or more are
	 * wrapped in one AND group when the operator is AND, otherwise in an OR group; for example,
	 * three picks with OR give one OR group with three children.
	 */
	private void addTopLevelQueries(QueryDropdownSearchCriterion criterion, List<SearchQuery> queries) {
		if (queries.size() == 1) {
			searchQueryBuilder.addTopLevelQuery(queries.get(0));
		} else if (queries.size() > 1) {
			SearchQuery groupQuery;

			if (criterion.getOperator() == QueryDropdownSearchCriterion.Operator.AND) {
				groupQuery = searchQueryBuilder.makeANDQuery();
			} else {
				groupQuery = searchQueryBuilder.makeORQuery();
			}
			for (SearchQuery searchQuery : queries) {
				searchQueryBuilder.addToQuery(groupQuery, searchQuery);
			}

			searchQueryBuilder.addTopLevelQuery(groupQuery);
		}
	}

	@Override
	public Void visitIntegerSearchCriterion(IntegerSearchCriterion criterion,
			SearchField field) {
		// The int criterion is turned into an equals or range query on the field's index key.
		searchQueryBuilder.addTopLevelQuery(processIntSearchCriterion(field.getIndexSearchingKey(), criterion));
		return null;
	}

	@Override
	public Void visitFloatSearchCriterion(FloatSearchCriterion criterion,
			SearchField field) {
		searchQueryBuilder.addTopLevelQuery(processFloatSearchCriterion(field.getIndexSearchingKey(), criterion));
		return null;
	}

	@Override
	public Void visitCapeFloatSearchCriterion(CapeFloatSearchCriterion criterion,
			SearchField field) {
		// Only recorded here. doPostprocessing needs every CAPE criterion together to build the
		// per-pallet groups.
		collectedCapeCriteria.add(new Pair<>(criterion, field));
		return null;
	}

	/**
	 * The field id must split on "_" into at least three parts: part 1 is the language ("lang"
	 * means "1") and part 2 is the content type. The key and value chosen from the text, status,
	 * language and type pick an index field named db_romd_text_ plus the key. The query is
	 * collected for doPostprocessing instead of being added at top level.
	 */
	@Override
	public Void visitTextContentSearchCriterion(TextContentSearchCriterion criterion,
			SearchField field) {
		String fieldId = field.getFieldId();
		String[] sectionIdParts = fieldId.split("_");
		String language = "lang".equals(sectionIdParts[1]) ? "1" : sectionIdParts[1];
		String contentType = sectionIdParts[2];

		String textContent = criterion.getTextContent().getValue(false);
		String status = criterion.getTextStatus().getValue(false);
		// A blank status is treated the same as no status.
		status = StringUtils.checkForValue(status) ? status : null;
		SearchQuery query = null;

		String key = "";
		String value = "";

		boolean isSearchOnText = false;
		if (StringUtils.checkForValue(textContent)) {
			// With text present, a missing or "any" status becomes "1". For example, type Body,
			// language 1 and status any give key Body_1_1 with the text as value.
			if ("any".equals(status) || null == status) {
				status = "1";
			}
			key = contentType + "_" + language + "_" + status;
			value = textContent;
			isSearchOnText = true;
		} else if (status != null) {
			// Without text, for example language 3 and status "any" give status "1", key
			// Body_Language_1 and value "301".
			if ("Any".equalsIgnoreCase(contentType) || !"1".equals(language) || !"any".equals(status)) {
				if ("any".equals(status)) {
					status = "1";
				}
				String langKey = "1".equals(language) ? "_1" : "_Language";
				String stateKey = "1".equals(status) ? "_1" : "_State";
				key = contentType + langKey + stateKey;
				value = language + "0" + status;
			} else {
				// This branch is reached only for a specific content type with language 1 and
				// status any.
				key = contentType + "_1_1";
				value = "LFCTO" + contentType;
			}
		}

		// A criterion that sets nothing gives an empty key and value, and is skipped. Type Any
		// with language 1 and status any or "1" gives key Any_1_1 and value "101", which means no
		// restriction, so it is skipped too.
		if (!("Any_1_1".equals(key) && "101".equals(value)) &&
				!("".equals(key) && "".equals(value))) {
			// Fuzzy sentence mode applies only when actual text was entered. Status-only searches
			// always use a parsed text query.
			if (criterion.isFuzzySentenceQueryMode() && isSearchOnText) {
				query = searchQueryBuilder.makeFuzzySentenceSearchQuery("db_romd_text_" + key, textContent);
			} else {
				Optional<QNode> queryNode = SearchTextQueryLogic.parse(
						value,
						false,
						field,
						searchSetup.getFeatures(),
						field.getIndexTokenized(),
						isSearchOnText);
				query = searchQueryBuilder
						.makeTextQuery("db_romd_text_" + key, queryNode, field.getIndexTokenized());
			}

			collectedTextContentCriteria.add(query);
		}
		return null;
	}

	@Override
	public Void visitOperatorSearchCriterion(OperatorSearchCriterion criterion,
			SearchField field) {
		// Only changes how doPostprocessing joins the text content group. If several operator
		// criteria exist, the last one visited wins.
		textContentOperator = criterion.getOperator();
		return null;
	}

	@Override
	public Void visitCharacteristicsSearchCriterion(CharacteristicsSearchCriterion criterion,
			SearchField field) {

		List<CharacteristicsSearchCriterion.Characteristic> characteristicsList = criterion.getCharacteristicsList();
		// The characteristic ids form one word list on the field's index key, joined by AND or OR
		// as the criterion's operator says.
		Optional<QNode> query = null;
		if (criterion.getOperator() == CharacteristicsSearchCriterion.SearchOperator.AND) {
			query = QBoolGroup.createAndWordList(characteristicsList.stream().map(c -> c.getId()).collect(Collectors.toList()));
		} else {
			query = QBoolGroup.createOrWordList(characteristicsList.stream().map(c -> c.getId()).collect(Collectors.toList()));
		}

		searchQueryBuilder.addTopLevelQuery(
				searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), query, field.getIndexTokenized()));
		return null;
	}

	@Override
	public Void visitDateSearchCriterion(DateSearchCriterion criterion, SearchField field) {
		// The date queries are added as separate top-level queries, so a bounded range contributes
		// one greater-than and one less-than query.
		searchQueryBuilder.addTopLevelQueries(processDateSearchQuery(field.getIndexSearchingKey(), criterion));
		return null;
	}

	/**
	 * The reference mode picks the index key and query. EMPTY searches a fixed marker on the
	 * _empty suffix. MATCHES parses text on the base key. The two multi modes delegate to
	 * DeepDocRefSearchQueryBuilder, and a null result from it adds nothing. SELECT targets exact
	 * versions or the document id.
	 */
	@Override
	public Void visitDocRefSearchCriterion(DocRefSearchCriterion criterion, SearchField field) {
		DocRefSearchCriterion.Mode docRefMode = criterion.getDocRefMode();
		String baseField = field.getIndexSearchingKey();
		SearchQuery query = null;
		if (docRefMode == DocRefSearchCriterion.Mode.EMPTY) {
			query = searchQueryBuilder.makeTextQuery(
					field.getIndexSearchingKey() + "_empty",
					Optional.of(QTerms.createFromText("exists_but_empty")),
					field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
		} else if (docRefMode == DocRefSearchCriterion.Mode.MATCHES) {
			Optional<QNode> queryNode = SearchTextQueryLogic.parse(
					criterion.getMatchesValue().getValue(false),
					false,
					field,
					searchSetup.getFeatures(),
					field.getIndexTokenized(),
					true);
			query = searchQueryBuilder.makeTextQuery(baseField, queryNode, field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
		} else if (docRefMode == DocRefSearchCriterion.Mode.MATCHES_MULTI) {
			query = DeepDocRefSearchQueryBuilder.buildDeepReferenceMatchesQuery(appContext, criterion, field,
					searchSetup.getFeatures(), searchQueryBuilder, searchuser, searchSetup.getSearchType());
			if (query != null) {
				searchQueryBuilder.addTopLevelQuery(query);
			}
		} else if (docRefMode == DocRefSearchCriterion.Mode.SELECT) {
			// A document version id list joined with " OR " is split and typed into version ids.
			// For example, "a OR b" gives an OR word list of two typed ids on the _id suffix,
			// while a single id gives a plain term.
			if (StringUtils.checkForValue(criterion.getDocVerId())) {
				// DocVerId is used: query on the specific document versions.
				List<String> allVersionsToQuery = Arrays.stream(criterion.getDocVerId().split(" OR "))
						.map(RFDataObjectTypeEnum.DOCVERSIONS::toTypedId).toList();

				Optional<QNode> versionNodeQuery;
				if(allVersionsToQuery.size() > 1) {
					versionNodeQuery = QBoolGroup.createOrWordList(allVersionsToQuery);
				} else {
					versionNodeQuery = Optional.of(QTerms.createFromText(allVersionsToQuery.getFirst()));
				}
				query = searchQueryBuilder.makeTextQuery(baseField + "_id", versionNodeQuery, field.getIndexTokenized());
			} else {
				// DocId is used. Keep the legacy behaviour.
				query = searchQueryBuilder.makeTextQuery(
						baseField + "_docid",
						Optional.of(QTerms.createFromText(criterion.getDocId())),
						field.getIndexTokenized());
			}
			searchQueryBuilder.addTopLevelQuery(query);
		} else if (docRefMode == DocRefSearchCriterion.Mode.SELECT_MULTI) {
			query = DeepDocRefSearchQueryBuilder.buildDeepReferenceSelectQuery(appContext, criterion, field,
					searchQueryBuilder);
			if (query != null) {
				searchQueryBuilder.addTopLevelQuery(query);
			}
		}
		return null;
	}

	@Override
	public Void visitInkSearchCriterion(InkSearchCriterion criterion, SearchField field) {
		if (criterion.getInkSearchMode() == InkSearchCriterion.INKSEARCHMODE.CMYKONLY) {
			// special case: CMYK only
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery(
					"db_romd_text_CMYKOnly", Optional.of(QTerms.createFromText("1")), field.getIndexTokenized()));
		} else {
			searchQueryBuilder.addTopLevelQuery(
					processIntSearchCriterion("db_romd_long_number_inks", criterion.getNumberOfInks()));
			searchQueryBuilder.addTopLevelQuery(processIntSearchCriterion("db_romd_long_number_printing_inks",
					criterion.getNumberOfPrintingInks()));

			for (Triplet<SmartnameableString, InkSearchCriterion.INKGROUP, InkSearchCriterion.INKTYPE> ink : criterion
					.getInkValueList()) {
				// The name comes from the group and the raw name. The name, group and type then
				// build a pattern name__group__type, with "*" standing in for any part that is not
				// set.
				String inkname = InkSearchCriterion.processInkName(ink.getB(), ink.getA()).getValue(false);
				InkSearchCriterion.INKGROUP inkgroup = ink.getB();
				InkSearchCriterion.INKTYPE inktype = ink.getC();

				// An ink with no name and Any for both group and type is skipped. For example,
				// name Red with Any and Any gives "Red__*", and no name with group G and type Any
				// gives "*__g__*".
				if (StringUtils.checkForValue(inkname) ||
						inkgroup != InkSearchCriterion.INKGROUP.Any || inktype != InkSearchCriterion.INKTYPE.Any) {

					StringBuilder inkstr = new StringBuilder();
					if (StringUtils.checkForValue(inkname)) {
						inkstr.append(inkname);
					} else {
						inkstr.append("*");
					}
					inkstr.append("__");

					if (inkgroup != InkSearchCriterion.INKGROUP.Any) {
						// Enum names are lowercased with the default locale.
						inkstr.append(inkgroup.toString().toLowerCase());
						inkstr.append("__");
					} else {
						inkstr.append("*");
						if (inktype != InkSearchCriterion.INKTYPE.Any) {
							inkstr.append("__");
						}
					}

					if (inktype != InkSearchCriterion.INKTYPE.Any) {
						inkstr.append(inktype.toString().toLowerCase());
					} else if (inkgroup != InkSearchCriterion.INKGROUP.Any) {
						inkstr.append("*");
					}

					// The last argument is false here, so the pattern is parsed differently from
					// the free text criteria.
					Optional<QNode> queryNode = SearchTextQueryLogic.parse(
							inkstr.toString(),
							false,
							field,
							searchSetup.getFeatures(),
							field.getIndexTokenized(),
							false);

					searchQueryBuilder
							.addTopLevelQuery(
									searchQueryBuilder.makeTextQuery("db_romd_text_ink", queryNode, field.getIndexTokenized()));
				}
			}
		}

		return null;
	}

	@Override
	public Void visitRevisionSearchCriterion(RevisionSearchCriterion criterion,
			SearchField field) {
		// applied later, if appropriate for the search
		this.revisionCriterion = criterion;
		// The revision criterion is used only in doPostprocessing, and only for DOCUMENTS searches
		// in the NORMAL section with no version-used-in criterion.
		return null;
	}

	/**
	 * The current-user modes build an OR from the user's id and the user's groups, using each
	 * group's id or name as the searchbyids property says. GROUP and USER parse the typed value,
	 * on the Group-suffixed key and on the plain key. Any other user type adds nothing.
	 */
	@Override
	public Void visitUserORMeORGroupSearchCriterion(UserORMeORGroupSearchCriterion criterion, SearchField field) {

		String indexSearchKey = field.getIndexSearchingKey();
		String indexSearchKeyGroup = field.getIndexSearchingKey() + "Group";

		if (criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSER
				|| criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSERANDGROUPS
				|| criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTGROUPS) {

			boolean searchOnMe = criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSER
					|| criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSERANDGROUPS;
			boolean searchOnGroups = criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTGROUPS
					|| criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.CURRENTUSERANDGROUPS;

			SearchQuery meQuery = null;
			if (searchOnMe) {
				meQuery = searchQueryBuilder.makeORQuery();
				// With searchbyids set to 1, entries assigned to EVERYONE also match the current
				// user.
				if ("1".equals(field.getCustomProperty("searchbyids"))) {
					searchQueryBuilder.addToQuery(meQuery, searchQueryBuilder.makeTextQuery(
							indexSearchKey, Optional.of(QTerms.createFromText("EVERYONE")), false));
				}
				searchQueryBuilder.addToQuery(meQuery, searchQueryBuilder.makeTextQuery(indexSearchKey,
						Optional.of(QTerms.createFromText(searchuser.getUserId())), field.getIndexTokenized()));
			}

			SearchQuery groupQuery = null;
			// Groups are searched only when the user has at least one. For example, CURRENTGROUPS
			// for a user without groups leaves both parts null and falls through to the
			// match-nothing query below.
			if (searchOnGroups && searchuser.getGroups() != null && searchuser.getGroups().size() > 0) {
				List<QNode> entries = new ArrayList<>();
				for (int groupindex = 0; groupindex < searchuser.getGroups().size(); groupindex++) {
					Group group = searchuser.getGroups().get(groupindex);

					if ("1".equals(field.getCustomProperty("searchbyids"))) {
						// Quoted literals make a group name with spaces match as one value. The
						// group key is always searched untokenized.
						entries.add(QQuoted.createLiteral(group.getObjectID()));
					} else {
						entries.add(QQuoted.createLiteral(group.getName()));
					}
				}

				groupQuery = searchQueryBuilder.makeTextQuery(
						indexSearchKeyGroup,
						Optional.of(QBoolGroup.createOr(entries)),
						false);
			}

			// link them and merge them with the current values
			SearchQuery actualQuery = null;
			// For CURRENTUSERANDGROUPS with groups, a match on either the user or a group is
			// enough.
			if (meQuery != null && groupQuery != null) {
				SearchQuery orQuery = searchQueryBuilder.makeORQuery();

				searchQueryBuilder.addToQuery(orQuery, meQuery);
				searchQueryBuilder.addToQuery(orQuery, groupQuery);

				actualQuery = orQuery;
			} else if (meQuery != null) {
				actualQuery = meQuery;
			} else if (groupQuery != null) {
				actualQuery = groupQuery;
			} else {
				// always match nothing
				actualQuery = searchQueryBuilder.makeTextQuery(
						indexSearchKeyGroup,
						Optional.of(QTerms.createFromText("ThisIsAnUnusedGroupNameToMatchNothing")),
						field.getIndexTokenized());
			}

			// In every current-user mode exactly one query is added, so the criterion can never
			// widen the search to everything.
			searchQueryBuilder.addTopLevelQuery(actualQuery);
		} else if (criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.GROUP) {
			// it's a group string value
			Optional<QNode> textQuery = SearchTextQueryLogic.parse(
					criterion.getValue().getValue(false),
					false,
					field,
					searchSetup.getFeatures(),
					field.getIndexTokenized(),
					true);

			// The group key is queried untokenized, as it is for the current-groups case.
			SearchQuery query = searchQueryBuilder.makeTextQuery(indexSearchKeyGroup, textQuery, false);
			searchQueryBuilder.addTopLevelQuery(query);
		} else if (criterion.getUserType() == UserORMeORGroupSearchCriterion.UserType.USER) {
			// it's a user string value
			Optional<QNode> textQuery = SearchTextQueryLogic.parse(
					criterion.getValue().getValue(false),
					false,
					field,
					searchSetup.getFeatures(),
					field.getIndexTokenized(),
					true);

			SearchQuery query = searchQueryBuilder.makeTextQuery(indexSearchKey, textQuery,
					field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
		}

		return null;
	}

	@Override
	public Void visitUserORMeSearchCriterion(UserORMeSearchCriterion criterion, SearchField field) {
		if (criterion.getUserType() == UserORMeSearchCriterion.UserType.ME) {
			// ME uses the search user's id as one exact term, with no parsing.
			SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(),
					Optional.of(QTerms.createFromText(searchuser.getUserId())), field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
		} else { // BY_USER
			// it's a string value
			Optional<QNode> textQuery = SearchTextQueryLogic.parse(
					criterion.getUserName().getValue(false),
					false,
					field,
					searchSetup.getFeatures(),
					field.getIndexTokenized(),
					true);
			SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), textQuery,
					field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
		}

		return null;
	}

	@Override
	public Void visitFolderORRootSearchCriterion(FolderORRootSearchCriterion criterion,
			SearchField field) {
		if (criterion.getFolderType() == FolderORRootSearchCriterion.FolderType.ROOT) {
			// The root folder is matched through a dedicated marker key and term, not through a
			// folder name.
			SearchQuery query = searchQueryBuilder.makeTextQuery(
					field.getIndexSearchingKey() + "$rootfolder$",
					Optional.of(QTerms.createFromText("$rootfolder$")),
					field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
		} else {
			// it's a string value
			Optional<QNode> textQuery = SearchTextQueryLogic.parse(
					criterion.getFolderName().getValue(false),
					false,
					field,
					searchSetup.getFeatures(),
					field.getIndexTokenized(),
					true);
			SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), textQuery,
					field.getIndexTokenized());
			searchQueryBuilder.addTopLevelQuery(query);
		}
		return null;
	}

	/**
	 * The unit of the attribute linked to the field decides how values are matched. DateTime and
	 * Integer use long equality, Text delegates to the query drop-down handling, and every other
	 * unit uses double equality. A typed query overrides the picks, and several picks are grouped
	 * by the operator.
	 */
	@Override
	public Void visitRestrictedSetSearchCriterion(RestrictedSetSearchCriterion criterion,
			SearchField field) {
		// The field must reference an attribute with a known unit, because the attribute and the
		// unit are read without null checks.
		Attribute attribute = info.getConfigApi().getAttribute(
				field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE));
		AttributeUnit attributeUnit = info.getConfigApi().getAttributeUnitById(
				attribute.getUnitTypeID());
		String unitName = attributeUnit.getName();
		if (unitName.equalsIgnoreCase("DateTime") || unitName.equalsIgnoreCase("Integer")) {
			if (!criterion.getQuery().isEmptyString()) {
				searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeLongEqualsQuery(
						field.getIndexSearchingKey(), criterion.getQuery()));
			} else {
				List<String> picks = criterion.getPicks();
				List<SearchQuery> queries = new ArrayList<SearchQuery>();
				for (String pick : picks) {
					queries.add(searchQueryBuilder.makeLongEqualsQuery(field.getIndexSearchingKey(), pick));
				}

				if (queries.size() == 1) {
					searchQueryBuilder.addTopLevelQuery(queries.get(0));
				} else if (queries.size() > 1) {
					SearchQuery groupQuery;

					// Grouping follows addTopLevelQueries: no picks add nothing, one pick is added
					// as it is, and more are wrapped in an AND or OR group.
					if (criterion.getOperator() == QueryDropdownSearchCriterion.Operator.AND) {
						groupQuery = searchQueryBuilder.makeANDQuery();
					} else {
						groupQuery = searchQueryBuilder.makeORQuery();
					}
					for (SearchQuery searchQuery : queries) {
						searchQueryBuilder.addToQuery(groupQuery, searchQuery);
					}

					searchQueryBuilder.addTopLevelQuery(groupQuery);
				}
			}
		} else if (unitName.equalsIgnoreCase("Text")) {
			// On this branch the criterion is handled as a query drop-down, and its picks are
			// parsed as text.
			return visitQueryDropdownSearchCriterion(criterion, field);
		} else {
			if (!criterion.getQuery().isEmptyString()) {
				searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeDoubleEqualsQuery(
						field.getIndexSearchingKey(), criterion.getQuery()));
			} else {
				List<String> picks = criterion.getPicks();
				List<SearchQuery> queries = new ArrayList<SearchQuery>();
				for (String pick : picks) {
					queries.add(searchQueryBuilder.makeDoubleEqualsQuery(field.getIndexSearchingKey(), pick));
				}

				if (queries.size() == 1) {
					searchQueryBuilder.addTopLevelQuery(queries.get(0));
				} else if (queries.size() > 1) {
					SearchQuery groupQuery;

					if (criterion.getOperator() == QueryDropdownSearchCriterion.Operator.AND) {
						groupQuery = searchQueryBuilder.makeANDQuery();
					} else {
						groupQuery = searchQueryBuilder.makeORQuery();
					}
					for (SearchQuery searchQuery : queries) {
						searchQueryBuilder.addToQuery(groupQuery, searchQuery);
					}

					searchQueryBuilder.addTopLevelQuery(groupQuery);
				}
			}
		}

		return null;
	}

	/**
	 * For each facet request, reads the selection for its first subfacet and builds a group of the
	 * selected values, joined by AND or OR. The group is stored on the request's query field and
	 * not added at top level. Each selected value is also requested as a specific facet value, so
	 * its count comes back even when it is outside the top results.
	 */
	@Override
	public Void visitFacetSearchCriterion(FacetSelectionCriterion criterion, SearchField field) {
		// go through all facets per list to be queried. Get actual selected item per
		// list.
		// construct the filter queries based on this.
		for (PartialFacetRequestData facetConfigItem : facetConfigurationItems) {
			// Only the first facet of each request is filtered on, the same one that set the
			// request type.
			FacetIdData facetIdData = facetConfigItem.facetIdInfos[0];
			String facetedFieldID = facetIdData.getSubFacetId();
			String fieldId = facetIdData.getActualFieldId();
			SearchField facetedField = info.getFields().findFieldInformationByFieldId(fieldId);

			// see that there is a FacetSelection for this theoretical list of facets
			FacetSelectionCriterion.FacetSelection searchCriteriaSelection = criterion.getSelectionForFacet(facetedFieldID);
			// The operator is copied even for an empty selection. getSelectionForFacet must return
			// a selection for every subfacet id, because its result is not checked for null.
			facetConfigItem.queryOperator = searchCriteriaSelection.getOperator();

			// Requests whose field lacks facet info, or that have no selected values, get no
			// query.
			if (facetedField.getFacetInfo() == null || searchCriteriaSelection.isEmptySelection()) {
				continue;
			}
			List<FacetSelectionCriterion.FacetSelectionEntry> selectionEntries = searchCriteriaSelection.getSelection();

			SearchQuery curFacetCriteria = searchCriteriaSelection.getOperator() == FacetSelectionCriterion.FacetSearchOperator.OR
					? searchQueryBuilder.makeORQuery()
					: searchQueryBuilder.makeANDQuery();

			for (FacetSelectionCriterion.FacetSelectionEntry selectionEntry : selectionEntries) {
				// find the value for this facet in the current line
				String filterVal = selectionEntry.getEntryValueByFieldID(facetedFieldID);
				if (StringUtils.checkForValue(filterVal)) {
					// without a dedicated facet search field, search on the field's own index key
					String facetSearchingFieldId = facetedField.getFacetInfo().getIndexSearchId(
							facetedField.getIndexSearchingKey(), facetIdData.getOptSubFacetSuffix());
					// A dedicated facet search field is treated as untokenized. Only the fallback
					// to the field's own key takes its tokenized flag.
					boolean facetSearchingFieldTokenized = false;
					if (facetSearchingFieldId == null) {
						facetSearchingFieldId = facetedField.getIndexSearchingKey();
						facetSearchingFieldTokenized = facetedField.getIndexTokenized();
					}

					if (facetedField.getFacetInfo().getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DATE) {
						// A date facet value is turned back into its millisecond range using the
						// user's timezone and profile defaults, the same way it was offered.
						Pair<Long, Long> facetEntryRange = SearchDateQueryLogic.getFacetEntry(
								filterVal,
								searchuser.getTimezone(),
								searchuser.getProfileDefaults());

						SearchQuery rangeAnd = searchQueryBuilder.makeANDQuery();
						// The range is built as greater than the left bound AND less than the
						// right bound on the facet's search field.
						SearchQuery rangeBegin = searchQueryBuilder.makeLongGreaterThanQuery(facetSearchingFieldId,
								facetEntryRange.getLeft());
						SearchQuery rangeEnd = searchQueryBuilder.makeLongLessThanQuery(facetSearchingFieldId,
								facetEntryRange.getRight());
						searchQueryBuilder.addToQuery(rangeAnd, rangeBegin);
						searchQueryBuilder.addToQuery(rangeAnd, rangeEnd);
						searchQueryBuilder.addToQuery(curFacetCriteria, rangeAnd);

						// Requests the selected bucket explicitly, with the same range that
						// filters, so its count matches the filter.
						facetConfigItem.requestSpecificValue(new FacetRequestData.FacetRequestValue(filterVal, facetEntryRange));
					} else if (facetedField.getFacetInfo()
							.getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.LONGRANGE) {
						// Long range values are decoded from the facet value id into bounds.
						Pair<Long, Long> valueRange = SearchNumberQueryLogic
								.getFacetLongRangeForFacetValueId(filterVal);

						SearchQuery rangeAnd = searchQueryBuilder.makeANDQuery();
						SearchQuery rangeBegin = searchQueryBuilder.makeLongGreaterThanQuery(facetSearchingFieldId,
								valueRange.getLeft());
						SearchQuery rangeEnd = searchQueryBuilder.makeLongLessThanQuery(facetSearchingFieldId,
								valueRange.getRight());
						searchQueryBuilder.addToQuery(rangeAnd, rangeBegin);
						searchQueryBuilder.addToQuery(rangeAnd, rangeEnd);
						searchQueryBuilder.addToQuery(curFacetCriteria, rangeAnd);

						facetConfigItem.requestSpecificValue(new FacetRequestData.FacetRequestValue(filterVal, valueRange));
					} else if (facetedField.getFacetInfo()
							.getFacetValueType() == SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE) {
						// Double ranges use the no-fuzz bound queries and are decoded from the
						// value id with an extra true argument.
						Pair<Double, Double> valueRange = SearchNumberQueryLogic
								.getFacetDoubleRangeForFacetValueId(filterVal, true);

						SearchQuery rangeAnd = searchQueryBuilder.makeANDQuery();
						SearchQuery rangeBegin = searchQueryBuilder
								.makeDoubleGreaterThanQueryNoFuzz(facetSearchingFieldId, valueRange.getLeft());
						SearchQuery rangeEnd = searchQueryBuilder
								.makeDoubleLessThanQueryNoFuzz(facetSearchingFieldId, valueRange.getRight());
						searchQueryBuilder.addToQuery(rangeAnd, rangeBegin);
						searchQueryBuilder.addToQuery(rangeAnd, rangeEnd);
						searchQueryBuilder.addToQuery(curFacetCriteria, rangeAnd);

						facetConfigItem.requestSpecificValue(new FacetRequestData.FacetRequestValue(filterVal, valueRange));
					} else { // category

						// quoted search matching all words and symbols of the value in order
						SearchQuery query = searchQueryBuilder.makeTextQuery(
								facetSearchingFieldId,
								Optional.of(QQuoted.createLiteral((filterVal))),
								facetSearchingFieldTokenized);

						// A category value matches as one quoted literal on the facet field.
						searchQueryBuilder.addToQuery(curFacetCriteria, query);

						facetConfigItem.requestSpecificValue(new FacetRequestData.FacetRequestValue(filterVal, (filterVal)));
					}
				}
			}
			// Set even when every entry was blank, so the request may carry an empty group.
			facetConfigItem.query = curFacetCriteria;
		}
		return null;
	}

	@Override
	public Void visitFirstOrAnySearchCriterion(FirstOrAnySearchCriterion criterion,
			SearchField field) {
		String searchKey = field.getIndexSearchingKey();
		SearchQuery query;

		// NONE matches documents whose _count field is "0". ANY searches the Any-suffixed key, and
		// any other mode searches the plain key.
		if (criterion.getModus() == FirstOrAnySearchCriterion.Modus.NONE) {
			searchKey = searchKey + "_count";
			query = searchQueryBuilder.makeTextQuery(searchKey,
					Optional.of(QTerms.createFromText("0")),
					field.getIndexTokenized());
		} else {
			if (criterion.getModus() == FirstOrAnySearchCriterion.Modus.ANY) {
				searchKey = searchKey + "Any";
			}

			Optional<QNode> textQuery = SearchTextQueryLogic.parse(
					criterion.getValue().getValue(false),
					false,
					field,
					searchSetup.getFeatures(),
					field.getIndexTokenized(),
					true);
			query = searchQueryBuilder.makeTextQuery(searchKey, textQuery, field.getIndexTokenized());
		}

		searchQueryBuilder.addTopLevelQuery(query);

		return null;
	}

	@Override
	public Void visitPersonalToggleSearchCriterion(PersonalToggleSearchCriterion criterion,
			SearchField field) {

		// The admin toggle adds no query. A checked box only makes appendPermissionChecks use the
		// normal visibility filter for admins too.
		if ("db_filterpermissionsforadmin".equals(field.getFieldId())) {
			// remembered here, applied when the permissions are appended
			if (criterion.isCheckboxChecked()) {
				applyDirectVisibilityForAdmin = true;
			}
			return null;
		} else {
			if (criterion.isCheckboxChecked()) {
				// Builds a query string for the user. For example, user u1 with invertedindex 1,
				// delegate d1 and delegatefallback 1 gives "* NOT (u1 OR everyone OR d1)", while
				// without those properties it gives "(u1 OR everyone)". An unchecked box adds
				// nothing.
				String qstr = ("1".equals(field.getCustomProperty("invertedindex")) ? "* NOT (" : "(") + searchuser.getUserId();
				qstr += " OR everyone";
				if (StringUtils.checkForValue(searchuser.getDelegateId())
						&& "1".equals(field.getCustomProperty("delegatefallback")))
					qstr += " OR " + searchuser.getDelegateId();
				qstr += ")";

				Optional<QNode> queryNode = SearchTextQueryLogic.parse(
						qstr,
						false,
						field,
						searchSetup.getFeatures(),
						field.getIndexTokenized(),
						false);

				SearchQuery query = searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey(), queryNode,
						field.getIndexTokenized());
				searchQueryBuilder.addTopLevelQuery(query);
			}
			return null;
		}
	}

	@Override
	public Void visitSimpleMultiModeFieldSearchCriterion(SimpleMultiModeTextSearchCriterion criterion,
			SearchField field) {
		// retrieve the index suffix from it
		SimpleMultiModeTextSearchCriterion.Mode mode = SimpleMultiModeTextSearchCriterion.getMode(criterion.getModeString(), field);
		// The mode string and the field pick the suffix, so each mode searches its own index key.
		String indexSearchField = field.getIndexSearchingKey() + mode.getIndexSuffix();

		Optional<QNode> textQuery = SearchTextQueryLogic.parse(
				criterion.getValue().getValue(false),
				false,
				field,
				searchSetup.getFeatures(),
				field.getIndexTokenized(),
				true);
		SearchQuery query = searchQueryBuilder.makeTextQuery(indexSearchField, textQuery, field.getIndexTokenized());
		searchQueryBuilder.addTopLevelQuery(query);

		return null;
	}

	/**
	 * Walks the query tree. Logic nodes combine their children's query lists, and leaves are
	 * transformed by child visitors in internal mode. All results are added at top level. Child
	 * visitors run their own preprocessing and postprocessing, so for DOCUMENTS in the NORMAL
	 * section each leaf also carries the default revision and version-used-in queries.
	 */
	@Override
	public Void visitAdvancedQueryTreeSearchCriterion(AdvancedQueryTreeSearchCriterion criterion,
			SearchField data) {
		AdvancedQueryTreeSearchCriterion.QueryTreeNode query = criterion.getQuery();
		if (query != null) {
			List<SearchQuery> queries = query.visit(new AdvancedQueryTreeSearchCriterion.QueryTreeNodeVisitor<List<SearchQuery>, Void>() {

				@Override
				public List<SearchQuery> onLogicQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode logicNode, Void data) {
					List<SearchQuery> children = new ArrayList<SearchQuery>();
					List<SearchQuery> result = new ArrayList<SearchQuery>();

					// normal traversal
					for (AdvancedQueryTreeSearchCriterion.QueryTreeNode child : logicNode.getChildren()) {
						// Children return lists, so one leaf can contribute several queries to the
						// combination.
						children.addAll(child.visit(this, null));
					}

					// A logic node with no child queries returns an empty list and disappears from
					// its parent. An operator other than AND, OR or NOT also yields nothing.
					if (children.size() > 0) {
						// apply logic combination operator
						if (logicNode.getOperator() == AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode.Operator.AND) {
							SearchQuery andQuery = searchQueryBuilder.makeANDQuery();
							for (SearchQuery child : children) {
								searchQueryBuilder.addToQuery(andQuery, child);
							}

							result.add(andQuery);
						} else if (logicNode.getOperator() == AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode.Operator.OR) {
							SearchQuery orQuery = searchQueryBuilder.makeORQuery();

							for (SearchQuery child : children) {
								searchQueryBuilder.addToQuery(orQuery, child);
							}

							result.add(orQuery);
						} else if (logicNode.getOperator() == AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode.Operator.NOT) {

							// Children are ANDed first, so NOT excludes documents matching all of
							// them. For example, NOT over A and B keeps every document except
							// those matching both A and B.
							SearchQuery andQueryChildren = searchQueryBuilder.makeANDQuery();
							for (SearchQuery child : children) {
								searchQueryBuilder.addToQuery(andQueryChildren, child);
							}

							SearchQuery andQuery = searchQueryBuilder.makeANDQuery();
							searchQueryBuilder.addToQuery(
									andQuery,
									// the application of a NOT node is "given all files, what do I not match"
									// hence this addition of a match all query
									searchQueryBuilder
											.makeTextQuery(
													"db_indexDocName",
													Optional.of(QTerms.createMatchAllWildcard()),
													false));

							searchQueryBuilder.addToQuery(andQuery,
									searchQueryBuilder.makeANDNOTQuery(andQueryChildren));

							result.add(andQuery);
						}
					}

					return result;
				}

				@Override
				public List<SearchQuery> onLeafQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLeafNode leafNode, Void data) {
					if (leafNode.getCriterion() != null) {
						// The one-criterion setup copies the search type and features but not the
						// instanced field configuration, so the child has no facet requests.
						SearchSetupInformation childLevelSearch = new SearchSetupInformation(
								searchSetup.getSearchType());

						childLevelSearch.getFeatures().setFrom(searchSetup.getFeatures());
						childLevelSearch.getCriteriaList().addCriterion(leafNode.getCriterion());

						// Passing false means the child adds no permission filter of its own. The
						// parent's top-level permissions apply to the whole result.
						SearchSetupModelToSearchQueryVisitor childLevelLuceneVisitor =
								new SearchSetupModelToSearchQueryVisitor(appContext, info,
										childLevelSearch, searchuser, false);

						// note: this doesn't support facet criteria, it has no way to feed them back to
						// the current transformation
						Pair<List<SearchQuery>, List<FacetRequestData>> results = childLevelLuceneVisitor
								.transform(whichCriteria, true);

						// Any facet requests from the child are dropped, and only its queries are
						// kept.
						return results.getLeft();
					} else {
						return new ArrayList<SearchQuery>();
					}
				}

			}, null);

			// Added with addTopLevelQueries, so each top-level query of the tree is kept separate.
			searchQueryBuilder.addTopLevelQueries(queries);
		}
		return null;
	}

	@Override
	public Void visitApprovalSearchCriterion(ApprovalSearchCriterion criterion, SearchField field) {
		// The criterion also holds the approval date. Dates are searched on the searching key with
		// a "_date" suffix, statuses on "_status"; the grouped statuses expand to their status ids.
		List<SearchQuery> dateQueries = Collections.<SearchQuery>emptyList();
		if (criterion.hasDateCriterion()) {
			// The approval date goes through the shared date handling on the _date key.
			dateQueries = processDateSearchQuery(field.getIndexSearchingKey() + "_date", criterion.getDate());
		}

		ApprovalSearchCriterion.ApprovalStatus status = criterion.getApprovalStatus();
		String statusQueryString = null;
		// The grouped statuses use predefined query strings. EMPTY adds no status query, and every
		// other status uses its own id.
		if (status == ApprovalSearchCriterion.ApprovalStatus.ALL_APPROVED) {
			statusQueryString = ApprovalSearchCriterion.ALL_APPROVED_SEARCH_QUERY;
		} else if (status == ApprovalSearchCriterion.ApprovalStatus.ALL_COMPLETED) {
			statusQueryString = ApprovalSearchCriterion.ALL_COMPLETED_SEARCH_QUERY;
		} else if (status == ApprovalSearchCriterion.ApprovalStatus.ALL_REJECTED) {
			statusQueryString = ApprovalSearchCriterion.ALL_REJECTED_SEARCH_QUERY;
		} else if (status != ApprovalSearchCriterion.ApprovalStatus.EMPTY) {
			statusQueryString = status.getApprovalStatusId();
		}
		if (statusQueryString != null) {
			// The status string is split on " OR " into an OR word list, so a grouped status
			// matches any of its ids.
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey() + "_status",
					QBoolGroup.createOrWordList(Arrays.asList(statusQueryString.split(" OR "))), field.getIndexTokenized()));
		}
		// The date queries are added after the status query, and each one separately.
		searchQueryBuilder.addTopLevelQueries(dateQueries);

		// A status or date query only counts approval cycles 1 to 3.
		if (statusQueryString != null || !dateQueries.isEmpty()) {
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery(field.getIndexSearchingKey() + "_cycle",
					QBoolGroup.createOrWordList(Arrays.asList(ApprovalSearchCriterion.APPROVAL_CYCLES_SEARCH_QUERY.split(" OR "))),
					field.getIndexTokenized()));
		}
		return null;
	}

	@Override
	public Void visitUnknownSearchCriterion(UnknownSearchCriterion criterion, SearchField data) {
		// An unknown criterion in the section being transformed aborts the whole transform.
		throw new UnsupportedOperationException();
	}

	/**
	 * Appends top level queries based on collected state between criteria.
	 */
	public void doPostprocessing() {

		// if we have CAPE criteria, append an OR group with 3 AND clauses, each
		// against pallet specific fields, so as to
		// respond to 'multiple pallets' assets
		if (collectedCapeCriteria.size() > 0) {
			// The OR group is added at top level and then filled. A document matches when every
			// CAPE criterion holds on the same pallet index. For example, criteria on keys w and h
			// give OR(AND(w_1, h_1), AND(w_2, h_2), AND(w_3, h_3)).
			int PALLET_COUNT = 3;
			SearchQuery palletOrGroup = searchQueryBuilder.makeORQuery();
			searchQueryBuilder.addTopLevelQuery(palletOrGroup);

			for (int i = 0; i < PALLET_COUNT; i++) {
				// new AND group for this pallet
				SearchQuery palletQuery = searchQueryBuilder.makeANDQuery();
				searchQueryBuilder.addToQuery(palletOrGroup, palletQuery);

				// construct a "pallet specific" set of constraints
				String suffix = "_" + (i + 1);
				for (Pair<CapeFloatSearchCriterion, SearchField> capeCriterionInfo : collectedCapeCriteria) {
					CapeFloatSearchCriterion criterion = capeCriterionInfo.getLeft();
					SearchField field = capeCriterionInfo.getRight();

					// apply either equals or range depending on user selection
					if (criterion.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.EQUALS) {
						// Each CAPE criterion becomes an equals or range query on the key plus
						// this pallet's suffix.
						SearchQuery query = searchQueryBuilder.makeDoubleEqualsQuery(
								field.getIndexSearchingKey() + suffix, criterion.getEqualsValue(),
								criterion.getEqualsTolerance());
						searchQueryBuilder.addToQuery(palletQuery, query);
					} else {
						SearchQuery query = searchQueryBuilder.makeDoubleRangeQuery(
								field.getIndexSearchingKey() + suffix, criterion.getRangeLessThanVal(),
								criterion.getRangeGreaterThanVal());
						searchQueryBuilder.addToQuery(palletQuery, query);
					}
				}
			}
		}

		// if we have text content QueryTerms, process them here
		if (includeTextContentForSearch && collectedTextContentCriteria.size() > 0) {
			// add this as a system query that we extracted from the list
			// with its associated operator
			SearchQuery operand = null;

			// if using "any" or "or" mode
			if (textContentOperator == OperatorSearchCriterion.Operator.OR) {
				// Every collected text content query joins one group, which is added once at top
				// level. It is skipped entirely when an ElementType criterion was NUTRITION_FACTS.
				operand = searchQueryBuilder.makeORQuery();
			} else {
				operand = searchQueryBuilder.makeANDQuery();
			}

			for (SearchQuery textContentCriteria : this.collectedTextContentCriteria) {
				searchQueryBuilder.addToQuery(operand, textContentCriteria);
			}

			searchQueryBuilder.addTopLevelQuery(operand);
		}

		// For DOCUMENTS searches in the NORMAL section, revision and version-used-in defaults are
		// always added. The revision and version-used-in fields must both exist then, because
		// neither lookup is checked for null.
		if ((info.getInformationType() == SearchInformationTypeEnum.DOCUMENTS)
				&& (this.whichCriteria == SearchFieldSectionEnum.NORMAL)) {
			// if is the normal search criteria and the informationType is DOCUMENTS
			// apply the revision criterion and the version used in criterion
			// but first, we need the corresponding fields from metadata

			// revision information field
			SearchField revisionField = info.getFields().findFieldInformationByFieldId("db_revision");
			// The revision criterion matters only without a version-used-in criterion. With no
			// revision criterion, or latest revision, the search matches any db_projects value.
			// Other options expand to all versions, then add the typed letter (specific revision)
			// or "0" (base revision). A specific revision with an empty letter only expands.
			if (versionUsedInCriterion == null) {
				// If there is no revision criterion, then simply add the criterion for latest
				// revision
				if (revisionCriterion == null || revisionCriterion
						.getRevisionOption() == RevisionSearchCriterion.RevisionOption.LATEST_REVISION) {
					searchQueryBuilder.addTopLevelQuery(searchQueryBuilder
							.makeTextQuery("db_projects", Optional.of(QTerms.createMatchAllWildcard()), revisionField.getIndexTokenized()));
				} else {
					// else if not latest revision mode, then use the _all_version term
					searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeSpecialExpandToAllVersionsQuery());

					// if ( revision text field specified )
					if (revisionCriterion
							.getRevisionOption() == RevisionSearchCriterion.RevisionOption.SPECIFIC_REVISION
							&& !revisionCriterion.getRevisionLetter().isEmptyString()) {
						// then add the corresponding text query
						Optional<QNode> queryNode = SearchTextQueryLogic.parse(
								revisionCriterion.getRevisionLetter().getValue(false),
								false,
								revisionField,
								searchSetup.getFeatures(),
								revisionField.getIndexTokenized(),
								false);

						// The revision letter is parsed against the revision field, with its
						// tokenized flag.
						searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery("db_revision", queryNode,
								revisionField.getIndexTokenized()));
					}

					// else if base revision selected
					if (revisionCriterion.getRevisionOption() == RevisionSearchCriterion.RevisionOption.BASE_REVISION) {
						// then add criterion for base revision, which doesn't have any letter
						searchQueryBuilder.addTopLevelQuery(
								searchQueryBuilder.makeTextQuery("db_revision", Optional.of(QTerms.createFromText("0")), revisionField.getIndexTokenized()));
					}
				}
			}

			// version used in information field
			SearchField versionUsedInField = info.getFields().findFieldInformationByFieldId("db_version_used_in");
			// Without a version-used-in criterion, the search is limited to the project term. With
			// docrefonly it expands to all versions and keeps only docrefonly entries. Any other
			// value only expands to all versions.
			if (versionUsedInCriterion == null) {
				// If none specified, by default apply the criterion for version used in
				// project
				searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery(versionUsedInField.getIndexSearchingKey(),
						Optional.of(QTerms.createFromText("project")), versionUsedInField.getIndexTokenized()));
			} else {
				if ("docrefonly".equals(versionUsedInCriterion.getValue().getValue(false))) {
					searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeSpecialExpandToAllVersionsQuery());
					searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery(versionUsedInField.getIndexSearchingKey(),
							Optional.of(QTerms.createFromText("docrefonly")), versionUsedInField.getIndexTokenized()));
				} else { // any, project
					searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeSpecialExpandToAllVersionsQuery());
				}
			}
		}
	}

	/**
	 * Appends the visibility (permission) filters for the search user to the top
	 * level queries.
	 */
	public void appendPermissionChecks() {
		// Skipped for admins unless they enabled direct visibility. Their single fixed viewer
		// query replaces the other filters, and the method returns early. Everyone else gets
		// (user, any group or EVERYONE as viewer) AND NOT (restricted user), extended for
		// managers. The user's group list must not be null here.
		if (!applyDirectVisibilityForAdmin && searchuser.isAdmin()) {
			searchQueryBuilder.addTopLevelQuery(searchQueryBuilder.makeTextQuery(
					"db_viewable_user",
					Optional.of(QTerms.createFromText("00001_0000000001")),
					false));

			return;
		}

		// The user id, one clause per group and EVERYONE must fit the configured clause limit. For
		// example, with a limit of 1024, a user in 1023 groups needs 1025 and the search is refused.
		if (AppConfig.getInstance().getLuceneMaxClauseCount() < (searchuser.getGroups().size() + 2))
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					"search can not be performed, because the user is in too many groups");

		// (<user is viewer>
		// OR <users group is viewer>
		// OR <everyone is viewer>)
		List<SearchQuery> viewBasicQueryItems = new ArrayList<SearchQuery>();
		viewBasicQueryItems.add(searchQueryBuilder.makeTextQuery(
				"db_viewable_user",
				Optional.of(QTerms.createFromText(searchuser.getUserId())),
				false));

		// Each group adds one term, which is what the clause limit check above counts.
		for (Group userInGroup : searchuser.getGroups()) {
			viewBasicQueryItems.add(searchQueryBuilder.makeTextQuery(
					"db_viewable_group",
					Optional.of(QTerms.createFromText(userInGroup.getObjectID())),
					false));
		}

		viewBasicQueryItems.add(searchQueryBuilder.makeTextQuery(
				"db_viewable_user",
				Optional.of(QTerms.createFromText("EVERYONE")),
				false));

		// For example, a user in two groups gets an OR of four terms: the user, the two groups and
		// EVERYONE.
		SearchQuery viewBasicQuery = searchQueryBuilder.makeORQuery();
		for (SearchQuery q : viewBasicQueryItems) {
			searchQueryBuilder.addToQuery(viewBasicQuery, q);
		}

		// AND
		// !<user is restricted viewer>
		SearchQuery viewRestrictQuery = searchQueryBuilder.makeANDNOTQuery(searchQueryBuilder.makeTextQuery(
				"db_viewable_restricted",
				Optional.of(QTerms.createFromText(searchuser.getUserId())),
				false));

		SearchQuery viewBasicRestrictedQuery = searchQueryBuilder.makeANDQuery();
		searchQueryBuilder.addToQuery(viewBasicRestrictedQuery, viewBasicQuery);
		searchQueryBuilder.addToQuery(viewBasicRestrictedQuery, viewRestrictQuery);

		// For 'is manager' users, add additional visibility through the
		// 'viewable_pmgroup' entries in the index.
		// This query will look like this:
		// ((<user is viewer>
		// OR <users group is viewer>
		// OR <everyone is viewer>)
		// AND
		// !<user is restricted viewer>)
		// OR <users group is pm viewer>
		SearchQuery fullVisibilityQuery = null;
		// A manager with no groups gets the basic filter only, because there is no pm group to
		// add.
		if (searchuser.isMgr() && searchuser.getGroups().size() > 0) {
			// add <users group is pm viewer>
			fullVisibilityQuery = searchQueryBuilder.makeORQuery();
			searchQueryBuilder.addToQuery(fullVisibilityQuery, viewBasicRestrictedQuery);

			for (Group userInGroup : searchuser.getGroups()) {
				// Manager visibility through a pm group bypasses the restricted-viewer exclusion,
				// because it sits outside that AND.
				searchQueryBuilder.addToQuery(fullVisibilityQuery, searchQueryBuilder.makeTextQuery(
						"db_viewable_pmgroup",
						Optional.of(QTerms.createFromText(userInGroup.getObjectID())),
						false));
			}
		} else {
			fullVisibilityQuery = viewBasicRestrictedQuery;
		}

		// final addTopLevelQuery
		searchQueryBuilder.addTopLevelQuery(fullVisibilityQuery);
	}

}
