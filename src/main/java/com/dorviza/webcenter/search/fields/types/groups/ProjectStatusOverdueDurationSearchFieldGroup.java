/*
 * Builds one read-only "time left" column per project status, measured in days. makeSearchField
 * takes the status passed in or fetches it by database id through the inherited api, and returns
 * null when none exists. Unlike the other groups, its sort, search and facet key is not derived
 * from the field's own id but from a fixed overdue-duration name. Values are handled as floats
 * shown in fractional days, and the field is frozen once configured.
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

public class ProjectStatusOverdueDurationSearchFieldGroup extends AbstractProjectStatusSearchFieldGroup {

	private static final long serialVersionUID = 1L;

	public ProjectStatusOverdueDurationSearchFieldGroup(boolean extended, SearchConfigAPI configApi, boolean visible) {
		// dashboardBlockLabel matches the key returned by getGroupTranslationKey.
		super("DURATION_TIMELEFT_PROJSTATUS", "db_timeLeft_projstatus_", "timeleft", extended, configApi, visible);
		dashboardBlockLabel = "FIELDGROUP_DURATION_TIMELEFT_PROJSTATUS";
	}

	@Override
	protected SearchField makeSearchField(String databaseId, CustomProjectStatus projectStatus) {
		// Passing the status skips the lookup; a null status triggers one lookup by database id.
		if (projectStatus == null) {
			projectStatus = api.getProjectStatus(databaseId);
		}

		// A database id with no matching status yields null rather than a field.
		if (projectStatus == null) {
			return null;
		}

		// The field's own ids still use the inherited prefixes, even though its index key below
		// does not.
		SearchField field = new SearchField(prefix+databaseId);
		field.setSectionSpecificFieldId(localfieldprefix+databaseId);
		field.setSection(section);

		// time left is sorted, searched and faceted on the inverted overdue duration
		final String fiedIDSearch = "invertedduration():"+"db_duration_overdue_projstatus_"+databaseId;
		field.setIndexSortingKey(fiedIDSearch);
		field.setIndexSearchingKey(fiedIDSearch);
		// Range facets on the inverted value exist only for fields in the NORMAL section.
		if(section == SearchFieldSectionEnum.NORMAL) {
			field.setFacetInfo(fiedIDSearch, SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE, false);
		}
		
		// The float criterion, float filter, range_float facet editor and FLOAT rule type let
		// users filter and format by a numeric count of days.
		field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
		field.setCellDisplayType("default");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		field.setExcelDisplayOrder(excelSection, 0);
		field.addConfiguratorType("duration");

		field.setDisplayOption("duration_render_type", "fractionaldays");

		field.setFieldTag(SearchFieldGroupTag.DURATION_TIMELEFT_PROJSTATUS);
		field.setFilterType("float");
		field.setEditorForFacetPicking("range_float");
		field.setRuleType(ConditionType.FLOAT, "value");

		field.setUnits(new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS"));
		
		// The data description uses the section-specific id, not the inverted index key.
		field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDurationExample);
		field.setLabel(new LabelEntry[]{LabelEntry.makeOptionallyTranslatedStringLabelEntry("JSP_Strings", projectStatus.getTranslationTag(), projectStatus.getStatusName()),
				LabelEntry.makeStaticStringLabelEntry(" "),
				LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DURATION_TIMELEFT")});

		field.setExcelCellMultiline(false);
		field.setDataType(SearchFieldDataType.DURATION);
		field.setSupportsViewList(true);
		field.setSupportsBatchActions(false);
		field.setSupportsDesignPanel(true);
		field.setSupportsLabel(true);
		// Sorting is offered only when the group was built with extended set to false.
		field.setSupportsSorting(extended==false);
		field.setSupportsEditing(false);
		field.addExternalDependencyId(SearchFieldDatabaseReference.PROJECT_STATUS, databaseId);
		// freeze is the last step before returning, so new settings must go above it.
		field.freeze();
		return field;
	}

	@Override
	public String getGroupTranslationKey() {
		return "FIELDGROUP_DURATION_TIMELEFT_PROJSTATUS";
	}
}
