/*
 * Declares the search fields and database searcher settings for task types, so the database-backed
 * search can list, filter, sort and export them. init fills three inherited members: configAPI, a
 * searcherConfigMap naming the task type query source, its id column and default sort, and a
 * SearchFields set holding the shared internal group plus one fixed-page group. Each field is
 * configured, frozen, then added to that fixed-page group. Four of the fields are also published
 * to the public search SDK under dotted names. The remaining two overrides report the TASKTYPES
 * information type and the extra-info field id.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.HashMap;

public class TaskTypeSearchInformationProvider extends SearchInformationProviderOnDatabase {

	public TaskTypeSearchInformationProvider(String typeID, String basePageNameID, String title) {
		super(typeID, basePageNameID, title);
	}


	@Override
	public void init(SearchConfigAPI configAPI) {
		// init rebuilds all provider state on each call, assigning a new map and a new field set
		// rather than appending to earlier ones.
		this.configAPI = configAPI;

		searcherConfigMap = new HashMap<String, String>();
		searcherConfigMap.put("searcherprop_tablename", "wctask_typesQ");
		searcherConfigMap.put("searcherprop_columnid", "WCTT_Id");
		searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.TASKTYPE.getIdentifyingChars());
		// The default sort names the id of the first field declared below, so renaming db_name
		// means changing this value too.
		searcherConfigMap.put("searcherprop_defaultsortingfieldid", "db_name");

		fields = new SearchFields();
		// The shared internal group is added first, ahead of the fixed-page group that holds every
		// task type field defined here.
		fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());

		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
		fields.addGroup(fieldsgroup);

		SearchField field;

		/***** specific to this INF *****/

		field = new SearchField("db_name");
		// Task type name: a text column sorted and searched on WCTT_type_Name, with text
		// filtering, conditional formatting on its value, and display, filter and sort all
		// user-configurable.
		field.setSectionSpecificFieldId("db_name");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSortingKey("WCTT_type_Name");
		field.setIndexSearchingKey("WCTT_type_Name");
		field.setJSPluginForRenderCellUI("default");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		// The criterion config and the JS filter plugin are set as a pair: TEXT goes with "text"
		// here, and QUERYDROPDOWN goes with "xdropdown" in the workflow and status fields.
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("text");
		field.enableConditionalFormatting(ConditionType.TEXT, "value");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKTYPENAME"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);

		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(true);
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.TASKTYPE);

		// All setters must stay above freeze(). Only the fully configured field is added to the
		// group, and the SDK name "tasktype.name" is mapped to the id returned by getFieldId.
		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("tasktype.name", field.getFieldId());

		// Workflow column: sorted and searched on WCTT_HasWorkflow, but filtered through a
		// dropdown rather than free text.
		field = new SearchField("db_tasktype_workflow");
		field.setSectionSpecificFieldId("db_tasktype_workflow");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSortingKey("WCTT_HasWorkflow");
		field.setIndexSearchingKey("WCTT_HasWorkflow");
		field.setJSPluginForRenderCellUI("default");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.DEFAULT, false, false));
		field.setJSPluginForFilterUI("xdropdown");
		// With ID mode set and query support turned off, the filter lists just the two static
		// entries below. Their ids "0" and "1" are paired with the all-manual and all-workflow
		// labels.
		field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
		field.getDropdownConfig().setSupportsQuery(false);
		field.getDropdownConfig().addValuesGroup()
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADVSEARCH_TASKTYPE_ALL_MANUAL"), null, "0"))
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADVSEARCH_TASKTYPE_ALL_WORKFLOW"), null, "1"));

		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKTYPETYPE"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);

		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(true);
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.TASKTYPE);

		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("tasktype.workflow", field.getFieldId());

		// The dashboard and creation-dashboard columns share the text setup of the name field, but
		// they mark only display as user-configurable. Their filter and sort flags are left at the
		// SearchField defaults, and neither sets a database-id filter type.
		field = new SearchField("dashboard");
		field.setSectionSpecificFieldId("dashboard");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSortingKey("WCTT_Dashboard_ID");
		field.setIndexSearchingKey("WCTT_Dashboard_ID");
		field.setJSPluginForRenderCellUI("default");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("text");
		field.enableConditionalFormatting(ConditionType.TEXT, "value");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKTYPEDASHBOARD"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);

		field.setUserConfigurableAsCanDisplay(true);

		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("tasktype.dashboard", field.getFieldId());

		field = new SearchField("db_tasktype_creationdashboard");
		field.setSectionSpecificFieldId("db_tasktype_creationdashboard");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSortingKey("WCTT_Creation_Dashboard_ID");
		field.setIndexSearchingKey("WCTT_Creation_Dashboard_ID");
		field.setJSPluginForRenderCellUI("default");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("text");
		field.enableConditionalFormatting(ConditionType.TEXT, "value");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKTYPECREATIONDASHBOARD"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);

		field.setUserConfigurableAsCanDisplay(true);

		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("tasktype.creationdashboard", field.getFieldId());

		// This field, the next two and the three after the status field set only an id and a
		// section before freezing. They get no sort or search key, label, plugins or
		// user-configurable flags.
		field = new SearchField("db_tasktype_duedatelink");
		field.setSectionSpecificFieldId("db_tasktype_duedatelink");
		field.setSection(SearchFieldSectionEnum.NORMAL);

		field.freeze();
		fieldsgroup.add(field);

		field = new SearchField("db_tasktype_estimatedduration");
		field.setSectionSpecificFieldId("db_tasktype_estimatedduration");
		field.setSection(SearchFieldSectionEnum.NORMAL);

		field.freeze();
		fieldsgroup.add(field);

		field = new SearchField("db_tasktype_assignee");
		field.setSectionSpecificFieldId("db_tasktype_assignee");
		field.setSection(SearchFieldSectionEnum.NORMAL);

		field.freeze();
		fieldsgroup.add(field);

		// First-in-progress status: searched on a key equal to its own section-specific id and
		// typed STATUS for sorting and alignment. It has a fixed untranslated label and all three
		// user-configurable flags off. It has no sorting key and is not published to the SDK.
		field = new SearchField("db_firstInProgress_taskStatus");
		field.setSectionSpecificFieldId("db_firstInProgress_taskStatus");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.DEFAULT, false, false));
		field.setJSPluginForFilterUI("xdropdown");
		field.setLabel(LabelEntry.makeStaticStringLabelEntry("First In Progress status"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.STATUS);
		field.setUserConfigurableAsCanDisplay(false);
		field.setUserConfigurableAsCanFilter(false);
		field.setUserConfigurableAsCanSort(false);
		field.freeze();
		fieldsgroup.add(field);

		field = new SearchField("db_tasktype_allowdocs");
		field.setSectionSpecificFieldId("db_tasktype_allowdocs");
		field.setSection(SearchFieldSectionEnum.NORMAL);

		field.freeze();
		fieldsgroup.add(field);

		field = new SearchField("db_tasktype_syncprojectattrs");
		field.setSectionSpecificFieldId("db_tasktype_syncprojectattrs");
		field.setSection(SearchFieldSectionEnum.NORMAL);

		field.freeze();
		fieldsgroup.add(field);

		field = new SearchField("db_tasktype_listspecattrsid");
		field.setSectionSpecificFieldId("db_tasktype_listspecattrsid");
		field.setSection(SearchFieldSectionEnum.NORMAL);

		field.freeze();
		fieldsgroup.add(field);

		// Unlike the other fields, this one is frozen with no section-specific id and no section
		// set.
		field = new SearchField("db_attributes_config");
		field.freeze();
		fieldsgroup.add(field);

	}

	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.TASKTYPES;
	}

	@Override
	public String getExtraInfoFieldId() {
		return "db_taskType";
	}
}
