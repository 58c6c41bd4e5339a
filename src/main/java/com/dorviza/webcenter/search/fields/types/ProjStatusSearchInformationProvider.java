/*
 * Builds the search setup for the project statuses table. init pins the searcher to a fixed index
 * id and the "Project_Statuses" table, makes display order the default sort, and adds the common
 * internal group. It then adds a fixed-page group of six fields. Five of them are published under
 * "projstatus." ids. The sixth, "db_projstatus_proj_id", stays unpublished and filters statuses by
 * project through "Project_Statuses_List". The default search shows only the name column, sorted
 * by display order, and the name field is also the extra-info field.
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
import com.dorviza.webcenter.search.fields.SearchFieldExternalFiltering;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates configurations for the project statuses table search.
 */
public class ProjStatusSearchInformationProvider extends FixedPageSearchInformationProvider {

  public ProjStatusSearchInformationProvider(String typeID, String basePageNameID, String title) {
    super(typeID, basePageNameID, title);
  }

  @Override
  public void init(SearchConfigAPI configApi) {
    configAPI = configApi;

    searcherConfigMap = new HashMap<String, String>();
    // fixed index id for the project statuses table
    searcherConfigMap.put("searcherprop_indexids", "00000_0000000001");
    searcherConfigMap.put("searcherprop_tablename", "Project_Statuses");
    searcherConfigMap.put("searcherprop_identifiablechars",
        RFDataObjectTypeEnum.PROJECTSTATUS.getIdentifyingChars());
    // Must name a field added below; "db_displayorder" is also the sort used in getDefaultSearch.
    searcherConfigMap.put("searcherprop_defaultsortingfieldid", "db_displayorder");

    fields = new SearchFields();

    // add internal fields
    fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());

    // create a new fixed page field group
    StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
    fields.addGroup(fieldsgroup);

    {
      // Each field here sets its section-specific id equal to its field id, except the project id
      // filter field at the end.
      SearchField field = new SearchField("db_name");
      field.setSectionSpecificFieldId("db_name");

      field.setSection(SearchFieldSectionEnum.NORMAL);
      field.setIndexSortingKey("Status_Name");
      field.setIndexSearchingKey("Status_Name");
      // Turns on translation searching for the name, passing the tag "PROJSTATUS" and the
      // "Translation_Tag" column.
      field.enableTranslationSearching("PROJSTATUS", null, "Translation_Tag");
      field.setCellDisplayType("projstatus");
      field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
      field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

      // With these three values the cell shows the plain label, with no icon and no colored label.
      field.setDisplayOption("show_status_icon", "0"); // [0/1] Show status icon
      field.setDisplayOption("show_label", "1"); // [0/1] Show label
      field.setDisplayOption("show_color_label", "0"); // [0/1] Color label
      field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
      field.setFilterType("text");
      field.addConfiguratorType("projstatus");
      field.setRuleType(ConditionType.TEXT, "value");
      field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_PROJECTSTATUSNAME"));
      field.setExcelCellMultiline(false);
      // The name is the only field here typed STATUS; all the others are TEXT.
      field.setDataType(SearchFieldDataType.STATUS);
      field.setSupportsViewList(true);
      field.setSupportsDesignPanel(true);
      field.setSupportsSorting(true);
      field.setSupportsIdSmartNames(RFDataObjectTypeEnum.PROJECTSTATUS);

      field.freeze();
      fieldsgroup.add(field);

      fieldsgroup.makePublic("projstatus.name", field.getFieldId());
    }
    {
      // The color field can be neither sorted nor used in the design panel, and unlike the name
      // field it gets no rule type.
      SearchField field = new SearchField("db_color");
      field.setSectionSpecificFieldId("db_color");

      field.setSection(SearchFieldSectionEnum.NORMAL);
      field.setIndexSortingKey("Color_RGB");
      field.setIndexSearchingKey("Color_RGB");
      field.setCellDisplayType("default");
      field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
      field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
      field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
      field.setFilterType("text");
      field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_PROJECTSTATUSCOLOR"));
      field.setExcelCellMultiline(false);
      field.setDataType(SearchFieldDataType.TEXT);
      field.setSupportsViewList(true);
      field.setSupportsDesignPanel(false);
      field.setSupportsSorting(false);

      field.freeze();
      fieldsgroup.add(field);

      fieldsgroup.makePublic("projstatus.color", field.getFieldId());
    }
    {
      SearchField field = new SearchField("db_projstatus_type");
      field.setSectionSpecificFieldId("db_projstatus_type");

      field.setSection(SearchFieldSectionEnum.NORMAL);
      // The type field reads the "IsActiveFlag" column.
      field.setIndexSortingKey("IsActiveFlag");
      field.setIndexSearchingKey("IsActiveFlag");
      field.setCellDisplayType("default");
      field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
      field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
      field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false,
        SearchQueryInterpretationModeEnum.DEFAULT, false, false));
      field.setFilterType("xdropdown");
      // With ID mode and queries turned off, the filter offers only the static entries added
      // below.
      field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
      field.getDropdownConfig().setSupportsQuery(false);
      SearchFieldDropdownConfig.DropdownValuesGroup group = field.getDropdownConfig().addValuesGroup();
      // Each map entry becomes one static dropdown entry. Its label is the entry's value
      // translated from "JSP_Strings", and its key is turned into a string with "" + key, so a key
      // of 1 becomes "1". Entries appear in the map's iteration order.
      for (Map.Entry<Short, String> entry : CustomProjectStatus.statusTypesK.entrySet()) {
        group.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry(
          "JSP_Strings", entry.getValue()), null, entry.getValue(), "db_value", "" + entry.getKey()));
      }
      field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_PROJECTSTATUSTYPE"));
      field.setExcelCellMultiline(false);
      field.setDataType(SearchFieldDataType.TEXT);
      field.setSupportsViewList(true);
      field.setSupportsDesignPanel(true);
      field.setSupportsSorting(true);

      field.freeze();
      fieldsgroup.add(field);

      fieldsgroup.makePublic("projstatus.type", field.getFieldId());
    }
    {
      SearchField field = new SearchField("db_deleted");
      field.setSectionSpecificFieldId("db_deleted");

      field.setSection(SearchFieldSectionEnum.NORMAL);
      field.setIndexSortingKey("Deleted");
      field.setIndexSearchingKey("Deleted");
      // The deleted flag is shown as a boolean cell, but it is filtered through the fixed dropdown
      // below.
      field.setCellDisplayType("boolean");
      field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
      field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
      field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
      field.setFilterType("dropdown");
      field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
      field.getDropdownConfig().setSupportsQuery(false);
      // Three fixed filter choices, "nondeleted", "deleted" and "both", each with a label from
      // "JSP_Strings"; the calls are chained one after another.
      field
          .getDropdownConfig()
          .addValuesGroup()
          .addDropdownStaticEntry(
            new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings",
              "SHOWNONDELETED"), null, "nondeleted"))
          .addDropdownStaticEntry(
            new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SHOWDELETED"),
              null, "deleted"))
          .addDropdownStaticEntry(
            new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SHOWDELETEDBOTH"),
              null, "both"));
      field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DELETED"));
      field.setExcelCellMultiline(false);
      field.setDataType(SearchFieldDataType.TEXT);
      field.setSupportsViewList(true);
      field.setSupportsDesignPanel(true);
      field.setSupportsSorting(true);

      field.freeze();
      fieldsgroup.add(field);

      fieldsgroup.makePublic("projstatus.deleted", field.getFieldId());
    }
    {
      // Display order gets no criterion and no filter type, so it is used only for showing and
      // sorting. It is also the default sort named in the searcher settings and in
      // getDefaultSearch.
      SearchField field = new SearchField("db_displayorder");
      field.setSectionSpecificFieldId("db_displayorder");

      field.setSection(SearchFieldSectionEnum.NORMAL);
      field.setIndexSortingKey("Display_Order");
      field.setIndexSearchingKey("Display_Order");
      field.setCellDisplayType("projectstatus");
      field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
      field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
      field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DISPLAYORDER"));
      field.setExcelCellMultiline(false);
      field.setDataType(SearchFieldDataType.TEXT);
      field.setSupportsViewList(true);
      field.setSupportsDesignPanel(false);
      field.setSupportsSorting(true);

      field.freeze();
      fieldsgroup.add(field);

      fieldsgroup.makePublic("projstatus.displayorder", field.getFieldId());
    }
    {
      // This field has a search key but no sort key and no section-specific id, and it is hidden
      // from the view list, the design panel and sorting.
      SearchField field = new SearchField("db_projstatus_proj_id");
      field.setSection(SearchFieldSectionEnum.NORMAL);
      field.setIndexSearchingKey("Project_Id");
      // The external filtering is given "Project_Statuses_List", "ID" and "Status_Id", which ties
      // statuses to the project id searched for.
      field.addExternalFiltering(new SearchFieldExternalFiltering("Project_Statuses_List", "ID", "Status_Id"));
      field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,
        SearchQueryInterpretationModeEnum.NEVER_USE_STARS, false));
      // A static, untranslated label, unlike the other fields' SharedLabels entries.
      field.setLabel(LabelEntry.makeStaticStringLabelEntry("Project ID"));
      field.setFilterType("text");
      field.setExcelCellMultiline(false);
      field.setDataType(SearchFieldDataType.TEXT);
      field.setSupportsViewList(false);
      field.setSupportsDesignPanel(false);
      field.setSupportsSorting(false);

      field.freeze();
      fieldsgroup.add(field);
      // not made public
    }
  }

  @Override
  public String getExtraInfoFieldId() {
    // This must stay equal to the name field's id, "db_name".
    return "db_name";
  }

  @Override
  public SearchInformationTypeEnum getInformationType() {
    return SearchInformationTypeEnum.PROJECTSTATUS;
  }

  @Override
  public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
    // The default search shows one column and sorts on the same field as the searcher's default
    // sorting.
    SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
    setup.addDisplayColumn("db_name");
    setup.addSorting("db_displayorder");
    return setup;
  }

}
