/*
 * Builds one read-only duration column per project status, measured in days. makeSearchField takes
 * the status passed in or fetches it by database id through the inherited api, and returns null if
 * there is none. Unlike the date groups, sorting, searching and faceting all use one index key,
 * "duration():" followed by the field id. The value is treated as a float, with numeric range
 * facets and a fractional-days display. The field is frozen after all settings are applied.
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
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

public class ProjectStatusDurationSearchFieldGroup extends AbstractProjectStatusSearchFieldGroup {

	private static final long serialVersionUID = 1L;

	/**
	 * dashboardBlockLabel is set to the key that getGroupTranslationKey also returns.
	 */
	public ProjectStatusDurationSearchFieldGroup(boolean extended, SearchConfigAPI configApi, boolean visible) {
		super("DURATION_PROJSTATUS", "db_duration_projstatus_", "duration", extended, configApi, visible);
		dashboardBlockLabel = "FIELDGROUP_DURATION_PROJSTATUS";
	}

	@Override
	protected SearchField makeSearchField(String databaseId, CustomProjectStatus projectStatus) {
		// A status supplied by the caller skips the lookup; only a null status triggers one.
		if (projectStatus == null) {
			projectStatus = api.getProjectStatus(databaseId);
		}

		// With no status for this database id no field is built, and null is returned instead.
		if (projectStatus == null) {
			return null;
		}
		SearchField field = new SearchField(prefix+databaseId);
		field.setSectionSpecificFieldId(localfieldprefix+databaseId);
		field.setSection(section);

		// Sort and search share one key that wraps the global field id. If the field id were X,
		// both keys would be "duration():X", and the facet below uses the same string.
		field.setIndexSortingKey("duration():"+field.getFieldId());
		field.setIndexSearchingKey("duration():"+field.getFieldId());
		// Numeric range facets are added only for fields in the NORMAL section.
		if(section == SearchFieldSectionEnum.NORMAL) {
			field.setFacetInfo("duration():"+field.getFieldId(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE, false);
		}
		
		// Float criteria, the float filter, the range_float facet editor and the FLOAT rule type
		// together let users filter, pick facets and format by numeric day counts.
		field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
		field.setCellDisplayType("default");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		field.setExcelDisplayOrder(excelSection, 0);
		field.addConfiguratorType("duration");

		field.setDisplayOption("duration_render_type", "fractionaldays");

		field.setFieldTag(SearchFieldGroupTag.DURATION_PROJSTATUS);
		field.setFilterType("float");
		field.setEditorForFacetPicking("range_float");
		field.setRuleType(ConditionType.FLOAT, "value");

		// The unit passes the same DURATION_DAYS key for all three constructor arguments.
		field.setUnits(new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS"));

		// The data description is keyed by the section-specific id, not by the "duration():" index
		// key.
		field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDurationExample);
		field.setLabel(new LabelEntry[]{LabelEntry.makeOptionallyTranslatedStringLabelEntry("JSP_Strings", projectStatus.getTranslationTag(), projectStatus.getStatusName()),
				LabelEntry.makeStaticStringLabelEntry(" "),
				LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DURATION")});

		field.setExcelCellMultiline(false);
		field.setDataType(SearchFieldDataType.DURATION);
		field.setSupportsViewList(true);
		field.setSupportsBatchActions(false);
		field.setSupportsDesignPanel(true);
		field.setSupportsLabel(true);
		// Sorting is available only when the group is not extended.
		field.setSupportsSorting(extended==false);
		field.setSupportsEditing(false);
		field.addExternalDependencyId(SearchFieldDatabaseReference.PROJECT_STATUS, databaseId);
		// Every setter must run before freeze, which is called just before the field is returned.
		field.freeze();
		return field;
	}

	@Override
	public String getGroupTranslationKey() {
		return "FIELDGROUP_DURATION_PROJSTATUS";
	}
}
