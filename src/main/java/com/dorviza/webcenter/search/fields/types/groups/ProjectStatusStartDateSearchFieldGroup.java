/*
 * Builds one read-only date column per project status, holding the date that status was started.
 * makeSearchField uses the status passed in, or looks it up by database id through the inherited
 * api. If neither gives a status it returns null. Otherwise it sets index keys, a date facet, date
 * filtering, past-only display, a composed label and capability flags from the inherited prefix,
 * section and Excel fields, then freezes the field.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.DisplayExampleUtils;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

public class ProjectStatusStartDateSearchFieldGroup extends AbstractProjectStatusSearchFieldGroup {

	private static final long serialVersionUID = 1L;

	/**
	 * dashboardBlockLabel is set to the same key that getGroupTranslationKey returns.
	 */
	public ProjectStatusStartDateSearchFieldGroup(boolean extended, SearchConfigAPI configApi, boolean visible) {
		super("STARTDATE_PROJSTATUS", "db_startDate_projstatus_", "datestarted", extended, configApi, visible);
		dashboardBlockLabel = "FIELDGROUP_STARTDATE_PROJSTATUS";
	}

	@Override
	protected SearchField makeSearchField(String databaseId, CustomProjectStatus projectStatus) {
		// A status already held by the caller skips the lookup; only a null status causes one.
		if (projectStatus == null) {
			projectStatus = api.getProjectStatus(databaseId);
		}

		// An unknown database id returns null, so callers must handle the missing field.
		if (projectStatus == null) {
			return null;
		}
		
		SearchField field = new SearchField(prefix+databaseId);
		field.setSectionSpecificFieldId(localfieldprefix+databaseId);
		field.setSection(section);

		// Sort on the global id and search on the section-specific id. For database id 7 these are
		// prefix plus 7 and localfieldprefix plus 7, and the facet reuses the searching key.
		field.setIndexSortingKey(field.getFieldId());
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());

		// The date facet is added only when the field sits in the NORMAL section.
		if(section == SearchFieldSectionEnum.NORMAL) {
			field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
		}

		field.setSearchCriterionType(SearchCriterionConfig.DATE);

		field.setCellDisplayType("default");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		field.setExcelDisplayOrder(excelSection, 0);

		field.setFieldTag(SearchFieldGroupTag.STARTDATE_PROJSTATUS);
		field.setFilterType("date");
		field.addConfiguratorType("datetimeoption");

		field.setDisplayOption("date_render_type", "date");
		// A start date lies in the past, so the display mode is limited to past dates.
		field.setDisplayOption("mode", "past");
		field.setRuleType(ConditionType.DATE, "value");

		field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
		// The label joins the status name (translated through its tag where available), a space,
		// and the shared started-date text.
		field.setLabel(new LabelEntry[]{LabelEntry.makeOptionallyTranslatedStringLabelEntry("JSP_Strings", projectStatus.getTranslationTag(), projectStatus.getStatusName()),
				LabelEntry.makeStaticStringLabelEntry(" "),
				LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_STARTEDDATE")});

		field.setExcelCellMultiline(false);
		field.setDataType(SearchFieldDataType.DATE);
		field.setSupportsViewList(true);
		field.setSupportsBatchActions(false);
		field.setSupportsDesignPanel(true);
		field.setSupportsLabel(true);
		// Sorting is available only when the group is not extended.
		field.setSupportsSorting(extended==false);
		field.setSupportsEditing(false);
		field.addExternalDependencyId(SearchFieldDatabaseReference.PROJECT_STATUS, databaseId);
		// All settings are applied before freeze; new ones must be added above this line.
		field.freeze();
		return field;
	}

	@Override
	public String getGroupTranslationKey() {
		return "FIELDGROUP_STARTDATE_PROJSTATUS";
	}
}
