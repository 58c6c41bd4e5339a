/*
 * Builds the search setup for menus. init points the searcher at the "Menus" table with the menu
 * identifying characters, then adds the common internal field group. It also adds a fixed-page
 * group holding one text field, "db_name", which reads the "Menu_Name" column and is published as
 * "menu.name". getExtraInfoFieldId returns that same literal id, so the two must change together.
 * This class does not override getDefaultSearch.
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

public class MenuSearchInformationProvider extends FixedPageSearchInformationProvider {

  public MenuSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
    super(typeID, basePageName, pageTitle);
  }

  @Override
  public void init(SearchConfigAPI configAPI) {
    this.configAPI = configAPI;

    searcherConfigMap = new HashMap<String, String>();
    searcherConfigMap.put("searcherprop_tablename", "Menus");
    searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.MENUS.getIdentifyingChars());

    fields = new SearchFields();

    // add internal fields
    fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());

    // create a new fixed page field group
    StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
    fields.addGroup(fieldsgroup);

    // add fixed columns fields
    {
      // This id must stay equal to the literal returned by getExtraInfoFieldId.
      String fieldId = "db_name";
      SearchField field = new SearchField(fieldId);
      field.setSection(SearchFieldSectionEnum.NORMAL);
      // The same column serves for sorting and for searching.
      field.setIndexSortingKey("Menu_Name");
      field.setIndexSearchingKey("Menu_Name");
      field.setCellDisplayType("default");
      field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
      field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
      // A plain text criterion, whereas the list value fields use a query dropdown.
      field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
      field.setFilterType("text");
      field.setRuleType(ConditionType.TEXT, "value");

      field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_MENUNAME"));
      field.setExcelCellMultiline(false);
      field.setDataType(SearchFieldDataType.TEXT);
      field.setSupportsViewList(true);
      field.setSupportsDesignPanel(true);
      field.setSupportsSorting(true);
      field.setSupportsIdSmartNames(RFDataObjectTypeEnum.MENUS);

      // The field is frozen before it is added to the group, the same order every field in these
      // providers follows.
      field.freeze();
      fieldsgroup.add(field);

      // External callers use "menu.name", which this call maps to the internal id "db_name".
      fieldsgroup.makePublic("menu.name", field.getFieldId());

    }
  }

  @Override
  public SearchInformationTypeEnum getInformationType() {
    return SearchInformationTypeEnum.MENUS;
  }

  @Override
  public String getExtraInfoFieldId() {
    return "db_name";
  }

}
