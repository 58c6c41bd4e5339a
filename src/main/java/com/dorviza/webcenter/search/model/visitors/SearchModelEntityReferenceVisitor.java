/*
 * Walks a search setup model and records, in one EntityCollector, each reference it finds to
 * another stored entity: attributes, characteristics, dashboards, saved searches, icons,
 * templates, lists, roles, project statuses, and whatever type a field's dropdown or facet
 * database reference names. collectDependencies drives the walk in a fixed order: the used fields'
 * external references, the search criteria, the layout options, the dashboard JSON, the
 * conditional formatting rules, and then the instance configurations. Afterwards getCollector
 * exposes the result. Fields are looked up by id through the SearchInformationProvider, and when a
 * lookup yields null, most branches skip that item. The collector is created with the visitor and
 * never replaced, so a second call to collectDependencies feeds the same collector again.
 */
package com.dorviza.webcenter.search.model.visitors;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.dashboard.DashboardExternalDependencies;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntryScope;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRules;
import com.dorviza.webcenter.search.model.SearchDashboardConfiguration;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.CellFormatting;
import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.CustomStyle;
import com.dorviza.webcenter.search.model.conditionalformatting.DateCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.EnumCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.FloatCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;
import com.dorviza.webcenter.search.model.conditionalformatting.TextCondition;
import com.dorviza.webcenter.search.model.criteria.types.CharacteristicsSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DocRefSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.QueryDropdownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.instanceconfig.types.FacetSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.utils.SearchModelUtilsShared;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.List;
import java.util.Map;

/**
 * This visitor is used to collect all references to WebCenter Core entities in a searchsetup model.
 */
@SuppressWarnings("rawtypes")
public class SearchModelEntityReferenceVisitor {

	/**
	 * Icon type value in ValueData denoting an image icon.
	 */
	public final static String IMAGE = "image";
	
	/**
	 * Source of field metadata (findFieldInformationByFieldId, splitFacetIdString). It also
	 * supplies the information type that decides whether the primary category option refers to
	 * task types or attribute categories.
	 */
	private final SearchInformationProvider info;
	private SearchSetupInformation searchSetupModel;
    /**
     * Shared sink for every visit method. getCollector hands out this same instance, so read it
     * after collectDependencies has run.
     */
    private EntityCollector collector = new EntityCollector();
	
	public SearchModelEntityReferenceVisitor(SearchInformationProvider info, SearchSetupInformation searchSetupModel) {
		this.info = info;
		this.searchSetupModel = searchSetupModel;
	}

	/**
	 * Visit a text criterion
	 * @param criterion The criterion to visit
	 * @param field The field information.
	 */
	private void visitTextSearchCriterion(TextSearchCriterion criterion, SearchField field) {
		// Only dropdown values without a smartname are treated as entity references. The field is
		// non-null here, because visitCriterion returns early when a non-characteristic criterion
		// has no field.
		if (criterion.isDropDownValue() && !criterion.getValue().hasSmartname()) {
    		SmartnameableString snstr = criterion.getValue();
			String value = snstr.getValue(false);
            SearchFieldDatabaseReference item = field.getDropdownConfig().getDropdownValuesDatabaseReference();
            this.processSearchFieldDatabaseReference(value, item, field);
		}
	}
	
	/**
	 * Records value under the reference's entity type according to the field's filter dropdown
	 * mode. In ID mode the value is added as is. In NAME mode it is added unless a static FILTER
	 * entry has the same "name". Any other mode adds nothing. Example: in NAME mode with static
	 * entries "Open" and "Closed", value "Open" returns without adding, while "Archived" is added.
	 */
	private void processSearchFieldDatabaseReference(String value, SearchFieldDatabaseReference item, SearchField field) {
		// A field with no database reference for its dropdown values has nothing to record.
		if (item==null) {
			return;
		}
		// References without an entity type cannot be recorded, so they are dropped.
		if (!item.getEntityType().isPresent()) {
			return;
		}
		if (field.getDropdownConfig().getFilterDropdownMode() == SearchFieldDropdownConfig.FilterDropdownMode.ID) {
            collector.addReference(item.getEntityType().get(), value);
		} else if (field.getDropdownConfig().getFilterDropdownMode() == SearchFieldDropdownConfig.FilterDropdownMode.NAME) {
            for (SearchFieldDropdownEntry staticEntry : field.getDropdownConfig().getAllDropdownStaticEntries(SearchFieldDropdownEntryScope.FILTER)) {
            	String name = staticEntry.getData().getValue("name");
            	// value must not be null here, since equals is called on it. A match means the
            	// name is defined statically rather than stored as an entity.
            	if (value.equals(name)) {
            		return; // this name is statically defined, no need to retrieve it from database
            	}
            }
			collector.addReference(item.getEntityType().get(), value);
		}
	}
	
	/**
	 * Visit a dropdown criterion
	 * @param criterion The criterion to visit
	 * @param field The field information.
	 */
	private void visitQueryDropdownSearchCriterion(QueryDropdownSearchCriterion criterion, SearchField field) {
		// Each pick is resolved against the same database reference of the field. An empty pick
		// list adds nothing.
		List<String> picks = criterion.getPicks();
		for (String pick : picks) {
            SearchFieldDatabaseReference item = field.getDropdownConfig().getDropdownValuesDatabaseReference();
            this.processSearchFieldDatabaseReference(pick, item, field);
		}
	}
	
	/**
	 * Visit the characteristic criterion.
	 * @param criterion The criterion to visit
	 * @param data The field information.
	 */
	private void visitCharacteristicsSearchCriterion(CharacteristicsSearchCriterion criterion, SearchField data) {
		// Characteristic ids go straight to CHARACTERISTIC and the field is never used, which is
		// why visitCriterion lets this criterion through even when the field is null.
		for (CharacteristicsSearchCriterion.Characteristic characteristic : criterion.getCharacteristicsList()) {
			collector.addReference(EntityType.CHARACTERISTIC, characteristic.getId());
		}
	}
	
	/**
	 * Visit the DocRef criterion
	 * @param criterion The criterion to visit
	 * @param data The field information.
	 */
	private void visitDocRefSearchCriterion(DocRefSearchCriterion criterion, SearchField data) {
		// Only the single and multi select modes reference an attribute. The id comes from the
		// field's ATTRIBUTE external reference, not from the criterion's value.
		if (criterion.getDocRefMode().in(DocRefSearchCriterion.Mode.SELECT, DocRefSearchCriterion.Mode.SELECT_MULTI)) {
			String id = data.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
			collector.addReference(EntityType.ATTRIBUTE, id);
		}
	}

	/**
	 * Visit the given criterion.
	 * @param criterion The criterion to visit
	 */
	private void visitCriterion(SearchCriterion criterion) {
		if (criterion==null) {
			return;
		}
        // The field is resolved by the criterion's field id. It may be null if the provider does
        // not know the id.
        SearchField field = this.info.getFields().findFieldInformationByFieldId(criterion.getFieldId());	
        
        // Every criterion type except characteristics needs field metadata, so those are skipped
        // when the lookup fails.
        if (field==null && !(criterion instanceof CharacteristicsSearchCriterion)) {
			return;
		}
        // Criterion types not matched below contribute no references.
        if (criterion instanceof TextSearchCriterion) {
			visitTextSearchCriterion((TextSearchCriterion)criterion, field);
		} else if (criterion instanceof QueryDropdownSearchCriterion) {
			visitQueryDropdownSearchCriterion((QueryDropdownSearchCriterion)criterion, field);
		} else if (criterion instanceof CharacteristicsSearchCriterion) {
			visitCharacteristicsSearchCriterion((CharacteristicsSearchCriterion)criterion, field);
		} else if (criterion instanceof DocRefSearchCriterion) {
			visitDocRefSearchCriterion((DocRefSearchCriterion)criterion, field);
		}
	}

	
	/**
	 * Returns the live collector rather than a snapshot, so later calls to collectDependencies
	 * keep adding to what the caller holds.
	 */
	public EntityCollector getCollector() {
		return this.collector;
	}
	
	/**
	 * Collects dependencies towards other entities starting from the search setup model.
	 */
	public void collectDependencies() {
		
		////////////////////////////////////////////////////////////////////////////////////
		//
		// visiting every field in the used fields list.
		//
		///////////////////////////////////////////////////////////////////////////////////
		List<SearchField> fields = SearchModelUtilsShared.collectUsedSearchFields(info, searchSetupModel);
		
		// Each used field contributes every id in its external reference map whose key has an
		// entity type.
		for (SearchField field : fields) {
			this.addFieldExternalReference(field);
		}
		
		////////////////////////////////////////////////////////////////////////////////////
		//
		// visiting every criterion
		//
		///////////////////////////////////////////////////////////////////////////////////
		for (SearchCriterion searchCriterion : searchSetupModel.getCriteriaList().getList()) {
			// Null entries in the criteria list are tolerated, because visitCriterion returns on
			// null.
			visitCriterion(searchCriterion);
		}
		
		////////////////////////////////////////////////////////////////////////////////////
		//
		// process the general options
		//
		///////////////////////////////////////////////////////////////////////////////////

        this.processDisplayPreferences();
		
		////////////////////////////////////////////////////////////////////////////////////
		//
		// this is the saved search dashboard. This information has a lot of mixed 
		// information about search, dashboard and dashlets.
		//
		///////////////////////////////////////////////////////////////////////////////////

		this.processDashboardConfiguration();
			
		////////////////////////////////////////////////////////////////////////////////////
		//
		// process conditional formatting
		//
		///////////////////////////////////////////////////////////////////////////////////

		this.processConditionalFormatting();
		
		////////////////////////////////////////////////////////////////////////////////////
		//
		// finally, the instance configurations containing information about other entities.
		//
		///////////////////////////////////////////////////////////////////////////////////
		
		SearchInstancedFieldConfiguration ifc = this.searchSetupModel.getInstancedFieldConfiguration();
		
		// Entries with null configs are skipped. A config that is both VisitableConfig and
		// FacetSearchInstanceConfig goes through both branches below.
		for (Map.Entry<String, SearchInstanceConfig> entry: ifc.getValues().entrySet()) {
			SearchInstanceConfig config = entry.getValue();
			if (config==null) {
				continue;
			}
			// Such configs report their own references into the shared collector.
			if (config instanceof VisitableConfig) {
				((VisitableConfig) config).visit(collector);
			}
			
			if (config instanceof FacetSearchInstanceConfig) {
				FacetSearchInstanceConfig facetconfig = (FacetSearchInstanceConfig)config;
                // process the facet ids, get the associated data
				for (String facetID : facetconfig.getFacetsIds()) {
					// The facet id string is split to get the actual field id. A field that cannot
					// be found becomes null and is ignored by visitFacetValue.
					FacetIdData facetIdData = this.info.getFields().splitFacetIdString(facetID);
					SearchField field = info.getFields().findFieldInformationByFieldId(facetIdData.getActualFieldId());
					// now, for the predefined values, check the predefined value type
					for (FacetSearchInstanceConfig.PredefinedValue predefinedValue: facetconfig.getPredefinedFacetValues()) {
						visitFacetValue(field, predefinedValue.getValue());
					}
					
				}
			}
		}
	}
	
	/**
	 * Visit the facet value.
	 * @param field
	 * @param value
	 */
	private void visitFacetValue(SearchField field, String value) {
		// Facets without a known field or without facet info contribute nothing.
		if (field==null || field.getFacetInfo()==null) {
			return;
		}
		// if facet value represents database entity, process it.
		SearchFieldFacetConfig.FacetValueFormat facetValueType = field.getFacetInfo().getFacetValueType();
		// The facet value format carries the database reference that decides the entity type, if
		// there is one.
		SearchFieldDatabaseReference databaseReference = facetValueType.databaseReference;
		if (databaseReference != null && databaseReference.getEntityType().isPresent()) {
			// Only values in IdGenerator's id format are recorded, so free-text facet values are
			// skipped.
			if (IdGenerator.isIDFormat(value)) {
				collector.addReference(databaseReference.getEntityType().get(), value);
			}
		}	
	}

	/**
	 * When a dashboard exists, its JSON configuration is parsed for dependencies. Only the values
	 * of each map are used. Saved searches are recorded by name, and the approval, task and plain
	 * dashboard maps are all recorded as DASHBOARD ids.
	 */
	private void processDashboardConfiguration() {
		SearchDashboardConfiguration config = this.searchSetupModel.getDashboardConfiguration();
		if (config.hasDashboard()) {
			DashboardConfiguration dashboard = config.getDashboard();
			DashboardExternalDependencies dependencies = DashboardConfiguration.getExternalDependenciesMap(dashboard.getJSONConfiguration());
			for (String savedSearchName: dependencies.getSavedSearches().values()) {
				collector.addReference(EntityType.SAVED_SEARCH, savedSearchName);
			}
			for (String dashboardId: dependencies.getApprovalDashboards().values()) {
				collector.addReference(EntityType.DASHBOARD, dashboardId);
			}
			for (String dashboardId: dependencies.getTaskDashboards().values()) {
				collector.addReference(EntityType.DASHBOARD, dashboardId);
			}
			for (String dashboardId: dependencies.getDashboards().values()) {
				collector.addReference(EntityType.DASHBOARD, dashboardId);
			}
		}
	}

	private void processConditionalFormatting() {
		SearchConditionalFormattingConfiguration configuration = searchSetupModel.getConditionalFormattingConfiguration();
		// Cell rules and row rules go through the same processing. Only cell formatting
		// additionally lists field ids.
		processConditionalFormattingRules(configuration.getCellRules());
		processConditionalFormattingRules(configuration.getRowRules());
	}

	
	/**
	 * Adds all of the external references of this field to the collector.
	 * @param field
	 */
	private void addFieldExternalReference(SearchField field) {
		// Tolerates null from field lookups done by callers.
		if (field==null) {
			return;
		}
		// mechanism used: external references Map
		for (Map.Entry<SearchFieldDatabaseReference, List<String>> entry : field.getExternalReferences().entrySet()) {
			// collect the external references.
			entry.getKey().getEntityType().ifPresent(t -> 
			{ 
				// Ids are added only when the map key has an entity type. Entries whose reference
				// has no type are dropped silently.
				for (String id: entry.getValue()) {
		            collector.addReference(t, id);
				}
			});
		}
	}
	
	/**
	 * Adds the external references of the field identified by the field id.
	 * @param fieldId 
	 */
	private void addFieldExternalReference(String fieldId) {
		// Only ids that pass StringUtils.checkForValue are looked up. An unknown id yields null,
		// which the field overload ignores.
		if (StringUtils.checkForValue(fieldId)) {
		    SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
		    addFieldExternalReference(field);
		}
	}

	/**
	 * A non-static condition holds a field id as its value, and that field's external references
	 * are collected. A static condition holds a literal and adds nothing.
	 */
	private void visitFloatCondition(FloatCondition condition) {
		if (condition!=null && !condition.isStatic()) {
			addFieldExternalReference(condition.getValue());
		}
	}

	private void visitDateCondition(DateCondition condition) {
		// No null check is needed here, because visitCondition has already returned on a null
		// condition.
		if (!condition.isStatic()) {
			addFieldExternalReference(condition.getValue());
		}
	}
	
	private void visitEnumCondition(EnumCondition condition) {
		if (condition!=null) {
			String enumValue = condition.getValue();
			// Only values in id format count as entity references. The condition's own field
			// supplies the entity type through its dropdown database reference.
			if (enumValue!=null && IdGenerator.isIDFormat(enumValue)) {
				SearchField field = info.getFields().findFieldInformationByFieldId(condition.getFieldId());
				if (field!=null) {
					// The only integration with an external entity is via drop down values.
					SearchFieldDatabaseReference item = field.getDropdownConfig().getDropdownValuesDatabaseReference();
					if (item!=null) {
						// The enum value itself is recorded, not the field's external references
						// as in the other condition types.
						item.getEntityType().ifPresent(t -> 
							collector.addReference(t, enumValue));
					}
				}
			}
		}
	}

	private void visitTextCondition(TextCondition condition) {
		// Same rule as for float and date conditions: only a dynamic value is treated as a field
		// id.
		if (!condition.isStatic()) {
			addFieldExternalReference(condition.getValue());
		}
	}

	private void visitCondition(Condition condition) {
		if (condition==null) {
			return;
		}
		
		// Condition subclasses not listed here contribute nothing.
		if (condition instanceof FloatCondition) {
			visitFloatCondition((FloatCondition)condition);
		}
		else if (condition instanceof DateCondition) {
			visitDateCondition((DateCondition)condition);
		}
		else if (condition instanceof EnumCondition) {
			visitEnumCondition((EnumCondition)condition);
		}
		else if (condition instanceof TextCondition) {
			visitTextCondition((TextCondition)condition);
		}
	}
	
	/**
	 * Each rule is handled in three steps: its condition, then the icon of its named style, then
	 * the fields of its cell formatting.
	 */
	private void processConditionalFormattingRules(SearchConditionalFormattingRules searchConditionalFormattingRules) {
		List<SearchConditionalFormattingRule> rules = searchConditionalFormattingRules.getRules();
		for (SearchConditionalFormattingRule rule: rules) {
			Condition condition = rule.getCondition();
			// visit the field references from the condition
			visitCondition(condition);
			
			Formatting formatting = rule.getFormatting();
			// A rule without formatting still had its condition visited above, but it has no style
			// or cell fields.
			if (formatting == null) {
				continue;
			}
			String styleName = formatting.getStyle();
			Map<String, CustomStyle> availableStyles = searchConditionalFormattingRules.getStyles();
			// The style is looked up by name in this rule set's style map. An unknown or null name
			// finds nothing and adds no icon.
			CustomStyle style = availableStyles.get(styleName);
			if (style != null) {
				// found style.
				ValueData data = style.getData();
				String iconType = data.getValue("icontype");
				// An icon reference is recorded only when icontype is "image". The "icon" entry of
				// the style data is what gets recorded.
				if (IMAGE.equals(iconType)) {
					// we found an icon type, add it :
					collector.addReference(EntityType.ICON,  data.getValue("icon"));
				}
			}
			
			if (formatting instanceof CellFormatting) {
				CellFormatting cellFormatting = (CellFormatting)formatting;
				// Each field targeted by the cell formatting contributes all of its external
				// references. Ids with no known field are skipped.
				for (String fieldId: cellFormatting.getFieldIds()) {
					SearchField field = info.getFields().findFieldInformationByFieldId(fieldId);
					if (field!=null) {
						addFieldExternalReference(field);
					}
				}
			}
		}
	}

	
	/**
	 * Process the display preferences in the search setup model.
	 */
	private void processDisplayPreferences() {
		
		SearchLayoutOptions layoutOptions = searchSetupModel.getLayoutOptions();
		
		// For tasks and approvals the primary category option holds a task type id, and otherwise
		// an attribute category id. The extended option below always refers to attribute
		// categories.
		if (this.info.getInformationType() == SearchInformationTypeEnum.TASKS_AND_APPROVALS) {
	        this.processAttributeCategoryIdOption(layoutOptions, SearchLayoutOptions.Setting.OPTION_CATEGORY_ID_ATTRS, SearchFieldDatabaseReference.TASK_TYPE);			
		}
		else {
	        this.processAttributeCategoryIdOption(layoutOptions, SearchLayoutOptions.Setting.OPTION_CATEGORY_ID_ATTRS, SearchFieldDatabaseReference.ATTRIBUTE_CATEGORY);
		}

		this.processAttributeCategoryIdOption(layoutOptions, SearchLayoutOptions.Setting.OPTION_CATEGORY_ID_ATTRS_EXT, SearchFieldDatabaseReference.ATTRIBUTE_CATEGORY);
		
		// The cascading attribute trees option is optional. Within it, only tree elements of type
		// "list" add a LIST reference, recorded by name.
		ValueData listInfo = layoutOptions.getComplexOption(SearchLayoutOptions.Setting.OPTION_CASCADING_ATTRIBUTE_TREES);
		if (listInfo != null) {
			List<ValueData> treeElems = listInfo.getSubList("treeElem");
			if (treeElems != null) {
				for (ValueData treeElem: treeElems) {
					String type = treeElem.getValue("type");
					if ("list".equals(type)) {
						collector.addReference(EntityType.LIST, treeElem.getValue("name"));
					}
				}
			}
		}
		
		// The dropzone icon is recorded only when the icon type is "image" and the source passes
		// the value check.
		if (IMAGE.equals(layoutOptions.getStringOption(SearchLayoutOptions.Setting.OPTION_DROPZONE_STYLING_ICON_TYPE))) {
			String dropzoneIcon = layoutOptions.getStringOption(SearchLayoutOptions.Setting.OPTION_DROPZONE_STYLING_ICON_SRC);
			if (StringUtils.checkForValue(dropzoneIcon)) {
				collector.addReference(EntityType.ICON, dropzoneIcon);
			}
		}
		
        // OPTION_PROJECTCREATION_TEMPLATEID
		collector.addReference(EntityType.TEMPLATE, layoutOptions.getStringOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_TEMPLATEID));
		
		
		// OPTION_SEQUENCE_ATTRIBUTES
		this.processSetupOrderIds(layoutOptions, SearchLayoutOptions.Setting.OPTION_SEQUENCE_ATTRIBUTES, SearchFieldDatabaseReference.ATTRIBUTE);
		// OPTION_SEQUENCE_EXT_ATTRIBUTES
		this.processSetupOrderIds(layoutOptions, SearchLayoutOptions.Setting.OPTION_SEQUENCE_EXT_ATTRIBUTES, SearchFieldDatabaseReference.ATTRIBUTE);
		// OPTION_SEQUENCE_ROLES
		this.processSetupOrderIds(layoutOptions, SearchLayoutOptions.Setting.OPTION_SEQUENCE_ROLES, SearchFieldDatabaseReference.ROLE);

		// OPTION_SEQUENCE_STARTDATE_PROJSTATUS
		this.processSetupOrderIds(layoutOptions, SearchLayoutOptions.Setting.OPTION_SEQUENCE_STARTDATE_PROJSTATUS, SearchFieldDatabaseReference.PROJECT_STATUS);
		
		// OPTION_SEQUENCE_COMPLETEDDATE_PROJSTATUS
		this.processSetupOrderIds(layoutOptions, SearchLayoutOptions.Setting.OPTION_SEQUENCE_COMPLETEDDATE_PROJSTATUS, SearchFieldDatabaseReference.PROJECT_STATUS);
		// OPTION_SEQUENCE_DURATION_PROJSTATUS
		this.processSetupOrderIds(layoutOptions, SearchLayoutOptions.Setting.OPTION_SEQUENCE_DURATION_PROJSTATUS, SearchFieldDatabaseReference.PROJECT_STATUS);

		// The drilldown saved search name and dashboard id are passed to the collector without a
		// value check. How an absent option is handled depends on addReference.
		collector.addReference(EntityType.SAVED_SEARCH, layoutOptions.getStringOption(SearchLayoutOptions.Setting.OPTION_DRILLDOWN_SAVEDSEARCH_NAME));
		collector.addReference(EntityType.DASHBOARD, layoutOptions.getStringOption(SearchLayoutOptions.Setting.OPTION_DRILLDOWN_DASHBOARD_ID));
	}
	
	/**
	 * Records every id in an ordered sequence option under the entity type of type. Nothing is
	 * added if type has no entity type or the option is absent.
	 */
	private void processSetupOrderIds(SearchLayoutOptions layoutOptions, SearchLayoutOptions.Setting option, SearchFieldDatabaseReference type) {
		type.getEntityType().ifPresent(t -> 
		{
		    List<String> sequence = layoutOptions.getSequenceOption(option);
		    if (sequence!=null) {
		    	for (String id: sequence) {
		    		collector.addReference(t, id);
		    	}
		    }
		});
	}

	/**
	 * Records a single string option under the entity type of type, but only when the value passes
	 * StringUtils.checkForValue.
	 */
	private void processAttributeCategoryIdOption(SearchLayoutOptions layoutOptions, SearchLayoutOptions.Setting option, SearchFieldDatabaseReference type) {
		type.getEntityType().ifPresent(t -> 
		{
            String attrcatid = layoutOptions.getStringOption(option);
		    if (StringUtils.checkForValue(attrcatid)) {
			    collector.addReference(t, attrcatid);
		    }
		});
	}
}
