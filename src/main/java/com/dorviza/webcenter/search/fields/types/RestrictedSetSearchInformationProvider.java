/*
 * Describes the searchable columns of the Restricted_Sets table for a fixed search page. init
 * stores the config API, sets the searcher properties for the table and its identifying
 * characters, and builds a field list made of the shared internal group plus one public name
 * field. init has to run before the field list or the searcher map are read, because it creates
 * both. The other overrides report the information type, name the name field as the extra-info
 * field, and state that this provider does no permission checks while searching.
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

public class RestrictedSetSearchInformationProvider extends FixedPageSearchInformationProvider {

    public RestrictedSetSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
        super(typeID, basePageName, pageTitle);
    }

    @Override
    public void init(SearchConfigAPI configAPI) {
        this.configAPI = configAPI;
        
        this.searcherConfigMap = new HashMap<>();
        // The searcher map is read under these two keys. init builds a new map each time, so
        // calling init again resets it instead of adding to it.
        this.searcherConfigMap.put("searcherprop_tablename", "Restricted_Sets");
        this.searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.RESTRICTEDSET.getIdentifyingChars());
        
        this.fields = new SearchFields();
        this.fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());
        
        // The group is registered before any field is added to it. Later additions go through the
        // fieldsgroup reference held here.
        StaticSearchFieldGroup fieldsgroup  = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
        this.fields.addGroup(fieldsgroup);

        //b.Name:
        //------
        SearchField field = new SearchField("db_name");
        field.setSectionSpecificFieldId("db_name");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        // Sorting and searching use the same index key, RSetName, so ordering and matching work on
        // one stored value.
        field.setIndexSortingKey("RSetName");
        field.setIndexSearchingKey("RSetName"); 
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setFilterType("text");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_RESTRICTEDSETNAME"));
        field.setExcelCellMultiline(false);     
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true); 
        field.setSupportsSorting(true);
        // The same RESTRICTEDSET enum also supplies the identifying characters in the searcher map
        // above, so smart names and the searcher refer to one object type.
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.RESTRICTEDSET);
        // Every setter runs before freeze, and only the frozen field is added to the group and
        // published.
        field.freeze();
        fieldsgroup.add(field);
        // Publishes the field as restrictedset.name, mapped to its internal ID db_name, which is
        // also the ID that getExtraInfoFieldId returns.
        fieldsgroup.makePublic("restrictedset.name", field.getFieldId());
    }
    
    @Override
    public SearchInformationTypeEnum getInformationType() {
        return SearchInformationTypeEnum.RESTRICTEDSETS;
    }
    
    @Override
    public String getExtraInfoFieldId() {
        return "db_name";
    }
    
    @Override
    public boolean handlesPermissionChecksWhileSearching() {
        // Returning false declares that this provider does not filter results by permission during
        // a search.
        return false;
    }
}
