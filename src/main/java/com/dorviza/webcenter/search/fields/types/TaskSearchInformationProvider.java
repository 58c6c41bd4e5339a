/*
 * Builds the search configuration for tasks and approvals on the search index. init fills the
 * searcher settings map and a SearchFields collection inherited from the base class, adding groups
 * in a set sequence: common, facet and drilldown groups, then task fields, task and project
 * attributes, roles, project status groups and finally bulk edit actions. makeTaskCriteriaGroup
 * defines each task column in its own block: it configures a SearchField, freezes it, adds it and
 * publishes it under a dotted public name. The batch action ids set on editable fields, the action
 * fields in makeActionsFieldGroup and the TABLE entries in getStandardActionMenuMapping share the
 * same string ids, so they must be changed together. The remaining overrides supply defaults such
 * as the preselected facet, the default columns and the extra info field.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.DisplayExampleUtils;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig.DropdownValuesGroup;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntryScope;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig.FacetDataType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig.FacetValueFormat;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider.StandardActionEntry;
import com.dorviza.webcenter.search.fields.SearchInformationProvider.StandardActionGroup;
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
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Search information provider for tasks and approvals. The constructor only forwards its three
 * identifiers to the index-backed base class. All field setup happens later in init, so an
 * instance has no field groups until init has run.
 */
public class TaskSearchInformationProvider extends SearchInformationProviderOnSearchIndex {
	
	public TaskSearchInformationProvider(String typeID, String basePageNameID,
			String title) {
		super(typeID, basePageNameID, title);
	}

	/**
	 * Replaces the state inherited from the base class on every call: configApi, a new searcher
	 * config map and a new SearchFields. The groups are then added one by one. The configApi
	 * received here is passed to every group constructor that takes one, so it must be usable
	 * before any of those groups are built.
	 */
	@Override
	public void init(SearchConfigAPI configApi) {
		this.configApi = configApi;
		this.searcherConfigMap = new HashMap<String, String>();
		// Both index ids are fixed strings handed to the searcher through this map under the
		// searcherprop keys; they are not read from configApi.
		searcherConfigMap.put("searcherprop_indexids", "00000_0000000002");
		searcherConfigMap.put("searcherprop_extendedindexids", "00000_0000000001");
		// A fresh SearchFields is created here, so a second call to init discards every group
		// added by the first one rather than appending to it.
		fields = new SearchFields();
		
		{
			//Common fields
			SearchFieldGroup commonFields = CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup("task", "task",
					(field)-> {
						// The first callback sets the action display options. Only approve, reject
						// and comment are switched on with 1; each other listed option is set to
						// 0, and opt_customtags gets the value default.
						field.setDisplayOption("opt_approve", "1");
						field.setDisplayOption("opt_reject", "1");
						field.setDisplayOption("opt_comment", "1");

						field.setDisplayOption("opt_view", "0");
						field.setDisplayOption("opt_view3D", "0");
						field.setDisplayOption("opt_openreview", "0");
						field.setDisplayOption("opt_acad", "0");
						field.setDisplayOption("opt_download", "0");
						field.setDisplayOption("opt_attr", "0");
						field.setDisplayOption("opt_apprinfo", "0");

						field.setDisplayOption("opt_maildownload", "0");
						field.setDisplayOption("opt_maillinkto", "0");
						field.setDisplayOption("opt_newversion", "0");
						field.setDisplayOption("opt_lock", "0");
						field.setDisplayOption("opt_rename", "0");
						field.setDisplayOption("opt_addtocart", "0");
						field.setDisplayOption("opt_delete", "0");
						field.setDisplayOption("opt_custom", "0");
						field.setDisplayOption("opt_customtags", "default");
					},
					(field)-> {
						//hide item selection checkbox
						field.setDisplayOption("chkbox_tableedititems", "0");
					},
					(field)-> {});

			// The second callback above set chkbox_tableedititems to 0. That is the same id that
			// each TABLE action in getStandardActionMenuMapping passes as its third argument. The
			// third callback leaves the field unchanged.
			fields.addGroup(commonFields);
		}
		
		{
			//Facets group
			SearchFieldGroup facetsGroup = CommonSearchFieldGroupUtil.makeFacetSearchFieldGroup();
			// The facet group comes from the shared helper with no task-specific arguments.
			fields.addGroup(facetsGroup);
		}
		
		{
			//Drilldowns group
			SearchFieldGroup drilldownsGroup = CommonSearchFieldGroupUtil.makeDrilldownSearchFieldGroup(
					null, 
					"taskinfo", 
					"wctask");
			
			// The drilldown group is built with a null first argument and the taskinfo and wctask
			// identifiers.
			fields.addGroup(drilldownsGroup);
		}
		
		{
			//Task (approval) field group
			SearchFieldGroup taskCriteriaGroup = makeTaskCriteriaGroup();
			// makeTaskCriteriaGroup is static and is not given configApi, so the task field group
			// depends only on constants and helper classes, not on configuration read at runtime.
			fields.addGroup(taskCriteriaGroup);
		}
		{
			//Task specifications 
			SearchFieldGroup taskSpecGroup = new AttributesSearchFieldGroup(false, 16, configApi, "task.specifications", true);
			// Task attributes use false, 16 and the task.specifications key. The project
			// attributes group below uses true, 4 and proj.attributes, so the two attribute groups
			// differ in those settings even though both come from AttributesSearchFieldGroup.
			fields.addGroup(taskSpecGroup);
		}

		{
			//Project (parent) field group
			SearchFieldGroup projCriteriaGroup = ProjSearchInformationProvider.makeExtendedProjectCriteriaGroup("task");
			// Project fields come from the project provider's shared builder, with task passed as
			// its argument, so changes to that builder also reach this task search.
			fields.addGroup(projCriteriaGroup);
			
			//Project attributes
			SearchFieldGroup projSpecGroup = new AttributesSearchFieldGroup(true, 4, configApi, "proj.attributes", true);
			fields.addGroup(projSpecGroup);
		}
		
		{
			//Roles group
			SearchFieldGroup rolesSpecGroup = new RolesSearchFieldGroup(true, configApi, true); 
			// The roles group takes the same true, configApi, true argument pattern as the project
			// status groups below.
			fields.addGroup(rolesSpecGroup);
		}
		
		{
			//Project status groups
			SearchFieldGroup projDurationGroup = new ProjectStatusDurationSearchFieldGroup(true, configApi, true);
			// All five project status groups take identical arguments and are added in this order:
			// duration, start date, completed date, due date, overdue duration.
			fields.addGroup(projDurationGroup);
			
			SearchFieldGroup projStartDateGroup = new ProjectStatusStartDateSearchFieldGroup(true, configApi, true);
			fields.addGroup(projStartDateGroup);
			
			SearchFieldGroup projCompletedDateGroup = new ProjectStatusCompletedDateSearchFieldGroup(true, configApi, true);
			fields.addGroup(projCompletedDateGroup);
			
			SearchFieldGroup projDueDateGroup = new ProjectStatusDueDateSearchFieldGroup(true, configApi, true);
			fields.addGroup(projDueDateGroup);
			
			SearchFieldGroup projOverDueDurationGroup = new ProjectStatusOverdueDurationSearchFieldGroup(true, configApi, true);
			fields.addGroup(projOverDueDurationGroup);
			
		}
		
		{
			// Action fields are added last. Their ids are the bulk action ids that the task fields
			// name in setBatchAction.
			SearchFieldGroup actionsGroup = makeActionsFieldGroup();
			fields.addGroup(actionsGroup);
		}
		
	}
	
	
	/**
	 * Builds the static TASKINFO group. A running excelindex gives each field that has an Excel
	 * position the next number in BASIC_DETAILS. db_name gets 1, db_description 2, db_taskType 3,
	 * and so on up to db_reasonsForRejection at 25. The thumbnail, keywords, referenced documents
	 * and docversioninfo entries take no position. Moving a block therefore renumbers every later
	 * field's Excel column. Each block does all of its configuration first, then calls freeze, add
	 * and makePublic in that order.
	 */
	private static SearchFieldGroup makeTaskCriteriaGroup() {
		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("TASKINFO", "FIELDGROUP_TASKINFO", true);
		// The group is offered in the dashboard gallery with priority 2.
		fieldsgroup.setVisibleInDashboardGallery(true);
		fieldsgroup.setDashboardGalleryPriority(2);
		
		// Starts at 0 and is pre-incremented at each use, so the first numbered field, db_name,
		// receives 1 and not 0.
		int excelindex = 0;
		
		//Thumbnail
		{
			// The thumbnail field sets no index sorting or searching key, no search criterion and
			// no Excel position, so it only serves as a display column.
			SearchField field = new SearchField("thumbnail");
			field.setSectionSpecificFieldId("thumbnail");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			// Task rows and stage approver rows get different cell renderers, taskicon and
			// thumbnail. The single-argument call on the following line sets taskicon without
			// naming a row type.
			field.setCellDisplayType("type_task", "taskicon");
			field.setCellDisplayType("type_stageapprover", "thumbnail");	
			field.setCellDisplayType("taskicon");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.THUMBNAIL);
	
			field.setDisplayOption("resultscolumnkey", "thumbnail");
			
			field.setDisplayOption("zoomurl", "");
			field.setDisplayOption("zoomsize", "");
			field.setDisplayOption("linkto", "viewdoc");
			field.setDisplayOption("thumbnailsize", "default");
			field.setDisplayOption("thumbnailtype", "docversion");
			field.setDisplayOption("thumbnailpopout", "button");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTaskIconExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKICON"));
			
			field.setSupportsViewList(true);
			// thumbnailtype and thumbnailsize are registered with a dashboard_only second
			// argument. thumbnailpopout and the two link configurators below are added without
			// one.
			field.addConfiguratorType("thumbnailtype", "dashboard_only");
			field.addConfiguratorType("thumbnailsize", "dashboard_only");
			field.addConfiguratorType("thumbnailpopout");
			field.addConfiguratorType("linkfortasks");
			field.addConfiguratorType("linkforapprovals");
			
			field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.ITEMLIST);
			
			field.setFavorite(true);
			
			
			field.freeze();
			fieldsgroup.add(field);
			// makePublic maps the public name task.thumbnail to this field's id. The other blocks
			// follow the same task.* naming.
			fieldsgroup.makePublic("task.thumbnail", field.getFieldId());
		}
		
		//Name
		{
			// The name field sorts on db_name_sort, the field id plus _sort, and searches on
			// db_name. Text and user fields in this group use the _sort suffix for sorting, while
			// date, status and duration fields sort on the id or an expression without it.
			SearchField field = new SearchField("db_name");
			
			field.setSectionSpecificFieldId("db_name");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			// Task rows render with tasks and stage approver rows with stageapprovername. The
			// single-argument call after them sets tasks without a row type.
			field.setCellDisplayType("type_task", "tasks");
			field.setCellDisplayType("type_stageapprover", "stageapprovername");
			field.setCellDisplayType("tasks");
			field.addPreviewer("tasknames");
			
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
	
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			// The first TEXT flag is false here and for the stage name. Description, task type
			// description, creator, documents and comment condition pass true, with the same
			// remaining arguments except where noted.
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			// Name searches also accept ID smart names of the TASKS type. The document fields
			// further down use DOCVERSIONS instead.
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.TASKS);
	
			field.setFilterType("text");
			field.setEditorForFacetPicking("text");
	
			field.setEditorForInlineEditing("text");
			field.setHandlerForInlineEditing("default");
	
			field.setRuleType(ConditionType.TEXT, "value");
			
			field.setDisplayOption("editCanClearValue", "0"); //do not allow clearing the name
			// Inline edits of the name are capped at 250 characters, while the description allows
			// 800.
			field.setDisplayOption("editMaxLength", "250");
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTaskNameExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_NAME"));
			
			field.setExcelCellMultiline(false);
			
			//Task specific
			field.setDataType(SearchFieldDataType.TEXT);
			field.addConfiguratorType("linkfortasks");
			field.addConfiguratorType("linkforapprovals");
			field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.ITEMLIST);
			
			//Static Search field specific
			field.setSupportsViewList(true);
			// The name can be edited inline but has no bulk action and no setBatchAction id.
			// Description, status, due date, estimated date and assignee are the fields that carry
			// batch actions.
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(true);
			
			field.setSupportsRequired(true);
			
			field.setFavorite(true);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.name", field.getFieldId());
		}
		
		//Keywords
		{
			// The keyword field comes ready from the shared helper. It is added without a freeze
			// call or an Excel position here and is published as task.keywords.
			SearchField field = CommonSearchFieldGroupUtil.makeDefaultKeywordSearchField();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.keywords", field.getFieldId());
		}
		
		//Description
		{
			// The description shares the name field's sort and search key pattern, but is not
			// marked as supporting smart names and uses a textarea editor.
			SearchField field = new SearchField("db_description");
			
			field.setSectionSpecificFieldId("db_description");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
	
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			// The first TEXT flag is true, unlike the name field; otherwise the criterion
			// arguments match.
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setFilterType("text");
			field.setEditorForFacetPicking("text");
	
			// Inline editing uses a textarea editor with the default handler, where the name field
			// uses the single-line text editor.
			field.setEditorForInlineEditing("textarea");
			field.setHandlerForInlineEditing("default");
			field.addPreviewer("simplevalue");
			
			field.setRuleType(ConditionType.TEXT, "value");
			
			field.setDisplayOption("editMaxLength", "800");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDescriptionExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKDESCRIPTION"));
			
			field.setExcelCellMultiline(false);
			
			//Task specific
			field.setDataType(SearchFieldDataType.TEXT);
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(true);			
			// actionbulk_setdescription must equal the SearchField id built in
			// makeActionsFieldGroup, whose expandcolumnfieldid points back to db_description. It
			// must also match the TABLE entry in getStandardActionMenuMapping.
			field.setBatchAction("actionbulk_setdescription");
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(true);
			
			field.setSupportsRequired(true);
			
			field.setFavorite(true);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.description", field.getFieldId());
		}
		
		//Task Type
		{
			// Task type sorts on db_taskType_sort and searches on db_taskType. Its facet is named
			// facet_db_taskType and reads db_taskType_id, the searching key plus _id.
			SearchField field = new SearchField("db_taskType");
			
			field.setSectionSpecificFieldId("db_taskType");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			 
			field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey()+"_id", FacetDataType.STRING, FacetValueFormat.TASK_TYPE, false);
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
	
			field.setCellDisplayTypeExcel(SearchFieldExcelType.TASKTYPE);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			// The last QUERYDROPDOWN flag is true here and false for task status; the other three
			// arguments are the same for both.
			field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.DEFAULT, false, true));
			field.setFilterType("xdropdown");
			field.setEditorForFacetPicking("xdropdown");
			field.addConfiguratorType("tasktypeworkflowoption");
	
			field.setRuleType(ConditionType.ENUM, "id");
			
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.NAME);
			
			// The first, untitled values group holds static entries, each shown only in the scope
			// given with it. The FACET entry uses the lowercased all_approvals, while the FILTER
			// and RULE entries use ALL_APPROVALS in upper case. FILTER also offers
			// ALL_MANUAL_TASKS and ALL_WORKFLOW_TASKS.
			field.getDropdownConfig().addValuesGroup()
					.addDropdownStaticEntry(new SearchFieldDropdownEntry(
							LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","APPROVAL_TASK"),
							"ALL_APPROVALS".toLowerCase(), "ALL_APPROVALS".toLowerCase()), SearchFieldDropdownEntryScope.FACET)
					.addDropdownStaticEntry(new SearchFieldDropdownEntry(
							LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ADVSEARCH_TASKTYPE_ALL_APPROVAL"),
							"ALL_APPROVALS", "ALL_APPROVALS"), SearchFieldDropdownEntryScope.FILTER)
					.addDropdownStaticEntry(new SearchFieldDropdownEntry(
							LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","APPROVAL_TASK"),
							"ALL_APPROVALS", "ALL_APPROVALS"), SearchFieldDropdownEntryScope.RULE)
					.addDropdownStaticEntry(new SearchFieldDropdownEntry(
							LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ADVSEARCH_TASKTYPE_ALL_MANUAL"),
							"ALL_MANUAL_TASKS", "ALL_MANUAL_TASKS"), SearchFieldDropdownEntryScope.FILTER)
					.addDropdownStaticEntry(new SearchFieldDropdownEntry(
							LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ADVSEARCH_TASKTYPE_ALL_WORKFLOW"),
							"ALL_WORKFLOW_TASKS", "ALL_WORKFLOW_TASKS"), SearchFieldDropdownEntryScope.FILTER);

			// The database reference TASK_TYPE is set on the dropdown config alongside the values
			// groups added around it.
			field.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.TASK_TYPE);
			
			// The manual and workflow option maps differ only in the additionalFilters JSON:
			// db_tasktype_workflow 0 versus 1. Each map instance is passed to two values groups
			// below, so changing one map changes both groups that use it.
			Map<String, String> manualTaskTypeDropdownOptions = new HashMap<>();
			manualTaskTypeDropdownOptions.put("additionalFilters", "{\"db_tasktype_workflow\": \"0\"}");
			
			Map<String, String> workflowTaskTypeDropdownOptions = new HashMap<>();
			workflowTaskTypeDropdownOptions.put("additionalFilters", "{\"db_tasktype_workflow\": \"1\"}");
			
			// For FILTER scope the manual and workflow groups list tasktype values with db_name in
			// both key positions. The RULE, FACET and EDIT groups after them pass null as the
			// third argument instead.
			field.getDropdownConfig().addValuesGroup(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SEARCHCATEGORY_TASKTYPE_MANUAL"), SearchFieldDropdownEntryScope.FILTER)
					.setDropdownDynamicEntriesValuesListId("tasktype", "db_name", "db_name", manualTaskTypeDropdownOptions);
			field.getDropdownConfig().addValuesGroup(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SEARCHCATEGORY_TASKTYPE_WORKFLOW"), SearchFieldDropdownEntryScope.FILTER)
					.setDropdownDynamicEntriesValuesListId("tasktype", "db_name", "db_name", workflowTaskTypeDropdownOptions);
			
			
			// The same manual and workflow split is repeated for RULE, FACET and EDIT, labelled
			// with the same category keys as the FILTER groups.
			field.getDropdownConfig().addValuesGroup(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SEARCHCATEGORY_TASKTYPE_MANUAL"), 
							SearchFieldDropdownEntryScope.RULE, SearchFieldDropdownEntryScope.FACET, SearchFieldDropdownEntryScope.EDIT)
						.setDropdownDynamicEntriesValuesListId("tasktype", "db_name", null, manualTaskTypeDropdownOptions);
			field.getDropdownConfig().addValuesGroup(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SEARCHCATEGORY_TASKTYPE_WORKFLOW"), 
					SearchFieldDropdownEntryScope.RULE, SearchFieldDropdownEntryScope.FACET, SearchFieldDropdownEntryScope.EDIT)
				.setDropdownDynamicEntriesValuesListId("tasktype", "db_name", null, workflowTaskTypeDropdownOptions);
			
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTaskTypeExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TYPENAME"));
			
			field.setExcelCellMultiline(false);
			
			//Task specific
			field.setDataType(SearchFieldDataType.TEXT);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			// Task type is neither inline editable nor bulk editable, but it is still public as
			// task.tasktype.name for lookups.
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.tasktype.name", field.getFieldId());
		}
		
		//Task Type Description
		{
			// Task type description reuses the generic description example builder and a TEXT
			// criterion. Unlike the task description it has no inline editor, previewer or batch
			// action.
			SearchField field = new SearchField("db_taskType_desc");
			
			field.setSectionSpecificFieldId("db_taskType_desc");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
	
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setFilterType("text");
			field.setEditorForFacetPicking("text");
	
			field.setRuleType(ConditionType.TEXT, "value");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDescriptionExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKTYPEDESCRIPTION"));
			
			field.setExcelCellMultiline(false);
			
			//Task specific
			field.setDataType(SearchFieldDataType.TEXT);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.tasktype.description", field.getFieldId());
		}
		
		//Task Status
		{
			// Task status sorts on its plain field id. Its facet uses the overload without an
			// explicit index key, where task type names db_taskType_id.
			SearchField field = new SearchField("db_taskStatus");
			
			field.setSectionSpecificFieldId("db_taskStatus");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setFacetInfo("facet_" + field.getFieldId(), FacetDataType.STRING, FacetValueFormat.TASK_STATUS, false);
			
			// Task rows render with taskstatus and stage approver rows with stageapproverstatus.
			// The following call sets taskstatus without a row type, and the style option shows
			// only the icon.
			field.setCellDisplayType("type_task", "taskstatus");
			field.setCellDisplayType("type_stageapprover", "stageapproverstatus");
			field.setCellDisplayType("taskstatus");
			field.addPreviewer("taskstatus");
			field.addConfiguratorType("taskstatus");
			field.setDisplayOption("style", "OnlyIcon");
			
			field.setDisplayOption("editCanClearValue", "0"); //status always needs a value
			
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TASKSTATUS);
	
			field.setCellDisplayTypeExcel(SearchFieldExcelType.TASKSTATUS);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.DEFAULT, false, false));
			field.setFilterType("xdropdown");
			field.setEditorForFacetPicking("xdropdown");

			// Inline editing pairs the taskstatus editor with the singleid handler, where name and
			// description use the default handler.
			field.setEditorForInlineEditing("taskstatus");
			field.setHandlerForInlineEditing("singleid");
			
			field.setRuleType(ConditionType.ENUM, "id");
			
			field.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.TASK_STATUS);
			// The first values group offers FILTER-only aggregates. Each entry has a null first
			// value and an aggregate key such as ALL_NOTSTARTED or NOTCOMPLETEDSTATUS. Only the
			// approved and rejected aggregates also carry an icon, looked up by the same key in
			// IndexConstants.
			field.getDropdownConfig().addValuesGroup()
					.addDropdownStaticEntry(new SearchFieldDropdownEntry(
							LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ADVSEARCH_TASKSTATUS_ALL_NOT_STARTED"),
							null, "ALL_NOTSTARTED"), SearchFieldDropdownEntryScope.FILTER)
					.addDropdownStaticEntry(new SearchFieldDropdownEntry(
							LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ADVSEARCH_TASKSTATUS_ALL_PENDING_INPROGRESS"),
							null, "ALL_PENDING_INPROGRESS"), SearchFieldDropdownEntryScope.FILTER)
					.addDropdownStaticEntry(new SearchFieldDropdownEntry(
							LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ADVSEARCH_TASKSTATUS_ALL_NOT_COMPLETED"),
							null, "NOTCOMPLETEDSTATUS"), SearchFieldDropdownEntryScope.FILTER)
					.addDropdownStaticEntry(new SearchFieldDropdownEntry(
							LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ADVSEARCH_TASKSTATUS_ALL_COMPLETED"),
							null, "ALL_COMPLETED"), SearchFieldDropdownEntryScope.FILTER)
					.addDropdownStaticEntry(new SearchFieldDropdownEntry(
							LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ADVSEARCH_TASKSTATUS_ALL_APPROVED_APPROVALS"),
							null, "ALL_APPROVED_APPROVALS", "icon", IndexConstants.getIconForApprovalStatus("ALL_APPROVED_APPROVALS")), SearchFieldDropdownEntryScope.FILTER)
					.addDropdownStaticEntry(new SearchFieldDropdownEntry(
							LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ADVSEARCH_TASKSTATUS_ALL_REJECTED_APPROVALS"),
							null, "ALL_REJECTED_APPROVALS", "icon", IndexConstants.getIconForApprovalStatus("ALL_REJECTED_APPROVALS")), SearchFieldDropdownEntryScope.FILTER);
			
			// Task statuses from the taskstatus list serve FILTER, FACET and RULE in one group.
			// EDIT gets its own group from the same list, so the approval statuses appended next
			// never appear as edit choices.
			field.getDropdownConfig().addValuesGroup(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SEARCHCATEGORY_TASKSTATUSES_TASK"), 
							SearchFieldDropdownEntryScope.FILTER, SearchFieldDropdownEntryScope.FACET, SearchFieldDropdownEntryScope.RULE)
					.setDropdownDynamicEntriesValuesListId("taskstatus", "db_name", null, null); 

			field.getDropdownConfig().addValuesGroup(SearchFieldDropdownEntryScope.EDIT)
					.setDropdownDynamicEntriesValuesListId("taskstatus", "db_name", null, null); 

			
			// Has to run after the groups above: the helper adds its approval group at the end and
			// fills whatever group is last at that point.
			addApprovalStatusesToDropdownStatic(field);
			
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTaskStatusExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKSTATUS"));
			
			field.setExcelCellMultiline(false);
			
			//Task specific
			field.setDataType(SearchFieldDataType.STATUS);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(true);			
			// actionbulk_setstatus links to the action field whose expandcolumnfieldid is
			// db_taskStatus and to the matching TABLE action entry.
			field.setBatchAction("actionbulk_setstatus");
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(true);
			
			field.setSupportsRequired(true);
			
			field.setFavorite(true);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.status", field.getFieldId());
		}
		
		//Date Started
		{
			// Start, completed, modified and created dates use a DATETIME_PAST facet and mode
			// past. Due and estimated dates use DATETIME and past_and_future.
			SearchField field = new SearchField("db_startDate");
			
			field.setSectionSpecificFieldId("db_startDate");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setFacetInfo(field.getIndexSearchingKey(), FacetDataType.DATETIME_PAST, FacetValueFormat.DATE, false);
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.DATE);
			field.setFilterType("date");

			field.addConfiguratorType("datetimeoption");	
			// The date is rendered with date_time; only the created date below uses the plain date
			// render type.
			field.setDisplayOption("date_render_type", "date_time");
			field.setDisplayOption("mode", "past");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKSTARTDATE"));
			
			field.setExcelCellMultiline(false);
			
			field.setRuleType(ConditionType.DATE, "value");
			
			//Task specific
			field.setDataType(SearchFieldDataType.DATE);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.datestarted", field.getFieldId());
		}
		
		//Date Due
		{
			// The due date is the only date field with the duedate cell type and configurator, and
			// the only one with supports_milestones set to 1.
			SearchField field = new SearchField("db_dueDate");
			
			field.setSectionSpecificFieldId("db_dueDate");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setFacetInfo(field.getIndexSearchingKey(), FacetDataType.DATETIME, FacetValueFormat.DATE, false);
			
			// The due and estimated dates are the date fields that can be edited inline, both with
			// the date editor and handler.
			field.setEditorForInlineEditing("date");
			field.setHandlerForInlineEditing("date");
			field.addPreviewer("date");
	
			
			field.setCellDisplayType("duedate");
			
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.addConfiguratorType("duedate"); 
			field.addConfiguratorType("datetimeoption");
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.DATE);
			field.setFilterType("date");
			field.setDisplayOption("date_render_type", "date_time");
			field.setDisplayOption("mode", "past_and_future");
			field.setDisplayOption("supports_milestones", "1");
			
			field.setDisplayOption("editCanClearValue", "0"); //due date cannot be cleared in inline editing or in bulk edit actions
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKDUEDATE"));
			
			field.setExcelCellMultiline(false);
			
			field.setRuleType(ConditionType.DATE, "value");
			
			//Task specific
			field.setDataType(SearchFieldDataType.DATE);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(true);			
			// actionbulk_setduedate pairs with the action field whose expandcolumnfieldid is
			// db_dueDate.
			field.setBatchAction("actionbulk_setduedate");
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true); 
			
			field.setSupportsEditing(true);
			
			field.setSupportsRequired(true);
			
			field.setFavorite(true);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.datedue", field.getFieldId());
		}
		
		//Date Completed
		{
			// The completed date is read-only and has no batch action, with the same facet and
			// mode as the start date.
			SearchField field = new SearchField("db_completedDate");
			
			field.setSectionSpecificFieldId("db_completedDate");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setFacetInfo(field.getIndexSearchingKey(), FacetDataType.DATETIME_PAST, FacetValueFormat.DATE, false);
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			
			field.setSearchCriterionType(SearchCriterionConfig.DATE);
			field.setFilterType("date");

			field.addConfiguratorType("datetimeoption");
			field.setDisplayOption("date_render_type", "date_time");
			field.setDisplayOption("mode", "past");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKCOMPLETEDDATE"));
			
			field.setExcelCellMultiline(false);
			
			field.setRuleType(ConditionType.DATE, "value");
			
			//Task specific
			field.setDataType(SearchFieldDataType.DATE);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.datecompleted", field.getFieldId());
		}
		
		//Date Estimated
		{
			// The estimated date can be edited inline and through actionbulk_setestimateddate.
			// Unlike the due date it does not set editCanClearValue and is not marked favorite.
			SearchField field = new SearchField("db_estimatedDate");
			
			field.setSectionSpecificFieldId("db_estimatedDate");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setFacetInfo(field.getIndexSearchingKey(), FacetDataType.DATETIME, FacetValueFormat.DATE, false);
			
			field.setEditorForInlineEditing("date");
			field.setHandlerForInlineEditing("date");
			field.addPreviewer("date");
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.DATE);
			field.setFilterType("date");
			field.addConfiguratorType("datetimeoption");
			field.setDisplayOption("date_render_type", "date_time");
			field.setDisplayOption("mode", "past_and_future");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKESTIMATEDATE"));
			
			field.setExcelCellMultiline(false);
			
			field.setRuleType(ConditionType.DATE, "value");
			
			//Task specific
			field.setDataType(SearchFieldDataType.DATE);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(true);			
			field.setBatchAction("actionbulk_setestimateddate");
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(true);
			
			field.setSupportsRequired(true);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.dateestimated", field.getFieldId());
		}
		
		//Date Modified
		{
			// The modified date is read-only like the start date, but it is marked favorite.
			SearchField field = new SearchField("db_modDate");
			
			field.setSectionSpecificFieldId("db_modDate");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setFacetInfo(field.getIndexSearchingKey(), FacetDataType.DATETIME_PAST, FacetValueFormat.DATE, false);
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.DATE);
			field.setFilterType("date");
			field.addConfiguratorType("datetimeoption");	
			field.setDisplayOption("date_render_type", "date_time");
			field.setDisplayOption("mode", "past");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKMODIFIEDDATE"));
			
			field.setExcelCellMultiline(false);
			
			field.setRuleType(ConditionType.DATE, "value");
			
			//Task specific
			field.setDataType(SearchFieldDataType.DATE);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.setFavorite(true);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.datemodified", field.getFieldId());
		}
		
		//Date Created
		{
			// The created date renders with date_render_type date, while the other date fields
			// here use date_time.
			SearchField field = new SearchField("db_createDate");
			
			field.setSectionSpecificFieldId("db_createDate");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setFacetInfo(field.getIndexSearchingKey(), FacetDataType.DATETIME_PAST, FacetValueFormat.DATE, false);
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.DATE);
			field.setFilterType("date");
			field.addConfiguratorType("datetimeoption");
			field.setDisplayOption("date_render_type", "date");
			field.setDisplayOption("mode", "past");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKCREATEDDATE"));
			
			field.setExcelCellMultiline(false);
			
			field.setRuleType(ConditionType.DATE, "value");
			
			//Task specific
			field.setDataType(SearchFieldDataType.DATE);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.datecreated", field.getFieldId());
		}
		
		//Created By
		{
			// The creator facet is facet_db_creator reading db_creator_id with USER format. Its
			// search criterion is plain TEXT, while assignee and approval master use
			// USERORMEORGROUP and completed by uses USERORME.
			SearchField field = new SearchField("db_creator");
			
			field.setSectionSpecificFieldId("db_creator");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey()+"_id", FacetDataType.STRING, FacetValueFormat.USER, false);
			
			field.setCellDisplayType("user");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setFilterType("text");
			
			// show_icon 0 and only_user 1 are set on creator and completed by, but not on assignee
			// or approval master.
			field.setDisplayOption("show_icon", "0");
			field.setDisplayOption("only_user", "1");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKCREATEDBY"));
			
			field.setExcelCellMultiline(false);
			
			field.setRuleType(ConditionType.TEXT_USER, "value");
			
			//Task specific
			field.setDataType(SearchFieldDataType.TEXT);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			// Creator, assignee, approval master and completed by all use the USER instance config
			// type, the user configurator and the avatar_and_name render option.
			field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
			
            field.addConfiguratorType("user");

            field.setDisplayOption("userrenderoption","avatar_and_name");
            field.setDisplayOption("avatarsize","default");
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.createdby",  field.getFieldId());
		}
		
		//Assignee
		{
			// Assignee and approval master use a USER_OR_GROUP facet format, while creator and
			// completed by use USER.
			SearchField field = new SearchField("db_owner");
			
			field.setSectionSpecificFieldId("db_owner");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey()+"_id", FacetDataType.STRING, FacetValueFormat.USER_OR_GROUP, false);
			
			field.setCellDisplayType("user");
			field.addPreviewer("user");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			// USERORMEORGROUP with ALWAYS_ADD_STARS, the same criterion as approval master below.
			field.setSearchCriterionType(SearchCriterionConfig.USERORMEORGROUP(SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS));
			field.setFilterType("userormeorgroup");
			
			// Both approval assignee display options are set to 1 only on this field.
			field.setDisplayOption("approval_assignee", "1");
			field.setDisplayOption("approval_assignee_detail", "1");
			
			field.setDisplayOption("editCanClearValue", "0"); //assignee cannot be cleared in inline editing or in bulk edit actions
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKASSIGNEE"));
			
			field.setExcelCellMultiline(false);
			
			field.setRuleType(ConditionType.TEXT_USER, "value");
			
			//Task specific
			field.setDataType(SearchFieldDataType.TEXT);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(true);			
			// actionbulk_setassignee pairs with the action field whose expandcolumnfieldid is
			// db_owner and with the TABLE entry of the same id.
			field.setBatchAction("actionbulk_setassignee");

			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(true);
			
			field.setSupportsRequired(true);
			
			// Inline editing uses the assignee editor with the default handler. editCanClearValue
			// above keeps such edits from clearing the value.
			field.setEditorForInlineEditing("assignee");
			field.setHandlerForInlineEditing("default");
			
			field.setFavorite(true);
			
			field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
			
            field.addConfiguratorType("user");

            field.setDisplayOption("userrenderoption","avatar_and_name");
            field.setDisplayOption("avatarsize","default");
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.assignee",  field.getFieldId());
		}
		
		//Approval Master
		{
			// Approval master repeats the assignee's index, facet and criterion setup, but has no
			// previewer, inline editor or batch action, and it is not editable.
			SearchField field = new SearchField("db_approvalmaster");
			
			field.setSectionSpecificFieldId("db_approvalmaster");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey()+"_id", FacetDataType.STRING, FacetValueFormat.USER_OR_GROUP, false);
			
			field.setCellDisplayType("user");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.USERORMEORGROUP(SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS));
			field.setFilterType("userormeorgroup");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_APPROVALMASTER"));
			
			field.setExcelCellMultiline(false);
			
			field.setRuleType(ConditionType.TEXT_USER, "value");
			
			//Approval specific
			field.setDataType(SearchFieldDataType.TEXT);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
			
            field.addConfiguratorType("user");

            field.setDisplayOption("userrenderoption","avatar_and_name");
            field.setDisplayOption("avatarsize","default");
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.approvalmaster",  field.getFieldId());
		}
		
		//Assignee's location
		{
			// The assignee location uses a COMPANYLOCATION facet and a TEXT search with
			// ALWAYS_ADD_STARS. The field_to_watch option below holds the assignee field id
			// db_owner as a literal string, so renaming that field means updating this value too.
			SearchField field = new SearchField("db_owner_location");
			
			field.setSectionSpecificFieldId("db_owner_location");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setFacetInfo("facet_" + field.getFieldId(), FacetDataType.COMPANYLOCATION, FacetValueFormat.COMPANY_OR_LOCATION, false);
			
			field.setCellDisplayType("location");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.COMPANYLOCATION);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.COMPANYLOCATION);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS, false));
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildCompanyLocationExample);
			
			field.setFilterType("location");
			
			field.setDisplayOption("field_to_watch", "db_owner");
			
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKASSIGNEELOCATION"));
			
			// Location is one of the three fields exported to Excel as multiline, with documents
			// and reasons for rejection.
			field.setExcelCellMultiline(true);
			
			field.setRuleType(ConditionType.TEXT, "value");
			
			//Task specific
			field.setDataType(SearchFieldDataType.TEXT);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			
			fieldsgroup.makePublic("task.assignee.location", field.getFieldId());
		}
		
		//Completed By
		{
			// Completed by uses a USER facet on db_completedBy_id and a USERORME criterion with
			// DEFAULT interpretation, unlike the starred group-aware assignee search.
			SearchField field = new SearchField("db_completedBy");
			
			field.setSectionSpecificFieldId("db_completedBy");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey()+"_id", FacetDataType.STRING, FacetValueFormat.USER, false);
			
			field.setCellDisplayType("user");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.USERORME(SearchQueryInterpretationModeEnum.DEFAULT));
			field.setFilterType("userorme");
			
			field.setDisplayOption("show_icon", "0");
			field.setDisplayOption("only_user", "1");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKCOMPLETEDBY"));
			
			field.setExcelCellMultiline(false);
			
			field.setRuleType(ConditionType.TEXT_USER, "value");
			
			//Task specific
			field.setDataType(SearchFieldDataType.TEXT);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
			
            field.addConfiguratorType("user");

            field.setDisplayOption("userrenderoption","avatar_and_name");
            field.setDisplayOption("avatarsize","default");
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.completedby",  field.getFieldId());
		}
		
		//Lead Time
		{
			// Sort, search and facet all use the plain field id db_leadTime, with a NUMBER facet
			// in DOUBLERANGE format and a range_float picker.
			SearchField field = new SearchField("db_leadTime");
			
			field.setSectionSpecificFieldId("db_leadTime");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getFieldId());
			
			field.setFacetInfo(field.getFieldId(), FacetDataType.NUMBER, FacetValueFormat.DOUBLERANGE, false);
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			
			// Lead time renders as dayshours with multiple units. The duration fields below render
			// as fractionaldays.
			field.setDisplayOption("duration_render_type", "dayshours");
			field.setDisplayOption("hasMultipleUnits", "1");
			
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			
			field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
			field.setFilterType("float");
			field.setEditorForFacetPicking("range_float");
			
			// Lead time is editable inline through the leadtime editor, but has no batch action.
			field.setEditorForInlineEditing("leadtime");
			field.setHandlerForInlineEditing("default");
			field.addPreviewer("simplevalue");

			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildLeadTimeExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_LEADTIME"));
			
			field.setExcelCellMultiline(false);
			
			field.setRuleType(ConditionType.FLOAT, "value");
			
			// All three duration-type fields declare DURATION_DAYS for each of the three unit
			// arguments.
			field.setUnits(new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS"));
			
			//Task specific
			field.setDataType(SearchFieldDataType.DURATION);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(true);
			
			field.freeze();
			fieldsgroup.add(field);
			
			fieldsgroup.makePublic("task.leadtime", field.getFieldId());
		}
		
		//Work Duration
		{
			// Sort, search and facet keys are all the expression duration():db_duration rather
			// than a plain field name, so the three remain consistent with one another.
			SearchField field = new SearchField("db_duration");
			
			field.setSectionSpecificFieldId("db_duration");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey("duration():" + field.getFieldId());
			field.setIndexSearchingKey("duration():" + field.getFieldId());
			
			field.setFacetInfo("duration():" + field.getFieldId(), FacetDataType.NUMBER, FacetValueFormat.DOUBLERANGE, false);
						
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			
			field.addConfiguratorType("duration");
			
			
			field.setDisplayOption("duration_render_type", "fractionaldays");
			
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			
			field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
			field.setFilterType("float");
			field.setEditorForFacetPicking("range_float");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDurationExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DURATION"));
			
			field.setExcelCellMultiline(false);
			
			field.setRuleType(ConditionType.FLOAT, "value");
			
			field.setUnits(new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS"));
			
			//Task specific
			field.setDataType(SearchFieldDataType.DURATION);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			
			fieldsgroup.makePublic("task.duration", field.getFieldId());
		}
		
		//Time Left
		{
			// The keys use invertedduration():db_duration_overdue, the same expression for
			// sorting, searching and faceting. The field id db_timeLeft itself is not used as an
			// index key.
			SearchField field = new SearchField("db_timeLeft");
			
			field.setSectionSpecificFieldId("db_timeLeft");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey("invertedduration():db_duration_overdue");
			field.setIndexSearchingKey("invertedduration():db_duration_overdue");
			
			field.setFacetInfo("invertedduration():db_duration_overdue", FacetDataType.NUMBER, FacetValueFormat.DOUBLERANGE, false);
						
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			
			field.addConfiguratorType("duration");
			
			field.setDisplayOption("duration_render_type", "fractionaldays");
			
			field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
			field.setFilterType("float");
			field.setEditorForFacetPicking("range_float");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDurationExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DURATION_TIMELEFT"));
			
			field.setExcelCellMultiline(false);
			
			field.setRuleType(ConditionType.FLOAT, "value");
			
			field.setUnits(new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS"));
			
			//Task specific
			field.setDataType(SearchFieldDataType.DURATION);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			
			fieldsgroup.makePublic("task.timeleft", field.getFieldId());
		}
		
		//Documents
		{
			// Documents registers three previewers: documents, docnames and latestversion. It is
			// the only field here with more than one.
			SearchField field = new SearchField("db_docNames");
			
			field.setSectionSpecificFieldId("db_docNames");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setCellDisplayType("documents");
			field.addPreviewer("documents");
			field.addPreviewer("docnames");
			field.addPreviewer("latestversion");
			
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DOCUMENTS);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
			// Document name searches accept ID smart names of the DOCVERSIONS type, as do
			// referenced documents.
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.DOCVERSIONS);
			
			field.addConfiguratorType("displaymode", "dashboard_only");
			// listtype alldoc, docRefMode 0 and allowedDashboardType document are fixed display
			// options; displaymode is configurable only with the dashboard_only flag.
			field.setDisplayOption("listtype", "alldoc");
			field.setDisplayOption("docRefMode", "0");
			field.setDisplayOption("allowedDashboardType", "document");
			
			field.setFilterType("text");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDocumentListExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKDOCUMENTS"));
			
			field.setExcelCellMultiline(true);
			
			field.setRuleType(ConditionType.TEXT, "value");
			
			//Task specific
			field.setDataType(SearchFieldDataType.TEXT);
			
			field.addConfiguratorType("linkfordocuments");
			field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.ITEMLIST);
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.setSupportsRequired(true);
			
			field.setFavorite(true);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.documents",  field.getFieldId());
		}
		
		//Referenced documents
		{
			// Referenced documents is search-only: a null cell display type, Excel type NONE, no
			// view list or sorting, and a DOCUMENTREFERENCE criterion with the docref filter.
			SearchField field = new SearchField("db_referenceddocs");
			
			field.setSectionSpecificFieldId("db_referenceddocs");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());

			field.setCellDisplayType(null);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
			field.setSearchCriterionType(SearchCriterionConfig.DOCUMENTREFERENCE);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.DOCVERSIONS);
			field.setFilterType("docref");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DOCUMENTS);
			field.setDisplayOption("showemptyoption", "0");
			
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKREFERENCEDDOCS"));
			
			field.setExcelCellMultiline(false);
			
			//Task specific
			field.setDataType(SearchFieldDataType.TEXT);
			
			
			//Static Search field specific
			field.setSupportsViewList(false);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(false);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			// Published under two public names, task.referenceddocs and task.referenceddocuments.
			// Both resolve to the same field id.
			fieldsgroup.makePublic("task.referenceddocs",  field.getFieldId());
			fieldsgroup.makePublic("task.referenceddocuments",  field.getFieldId());
		}
		
		//Stage
		{
			// The stage name is a read-only text column with a non-flagged TEXT criterion like the
			// name, but it has no inline editor.
			SearchField field = new SearchField("db_stageName");
			
			field.setSectionSpecificFieldId("db_stageName");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));  
			field.setFilterType("text");
			field.setEditorForFacetPicking("text");
	
			field.setRuleType(ConditionType.TEXT, "value");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildStageExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKSTAGENAME"));
			
			field.setExcelCellMultiline(false);
			
			//Task specific
			field.setDataType(SearchFieldDataType.TEXT);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.stagename",  field.getFieldId());
		}
		
		//db_stageAppStatus
		{
			// Stage approval status uses QUERYDROPDOWN with NEVER_USE_STARS and a true third flag,
			// and switches dropdown query support off. Its rule type compares value, whereas task
			// status compares id.
			SearchField field = new SearchField("db_stageAppStatus");
			
			field.setSectionSpecificFieldId("db_stageAppStatus");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setFacetInfo("facet_" + field.getFieldId(), FacetDataType.STRING, FacetValueFormat.TASK_STATUS, false);
			

			field.setCellDisplayType("stageapproverstatus");
			field.setDisplayOption("style", "OnlyIcon");
			
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TASKSTATUS);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.TASKSTATUS);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true, false));
			field.setFilterType("xdropdown");
			field.setEditorForFacetPicking("xdropdown");
	
			field.setRuleType(ConditionType.ENUM, "value");
			
			field.getDropdownConfig().setSupportsQuery(false);
			
			// Untitled FILTER-only aggregates come first: all completed, plus approved and
			// rejected approvals with icons. The helper call after it then appends the approval
			// status group.
			field.getDropdownConfig().addValuesGroup()
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ADVSEARCH_TASKSTATUS_ALL_COMPLETED"),null, "ALL_COMPLETED"), SearchFieldDropdownEntryScope.FILTER)
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ADVSEARCH_TASKSTATUS_ALL_APPROVED_APPROVALS"), null, "ALL_APPROVED_APPROVALS", "icon", IndexConstants.getIconForApprovalStatus("ALL_APPROVED_APPROVALS")), SearchFieldDropdownEntryScope.FILTER)
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ADVSEARCH_TASKSTATUS_ALL_REJECTED_APPROVALS"), null, "ALL_REJECTED_APPROVALS", "icon", IndexConstants.getIconForApprovalStatus("ALL_REJECTED_APPROVALS")), SearchFieldDropdownEntryScope.FILTER);
				
			addApprovalStatusesToDropdownStatic(field);
	
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTaskStatusExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_STAGEAPPSTATUS"));
			
			field.setExcelCellMultiline(false);
			
			//Task specific
			field.setDataType(SearchFieldDataType.STATUS);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.stageapprovalstatus",  field.getFieldId());
		}
		
		//db_docAppStatus
		{
			// Document approval status uses an APPROVALSTATUS facet format. Task rows render with
			// default and stage approver rows with approvalstatus.
			SearchField field = new SearchField("db_docAppStatus");
			
			field.setSectionSpecificFieldId("db_docAppStatus");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setFacetInfo("facet_" + field.getFieldId(), FacetDataType.STRING, FacetValueFormat.APPROVALSTATUS, false);
			

			field.setCellDisplayType("type_task", "default");
			field.setCellDisplayType("type_stageapprover", "approvalstatus");
			field.setCellDisplayType("approvalstatus");
			
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.APPROVALSTATUS);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.APPROVALSTATUS);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true, false));
			field.setFilterType("xdropdown");
			field.setEditorForFacetPicking("xdropdown");
	
			field.setRuleType(ConditionType.ENUM, "value");
			
			field.getDropdownConfig().setSupportsQuery(false);
			
			// Dropdown values come from SearchInformationProviderUtil rather than the local
			// approval helper, so this field's list is not built by
			// addApprovalStatusesToDropdownStatic.
			SearchInformationProviderUtil.addDocApprovalValuesToTheDropdown(field);
			
	
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTaskStatusExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCAPPSTATUS"));
			
			field.setExcelCellMultiline(false);
			
			//Task specific
			field.setDataType(SearchFieldDataType.STATUS);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			// Published as task.finalapprovalstatus, a public name that differs from the field id.
			fieldsgroup.makePublic("task.finalapprovalstatus",  field.getFieldId());
		}
		
		//db_commentCondition
		{
			// Comment condition is a read-only text column published as task.approvalcomment.
			SearchField field = new SearchField("db_commentCondition");
			
			field.setSectionSpecificFieldId("db_commentCondition");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setFilterType("text");
			field.setEditorForFacetPicking("text");
	
			field.setRuleType(ConditionType.TEXT, "value");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildApprovalCommentExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKCOMMENTCONDITION"));
			
			field.setExcelCellMultiline(false);
			
			//Task specific
			field.setDataType(SearchFieldDataType.TEXT);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.approvalcomment",  field.getFieldId());
		}
		
		//db_reasonsForRejection
		{
			// The id is held in a local and reused for the section id and both index keys. Here
			// those keys are the id itself, without _sort.
			String fieldId = "db_reasonsForRejection";
			SearchField field = new SearchField(fieldId);
			
			field.setSectionSpecificFieldId(fieldId);
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getSectionSpecificFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			
			// This is the only facet in this group created with a true last flag, and the only one
			// with CASE_SENSITIVE_PLAIN_VALUE format.
			field.setFacetInfo("facet_" + field.getFieldId(), FacetDataType.REASONSFORREJECTION, FacetValueFormat.CASE_SENSITIVE_PLAIN_VALUE, true);
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.REASONSFORREJECTION);
			
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	
			// SIMPLEMULTIMODETEXT with the simplemultimodetext filter. The modes list below
			// supplies the choices for it.
			field.setSearchCriterionType(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setFilterType("simplemultimodetext");
			field.setEditorForFacetPicking("reasonforrejection");
			
			// The combined facet id names this field's own id. defaultmode default matches the
			// value of the first mode added below, so renaming that mode value requires changing
			// this option as well.
			field.setDisplayOption("reasonforrejectioncombinedfacetid", field.getFieldId());
			field.setDisplayOption("defaultmode", "default");
			
			// Three modes go into the modes list in the order default, category, reason. Each has
			// a label key and an index suffix: empty for default, _category and _reason for the
			// others.
			ValueData modedefault = field.getDisplayOptions().addNewItemToList("modes");
			modedefault.setValue("value", "default");
			modedefault.setValue("label", "SEARCH_REASONFORREJECTION_DEFAULT");
			modedefault.setValue("indexsuffix", "");
			
			ValueData modecategory = field.getDisplayOptions().addNewItemToList("modes");
			modecategory.setValue("value", "category");
			modecategory.setValue("label", "SEARCH_REASONFORREJECTION_CATEGORYONLY");
			modecategory.setValue("indexsuffix", "_category");
			
			ValueData modereason = field.getDisplayOptions().addNewItemToList("modes");
			modereason.setValue("value", "reason");
			modereason.setValue("label", "SEARCH_REASONFORREJECTION_REASONONLY");
			modereason.setValue("indexsuffix", "_reason");
			
	
			field.setRuleType(ConditionType.TEXT, "value");
			
			field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildRejectionReasonExample);
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_REASONSFORREJECTION"));
			
			field.setExcelCellMultiline(true);
			
			//Task specific
			field.setDataType(SearchFieldDataType.TEXT);
			
			
			//Static Search field specific
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("task.reasonsforrejection",  field.getFieldId());
		}
		
		{
			//"Document Version" field group 
			SearchField docVersionInfoFields = new SearchField("docversioninfo");
			// docversioninfo is added with only its section set, then frozen and added last. It
			// gets no label, index keys, Excel position or public name.
			docVersionInfoFields.setSection(SearchFieldSectionEnum.NORMAL);
			docVersionInfoFields.freeze();
			fieldsgroup.add(docVersionInfoFields);
		}
		
		return fieldsgroup;
	}
	
	/**
	 * Builds the ACTIONS group: inline actions shared with the document provider first, then six
	 * bulk edit actions. Each bulk action uses the editaction implementation and the
	 * expand_editactions configurator. These action fields are added without a freeze call.
	 */
	private static SearchFieldGroup makeActionsFieldGroup() {
		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("ACTIONS", "FIELDGROUP_DOCSOURCES", true);
		
		
		// The inline actions come from AllDocSearchInformationProvider, and
		// getStandardActionMenuMapping also takes its INLINE menu from there, so task rows share
		// both with documents.
		AllDocSearchInformationProvider.addInlineActionsToFieldGroup(fieldsgroup, true);
		
		
		{
			SearchField field = new SearchField("actionbulk_setdescription");
			field.addConfiguratorType("expand_editactions");
			// expandcolumnfieldid must equal the field id whose setBatchAction names this action.
			// Here that is db_description; the blocks below use db_owner, db_taskStatus,
			// db_dueDate and db_estimatedDate.
			field.setDisplayOption("expandcolumnfieldid", "db_description");
			field.setActionImpl("editaction");
			
			fieldsgroup.add(field);
		}
		
		{
			SearchField field = new SearchField("actionbulk_setassignee");
			field.addConfiguratorType("expand_editactions");
			field.setDisplayOption("expandcolumnfieldid", "db_owner");
			field.setActionImpl("editaction");
			
			fieldsgroup.add(field);
		}
		
		{
			SearchField field = new SearchField("actionbulk_setstatus");
			field.addConfiguratorType("expand_editactions");
			field.setDisplayOption("expandcolumnfieldid", "db_taskStatus");
			field.setActionImpl("editaction");
			
			fieldsgroup.add(field);
		}
		
		{
			SearchField field = new SearchField("actionbulk_setduedate");
			field.addConfiguratorType("expand_editactions");
			field.setDisplayOption("expandcolumnfieldid", "db_dueDate");
			field.setActionImpl("editaction");
			
			fieldsgroup.add(field);
		}

		{
			SearchField field = new SearchField("actionbulk_setestimateddate");
			field.addConfiguratorType("expand_editactions");
			field.setDisplayOption("expandcolumnfieldid", "db_estimatedDate");
			field.setActionImpl("editaction");
			
			fieldsgroup.add(field);
		}
		
		
		{
			// The attribute action has no single target column. It uses expandcolumnprefix
			// db_attr_0 instead, and it is the only action here with its own label.
			SearchField field = new SearchField("actionbulk_setattribute");
			field.addConfiguratorType("expand_editactions");
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "CHANGE_TASKSETSPECIFICATION"));
			field.setDisplayOption("expandcolumnprefix", "db_attr_0");
			field.setActionImpl("editaction");
			
			fieldsgroup.add(field);
		}
		
		
		return fieldsgroup;
		
	}
	
	/**
	 * Appends one values group for FILTER, FACET and RULE and fills it with an entry for each
	 * status in IndexConstants.APPROVALTASKSTATUS_LIST, in list order. The lambda looks up the
	 * last group in getValuesGroups(null) on every call, so the group must be added before the
	 * loop. Adding another group in between would send the remaining statuses into that group.
	 * Each entry uses the status as both key values, a STAGEAPPROVERSTATUS_ label key, a color and
	 * an icon.
	 */
	private static void addApprovalStatusesToDropdownStatic(SearchField field) {
		Function<String, DropdownValuesGroup> addValue = (key) -> {
			// For a status such as rejected, the label key becomes STAGEAPPROVERSTATUS_rejected
			// and the color comes from getColorForStageApproverStatus. A status missing from that
			// table gets null as its color.
			return field.getDropdownConfig().getValuesGroups(null).get(field.getDropdownConfig().getValuesGroups(null).size() - 1).addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("SearchInputs", "STAGEAPPROVERSTATUS_" + key), 
					key, 
					key, 
					"color", getColorForStageApproverStatus(key),
					"icon", IndexConstants.getIconForApprovalStatus(key)));
		};
		
		field.getDropdownConfig().addValuesGroup(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SEARCHCATEGORY_TASKSTATUSES_APPROVAL"), 
				SearchFieldDropdownEntryScope.FILTER, SearchFieldDropdownEntryScope.FACET, SearchFieldDropdownEntryScope.RULE);

		// The loop ignores the returned group; addValue is applied only for its side effect on the
		// dropdown config.
		for (String approvalStatus : IndexConstants.APPROVALTASKSTATUS_LIST) {
			addValue.apply(approvalStatus);
		}
	}
	
	/**
	 * Maps a stage approver status id to a fixed color string by exact, case-sensitive comparison.
	 * Ten ids are listed, from rejected to canceled; any other id, including Rejected with a
	 * capital letter, returns null. The id must not be null, because equals is called on it.
	 */
	public static String getColorForStageApproverStatus(String id) {
	    if (id.equals("rejected")) {
	        return "#d43f3a";
	    } else if (id.equals("pending")) {
	        return "#46b8da";
	    } else if (id.equals("approved")) {
	        return "#4cae4c";
	    } else if (id.equals("force_rejected")) {
	        return "#b23232";
	    } else if (id.equals("force_approved")) {
	        return "#3e8c3e";
	    } else if (id.equals("approved_with_comments")) {
	        return "#eea236";
	    } else if (id.equals("force_approved_with_comments")) {
	    	return "#cc852f";
	    } else if (id.equals("stopped")) {
	        return "#89a0a5";
	    } else if (id.equals("notstarted")) {
	        return "#b3b3b3";
	    } else if (id.equals("canceled")) {
        	return "#8db4c3";
	    }

	    // Reached for every id not in the chain above. Callers such as the dropdown helper then
	    // pass null as the color value.
	    return null;
	}
	
	/**
	 * Classifies this provider under TASKS_AND_APPROVALS.
	 */
	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.TASKS_AND_APPROVALS;
	}
	
	/**
	 * Names the task status field by its field id, db_taskStatus, as the facet selected by
	 * default.
	 */
	@Override
	public String getDefaultSelectedFacetId() {
		return "db_taskStatus";
	}

	/**
	 * Builds a new setup for this type on each call. Public SDK searches show only db_name. Other
	 * searches add status, start date, due date, assignee and db_projects, giving six columns.
	 * Sorting is by db_name in both cases.
	 */
	@Override
	public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
		SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
		setup.addDisplayColumn("db_name");
		if (!isPublicSDKSearch) {
			setup.addDisplayColumn("db_taskStatus");
			setup.addDisplayColumn("db_startDate");
			setup.addDisplayColumn("db_dueDate");
			setup.addDisplayColumn("db_owner");
			setup.addDisplayColumn("db_projects");
		}
		setup.addSorting("db_name");
		return setup;
	}

	@Override
	public void adaptAsKeywordSearch(SearchSetupInformation keywordsetup, String keywords) {
		// Keyword search uses the shared default adaptation with no task-specific changes.
		CommonSearchFieldGroupUtil.adaptAsKeywordSearchDefault(keywordsetup, keywords);
	}
	

	/**
	 * Builds a fresh map on each call. TABLE holds six bulk actions under
	 * TASK_SEARCHRESULTS_LIST_ACTIONS, each tied to chkbox_tableedititems and labelled by a
	 * builtin key. Their ids must match the fields in makeActionsFieldGroup. INLINE reuses the
	 * document provider's inline mapping.
	 */
	@Override
    public Map<ActionMenuType, StandardActionGroup> getStandardActionMenuMapping() {
		Map<ActionMenuType, StandardActionGroup> standardActions = new HashMap<ActionMenuType, StandardActionGroup>();

		standardActions.put(ActionMenuType.TABLE, new StandardActionGroup("TASK_SEARCHRESULTS_LIST_ACTIONS", 
				  new StandardActionEntry("actionbulk_setdescription", "builtin:TASK_SEARCHRESULTS_ACTION_SETTASKDESCRIPTION", "chkbox_tableedititems"),
				  
				  new StandardActionEntry("actionbulk_setassignee", "builtin:TASK_SEARCHRESULTS_ACTION_ASSIGNEE", "chkbox_tableedititems"), 
				  
				  new StandardActionEntry("actionbulk_setstatus", "builtin:TASK_SEARCHRESULTS_ACTION_STATUS", "chkbox_tableedititems"),
				  
				  new StandardActionEntry("actionbulk_setduedate", "builtin:TASK_SEARCHRESULTS_ACTION_DUEDATE", "chkbox_tableedititems"),
				  
				  new StandardActionEntry("actionbulk_setestimateddate", "builtin:TASK_SEARCHRESULTS_ACTION_ESTIMATEDDATE", "chkbox_tableedititems"),
				  
				  new StandardActionEntry("actionbulk_setattribute", "builtin:TASK_SEARCHRESULTS_ACTION_SETATTR", "chkbox_tableedititems")
		));
		
		// Takes whatever the document provider maps to INLINE, so any change there alters the
		// inline menu for tasks as well.
		standardActions.put(ActionMenuType.INLINE, AllDocSearchInformationProvider.getMenuBuilderActionsMappingDoc().get(ActionMenuType.INLINE));
		
		return standardActions;
	}
	
	/**
	 * db_projects is also the last default column for searches that are not public SDK searches.
	 */
	@Override
	public String getExtraInfoFieldId() {
		return "db_projects";
	}
	
	/**
	 * The body is empty, so calling this leaves the given setup unchanged for task searches.
	 */
	@Override
	public void disableAllDefaultActions(SearchSetupInformation setup) {
		
	}

}
