/*
 * Builds the search configuration for projects on the search index. init fills the inherited
 * searcherConfigMap and fields in a fixed order of groups, and the other overrides give the
 * default columns, sort, facet, keyword handling and table action menu. Most of the code is
 * makeProjectCriteriaGroup, which builds the project information fields in one of two modes: the
 * project search itself, or an extended mode reached through the public
 * makeExtendedProjectCriteriaGroup. The actions group, the batch actions on criteria fields and
 * getStandardActionMenuMapping share action ids, and the mapping names custom properties that init
 * sets on the table group, so ids and property names must change together.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.DisplayExampleUtils;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldActionContext;
import com.dorviza.webcenter.search.fields.SearchFieldActionType;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntryScope;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.AttributesSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusCompletedDateSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusDueDateSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusDurationSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusOverdueDurationSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusStartDateSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.RolesSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.immutableInlineActions.CreateTaskAction;
import com.dorviza.webcenter.search.fields.types.immutableInlineActions.InlineActionRunScript;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search provider for projects. It declares no fields of its own; init assigns the inherited
 * configApi, searcherConfigMap and fields, and every other method builds its result fresh on each
 * call.
 */
public class ProjSearchInformationProvider extends SearchInformationProviderOnSearchIndex {		
	
	/**
	 * Passes the three strings to the superclass as they are. getDefaultSearch later reads the
	 * type id back through getTypeID.
	 */
	public ProjSearchInformationProvider(String typeID,String basePageNameID,String title) {
		super(typeID,basePageNameID,title);
	}
	
	
	/**
	 * Each call assigns a new searcher map and a new SearchFields, so calling init again rebuilds
	 * the whole configuration and does not add to the old one. The groups go in this order:
	 * internal, facet, drilldown, project criteria, attributes, roles, five project status groups,
	 * and last the actions.
	 */
	@Override
	public void init(SearchConfigAPI api) {
		this.configApi = api;
	
		// The map holds one entry, the index id under the key searcherprop_indexids. The value is
		// passed through as written.
		searcherConfigMap = new HashMap<String, String>();
		searcherConfigMap.put("searcherprop_indexids", "00000_0000000001");
		
		fields = new SearchFields();		
		// The helper gets "project" twice, four lambdas and a one-item list naming
		// action_standardinlineactions. The lambdas' parameters are named main, table, focuslayout
		// and displayscript, and each lambda sets custom properties on the object it receives.
		fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup("project", "project", main->{
            	// Sets opt_custom to "1" and opt_customtags to "default". The table lambda below
            	// sets the same two values on its own object.
            	main.setCustomProperty("opt_custom","1");
            	main.setCustomProperty("opt_customtags","default");
            },table->{
            	// These chkbox_ keys are named as the third argument of entries in
            	// getStandardActionMenuMapping. Attribute category change, project member change
            	// and unlinking child projects get "0" here. The create-project checkbox also
            	// starts at "0".
            	table.setCustomProperty("chkbox_ChangeAttributeCategory","0");
            	table.setCustomProperty("chkbox_ChangeProjectMembers","0");
            	table.setCustomProperty("chkbox_DeleteChildProject","0");
            	table.setCustomProperty("chkbox_CreateProject","0");
            	// The two radio properties get opposite values, 1 for no template and 0 for a
            	// template. The selected template id and characteristic path both start as empty
            	// strings.
            	table.setCustomProperty("radiobtn_NoTemplate","1");
            	table.setCustomProperty("radiobtn_SelectTemplate","0");
            	table.setCustomProperty("selectTemplateId","");        	
            	table.setCustomProperty("selectCharPath","");        	
            	            	
            	
            	// In the mapping, actionbulk_delete is keyed to chkbox_tableaction_proj_delete and
            	// both view-file actions to chkbox_tableadminactions, and both are set to "1". The
            	// seven entries keyed to chkbox_tableedititems (description, salesperson, due
            	// date, manager, status, attribute, role) get "0". opt_custom, the key of the
            	// workflow and JavaScript entries, is "1".
            	table.setCustomProperty("chkbox_tableaction_proj_delete","1");
            	table.setCustomProperty("chkbox_tableadminactions","1");
            	table.setCustomProperty("chkbox_tableedititems","0");
            	table.setCustomProperty("opt_custom","1");
            	table.setCustomProperty("opt_customtags","default");
            },
            focuslayout->{            	
            },
            displayscript->{
            	// Both arguments are the same expression, API.getProjectContext().
            	// getInlineActionsForProject passes the same pair to the sibling helper
            	// buildScriptButtonExample.
            	displayscript.setCustomProperty("script",
            			CommonSearchFieldGroupUtil.buildDisplayScriptExample("API.getProjectContext()","API.getProjectContext()"));
            },Arrays.asList("action_standardinlineactions")));		
		// The facet group takes no arguments. The project fields it would show get their facet
		// settings from setFacetInfo calls in the criteria group, and only in project search mode.
		fields.addGroup(CommonSearchFieldGroupUtil.makeFacetSearchFieldGroup());
		// The drilldown group gets "projectinfo". The same string is the resultscolumnkey of the
		// thumbnail field and the id of a plain field added near the end of the criteria group.
		fields.addGroup(CommonSearchFieldGroupUtil.makeDrilldownSearchFieldGroup("projectID","projectinfo","proj","project"));
		// Builds the criteria group in project search mode. In this mode the link type argument is
		// never read, because only the extended branch of the name field uses it.
		fields.addGroup(makeProjectCriteriaGroup("project"));

		// The literal 4 and the boolean flags are passed as they stand. The string
		// "proj.attributes" follows the same "proj." naming as the public SDK names that the
		// criteria fields register.
		fields.addGroup(new AttributesSearchFieldGroup(false,4, api, "proj.attributes", true));	
		fields.addGroup(new RolesSearchFieldGroup(false,api,true));
		// Each of the five project status groups takes the same (false, api, true) arguments as
		// the roles group. Groups added later come later in the field set.
		fields.addGroup(new ProjectStatusDurationSearchFieldGroup(false,api,true));
		fields.addGroup(new ProjectStatusStartDateSearchFieldGroup(false,api,true));
		fields.addGroup(new ProjectStatusCompletedDateSearchFieldGroup(false,api,true));
		fields.addGroup(new ProjectStatusDueDateSearchFieldGroup(false,api,true));		
		fields.addGroup(new ProjectStatusOverdueDurationSearchFieldGroup(false,api,true));			
		
		// The actions group goes last, after every data group. It holds the table buttons, edit
		// actions and the two inline actions from getInlineActionsForProject.
		fields.addGroup(makeActionsFieldGroup());
	}
	
	/**
	 * Builds the criteria group in extended mode: section EXTENDED, Excel section
	 * EXTENDED_DETAILS, no facets, no batch actions and mostly no sorting. The argument becomes
	 * the data description section of the extended name field only. Every other field describes
	 * itself under "project".
	 */
	public static SearchFieldGroup makeExtendedProjectCriteriaGroup(String dataobjectlinktype) {
		return makeProjectCriteriaGroup(true,dataobjectlinktype);
	}
	
	/**
	 * Project search mode wrapper, used by init. The link type it forwards is unused in this mode.
	 */
	private static SearchFieldGroup makeProjectCriteriaGroup(String dataobjectlinktype) {
		return makeProjectCriteriaGroup(false,dataobjectlinktype);
	}
	
	/**
	 * Each block creates one SearchField and sets its index keys, renderers, filter, labels and
	 * permission flags. It then calls freeze(), adds the field to the group and registers a public
	 * SDK name under "proj.". The mode flag changes field ids, labels, Excel position, facets,
	 * batch actions and sortability. Index searching keys come from the section-specific id, which
	 * stays the same in both modes. For example, the description searches "db_description" in both
	 * modes but sorts by "db_description_sort" in project search and "db_project_description_sort"
	 * in extended mode.
	 */
	private static SearchFieldGroup makeProjectCriteriaGroup(boolean extended, String parentUidLinkType) {
				
		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup(extended ? "PROJINFO" : "PROJINFO","FIELDGROUP_PROJINFO",true);
		fieldsgroup.setVisibleInDashboardGallery(true);
		fieldsgroup.setDashboardGalleryPriority(3);
		
		// Most blocks use these two values. The thumbnail, name, keyword and project documents
		// blocks set section or Excel section themselves.
		SearchFieldSectionEnum section = extended ? SearchFieldSectionEnum.EXTENDED : SearchFieldSectionEnum.NORMAL;
		SearchFieldExcelSection excelSection = extended ? SearchFieldExcelSection.EXTENDED_DETAILS : SearchFieldExcelSection.BASIC_DETAILS;
		// Fixed to "project" in both modes. parentUidLinkType is a separate parameter and is read
		// in one place only.
		String dataDescriptionSection = "project";
		
		// Project search is the non-extended mode, and most blocks below branch on this flag
		// rather than on extended.
		boolean isprojsearch = !extended;
		
		// Two Excel column layouts, each using positions 1 to 11 once. In project search, customer
		// and manager come before the dates and status is 8. In extended mode, status is 3, the
		// dates follow as 4 to 6, and characteristics move from 9 to 11. The name and description
		// are 1 and 2 in both layouts.
		int excelorder_name,excelorder_description,excelorder_customer,excelorder_projmgr,excelorder_moddate,excelorder_createdate,excelorder_duedate,excelorder_status,excelorder_characteristics,excelorder_salesperson,excelorder_projmgrlocation;
		if(isprojsearch) {
			excelorder_name = 1;
			excelorder_description = 2;
			excelorder_customer = 3;
			excelorder_projmgr = 4;
			excelorder_moddate = 5;
			excelorder_createdate = 6;
			excelorder_duedate = 7;
			excelorder_status = 8;			
			excelorder_characteristics = 9;
			excelorder_salesperson = 10;
			excelorder_projmgrlocation = 11;
		} else {
			excelorder_name = 1;
			excelorder_description = 2;
			excelorder_status = 3;
			excelorder_createdate = 4;
			excelorder_moddate = 5;
			excelorder_duedate = 6;			
			excelorder_customer = 7;
			excelorder_salesperson = 8;
			excelorder_projmgr = 9;
			excelorder_projmgrlocation = 10;
			excelorder_characteristics = 11;			
		}
		
		//common excel attributes:
		int excelorder_parentprojects = 12;
		// Positions 12 to 21 follow on from the mode-specific 11 and are the same in both modes.
		// Position 21 (documents) is used only by the project documents block, which exists only
		// in project search and always writes to BASIC_DETAILS.
		int excelorder_childprojects = 13;
		int excelorder_attributecategory = 14;
		int excelorder_projecttemplate = 15;
		int excelorder_projectcreator = 16;
		int excelorder_starteddate = 17;
		int excelorder_completeddate = 18;
		int excelorder_projectduration = 19;
		int excelorder_projectoverdueduration = 20;
		int excelorder_documents = 21;
		
			
		// The thumbnail exists only in project search. It sets no index sorting or searching key
		// and no filter settings, so it only renders. It always uses the NORMAL section, whatever
		// the mode.
		if(isprojsearch) {
			SearchField searchField = new SearchField("thumbnail");
			searchField.setSectionSpecificFieldId("thumbnail");
			searchField.setSection(SearchFieldSectionEnum.NORMAL);			
			searchField.setJSPluginForRenderCellUI("thumbnail");		
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.THUMBNAIL);
			
			// resultscolumnkey points at "projectinfo", the plain field added near the end of this
			// method. The zoom url and size start empty, and the link goes to project details.
			searchField.setCustomProperty("resultscolumnkey", "projectinfo");
			searchField.setCustomProperty("zoomurl", "");
			searchField.setCustomProperty("zoomsize", "");
			searchField.setCustomProperty("linkto", "projdetails");
			searchField.setCustomProperty("thumbnailsize", "default");
			searchField.setCustomProperty("thumbnailpopout","never");
			// The data description is keyed by the section-specific id "thumbnail" and built by
			// the thumbnail example builder. The label is fixed, not chosen by mode.
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildProjectThumbnailExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_PROJECTTHUMBNAIL"));
			
			// The thumbnail size plugin gets the extra "dashboard_only" argument. The popout and
			// project link plugins are added without one.
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("thumbnailsize","dashboard_only");
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("thumbnailpopout");
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("linkforprojects");
			searchField.setJavaClassForRepresentingCustomConfiguration(SearchInstanceConfigDataTypeEnum.ITEMLIST);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setShowAsFavoriteInDashboardGallery(true);
			// Every block calls freeze() after its last setter, then adds the field and registers
			// it. Keep new settings above freeze().
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.thumbnail", searchField.getFieldId());
		}
		
		
		// The name field has two branches. Project search uses field id db_name and extended mode
		// uses db_projects, but both use section-specific id db_name. Both therefore search
		// "db_name" and sort by "db_name_sort" or "db_projects_sort".
		if(isprojsearch) {
			SearchField searchField = new SearchField("db_name");
			searchField.setSectionSpecificFieldId("db_name");	
			searchField.setSection(SearchFieldSectionEnum.NORMAL);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());

			searchField.setJSPluginForRenderCellUI("projects");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			// The name has Excel position 1 in both layouts, so the same call appears in the
			// extended branch.
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_name);
			searchField.addJSPluginForEditingPreview("projnames");
			// Text filter with its three arguments as given. The next call also lets a filter take
			// project database ids.
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
			searchField.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.PROJECTS);
			// Only the project search name field is marked ismainresultcolumn.
			searchField.setCustomProperty("ismainresultcolumn", "1");
			
			
			// Inline edits may not clear the name, and input is capped at "333" characters. Both
			// values are strings. Text editors serve both value ranges and inline editing, with
			// the default handler.
			searchField.setCustomProperty("editCanClearValue", "0");
			searchField.setCustomProperty("editMaxLength", "333");
			searchField.setJSPluginForFilterUI("Filter_text.js");
			searchField.setJSEditorPluginForCustomizeValueRangesUI("text");
			searchField.setJSEditorPluginForInlineEditingUI("text");
			searchField.setJSHandlerPluginForInlineEditingUI("default");
			searchField.enableConditionalFormatting(ConditionType.TEXT, "value");
			
			// The data description uses the project list example builder, the same one used by the
			// extended name, parent and child project fields.
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildProjectListExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_PROJECTNAME"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("linkforprojects");
			searchField.setJavaClassForRepresentingCustomConfiguration(SearchInstanceConfigDataTypeEnum.ITEMLIST);
			
			// In project search the name can be displayed, filtered, relabelled, sorted, made
			// required and edited, and editing is limited to an admin or project manager. The
			// extended branch differs only in turning edit off.
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(true);
			searchField.setUserConfigurableAsCanMakeRequired(true);
			searchField.setUserConfigurableAsCanEdit(true);	
			searchField.setOnlySupportsEditingByAdminOrPm(true);
			searchField.setShowAsFavoriteInDashboardGallery(true);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.name", searchField.getFieldId());
		} else {
			SearchField searchField = new SearchField("db_projects");
			searchField.setSectionSpecificFieldId("db_name");		
			searchField.setSection(SearchFieldSectionEnum.EXTENDED);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());

			searchField.setJSPluginForRenderCellUI("projects");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.PROJECTS);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_name);
			searchField.addJSPluginForEditingPreview("projnames");
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
			searchField.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.PROJECTS);
			searchField.setCustomProperty("linkto", "linkto_decidefolder");
			
			searchField.setCustomProperty("editCanClearValue", "0");
			searchField.setCustomProperty("editMaxLength", "333");
			searchField.setJSPluginForFilterUI("Filter_text.js");
			searchField.setJSEditorPluginForCustomizeValueRangesUI("text");
			searchField.setJSEditorPluginForInlineEditingUI("text");
			searchField.setJSHandlerPluginForInlineEditingUI("default");
			searchField.enableConditionalFormatting(ConditionType.TEXT, "value");
			
			// The only place that reads parentUidLinkType. The description is keyed by that link
			// type and the literal "db_projects", not by dataDescriptionSection and the
			// section-specific id.
			searchField.getDataDescription().describe(parentUidLinkType,"db_projects",DisplayExampleUtils::buildProjectListExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_EXTPROJECTNAME"));
			searchField.setExcelWillContainValuesWithNewlines(true);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("linkforprojects");
			searchField.setJavaClassForRepresentingCustomConfiguration(SearchInstanceConfigDataTypeEnum.ITEMLIST);
			
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(true);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.setOnlySupportsEditingByAdminOrPm(true);
			searchField.setShowAsFavoriteInDashboardGallery(true);
			searchField.freeze();
			fieldsgroup.add(searchField);
			// Both branches register as "proj.name", so public SDK callers use one name whichever
			// mode built the group.
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.name", searchField.getFieldId());
		}

		
		// Project search takes the shared default keyword field from the helper and registers it
		// as "proj.keywords".
		if(isprojsearch) {
			SearchField searchField = CommonSearchFieldGroupUtil.makeDefaultKeywordSearchField();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.keywords", searchField.getFieldId());			
		} else {
			// The extended keyword field has id db_proj_keyword and searches "db_keyword". It sets
			// no sorting key, has no cell renderer and gives no Excel output.
			SearchField searchField = new SearchField("db_proj_keyword");
			searchField.setSectionSpecificFieldId("db_keyword");		
			searchField.setSection(SearchFieldSectionEnum.EXTENDED);
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());

			searchField.setJSPluginForRenderCellUI(null);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.NONE);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(true,SearchQueryInterpretationModeEnum.DEFAULT, false));
			searchField.setJSPluginForFilterUI("Filter_text.js");
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_PROJKEYWORDS"));
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			// Filter only: it cannot be displayed or sorted, but it can be filtered and
			// relabelled, and it keeps the same SDK name as the project search keyword field.
			searchField.setUserConfigurableAsCanDisplay(false);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(false);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.keywords", searchField.getFieldId());
		}
		
		{
			// The field id depends on the mode, while section-specific id db_description keeps the
			// searching key the same in both modes.
			SearchField searchField = new SearchField(isprojsearch ? "db_description" : "db_project_description");
			searchField.setSectionSpecificFieldId("db_description");
			searchField.setSection(section);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());
			
			searchField.setJSPluginForRenderCellUI("default");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_description);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(true,SearchQueryInterpretationModeEnum.DEFAULT,false));
			
			// Descriptions allow up to "700" characters and edit in a textarea, against 333 and a
			// text editor for the name.
			searchField.setCustomProperty("editMaxLength", "700");
			searchField.setJSPluginForFilterUI("Filter_text.js");
			searchField.setJSEditorPluginForCustomizeValueRangesUI("text");
			searchField.setJSEditorPluginForInlineEditingUI("textarea");
			searchField.setJSHandlerPluginForInlineEditingUI("default");
			searchField.enableConditionalFormatting(ConditionType.TEXT, "value");
			
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildDescriptionExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTDESCRIPTION" : "SEARCHFIELD_EXTPROJECTDESCRIPTION"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);

			searchField.setUserConfigurableAsCanDisplay(true);
			// Only project search wires the batch action. actionbulk_setdescription is an action
			// field built in makeActionsFieldGroup, and its expandcolumnfieldid points back at
			// db_description.
			if(isprojsearch) {
				searchField.setSupportsBatchActions(true);
				searchField.setBatchAction("actionbulk_setdescription");
			}
			searchField.addJSPluginForEditingPreview("simplevalue");
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);				
			// Sorting is allowed only in project search. The same pattern repeats in most blocks
			// below.
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			searchField.setUserConfigurableAsCanEdit(true);
			searchField.setUserConfigurableAsCanMakeRequired(true);
			searchField.setOnlySupportsEditingByAdminOrPm(true);
			searchField.setShowAsFavoriteInDashboardGallery(true);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.description", searchField.getFieldId());
		}

		
		{
			// The customer field id is the same in both modes, so its sort key is db_customer_sort
			// either way.
			SearchField searchField = new SearchField("db_customer");
			searchField.setSectionSpecificFieldId("db_customer");
			searchField.setSection(section);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());
			
			if(isprojsearch) {
				// Facets are set only in project search, in this block and in every later one, so
				// the extended group adds no facets. The facet id here is "facet_db_customer",
				// company-or-location valued.
				searchField.setFacetInfo("facet_"+searchField.getFieldId(), SearchFieldFacetConfig.FacetDataType.COMPANYLOCATION, SearchFieldFacetConfig.FacetValueFormat.COMPANY_OR_LOCATION, false);
			}
			searchField.setJSPluginForRenderCellUI("location");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.COMPANYLOCATION);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.COMPANYLOCATION);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_customer);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(true,SearchQueryInterpretationModeEnum.DEFAULT,false));
			searchField.setJSPluginForFilterUI("Filter_text.js");
			searchField.enableConditionalFormatting(ConditionType.TEXT, "value");
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildCompanyLocationExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTCUSTOMERLOCATION" : "SEARCHFIELD_EXTPROJECTCUSTOMERLOCATION"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			searchField.setUserConfigurableAsCanDisplay(true);
			
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.setShowAsFavoriteInDashboardGallery(true);			
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.customer", searchField.getFieldId());						
		}
		
		
		{
			// The project manager has the same id in both modes.
			SearchField searchField = new SearchField("db_projMgr");
			searchField.setSectionSpecificFieldId("db_projMgr");
			searchField.setSection(section);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());
			
			if(isprojsearch) {
				// This overload adds a second key made from the searching key plus "_id", which
				// gives "db_projMgr_id". The facet id is "facet_db_projMgr", with user-or-group
				// values.
				searchField.setFacetInfo("facet_"+searchField.getFieldId(), searchField.getIndexSearchingKey()+"_id", SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER_OR_GROUP, false);
			}
			searchField.setJSPluginForRenderCellUI("user");
			searchField.addJSPluginForEditingPreview("user");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.USER);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.USER);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_projmgr);
			// The filter accepts a user, "me" or a group, in ALWAYS_ADD_STARS mode. The JS filter
			// plugin of the same name matches it.
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.USERORMEORGROUP(SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS));
			searchField.setJSPluginForFilterUI("Filter_userormeorgroup.js");
			searchField.setCustomProperty("show_icon", "0");
			searchField.setCustomProperty("editCanClearValue", "0");
			searchField.enableConditionalFormatting(ConditionType.TEXT_USER, "value");
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildUserExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTMANAGER" : "SEARCHFIELD_EXTPROJECTMANAGER"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			searchField.setUserConfigurableAsCanDisplay(true);
			// Batch actions are first turned off and then on again only in project search, so only
			// that mode wires actionbulk_setpm. That action's expandcolumnfieldid names
			// db_projMgr.
			searchField.setSupportsBatchActions(false);
			if(isprojsearch) {
				searchField.setSupportsBatchActions(true);
				searchField.setBatchAction("actionbulk_setpm");
			}
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			searchField.setUserConfigurableAsCanEdit(true);
			searchField.setUserConfigurableAsCanMakeRequired(true);
			searchField.setOnlySupportsEditingByAdminOrPm(true);
			// Inline editing uses the projectmanager editor with the default handler, limited to
			// an admin or project manager.
			searchField.setJSEditorPluginForInlineEditingUI("projectmanager");
			searchField.setJSHandlerPluginForInlineEditingUI("default");
			searchField.setShowAsFavoriteInDashboardGallery(true);
			
			// User custom config renders avatar and name at the default avatar size. The
			// salesperson and creator blocks repeat these three settings.
			searchField.setJavaClassForRepresentingCustomConfiguration(SearchInstanceConfigDataTypeEnum.USER);			
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("user");
			searchField.setCustomProperty("userrenderoption","avatar_and_name");
			searchField.setCustomProperty("avatarsize","default");			
			
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.manager", searchField.getFieldId());
		}
		
		
		{
			// Date fields sort by the bare field id, with no "_sort" suffix. Created date sorts by
			// "db_createDate" in project search and "db_project_createDate" in extended mode, and
			// always searches "db_createDate". Its facet is keyed by the searching key itself, not
			// by "facet_" plus the id.
			SearchField searchField = new SearchField(isprojsearch ? "db_createDate" : "db_project_createDate");
			searchField.setSectionSpecificFieldId("db_createDate");
			searchField.setSection(section);
				
			searchField.setIndexSortingKey(searchField.getFieldId());
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());
			if(isprojsearch) {
				searchField.setFacetInfo(searchField.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
			}
			searchField.setJSPluginForRenderCellUI("default");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection,excelorder_createdate);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.DATE);
			searchField.setJSPluginForFilterUI("Filter_date.js");
			
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("datetimeoption");
			// Renders as a date and sets mode "past". The DATETIME_PAST facet above also matches
			// past dates.
			searchField.setCustomProperty("date_render_type", "date");
			searchField.setCustomProperty("mode","past");
			searchField.enableConditionalFormatting(ConditionType.DATE, "value");
			searchField.getDataDescription().describe(dataDescriptionSection, searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildDateExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTCREATEDDATE" : "SEARCHFIELD_EXTPROJECTCREATEDDATE"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.DATE);
			
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			// The created date cannot be edited, though it is a gallery favourite like the
			// modified date.
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.setShowAsFavoriteInDashboardGallery(true);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.datecreated", searchField.getFieldId());
		}
		
		{
			// In extended mode the field id is db_project_startedDate, while the section-specific
			// id stays db_startDate. The facet is DATETIME, not DATETIME_PAST, even though mode is
			// "past" as for created date.
			SearchField searchField = new SearchField(isprojsearch ? "db_startDate" : "db_project_startedDate");
			searchField.setSectionSpecificFieldId("db_startDate");
			searchField.setSection(section);
			
			searchField.setIndexSortingKey(searchField.getFieldId());
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());
			if(isprojsearch) {
				searchField.setFacetInfo(searchField.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
			}
			searchField.setJSPluginForRenderCellUI("default");		
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_starteddate);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.DATE);
			searchField.setJSPluginForFilterUI("Filter_date.js");

			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("datetimeoption");
			searchField.setCustomProperty("date_render_type", "date");
			searchField.setCustomProperty("mode","past");
			searchField.enableConditionalFormatting(ConditionType.DATE, "value");
			
			searchField.getDataDescription().describe(dataDescriptionSection, searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildDateExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTSTARTEDDATE" : "SEARCHFIELD_EXTPROJECTSTARTEDDATE"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.DATE);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			searchField.setUserConfigurableAsCanEdit(false);
			// Unlike the created and modified dates, this block does not call
			// setShowAsFavoriteInDashboardGallery. The completed date block leaves it out too.
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.datestarted", searchField.getFieldId());
		}

		{
			// Modified date follows the created date pattern: bare-id sort key, facet keyed by
			// "db_modDate", DATETIME_PAST, mode "past".
			SearchField searchField = new SearchField(isprojsearch ? "db_modDate" : "db_project_modDate");
			searchField.setSectionSpecificFieldId("db_modDate");
			searchField.setSection(section);
			
			searchField.setIndexSortingKey(searchField.getFieldId());
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());
			if(isprojsearch) {
				searchField.setFacetInfo(searchField.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
			}
			searchField.setJSPluginForRenderCellUI("default");		
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_moddate);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.DATE);
			searchField.setJSPluginForFilterUI("Filter_date.js");
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("datetimeoption");
			searchField.setCustomProperty("date_render_type", "date");
			searchField.setCustomProperty("mode","past");
			searchField.enableConditionalFormatting(ConditionType.DATE, "value");
			searchField.getDataDescription().describe(dataDescriptionSection, searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildDateExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTMODIFIEDDATE" : "SEARCHFIELD_EXTPROJECTMODIFIEDDATE"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.DATE);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.setShowAsFavoriteInDashboardGallery(true);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.datemodified", searchField.getFieldId());
		}

		{
			// The due date is the only editable date. It uses a date editor, handler and preview,
			// and adds the duedate and projectduedate config plugins alongside datetimeoption.
			SearchField searchField = new SearchField(isprojsearch ? "db_dueDate" : "db_project_dueDate");
			searchField.setSectionSpecificFieldId("db_dueDate");
			searchField.setSection(section);
			
			searchField.setIndexSortingKey(searchField.getFieldId());
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());			
			if(isprojsearch) {
				searchField.setFacetInfo(searchField.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
			}
			searchField.setJSEditorPluginForInlineEditingUI("date");
			searchField.setJSHandlerPluginForInlineEditingUI("date");
			searchField.addJSPluginForEditingPreview("date");
			searchField.setJSPluginForRenderCellUI("duedate");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_duedate);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.DATE);
			searchField.setJSPluginForFilterUI("Filter_date.js");
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("duedate");
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("projectduedate");
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("datetimeoption");
			searchField.setCustomProperty("date_render_type", "date");
			// Display covers past and future while modify_mode is "future". supports_milestones is
			// set to "1".
			searchField.setCustomProperty("mode", "past_and_future");
			searchField.setCustomProperty("modify_mode","future");
			searchField.setCustomProperty("supports_milestones","1");
			searchField.enableConditionalFormatting(ConditionType.DATE, "value");
			searchField.getDataDescription().describe(dataDescriptionSection, searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildDateExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels",isprojsearch ? "SEARCHFIELD_PROJECTDUEDATE" : "SEARCHFIELD_EXTPROJECTDUEDATE"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.DATE);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			// Only project search wires actionbulk_setduedate, whose expandcolumnfieldid names
			// db_dueDate. Edits are limited to an admin or project manager.
			if(isprojsearch) {
				searchField.setSupportsBatchActions(true);
				searchField.setBatchAction("actionbulk_setduedate");
			}
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			searchField.setUserConfigurableAsCanEdit(true);
			searchField.setOnlySupportsEditingByAdminOrPm(true);
			searchField.setUserConfigurableAsCanMakeRequired(true);
			searchField.setShowAsFavoriteInDashboardGallery(true);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.datedue", searchField.getFieldId());
		}
		
		{
			// The completed date has the same shape as the started date, but with a DATETIME_PAST
			// facet, and it cannot be edited.
			SearchField searchField = new SearchField(isprojsearch ? "db_completedDate" : "db_project_completedDate");
			searchField.setSectionSpecificFieldId("db_completedDate");
			searchField.setSection(section);
			
			searchField.setIndexSortingKey(searchField.getFieldId());
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());
			if(isprojsearch) {
				searchField.setFacetInfo(searchField.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
			}
			searchField.setJSPluginForRenderCellUI("default");		
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_completeddate);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.DATE);
			searchField.setJSPluginForFilterUI("Filter_date.js");

			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("datetimeoption");
			searchField.setCustomProperty("date_render_type", "date");
			searchField.setCustomProperty("mode","past");
			searchField.enableConditionalFormatting(ConditionType.DATE, "value");
			
			searchField.getDataDescription().describe(dataDescriptionSection, searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildDateExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTCOMPLETEDDATE" : "SEARCHFIELD_EXTPROJECTCOMPLETEDDATE"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.DATE);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.datecompleted", searchField.getFieldId());
		}
		

		{
			// Status has the same id in both modes and sorts by "db_status_sort".
			// getDefaultSelectedFacetId returns this field id.
			SearchField searchField = new SearchField("db_status");
			searchField.setSectionSpecificFieldId("db_status");	
			searchField.setSection(section);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());

			if(isprojsearch) {
				searchField.setFacetInfo("facet_"+searchField.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.PROJECT_STATUS, false);
			}
			searchField.setJSPluginForRenderCellUI("projstatus");
			searchField.addJSPluginForEditingPreview("projstatus");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.PROJECTSTATUS);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_status);			
			// The query dropdown filter uses NEVER_USE_STARS mode. The xdropdown plugin serves
			// filtering, value ranges and inline editing, and the singleid handler saves the edit.
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.QUERYDROPDOWN(false,SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true,false));			
			searchField.setJSPluginForFilterUI("Filter_xdropdown.js");
			searchField.setJSEditorPluginForCustomizeValueRangesUI("xdropdown");
			searchField.setJSEditorPluginForInlineEditingUI("xdropdown");
			searchField.setJSHandlerPluginForInlineEditingUI("singleid");
			
			// Conditional formatting and the filter dropdown both key on "id", not on the shown
			// label, so status rules survive relabelling.
			searchField.enableConditionalFormatting(ConditionType.ENUM, "id");
			searchField.setCustomProperty("filterDropdownProperty", "id");

			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("projstatus");
			// Dropdown values come from the PROJECT_STATUS database reference.
			searchField.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.PROJECT_STATUS);
			// The options map holds one entry whose value is JSON text mapping "color" to the
			// db_color column. It is passed as the options of the dynamic entries below.
			Map<String,String> projStatusDropdownOptions = new HashMap<>();
			projStatusDropdownOptions.put("additionalAttributes","{\"color\": \"db_color\"}");
			// Four filter-scoped static entries come first, with ids ALL_ACTIVE, ALL_NONACTIVE,
			// ALL_COMPLETE and ALL_ARCHIVED as written, and null as the middle argument. They are
			// followed by the dynamic entries from the "projstatus" list, labelled by its db_name
			// column.
			searchField.getDropdownConfig().addValuesGroup()
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(
					LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SHOWALLACTIVE"),
					null,"ALL_ACTIVE"),SearchFieldDropdownEntryScope.FILTER)
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(
					LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SHOWALLNONACTIVE"),
					null,"ALL_NONACTIVE"),SearchFieldDropdownEntryScope.FILTER)
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(
					LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SHOWALLCOMPLETED"),
					null,"ALL_COMPLETE"),SearchFieldDropdownEntryScope.FILTER)
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(
						LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SHOWALLARCHIVED"),
						null,"ALL_ARCHIVED"),SearchFieldDropdownEntryScope.FILTER)
				.setDropdownDynamicEntriesValuesListId("projstatus","db_name",null,projStatusDropdownOptions);
			
			// The status icon, label and colour label all use "preference", and style is "Auto".
			// Status edits cannot clear the value.
			searchField.setCustomProperty("show_status_icon", "preference");
			searchField.setCustomProperty("show_label", "preference");
			searchField.setCustomProperty("show_color_label", "preference");
			searchField.setCustomProperty("editCanClearValue", "0");
			
			searchField.setCustomProperty("style", "Auto");
			
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildProjStatusExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTSTATUS" : "SEARCHFIELD_EXTPROJECTSTATUS"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			// Status is the only field here that sorts and aligns as STATUS.
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.STATUS);
			searchField.setUserConfigurableAsCanDisplay(true);
			// Only project search wires actionbulk_setstatus, whose expandcolumnfieldid is
			// db_status.
			if(isprojsearch) {
				searchField.setSupportsBatchActions(true);
				searchField.setBatchAction("actionbulk_setstatus");
			}
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			searchField.setUserConfigurableAsCanEdit(true);
			searchField.setOnlySupportsEditingByAdminOrPm(true);			
			searchField.setUserConfigurableAsCanMakeRequired(true);
			searchField.setShowAsFavoriteInDashboardGallery(true);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.status", searchField.getFieldId());						
		}
		{
			// The characteristics field searches a fixed key "db_characteristic_ids", not its
			// section-specific id. It sorts by "db_char_sort" or
			// "db_project_characteristics_sort".
			SearchField searchField = new SearchField(isprojsearch ? "db_char" : "db_project_characteristics");
			searchField.setSectionSpecificFieldId("db_char");	
			searchField.setSection(section);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");			
			searchField.setIndexSearchingKey("db_characteristic_ids");

			searchField.setJSPluginForRenderCellUI("default");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_characteristics);
			// Uses the dedicated characteristics filter and its JS plugin. Sorting is off in both
			// modes, and Excel values may hold newlines.
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.CHARACTERISTICS);
			searchField.setJSPluginForFilterUI("Filter_characteristics.js");
			
			searchField.enableConditionalFormatting(ConditionType.TEXT, "value");
			
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildCharacteristicsExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels",isprojsearch? "SEARCHFIELD_PROJECTCHARACTERISTICS" : "SEARCHFIELD_EXTPROJECTCHARACTERISTICS"));
			searchField.setExcelWillContainValuesWithNewlines(true);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(false);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.characteristics", searchField.getFieldId());						
		}

		
		{
			// The salesperson facet is built like the manager facet, with "db_salesPerson_id" as
			// the second key, but its value format is USER, not USER_OR_GROUP.
			SearchField searchField = new SearchField("db_salesPerson");
			searchField.setSectionSpecificFieldId("db_salesPerson");
			searchField.setSection(section);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());
			
			if(isprojsearch) {
				searchField.setFacetInfo("facet_"+searchField.getFieldId(), searchField.getIndexSearchingKey()+"_id", SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER, false);
			}
			searchField.setJSPluginForRenderCellUI("user");
			searchField.addJSPluginForEditingPreview("user");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.USER);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.USER);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_salesperson);
			// The filter accepts a user or "me" in DEFAULT mode, without the group option the
			// manager has. The salesperson editor handles inline edits.
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.USERORME(SearchQueryInterpretationModeEnum.DEFAULT));
			searchField.setJSPluginForFilterUI("Filter_userorme.js");
			searchField.setJSEditorPluginForInlineEditingUI("salesperson");
			searchField.setJSHandlerPluginForInlineEditingUI("default");
			
			searchField.setCustomProperty("show_icon", "0");
			// only_user is "1" here and "0" on the project creator field. Both hide the icon.
			searchField.setCustomProperty("only_user", "1");
			searchField.enableConditionalFormatting(ConditionType.TEXT_USER, "value");
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildUserExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTSALESPERSON" : "SEARCHFIELD_EXTPROJECTSALESPERSON"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			searchField.setUserConfigurableAsCanDisplay(true);
			// Only project search wires actionbulk_setsalesperson, whose expandcolumnfieldid is
			// db_salesPerson.
			if(isprojsearch) {
				searchField.setSupportsBatchActions(true);
				searchField.setBatchAction("actionbulk_setsalesperson");
			}
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			searchField.setUserConfigurableAsCanEdit(true);
			searchField.setOnlySupportsEditingByAdminOrPm(true);
			searchField.setUserConfigurableAsCanMakeRequired(true);
			searchField.setShowAsFavoriteInDashboardGallery(true);
			
			searchField.setJavaClassForRepresentingCustomConfiguration(SearchInstanceConfigDataTypeEnum.USER);			
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("user");
			searchField.setCustomProperty("userrenderoption","avatar_and_name");
			searchField.setCustomProperty("avatarsize","default");			
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.salesperson", searchField.getFieldId());						
		}
		
		{
			// The project creator has the salesperson's facet and filter shape, with
			// "db_projectCreator_id" as the second key, but it has no editor, no batch action and
			// cannot be edited.
			SearchField searchField = new SearchField("db_projectCreator");
			searchField.setSectionSpecificFieldId("db_projectCreator");
			searchField.setSection(section);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());
			
			if(isprojsearch) {
				searchField.setFacetInfo("facet_"+searchField.getFieldId(), searchField.getIndexSearchingKey()+"_id", SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER, false);
			}
			searchField.setJSPluginForRenderCellUI("user");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.USER);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.USER);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_projectcreator);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.USERORME(SearchQueryInterpretationModeEnum.DEFAULT));
			searchField.setJSPluginForFilterUI("Filter_userorme.js");
			
			searchField.setCustomProperty("show_icon", "0");
			searchField.setCustomProperty("only_user", "0");
			searchField.enableConditionalFormatting(ConditionType.TEXT_USER, "value");
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildUserExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTCREATOR" : "SEARCHFIELD_EXTPROJECTCREATOR"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			searchField.setUserConfigurableAsCanEdit(false);
			
			searchField.setJavaClassForRepresentingCustomConfiguration(SearchInstanceConfigDataTypeEnum.USER);			
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("user");
			searchField.setCustomProperty("userrenderoption","avatar_and_name");
			searchField.setCustomProperty("avatarsize","default");			
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.projectcreator", searchField.getFieldId());						
		}
									
		{
			// Manager location uses company-or-location rendering, the same as the customer field.
			SearchField searchField = new SearchField("db_projMgrLocation");
			searchField.setSectionSpecificFieldId("db_projMgrLocation");
			searchField.setSection(section);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());
			
			if(isprojsearch) {
				searchField.setFacetInfo("facet_"+searchField.getFieldId(), SearchFieldFacetConfig.FacetDataType.COMPANYLOCATION, SearchFieldFacetConfig.FacetValueFormat.COMPANY_OR_LOCATION, false);
			}
			searchField.setJSPluginForRenderCellUI("location");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.COMPANYLOCATION);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.COMPANYLOCATION);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_projmgrlocation);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(true,SearchQueryInterpretationModeEnum.DEFAULT,false));
			// Uses the location filter plugin. field_to_watch names db_projMgr, the manager
			// field's id in both modes.
			searchField.setJSPluginForFilterUI("Filter_location.js");
			
			searchField.setCustomProperty("field_to_watch", "db_projMgr");
			searchField.enableConditionalFormatting(ConditionType.TEXT, "value");
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildCompanyLocationExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTMANAGERLOCATION" : "SEARCHFIELD_EXTPROJECTMANAGERLOCATION"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.manager.location", searchField.getFieldId());
		}
		
		
		{
			// The template facet uses CASE_SENSITIVE_PLAIN_VALUE values. The filter is text that
			// also accepts project database ids, with project name previews.
			SearchField searchField = new SearchField("db_projTemplate");
			searchField.setSectionSpecificFieldId("db_projTemplate");
			searchField.setSection(section);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");			
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());

			if(isprojsearch) {
				searchField.setFacetInfo("facet_"+searchField.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.CASE_SENSITIVE_PLAIN_VALUE, false);
			}
			searchField.setJSPluginForRenderCellUI("default");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_projecttemplate);
			searchField.addJSPluginForEditingPreview("projnames");
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
			searchField.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.PROJECTS);
			
			searchField.setJSPluginForFilterUI("Filter_text.js");
			searchField.setJSEditorPluginForCustomizeValueRangesUI("text");

			searchField.enableConditionalFormatting(ConditionType.TEXT, "value");
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildTemplateListExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTTEMPLATE" : "SEARCHFIELD_EXTPROJECTTEMPLATE"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.template", searchField.getFieldId());						
		}
		
		{
			// The parent projects filter is FIRSTORANY. The following custom properties give an
			// icon class and a tooltip key for each of its any, first and none options.
			SearchField searchField = new SearchField("db_parentProjects");
			searchField.setSectionSpecificFieldId("db_parentProjects");			
			searchField.setSection(section);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());
			
			searchField.setJSPluginForRenderCellUI("projects");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.PROJECTS);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.addJSPluginForEditingPreview("projnames");
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_parentprojects);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.FIRSTORANY);
			searchField.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.PROJECTS);
			searchField.setJSPluginForFilterUI("Filter_firstorany.js");
			// Links go to "linkto_rootfolder". The child projects block uses the same setting.
			searchField.setCustomProperty("linkto", "linkto_rootfolder");
			
			searchField.setCustomProperty("any_icon", "icon icon-WCR_Actions-Search-AllParents12");
			searchField.setCustomProperty("any_tooltip", "SEARCH_ANY_PARENT");
			searchField.setCustomProperty("first_icon", "icon icon-WCR_Actions-Search-DirectParent12");
			searchField.setCustomProperty("first_tooltip", "SEARCH_FIRST_PARENT");
			searchField.setCustomProperty("none_icon", "icon icon-WCR_Actions-Search-NoParent12");
			searchField.setCustomProperty("none_tooltip", "SEARCH_NO_PARENT");			
			searchField.enableConditionalFormatting(ConditionType.TEXT, "value");
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildProjectListExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTPARENTS" : "SEARCHFIELD_EXTPROJECTPARENTS"));
			// Parent lists may span lines in Excel. They cannot be sorted or edited in either
			// mode.
			searchField.setExcelWillContainValuesWithNewlines(true);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("linkforprojects");
			searchField.setJavaClassForRepresentingCustomConfiguration(SearchInstanceConfigDataTypeEnum.ITEMLIST);
			
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(false);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.parentprojects", searchField.getFieldId());						
		}
		
		{
			// Child projects mirror the parent block, with child-specific icon classes and tooltip
			// keys and Excel position 13.
			SearchField searchField = new SearchField("db_childProjects");
			searchField.setSectionSpecificFieldId("db_childProjects");			
			searchField.setSection(section);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());

			searchField.setJSPluginForRenderCellUI("projects");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.PROJECTS);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_childprojects);
			searchField.addJSPluginForEditingPreview("projnames");
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.FIRSTORANY);
			searchField.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.PROJECTS);
			searchField.setJSPluginForFilterUI("Filter_firstorany.js");
			searchField.setCustomProperty("linkto", "linkto_rootfolder");
			
			searchField.setCustomProperty("any_icon", "icon icon-WCR_Actions-Search-AllChildren12");
			searchField.setCustomProperty("any_tooltip", "SEARCH_ANY_CHILD");
			searchField.setCustomProperty("first_icon", "icon icon-WCR_Actions-Search-DirectChild12");
			searchField.setCustomProperty("first_tooltip", "SEARCH_FIRST_CHILD");
			searchField.setCustomProperty("none_icon", "icon icon-WCR_Actions-Search-NoChild12");
			searchField.setCustomProperty("none_tooltip", "SEARCH_NO_CHILD");						
			searchField.enableConditionalFormatting(ConditionType.TEXT, "value");
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildProjectListExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTCHILDREN" : "SEARCHFIELD_EXTPROJECTCHILDREN"));
			searchField.setExcelWillContainValuesWithNewlines(true);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("linkforprojects");
			searchField.setJavaClassForRepresentingCustomConfiguration(SearchInstanceConfigDataTypeEnum.ITEMLIST);
			
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(false);
			searchField.setUserConfigurableAsCanEdit(false);
			
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.childprojects", searchField.getFieldId());						
		}
		
		
		{
			// Duration keys wrap an id in "duration():". Sorting uses the field id, so
			// "duration():db_duration" or "duration():db_project_duration". Searching and the
			// facet use "duration():db_duration" in both modes.
			SearchField searchField = new SearchField(isprojsearch ? "db_duration" : "db_project_duration");
			searchField.setSectionSpecificFieldId("db_duration");
			searchField.setSection(section);
			
			searchField.setIndexSortingKey("duration():"+searchField.getFieldId());
			searchField.setIndexSearchingKey("duration():"+searchField.getSectionSpecificFieldId());
			if(isprojsearch) {
				searchField.setFacetInfo("duration():"+searchField.getSectionSpecificFieldId(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE, false);
			}
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildDurationExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_DURATION" : "SEARCHFIELD_EXTPROJECTDURATION"));

			searchField.setJSPluginForRenderCellUI("default");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_projectduration);
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("duration");
			// Values render as fractional days with DURATION_DAYS units, filter as floats, and
			// sort as DURATION.
			searchField.setCustomProperty("duration_render_type", "fractionaldays");
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.FLOAT);
			searchField.setJSPluginForFilterUI("Filter_float.js");
			searchField.setJSEditorPluginForCustomizeValueRangesUI("range_float");
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.enableConditionalFormatting(ConditionType.FLOAT, "value");
			searchField.setUnits(new SearchFieldUnit("DURATION_DAYS","DURATION_DAYS","DURATION_DAYS"));
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.DURATION);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.duration", searchField.getFieldId());						
		}

		{
			// Time left uses one fixed key, "invertedduration():db_duration_overdue", for sorting,
			// searching and the facet. Unlike the other fields it is not built from either id, so
			// it is the same in both modes.
			SearchField searchField = new SearchField(isprojsearch ? "db_timeLeft" : "db_project_timeLeft");
			searchField.setSectionSpecificFieldId("db_timeLeft");
			searchField.setSection(section);
			
			searchField.setIndexSortingKey("invertedduration():db_duration_overdue");
			searchField.setIndexSearchingKey("invertedduration():db_duration_overdue");
			
			if(isprojsearch) {
				searchField.setFacetInfo("invertedduration():db_duration_overdue", SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE, false);
			}
			searchField.setJSPluginForRenderCellUI("default");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_projectoverdueduration);
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("duration");
			searchField.setCustomProperty("duration_render_type", "fractionaldays");
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.FLOAT);
			searchField.setJSPluginForFilterUI("Filter_float.js");
			searchField.setJSEditorPluginForCustomizeValueRangesUI("range_float");
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildDurationExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_DURATION_TIMELEFT" : "SEARCHFIELD_EXTPROJECTDURATION_TIMELEFT"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.enableConditionalFormatting(ConditionType.FLOAT, "value");
			searchField.setUnits(new SearchFieldUnit("DURATION_DAYS","DURATION_DAYS","DURATION_DAYS"));
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.DURATION);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(isprojsearch);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.timeleft", searchField.getFieldId());						
		}
		
				
		{
			// The id switches between db_attrcategory and db_extattrcategory, which is not the
			// "db_project_" form other fields use, while the searching key stays db_attrcategory.
			SearchField searchField = new SearchField((isprojsearch ? "db_attrcategory" : "db_extattrcategory"));
			searchField.setSectionSpecificFieldId("db_attrcategory");
			searchField.setSection(section);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());

			if(isprojsearch) {
				searchField.setFacetInfo("facet_"+searchField.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.ATTRIBUTECAT, false);
			}
			searchField.setJSPluginForRenderCellUI("default");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(excelSection, excelorder_attributecategory);
			// Query dropdown filter in DEFAULT mode, with its two flags as given. The xdropdown
			// plugin serves filtering and value ranges, with no inline editor.
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.QUERYDROPDOWN(false,
					SearchQueryInterpretationModeEnum.DEFAULT,false, true));
			searchField.setJSPluginForFilterUI("Filter_xdropdown.js");		
			searchField.setJSEditorPluginForCustomizeValueRangesUI("xdropdown");
			
			
			searchField.enableConditionalFormatting(ConditionType.ENUM, "id");
			searchField.setCustomProperty("filterDropdownProperty", "id");
			// The filter dropdown works in ID mode without queries. Its values come from the
			// ATTRIBUTE_CATEGORY reference: a filter-only "find empty" entry followed by dynamic
			// entries from the "attrcat" list labelled by db_name.
			searchField.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
			searchField.getDropdownConfig().setSupportsQuery(false);
			searchField.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.ATTRIBUTE_CATEGORY);
			searchField.getDropdownConfig().addValuesGroup()
				.addDropdownStaticEntry(SearchFieldDropdownEntry.makeFindEmptyEntry(),SearchFieldDropdownEntryScope.FILTER)
				.setDropdownDynamicEntriesValuesListId("attrcat","db_name",null,null);			
						
			searchField.getDataDescription().describe(dataDescriptionSection,searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildAttributeCategoryExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTATTRCAT" : "SEARCHFIELD_EXTPROJECTATTRCAT"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(false);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.attributecategory", searchField.getFieldId());						
		}

		
		{
			// Referenced documents are filter only: no renderer, no SDK or Excel output, and
			// display cannot be turned on. The filter takes document references and accepts
			// document version database ids.
			SearchField searchField = new SearchField((isprojsearch ? "db_referenceddocs" : "db_project_referenceddocs"));
			searchField.setSectionSpecificFieldId("db_referenceddocs");
			searchField.setSection(section);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());
			
			searchField.setJSPluginForRenderCellUI(null);
			searchField.setJavaPluginForRenderSDKResult(null);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.NONE);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.DOCUMENTREFERENCE);
			searchField.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.DOCVERSIONS);
			searchField.setJSPluginForFilterUI("Filter_docref.js");
			// showemptyoption is "0". This block also builds no data description.
			searchField.setCustomProperty("showemptyoption", "0");
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTREFERENCEDDOCS" : "SEARCHFIELD_EXTPROJECTREFERENCEDDOCS"));
			searchField.setExcelWillContainValuesWithNewlines(false);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			searchField.setUserConfigurableAsCanDisplay(false);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(false);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.freeze();
			fieldsgroup.add(searchField);
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.referenceddocs", searchField.getFieldId());						
		}
		
		{
			// Deliverables set a sorting key but no searching key. They render in cells with the
			// billofmaterials plugin and have no SDK or Excel output.
			SearchField searchField = new SearchField("db_deliverables");
			searchField.setSectionSpecificFieldId("db_deliverables");
			searchField.setSection(section);
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			
			searchField.setJSPluginForRenderCellUI("billofmaterials");
			searchField.setJavaPluginForRenderSDKResult(null);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.NONE);
			searchField.setJavaClassForRepresentingFilterValue(null);
			searchField.setJSPluginForFilterUI(null);
			searchField.getDataDescription().describe(dataDescriptionSection, searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildBillOfMaterialsExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTBOM" : "SEARCHFIELD_EXTPROJECTBOM"));
			searchField.setExcelWillContainValuesWithNewlines(true);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(false);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.freeze();
			fieldsgroup.add(searchField);			
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.billofmaterials", searchField.getFieldId());									
		}
		
		{
			// Has-deliverables is the filter side of the deliverables field and sets only a
			// searching key. It uses the two-argument text filter with the plain dropdown plugin
			// in ID mode without queries.
			SearchField searchField = new SearchField("db_has_deliverables");
			searchField.setSectionSpecificFieldId("db_has_deliverables");
			searchField.setSection(section);
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());
			
			searchField.setJSPluginForRenderCellUI(null);
			searchField.setJavaPluginForRenderSDKResult(null);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.NONE);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false,false));
			searchField.setJSPluginForFilterUI("Filter_dropdown.js");
			searchField.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
			searchField.getDropdownConfig().setSupportsQuery(false);
			// Two static entries without a scope argument: a show-all entry and a "deliverables
			// only" entry whose id is "1".
			searchField.getDropdownConfig().addValuesGroup()
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(
					LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SHOWALL"),
					null,""))
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(
					LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","bomsearch.deliverables_only"),
					null,"1"));
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTBOM" : "SEARCHFIELD_EXTPROJECTBOM"));
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			searchField.setUserConfigurableAsCanDisplay(false);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(true);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(false);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.freeze();
			fieldsgroup.add(searchField);		
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.hasbillofmaterials", searchField.getFieldId());												
		}
		
		
		{
			// The calendar sets no index keys and no filter. Only display can be configured, not
			// filtering, labels, sorting or editing.
			SearchField searchField = new SearchField("db_projcalendar");
			searchField.setSectionSpecificFieldId("db_projcalendar");
			searchField.setSection(section);
			
			searchField.setJSPluginForRenderCellUI("projcalendar");
			searchField.setJavaPluginForRenderSDKResult(null);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.NONE);
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("projcalendar");
			// Renders in Calendar style with forward planning "0", a column width of "700" and
			// labels by Name.
			searchField.setCustomProperty("style", "Calendar");
			searchField.setCustomProperty("applyForwardPlanning", "0");
			searchField.setCustomProperty("columnWidth", "700");
			searchField.setCustomProperty("labelType", "Name");
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTCALENDAR" : "SEARCHFIELD_EXTPROJECTCALENDAR"));
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.NONE);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			searchField.setUserConfigurableAsCanFilter(false);
			searchField.setUserConfigurableAsCanCustomizeLabel(false);
			searchField.setUserConfigurableAsCanSort(false);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.freeze();
			fieldsgroup.add(searchField);		
			fieldsgroup.makeAvailableInPublicSearchSDK("proj.calendar", searchField.getFieldId());
		}
		
		// Project documents exist only in project search and are hard-wired to the NORMAL section
		// and BASIC_DETAILS at position 21. This block registers no public SDK name.
		if(isprojsearch) {
			SearchField searchField = new SearchField("db_projectdocs");
			searchField.setSectionSpecificFieldId("db_projectdocs");			
			searchField.setSection(SearchFieldSectionEnum.NORMAL);			
			searchField.setIndexSortingKey(searchField.getFieldId()+"_sort");
			searchField.setIndexSearchingKey(searchField.getSectionSpecificFieldId());
			
			searchField.setJSPluginForRenderCellUI("documents");
			// Four editing-preview plugins are added: documents, docnames, projectdocuments and
			// latestversion.
			searchField.addJSPluginForEditingPreview("documents");			
			searchField.addJSPluginForEditingPreview("docnames");			
			searchField.addJSPluginForEditingPreview("projectdocuments");
			searchField.addJSPluginForEditingPreview("latestversion");
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DOCUMENTS);
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setLegacyExcelColumnDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS,excelorder_documents);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(true,SearchQueryInterpretationModeEnum.DEFAULT,false));
			searchField.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.DOCVERSIONS);
	
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("displaymode","dashboard_only");
			searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("linkfordocuments");			
			// listtype "alldoc", docRefMode "1", extrascope "projectdocs_only", display_modus
			// "table:list" and allowedDashboardType "document" are passed as they stand.
			searchField.setCustomProperty("listtype", "alldoc");
			searchField.setCustomProperty("docRefMode", "1");
			searchField.setCustomProperty("extrascope", "projectdocs_only");		
			searchField.setCustomProperty("display_modus", "table:list");
			searchField.setCustomProperty("allowedDashboardType","document");
			searchField.setJSPluginForFilterUI("Filter_text.js");
			searchField.getDataDescription().describe("project", searchField.getSectionSpecificFieldId(),DisplayExampleUtils::buildDocumentListExample);
			searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_EXT_PROJDOCUMENTS"));
			searchField.setExcelWillContainValuesWithNewlines(true);
			searchField.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			searchField.setJavaClassForRepresentingCustomConfiguration(SearchInstanceConfigDataTypeEnum.ITEMLIST);
			searchField.setUserConfigurableAsCanDisplay(true);
			searchField.setSupportsBatchActions(false);
			// A text filter is configured, but users cannot make this field filterable. Display
			// and relabelling stay allowed.
			searchField.setUserConfigurableAsCanFilter(false);
			searchField.setUserConfigurableAsCanCustomizeLabel(true);
			searchField.setUserConfigurableAsCanSort(false);
			searchField.setUserConfigurableAsCanEdit(false);
			searchField.setShowAsFavoriteInDashboardGallery(true);			
			searchField.freeze();
			fieldsgroup.add(searchField);	
		}
		
		{
			// Project folders set no section, label or index keys. They render SDK results as
			// FOLDER and register no public SDK name.
			SearchField searchField = new SearchField("db_project_folders");
			searchField.setSectionSpecificFieldId("db_project_folders");
			searchField.setJSPluginForRenderCellUI("default");	
			searchField.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.FOLDER);			
			searchField.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			searchField.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(true,SearchQueryInterpretationModeEnum.DEFAULT,false));
			searchField.freeze();
			fieldsgroup.add(searchField);			
		}
		
		{
			// projectinfo is the key the thumbnail's resultscolumnkey and the drilldown group
			// refer to. It carries only an id and the NORMAL section, even in extended mode.
			SearchField searchField = new SearchField("projectinfo");
			searchField.setSection(SearchFieldSectionEnum.NORMAL);
			searchField.freeze();
			fieldsgroup.add(searchField);			
		}
		
		{
			// The four permission fields and db_tasks have the same bare shape: id, NORMAL
			// section, freeze and add, with no label, renderer or SDK name.
			SearchField searchField = new SearchField("db_update_permission");
			searchField.setSection(SearchFieldSectionEnum.NORMAL);
			searchField.freeze();
			fieldsgroup.add(searchField);			
		}
		
		{
			SearchField searchField = new SearchField("db_view_permission");
			searchField.setSection(SearchFieldSectionEnum.NORMAL);
			searchField.freeze();
			fieldsgroup.add(searchField);			
		}
		
		{
			SearchField searchField = new SearchField("db_add_permission");
			searchField.setSection(SearchFieldSectionEnum.NORMAL);
			searchField.freeze();
			fieldsgroup.add(searchField);			
		}
		{
			SearchField searchField = new SearchField("db_changetask_permission");
			searchField.setSection(SearchFieldSectionEnum.NORMAL);
			searchField.freeze();
			fieldsgroup.add(searchField);			
		}
		
		{
			SearchField searchField = new SearchField("db_tasks");
			searchField.setSection(SearchFieldSectionEnum.NORMAL);
			searchField.freeze();
			fieldsgroup.add(searchField);			
		}
		
		// The group holds its fields in the order the blocks above add them.
		return fieldsgroup;
	}
	

	/**
	 * One variable is reused, but each step assigns a new SearchField, and none of these action
	 * fields is frozen. The group id is ACTIONS and its label key FIELDGROUP_DOCSOURCES, both as
	 * written. Each of the 15 fields built here has an entry in getStandardActionMenuMapping, and
	 * the inline actions added at the end do not.
	 */
	private static SearchFieldGroup makeActionsFieldGroup() {
		StaticSearchFieldGroup actions = new StaticSearchFieldGroup("ACTIONS","FIELDGROUP_DOCSOURCES",true);

		// Table buttons like this one share one pattern: visibility and button styling plugins,
		// iconlabel_style, LARGE, menuitemactionselectionmin "1", the TABLE context, the BUTTON
		// type and an action impl named after the action. Delete is visible to project managers
		// only.
		SearchField searchField = new SearchField("actionbulk_delete");
		searchField.setIcon("icon-WCR_Actions-Delete12");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "DELETE_TAG"));
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("visibility_pmonly");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_styling");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_buttontype");
		searchField.setCustomProperty("style","iconlabel_style");
		searchField.setCustomProperty("btnstyle","LARGE");
		searchField.setCustomProperty("menuitemactionselectionmin","1");
		searchField.setActionContexts(Arrays.asList(SearchFieldActionContext.TABLE));
		searchField.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		searchField.setActionImpl("delete");
		actions.add(searchField);
		
		

		// Both view-file actions use admin-only visibility. In the mapping they share the
		// chkbox_tableadminactions key, which init sets to "1".
		searchField = new SearchField("actionbulk_deleteviewfiles");
		searchField.setIcon("icon-WCR_Actions-DeleteView12");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "DELETEVIEWFILES"));
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("visibility_adminonly");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_styling");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_buttontype");
		searchField.setCustomProperty("style","iconlabel_style");
		searchField.setCustomProperty("btnstyle","LARGE");
		searchField.setCustomProperty("menuitemactionselectionmin","1");
		searchField.setActionContexts(Arrays.asList(SearchFieldActionContext.TABLE));
		searchField.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		searchField.setActionImpl("deleteviewfiles");
		actions.add(searchField);

		searchField = new SearchField("actionbulk_deleteandregenerateviewfiles");
		searchField.setIcon("icon-WCR_Actions-RegenerateView12");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "DELETEANDREGENERATEVIEWFILES"));
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("visibility_adminonly");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_styling");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_buttontype");
		searchField.setCustomProperty("style","iconlabel_style");
		searchField.setCustomProperty("btnstyle","LARGE");
		searchField.setCustomProperty("menuitemactionselectionmin","1");
		searchField.setActionContexts(Arrays.asList(SearchFieldActionContext.TABLE));
		searchField.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		searchField.setActionImpl("deleteandregenerateviewfiles");
		actions.add(searchField);

		
		// This action has no visibility role plugin. It runs the generic "editaction" with type
		// "projects" and operation "setAttributeCategory", and it is limited to inline editing.
		searchField = new SearchField("actionbulk_changeattrcat");		
		searchField.setIcon("icon-WCR_Actions-Attr12");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "CHANGE_ATTR_CAT"));
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_styling");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_buttontype");
		searchField.setCustomProperty("style","iconlabel_style");
		searchField.setCustomProperty("btnstyle","LARGE");
		searchField.setCustomProperty("menuitemactionselectionmin","1");
		searchField.setActionContexts(Arrays.asList(SearchFieldActionContext.TABLE));
		searchField.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		searchField.setCustomProperty("type","projects");
		searchField.setCustomProperty("operation","setAttributeCategory");
		searchField.setActionImpl("editaction");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("visibility_inline_editing_only");
		actions.add(searchField);		

		// Member management also runs "editaction", with operation "manageProjectMembers". It
		// combines project-manager-only visibility with the inline-editing-only plugin.
		searchField = new SearchField("actionbulk_changemembers");
		searchField.setIcon("icon-WCR_Actions-ManagePermissions12");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "MANAGE_PROJ_MEMBERS_PERMS"));
		searchField.setCustomProperty("type","projects");
		searchField.setCustomProperty("operation","manageProjectMembers");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("visibility_pmonly");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_styling");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_buttontype");
		searchField.setCustomProperty("style","iconlabel_style");
		searchField.setCustomProperty("btnstyle","LARGE");
		searchField.setCustomProperty("menuitemactionselectionmin","1");
		searchField.setActionContexts(Arrays.asList(SearchFieldActionContext.TABLE));
		searchField.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		searchField.setActionImpl("editaction");		
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("visibility_inline_editing_only");
		actions.add(searchField);

		// An expand edit action. expandcolumnfieldid "db_description" is the project search id of
		// the description field, which sets this action's id as its batch action. It sets no
		// action context or type, unlike the table buttons.
		searchField = new SearchField("actionbulk_setdescription");		
		searchField.setIcon("icon-WCR_Actions-Rename12");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "CHANGE_PROJDESCRIPTION"));		
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("expand_editactions");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("visibility_pmonly");
		searchField.setCustomProperty("expandcolumnfieldid","db_description");
		searchField.setActionImpl("editaction");
		actions.add(searchField);		
		
		// Salesperson, due date, manager and status follow the same expand pattern. Each
		// expandcolumnfieldid is the project search id of a field whose batch action names this
		// action.
		searchField = new SearchField("actionbulk_setsalesperson");		
		searchField.setIcon("icon-WCR_Dash-Proj-Salesperson");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "STEP_DEF_SALESPERSON"));		
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("expand_editactions");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("visibility_pmonly");
		searchField.setCustomProperty("expandcolumnfieldid","db_salesPerson");
		searchField.setActionImpl("editaction");
		actions.add(searchField);
		
		searchField = new SearchField("actionbulk_setduedate");		
		searchField.setIcon("icon-WCR_Actions-ChangeDueDate12");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "PROJ_TASK_MOVEDUEDATE"));
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("expand_editactions");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("visibility_pmonly");
		searchField.setCustomProperty("expandcolumnfieldid","db_dueDate");
		searchField.setActionImpl("editaction");
		actions.add(searchField);
		
		
		searchField = new SearchField("actionbulk_setpm");		
		searchField.setIcon("icon-WCR_Actions-ChangeManager12");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "STEP_DEF_MANAGER"));		
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("expand_editactions");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("visibility_pmonly");
		searchField.setCustomProperty("expandcolumnfieldid","db_projMgr");
		searchField.setActionImpl("editaction");
		actions.add(searchField);
		
		searchField = new SearchField("actionbulk_setstatus");		
		searchField.setIcon("icon-WCR_Actions-ChangeStatus12");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "CHANGE_PROJECT_STATUS"));		
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("expand_editactions");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("visibility_pmonly");
		searchField.setCustomProperty("expandcolumnfieldid","db_status");
		searchField.setActionImpl("editaction");
		actions.add(searchField);

		// Instead of a single column id, this action gives the prefix "db_attr_0" through
		// expandcolumnprefix. It has no visibility plugin.
		searchField = new SearchField("actionbulk_setattribute");
		searchField.setIcon("icon-WCR_Actions-Attr12");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("expand_editactions");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SACT_setAttribute"));
        searchField.setCustomProperty("expandcolumnprefix","db_attr_0");
		searchField.setActionImpl("editaction");		
		actions.add(searchField);

		// Role assignment uses prefix "db_role0" and runs "editaction" with type "projects",
		// operation "setRole" and inputType "role". It is limited to inline editing.
		searchField = new SearchField("actionbulk_setrole");
		searchField.setIcon("icon-WCR_Actions-AssignRole12");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ASSIGN_ROLE"));
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("expand_editactions");		
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ASSIGN_ROLE"));
        searchField.setCustomProperty("expandcolumnprefix","db_role0");
		searchField.setCustomProperty("type", "projects");
        searchField.setCustomProperty("operation", "setRole");
        searchField.setCustomProperty("inputType", "role");
        searchField.setActionImpl("editaction");        
        searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("visibility_inline_editing_only");
		actions.add(searchField);

		// The workflow action names "projectid" as itemidname and has no contexts, types or
		// styling. In the mapping it is keyed to opt_custom.
		searchField = new SearchField("actionbulk_custom_startworkflow");
		searchField.setIcon("icon-WCR_Actions-Workflow12");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","OPTION_ACTION_START_WORKFLOW"));
        searchField.setCustomProperty("itemidname","projectid");
		searchField.setActionImpl("custom_startworkflow");
		actions.add(searchField);

		
		// The table JavaScript action sets only an icon, a label and its impl. Like the workflow
		// action, it is keyed to opt_custom in the mapping.
		searchField = new SearchField("actionbulk_custom_runjavascript_table");
		searchField.setIcon("icon-WCR_Actions-JavaScript12");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","OPTION_ACTION_JAVASCRIPT"));
		searchField.setActionImpl("custom_runjavascript_table");
		actions.add(searchField);

		// Unlinking child projects is a table button with its own visibility plugin and a help
		// topic path. In the mapping it is keyed to chkbox_DeleteChildProject, which init sets to
		// "0".
		searchField = new SearchField("actionbulk_unlinkchildproject");
		searchField.setIcon("icon-WCR_Actions-Proj-RemoveChild12");
		searchField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","OPTION_UNLINK_CHILDREN"));
		searchField.setCustomProperty("helpTopic", "common/wc/task/ta_wc_detach_child_projects");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("visibility_canattachchildproject");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_styling");
		searchField.addJSPluginForAdditionalFieldSpecificConfigurationUI("actionbtn_buttontype");
		searchField.setCustomProperty("style","iconlabel_style");
		searchField.setCustomProperty("btnstyle","LARGE");
		searchField.setCustomProperty("menuitemactionselectionmin","1");
		searchField.setActionContexts(Arrays.asList(SearchFieldActionContext.TABLE));
		searchField.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		searchField.setActionImpl("unlinkchildproject");	
		actions.add(searchField);
		
		// Inline actions go after the table actions and have no entry in the standard action menu
		// mapping.
		List<SearchField> inlineActions = getInlineActionsForProject();
		actions.addAll(inlineActions);
		return actions;
	}
	
	/**
	 * Returns a new list on each call: first a run-script action whose example script is built
	 * from API.getProjectContext() twice, then a create-task action built with false. The method
	 * is public static, so the list can be fetched without an instance.
	 */
	public static List<SearchField> getInlineActionsForProject() {
		ArrayList<SearchField> inlineActions = new ArrayList<>();
		String runScriptButtonExampleScript = CommonSearchFieldGroupUtil.buildScriptButtonExample("API.getProjectContext()","API.getProjectContext()");
		SearchField actionRunScript = InlineActionRunScript.build(runScriptButtonExampleScript);
		inlineActions.add(actionRunScript);
		SearchField actionCreateTask = CreateTaskAction.build(false);
		inlineActions.add(actionCreateTask);				
		return inlineActions;
	}

	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.PROJECTS;
	}
	

	/**
	 * Returns the status field id, which is the same in both modes. The status facet itself is
	 * registered as "facet_db_status".
	 */
	@Override
	public String getDefaultSelectedFacetId() {
		return "db_status";
	}

	/**
	 * A public SDK search shows only the name column. Any other search shows name, description,
	 * status, modified date, due date and manager, in that order. Both are sorted by name. The
	 * column ids are the project search field ids.
	 */
	@Override
	public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
		SearchSetupInformation setup = new SearchSetupInformation(getTypeID());		
		setup.addDisplayColumn("db_name");
		
		if(!isPublicSDKSearch) {
			setup.addDisplayColumn("db_description");
			setup.addDisplayColumn("db_status");
			setup.addDisplayColumn("db_modDate");
			setup.addDisplayColumn("db_dueDate");
			setup.addDisplayColumn("db_projMgr");			
		}	
		
		setup.addSorting("db_name");
		return setup;
	}

	/**
	 * Defers to the shared default keyword handling and adds nothing specific to projects.
	 */
	@Override
	public void adaptAsKeywordSearch(SearchSetupInformation keywordsetup,String keywords) {
		CommonSearchFieldGroupUtil.adaptAsKeywordSearchDefault(keywordsetup, keywords);
	}
	
	/**
	 * Builds a new map on each call with only the TABLE menu. It has 15 entries, one per action
	 * field in makeActionsFieldGroup, each with a builtin label key or a custom kind and the name
	 * of a table custom property that init sets. For example, actionbulk_setstatus is keyed to
	 * chkbox_tableedititems, which init sets to "0".
	 */
	@Override
	public Map<ActionMenuType, SearchInformationProvider.StandardActionGroup> getStandardActionMenuMapping() {
		Map<ActionMenuType, SearchInformationProvider.StandardActionGroup> standardActions = new HashMap<>();
		standardActions.put(ActionMenuType.TABLE, new SearchInformationProvider.StandardActionGroup("PROJ_SEARCHRESULTS_LIST_ACTIONS",
				new SearchInformationProvider.StandardActionEntry("actionbulk_delete","builtin:PROJ_SEARCHRESULTS_ACTION_DELETE","chkbox_tableaction_proj_delete"),				
				new SearchInformationProvider.StandardActionEntry("actionbulk_deleteviewfiles","builtin:PROJ_SEARCHRESULTS_ACTION_DELETEVIEW","chkbox_tableadminactions"),
				new SearchInformationProvider.StandardActionEntry("actionbulk_deleteandregenerateviewfiles","builtin:PROJ_SEARCHRESULTS_ACTION_REGENVIEW","chkbox_tableadminactions"),
				new SearchInformationProvider.StandardActionEntry("actionbulk_changeattrcat","builtin:PROJ_SEARCHRESULTS_ACTION_CHANGEATTRCAT","chkbox_ChangeAttributeCategory"),
				new SearchInformationProvider.StandardActionEntry("actionbulk_changemembers","builtin:PROJ_SEARCHRESULTS_ACTION_MEMBERSPERMS","chkbox_ChangeProjectMembers"),
				new SearchInformationProvider.StandardActionEntry("actionbulk_setdescription","builtin:PROJ_SEARCHRESULTS_ACTION_SETPROJDESCRIPTION","chkbox_tableedititems"),
				new SearchInformationProvider.StandardActionEntry("actionbulk_setsalesperson","builtin:PROJ_SEARCHRESULTS_ACTION_SALESPERSON","chkbox_tableedititems"),
				new SearchInformationProvider.StandardActionEntry("actionbulk_setduedate","builtin:PROJ_SEARCHRESULTS_ACTION_DUEDATE","chkbox_tableedititems"),
				new SearchInformationProvider.StandardActionEntry("actionbulk_setpm","builtin:PROJ_SEARCHRESULTS_ACTION_PM","chkbox_tableedititems"),
				new SearchInformationProvider.StandardActionEntry("actionbulk_setstatus","builtin:PROJ_SEARCHRESULTS_ACTION_STATUS","chkbox_tableedititems"),
				new SearchInformationProvider.StandardActionEntry("actionbulk_setattribute","builtin:PROJ_SEARCHRESULTS_ACTION_SETATTR","chkbox_tableedititems"),
				new SearchInformationProvider.StandardActionEntry("actionbulk_setrole","builtin:PROJ_SEARCHRESULTS_ACTION_SETROLE","chkbox_tableedititems"),
				new SearchInformationProvider.StandardActionEntry("actionbulk_custom_startworkflow","start_workflow","opt_custom"),
				new SearchInformationProvider.StandardActionEntry("actionbulk_custom_runjavascript_table","javascript","opt_custom"),
				new SearchInformationProvider.StandardActionEntry("actionbulk_unlinkchildproject","builtin:PROJ_SEARCHRESULTS_DELETE_CHILD","chkbox_DeleteChildProject")
				));
		return standardActions;
	}

	/**
	 * Names the project search description id. In extended mode that field is
	 * db_project_description.
	 */
	@Override
	public String getExtraInfoFieldId() {
		return "db_description";
	}

	/**
	 * The body is empty, so the setup passed in is left unchanged.
	 */
	@Override
	public void disableAllDefaultActions(SearchSetupInformation setup) {
	}	
	
}
