/*
 * Describes the searchable columns of the WC_Statuses table for a fixed search page. init stores
 * the config API and sets the searcher properties, with db_displayorder as the default sort field.
 * It then builds the shared internal group plus three fields: a public status name, a public
 * display order, and an unpublished task type ID that is used only to filter statuses by task
 * type. The default search shows the name column and sorts by display order, matching the
 * searcher's default sort. init has to run before the fields or the searcher map are used, because
 * it creates both.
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
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.HashMap;

public class TaskStatusSearchInformationProvider extends FixedPageSearchInformationProvider {
    
    public TaskStatusSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
        super(typeID, basePageName, pageTitle);
    }

    @Override
    public void init(SearchConfigAPI configAPI) {
        this.configAPI = configAPI;
        
        this.searcherConfigMap = new HashMap<>();
        this.searcherConfigMap.put("searcherprop_tablename", "WC_Statuses");
        this.searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.TASKSTATUS.getIdentifyingChars());
        // This value must name a field ID that init adds below. db_displayorder is defined further
        // down and is also the sort field used by getDefaultSearch.
        this.searcherConfigMap.put("searcherprop_defaultsortingfieldid", "db_displayorder");
        
        this.fields = new SearchFields();
        this.fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());
        
        StaticSearchFieldGroup fieldsgroup  = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
        this.fields.addGroup(fieldsgroup);
        
        //b.Name:
        //------
        SearchField namefield = new SearchField("db_name");
        namefield.setSectionSpecificFieldId("db_name");
        namefield.setSection(SearchFieldSectionEnum.NORMAL);
        namefield.setIndexSortingKey("Status_Name");
        namefield.setIndexSearchingKey("Status_Name");
        // Unlike the other fields here, the name field renders cells with the taskstatus type and
        // registers the taskstatus configurator with the OnlyLabel style. Its data type is STATUS
        // rather than TEXT.
        namefield.setCellDisplayType("taskstatus");
        namefield.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        namefield.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        namefield.addConfiguratorType("taskstatus");
        namefield.setDisplayOption("style", "OnlyLabel");
        // The name field is the only field here with both a text search criterion in DEFAULT mode
        // and a TEXT rule type.
        namefield.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
        namefield.setFilterType("text");
        namefield.setRuleType(ConditionType.TEXT, "value");
        namefield.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKSTATUSNAME"));
        namefield.setExcelCellMultiline(false);     
        namefield.setDataType(SearchFieldDataType.STATUS);
        namefield.setSupportsViewList(true);
        namefield.setSupportsDesignPanel(true); 
        namefield.setSupportsSorting(true);
        namefield.setSupportsIdSmartNames(RFDataObjectTypeEnum.TASKSTATUS);
        namefield.freeze();
        fieldsgroup.add(namefield);
        fieldsgroup.makePublic("taskstatus.name", namefield.getFieldId());
    
        //e.Display Order:
        //---------------
        SearchField displayorderfield = new SearchField("db_displayorder");
        // Display order sets no search criterion, filter type or rule type, so it only supports
        // showing and sorting. It is also kept out of the design panel.
        displayorderfield.setSectionSpecificFieldId("db_displayorder");
        displayorderfield.setSection(SearchFieldSectionEnum.NORMAL);
        displayorderfield.setIndexSortingKey("Display_Order");
        displayorderfield.setIndexSearchingKey("Display_Order");
        displayorderfield.setCellDisplayType("default");
        displayorderfield.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        displayorderfield.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);    
        displayorderfield.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DISPLAYORDER"));
        displayorderfield.setExcelCellMultiline(false);     
        displayorderfield.setDataType(SearchFieldDataType.TEXT);
        displayorderfield.setSupportsViewList(true);
        displayorderfield.setSupportsDesignPanel(false);    
        displayorderfield.setSupportsSorting(true);
        displayorderfield.freeze();
        fieldsgroup.add(displayorderfield);
        fieldsgroup.makePublic("taskstatus.displayorder", displayorderfield.getFieldId());
        
        //f.Task Type ID (HIDDEN, FILTERED THROUGH WCTask_Type_Status):
        //-------------------------------------------------------------
        SearchField tasktypeidfield = new SearchField("db_taskType_id");
        // This hidden field exists for filtering only. It has no sorting key and no cell display
        // types, has no view-list, design-panel or sorting support, and is never made public.
        tasktypeidfield.setSectionSpecificFieldId("db_taskType_id");
        tasktypeidfield.setSection(SearchFieldSectionEnum.NORMAL);
        tasktypeidfield.setIndexSearchingKey("Task_Type_ID");
        // Adds an external filter on the WCTask_Type_Status table, naming its ID and Status_ID
        // columns. This is the route the heading above refers to.
        tasktypeidfield.addExternalFiltering(new SearchFieldExternalFiltering("WCTask_Type_Status", "ID", "Status_ID"));
        // Unlike the name field's DEFAULT mode, this criterion is interpreted in NEVER_USE_STARS
        // mode.
        tasktypeidfield.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, false));
        tasktypeidfield.setFilterType("text");
        // The label is a static string rather than a translated entry like the other labels, so it
        // is not localized.
        tasktypeidfield.setLabel(LabelEntry.makeStaticStringLabelEntry("Task Type ID"));
        tasktypeidfield.setExcelCellMultiline(false);
        tasktypeidfield.setDataType(SearchFieldDataType.TEXT);
        tasktypeidfield.setSupportsViewList(false);
        tasktypeidfield.setSupportsDesignPanel(false);  
        tasktypeidfield.setSupportsSorting(false);
        tasktypeidfield.freeze();
        // The field is added to the group but not published, so it has no public name to search or
        // display by.
        fieldsgroup.add(tasktypeidfield);
    }

    @Override
    public SearchInformationTypeEnum getInformationType() {
        return SearchInformationTypeEnum.TASKSSTATUS;
    }

    @Override
    public String getExtraInfoFieldId() {
        return "db_name";
    }
    
    @Override
    public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
        // Ignores isPublicSDKSearch. Sorting by db_displayorder here matches the default sort
        // field that init places in the searcher map.
        SearchSetupInformation info = new SearchSetupInformation(getTypeID());
        info.addDisplayColumn("db_name");
        info.addSorting("db_displayorder");
        return info;
    }
}
