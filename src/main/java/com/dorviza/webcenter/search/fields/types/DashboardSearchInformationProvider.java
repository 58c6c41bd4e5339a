/*
 * Sets up search over dashboards. init stores configAPI and points the searcher at the Dashboards
 * table with the DASHBOARDS type's identifying characters. It then builds the internal field group
 * plus one fixed group holding a single name field. getExtraInfoFieldId returns that field's id,
 * db_name, so the two must stay in step.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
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

public class DashboardSearchInformationProvider extends FixedPageSearchInformationProvider {


    /**
     * All arguments pass straight to the fixed-page base class; this class builds its fields only
     * in init.
     */
    public DashboardSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
        super(typeID, basePageName, pageTitle);
    }

    @Override
    public void init(SearchConfigAPI configAPI) {
        this.configAPI = configAPI;
        // Each init call replaces the searcher map and the field set with new objects instead of
        // adding to the earlier ones.
        searcherConfigMap = new HashMap<String, String>();
        searcherConfigMap.put("searcherprop_tablename", "Dashboards");
        searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.DASHBOARDS.getIdentifyingChars());

        fields=new SearchFields();
        fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());

        // The internal group is added first and this fixed page group second; the fixed group
        // receives just one field.
        StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
        fields.addGroup(fieldsgroup);

        SearchField field;

        // The name field uses the Name index key for both searching and sorting, and it is enabled
        // for the view list, design panel and sorting.
        field=new SearchField("db_name");
        field.setSectionSpecificFieldId("db_name");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSortingKey("Name");
        field.setIndexSearchingKey("Name");
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setFilterType("text");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DASHBOARDNAME"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        // Smart names use the DASHBOARDS type, the same type that supplied the identifying
        // characters above.
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.DASHBOARDS);
        field.freeze();
        fieldsgroup.add(field);
        // The field is configured, frozen and added, then published as dashboard.name using the id
        // from getFieldId().
        fieldsgroup.makePublic("dashboard.name", field.getFieldId());

    }

    /**
     * Ties this provider to the DASHBOARDS information type.
     */
    @Override
    public SearchInformationTypeEnum getInformationType() {
        return SearchInformationTypeEnum.DASHBOARDS;
    }

    /**
     * This must name a field registered in init; db_name is the only one this class adds to the
     * fixed group.
     */
    @Override
    public String getExtraInfoFieldId() {
        return "db_name";
    }


}
