/*
 * Builds the search setup for the values of one named list. init takes the list name from the base
 * page name, looks the list up through the config API and fills the searcher settings. It then
 * adds two fields for each list column, a plain one and an image variant. The first column's plain
 * field id becomes the extra-info field, and the default search shows each column's plain field in
 * list order. init must run before getDefaultSearch or getExtraInfoFieldId, because they read
 * listcolumns and columnId, which only init sets.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.PublicFieldIdEncoding;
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
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Logger;



public class ListValuesSearchInformationProvider extends FixedPageSearchInformationProvider {

  private final static Logger log = LogMgr.getLogger(ListValuesSearchInformationProvider.class);

  /**
   * Plain field id of the first list column, set by init and returned unchanged by
   * getExtraInfoFieldId.
   */
  private String columnId;
  private WcList wcList;
  /**
   * Copy of the list's column names in list order, filled by init and read by getDefaultSearch.
   */
  Vector<String> listcolumns;

  public ListValuesSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
    super(typeID, basePageName, pageTitle);
  }

  @Override
  public void init(SearchConfigAPI configAPI) {
    this.configAPI = configAPI;

    boolean facetingShortcut = false;

    if (basePageName.contains("_")) {
      // Drops everything up to and including the first underscore, so "values_Colors~unique"
      // becomes "Colors~unique".
      String wcListName = basePageName.replaceFirst("^[^_]*_", "");
      // A trailing "~unique" turns on the faceting shortcut and is cut off before the lookup, so
      // "Colors~unique" looks up the list "Colors".
      if (wcListName.endsWith("~unique")) {
        facetingShortcut = true;

        wcListName = wcListName.substring(0, wcListName.length() - "~unique".length());
      }

      wcList = configAPI.getList(wcListName);
      if (wcList == null) {
        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "No such list");
      }

      listcolumns = new Vector<String>(wcList.getListColumns());
      // A list with no columns makes get(0) throw, so init needs at least one column.
      columnId = getFieldIdForColumn(listcolumns.get(0));

      searcherConfigMap = new HashMap<String, String>();
      searcherConfigMap.put("searcherprop_tablename", wcList.getWcrDatabaseTable());
      searcherConfigMap.put("searcherprop_columnid", "NONE");
      searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.LISTVALUE.getIdentifyingChars());

      if (facetingShortcut) {
        searcherConfigMap.put("searcherprop_listsearchfacetingshortcut", "1");
      }

      fields = new SearchFields();

      // add internal fields
      fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());

      // create a new fixed page field group
      StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
      fields.addGroup(fieldsgroup);

      // add fixed columns fields
      boolean includeImages = false;
      // The first pass adds the plain fields; for example, column "Size~Code" gets the id
      // "db_column_size_code".
      for (String columnName : listcolumns) {
        SearchField field = makeSearchField(columnName, includeImages);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic(getPublicIdForColumn(columnName), field.getFieldId());
      }

      // add images
      includeImages = true;
      // The second pass adds the image variants, such as "db_img_column_size_code", and registers
      // each one under the same public id as the plain field from the first pass.
      for (String columnName : listcolumns) {
        SearchField field = makeSearchField(columnName, includeImages);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic(getPublicIdForColumn(columnName), field.getFieldId());
      }
    } else {
      // A base page name with no underscore has no list name in it, so init stops here.
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Please pass a list name");
    }
  }

  public static String getPublicIdForColumn(String columnName) {
    // Wraps the escaped column name in the public id form "listentry.column[...]".
    return "listentry.column[" + PublicFieldIdEncoding.escapeStringBetweenBraces(columnName) + "]";
  }

  public static String getFieldIdForColumn(String columnName) {
    return getFieldIdForColumn(columnName, false);
  }

  public static String getFieldIdForColumn(String columnName, boolean includeImage) {
    // Replaces "~" with "_" and lower-cases the name, so "Size~Code" with includeImage true gives
    // "db_img_column_size_code".
    return "db_" + (includeImage ? "img_" : "") + "column_" + columnName.replace("~", "_").toLowerCase();
  }

  @Override
  public SearchInformationTypeEnum getInformationType() {
    return SearchInformationTypeEnum.LISTVALUE;
  }

  @Override
  public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
    SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
    // all columns one by one
    for (String column : listcolumns)
      setup.addDisplayColumn(getFieldIdForColumn(column));
    return setup;
  }

  @Override
  public String getExtraInfoFieldId() {
    return columnId;
  }

  /**
   * Reads wcList, so it may only be called during or after init. Each field uses the raw column
   * name as both its sort key and its search key. Each field also carries the list's object id as
   * the "list_id" display option.
   */
  private SearchField makeSearchField(String columnName, boolean includeImage) {
    String fieldId = getFieldIdForColumn(columnName, includeImage);
    SearchField field = new SearchField(fieldId);
    field.setSection(SearchFieldSectionEnum.NORMAL);
    field.setIndexSortingKey(columnName);
    field.setIndexSearchingKey(columnName);
    field.setCellDisplayType("default");
    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
    field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.DEFAULT,
        false, true));
    field.setFilterType("text");
    field.setRuleType(ConditionType.TEXT, "value");
    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_LISTVALUESNAME"));
    field.setExcelCellMultiline(false);
    field.setDataType(SearchFieldDataType.TEXT);
    field.setSupportsViewList(true);
    field.setSupportsDesignPanel(true);
    field.setSupportsSorting(true);
    field.setSupportsIdSmartNames(RFDataObjectTypeEnum.LISTVALUE);

    field.setDisplayOption("list_id", wcList.getObjectID());

    return field;
  }
}
