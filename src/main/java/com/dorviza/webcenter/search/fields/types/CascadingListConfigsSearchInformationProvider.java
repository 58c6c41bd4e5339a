/*
 * Describes how cascading list configurations are searched and shown. init points the searcher at
 * the List_Cascading table with the CASCADINGLISTCONFIG type's identifying characters, then builds
 * one fixed group of five fields and a separate group of three actions. getDefaultSearch picks
 * four of those field ids as columns and two as sort keys. getStandardActionMenuMapping places the
 * three action ids into the header and table menus. Every id used in those methods and in
 * getExtraInfoFieldId must match one registered in init.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldExternalFiltering;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDesignPanelItemVisibility;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;

import java.util.HashMap;
import java.util.Map;

/**
 * Search configuration for a list of List Cascading Configs
 */
public class CascadingListConfigsSearchInformationProvider extends FixedPageSearchInformationProvider {


    /**
     * All three arguments pass unchanged to the fixed-page base class; this class builds its
     * fields only in init.
     */
    public CascadingListConfigsSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
        super(typeID, basePageName, pageTitle);
    }

    @Override
    public SearchSetupInformation getDefaultSearch(boolean SDKSearch) {
        // Columns and sort keys are referenced by field id only, so each string here has to match
        // a SearchField id created in init.
        SearchSetupInformation ssi = new SearchSetupInformation(getTypeID());
        ssi.addDisplayColumn("db_name");
        ssi.addDisplayColumn("db_description");
        ssi.addDisplayColumn("db_list_name");
        ssi.addDisplayColumn("db_modDate");

        // Sorting is on db_name and then db_modDate, the two fields init explicitly marks as
        // sortable; db_description and db_list_name are shown as columns but set to unsortable.
        ssi.addSorting("db_name");
        ssi.addSorting("db_modDate");

        // For SDK searches the setup stops at columns and sorting; design panel items, layout
        // switches and the title apply only to the non-SDK page.
        if(! SDKSearch) {

            // Only db_name and db_list_name get design panel items; both are flagged with
            // setSupportsDesignPanel(true) in init, while db_description is flagged false.
            ssi.getDesignPanelItems().getList().add(new SearchDesignPanelItem("db_name",1,1, SearchDesignPanelItemVisibility.VISIBLE, SearchDesignPanelItemVisibility.VISIBLE));
            ssi.getDesignPanelItems().getList().add(new SearchDesignPanelItem("db_list_name",1,2, SearchDesignPanelItemVisibility.VISIBLE, SearchDesignPanelItemVisibility.VISIBLE));

            // Saving the search, saving to Excel and the thumbnail toggle are switched off, while
            // a custom search title is switched on and filled in below.
            ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_SAVESEARCH, false);
            ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_SAVEEXCEL, false);
            ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SEARCHTITLE_USE, true);
            ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_THUMBNAILTOGGLE, false);

            // The title is stored as a string option: the translated label entry from the
            // JSP_Strings bundle is encoded by LabelEntryEncodingUtil before it is set.
            ssi.getLayoutOptions().setStringOption(SearchLayoutOptions.Setting.SEARCHTITLE_TITLE, LabelEntryEncodingUtil.convertLabelEntriesToString(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "CASCADING_LIST_CONFIGS_TAG")));

        }
        return ssi;
    }

    @Override
    public void init(SearchConfigAPI configAPI) {
        // configAPI is stored in the inherited field before the searcher settings and fields are
        // built.
        this.configAPI = configAPI;

        // Each init call replaces any earlier map; the searcher receives the table name and the
        // identifying characters of the CASCADINGLISTCONFIG object type.
        searcherConfigMap = new HashMap<String, String>();
        searcherConfigMap.put("searcherprop_tablename", "List_Cascading");
        searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.CASCADINGLISTCONFIG.getIdentifyingChars());

        fields = new SearchFields();
        // The internal field group from CommonSearchFieldGroupUtil is added first, ahead of the
        // fixed page group.
        fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());

        // Every field below goes into this one group in the same order of steps: configure,
        // freeze(), add, and for the named fields makePublic with the id taken from getFieldId().
        StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
        fields.addGroup(fieldsgroup);

        SearchField field;


        // The thumbnail field sets no label, search criterion or sorting, and it is excluded from
        // the view list.
        field = new SearchField("thumbnail");
        field.setSectionSpecificFieldId("thumbnail");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setCellDisplayType("thumbnail");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.THUMBNAIL);
        field.setSupportsViewList(false);
        field.freeze();
        fieldsgroup.add(field);


        // The name field searches and sorts on the index key Name and renders with the
        // listcascadingconfig cell type; it is also the field returned by getExtraInfoFieldId.
        field = new SearchField("db_name");
        field.setSectionSpecificFieldId("db_name");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSortingKey("Name");
        field.setIndexSearchingKey("Name");
        field.setCellDisplayType("listcascadingconfig");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setFilterType("text");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCHFIELD_CASCLISTCONFIG_NAME"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        // Smart names use the CASCADINGLISTCONFIG type, the same type whose identifying characters
        // went into searcherConfigMap.
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.CASCADINGLISTCONFIG);
        field.freeze();
        fieldsgroup.add(field);
        // The field is published as listcascadingconfig.name; the other public names below share
        // the listcascadingconfig prefix.
        fieldsgroup.makePublic("listcascadingconfig.name", field.getFieldId());

        // The description field searches on the Description key and also sets a sorting key, yet
        // its sorting and design panel support are both turned off.
        field = new SearchField("db_description");
        field.setSectionSpecificFieldId("db_description");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSortingKey("Description");
        field.setIndexSearchingKey("Description");
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setFilterType("text");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTDESCRIPTION"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(false);
        field.setSupportsSorting(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("listcascadingconfig.description", field.getFieldId());

        // The list name field has only a searching key, Name, and no sorting key, and it adds an
        // external filter built by getSimpleDBTableFilter from the Wc_Lists table and its List_ID
        // column.
        field = new SearchField("db_list_name");
        field.setSectionSpecificFieldId("db_list_name");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSearchingKey("Name");
        field.addExternalFiltering(SearchFieldExternalFiltering.getSimpleDBTableFilter("Wc_Lists", "List_ID"));
        field.setCellDisplayType("list");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setFilterType("text");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_LISTNAME"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(false);
        // Smart names here use the LIST object type rather than CASCADINGLISTCONFIG.
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.LIST);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("listcascadingconfig.listname", field.getFieldId());

        // The modification date uses the last_modified index key for both searching and sorting,
        // with a DATE search criterion and the datetimeoption configurator.
        field = new SearchField("db_modDate");
        field.setSectionSpecificFieldId("db_modDate");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSortingKey("last_modified");
        field.setIndexSearchingKey("last_modified");
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.DATE);
        field.addConfiguratorType("datetimeoption");
        // Display options request date-and-time rendering in past mode.
        field.setDisplayOption("date_render_type", "date_time");
        field.setDisplayOption("mode", "past");
        field.setRuleType(ConditionType.DATE, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "LAST_MODIFIED"));
        field.setFilterType("date");
        field.setRuleType(ConditionType.DATE, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "LAST_MODIFIED"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.DATE);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("listcascadingconfig.modifieddate", field.getFieldId());


        //Action menu
        StaticSearchFieldGroup actions = new StaticSearchFieldGroup("ACTIONS", "FIELDGROUP_DOCSOURCES", true);
        // The actions group is added after the field group, and its actions are added without
        // freeze(), unlike the fields above; their ids are what getStandardActionMenuMapping
        // refers to.
        fields.addGroup(actions);

        // History redirects to history.jsp with type=listconfig and opens in a new tab.
        SearchField action = new SearchField("action_showhistory");
        action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "HISTORY"));
        action.setActionImpl("redirect");
        action.setDisplayOption("menuitemactionpriority", "2");
        action.setDisplayOption("url", "history.jsp?type=listconfig");
        action.setDisplayOption("newtab", "1");
        actions.add(action);

        // Create redirects to listcascadingedit.jsp and shares menu priority 2 with history.
        action = new SearchField("action_create");
        action.setIcon("icon-WCR_Actions-Plus12");
        action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "CONFIG_NEW_TAG"));
        action.setActionImpl("redirect");
        action.setDisplayOption("menuitemactionpriority", "2");
        action.setDisplayOption("url", "listcascadingedit.jsp");
        actions.add(action);


        // Delete runs the delete_cascading_config action implementation instead of a redirect, has
        // priority 0 and carries a selection minimum of 1.
        action = new SearchField("action_delete");
        action.setIcon("icon-WCR_Trash12");
        action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "CONFIG_DELETE_TAG"));
        action.setActionImpl("delete_cascading_config");
        action.setDisplayOption("menuitemactionpriority", "0");
        action.setDisplayOption("menuitemactionselectionmin", "1");
        actions.add(action);

    }

    /**
     * Ties this provider to the CASCADING_LIST_CONFIGS information type.
     */
    @Override
    public SearchInformationTypeEnum getInformationType() {
        return SearchInformationTypeEnum.CASCADING_LIST_CONFIGS;
    }

    /**
     * A new map is built on every call: history goes to the header menu, while create and delete
     * share the table menu in that order; each entry names an action id registered in init.
     */
    @Override
    public Map<ActionMenuType, StandardActionGroup> getStandardActionMenuMapping() {
        Map<ActionMenuType, StandardActionGroup> standardActions = new HashMap<ActionMenuType, SearchInformationProvider.StandardActionGroup>();
        standardActions.put(ActionMenuType.HEADER, new StandardActionGroup(new StandardActionEntry("action_showhistory")));
        standardActions.put(ActionMenuType.TABLE, new StandardActionGroup(new StandardActionEntry("action_create"), new StandardActionEntry("action_delete")));
        return standardActions;
    }

    /**
     * db_name must remain a field id registered in init.
     */
    @Override
    public String getExtraInfoFieldId() {
        return "db_name";
    }

    /**
     * Returns false, so this provider does not report handling permission checks itself while
     * searching.
     */
    @Override
    public boolean handlesPermissionChecksWhileSearching() {
        return false;
    }


}
