/*
 * Describes the value entries of a single restricted set for a fixed search page. init takes the
 * set's ID or name from the base page name and looks the set up through the config API. It stores
 * the set's object ID as the parent-ID searcher property, then builds two public fields from one
 * shared helper, makeSearchField. The helper chooses the condition rule type, the unit pair and
 * the data type from the set's attribute type ID and its attribute unit. configAPI has to be
 * assigned before the helper runs, because the helper reads the unit through this.configAPI.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.Vector;

public class RestrictedSetValuesSearchInformationProvider extends FixedPageSearchInformationProvider {

    public RestrictedSetValuesSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
        super(typeID, basePageName, pageTitle);
    }

    @Override
    public void init(SearchConfigAPI configAPI) {
        this.configAPI = configAPI;
        
        this.searcherConfigMap = new HashMap<>();
        this.searcherConfigMap.put("searcherprop_tablename", "Restricted_Set_Values");
        this.searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.RESTRICTEDSETVALUES.getIdentifyingChars());
        
        RestrictedSet rset = null;
        String restrictedSetName = null;
        // The set is named by the text after the first underscore of the base page name. A page
        // name with no underscore throws before any field is built.
        if (basePageName.contains("_")) {
            // Removes everything up to and including the first underscore. For example,
            // values_Colors gives Colors, and a_b_c gives b_c, so any later underscores stay part
            // of the set name.
            restrictedSetName = basePageName.replaceFirst("^[^_]*_", "");
            // A string in ID format is looked up as an ID, and anything else is looked up as a
            // name. A missing set throws in both branches, so rset is never null after this block.
            if (IdGenerator.isIDFormat(restrictedSetName) == true) {
                // id
                rset = configAPI.getRestrictedSetById(restrictedSetName);
                if (rset == null) {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "No such restricted set");
                }
                // Here the given string itself becomes the parent ID, while the name branch stores
                // the resolved object ID. In both cases the searcher receives the set's ID.
                this.searcherConfigMap.put("searcherprop_parentid", restrictedSetName);
            } else {
                // name
                rset = configAPI.getRestrictedSetByName(restrictedSetName);
                if (rset == null) {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "No such restricted set");
                }
                this.searcherConfigMap.put("searcherprop_parentid", rset.getObjectID());
            }
        }
        else {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Please pass a restricted set name");
        }
        
        this.fields = new SearchFields();
        this.fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());
        
        StaticSearchFieldGroup fieldsgroup  = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
        this.fields.addGroup(fieldsgroup);

        // Both fields come from the same helper and differ only in their field ID and public name.
        // Each one is frozen before it is added and published.
        SearchField field = makeSearchField("db_value", rset, restrictedSetName);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("restrsetentry.value", field.getFieldId());
        
        field = makeSearchField("db_value_image", rset, restrictedSetName);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("restrsetentry.value_image", field.getFieldId());
    }

    @Override
    public SearchInformationTypeEnum getInformationType() {
        return SearchInformationTypeEnum.RESTRICTEDSETVALUES;
    }
    
    @Override
    public String getExtraInfoFieldId() {
        return "db_value";
    }
    
    @Override
    public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
        // Ignores isPublicSDKSearch. The setup always shows db_value as its only column and sorts
        // by db_value.
        SearchSetupInformation info = new SearchSetupInformation(getTypeID());
        info.addDisplayColumn("db_value");
        info.addSorting("db_value");
        return info;
    }
    
    /**
     * Builds one value field for the given set. rset must be non-null, because its attribute type
     * ID is read several times. restrictedSetName is the raw page-name suffix, whether that suffix
     * was an ID or a name.
     */
    private SearchField makeSearchField(String fieldId, RestrictedSet rset, String restrictedSetName) {
        SearchField field = new SearchField(fieldId);
        field.setSection(SearchFieldSectionEnum.NORMAL);
        // Both value fields, db_value and db_value_image, search and sort on the same index key,
        // Value.
        field.setIndexSortingKey("Value");
        field.setIndexSearchingKey("Value"); 
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setFilterType("text");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_RESTRICTEDSETVALUENAME"));
        field.setExcelCellMultiline(false);     
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true); 
        field.setSupportsSorting(true);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.RESTRICTEDSETVALUES);
        
        // The display option receives the raw suffix, so it holds an ID or a name depending on how
        // the page was addressed.
        field.setDisplayOption("restricted_set_id", restrictedSetName);
        
        // unitInfo may be null, and every later use checks for null before calling it.
        AttributeUnit unitInfo = this.configAPI.getAttributeUnitById(rset.getAttributeTypeID());
        // The rule type is chosen first. This attribute type ID gives an INTEGER rule, a unit that
        // supports a decimal point gives a float rule keyed by the unit's name, and every other
        // case falls back to a TEXT rule.
        if ("00001_0000000002".equalsIgnoreCase(rset.getAttributeTypeID())) {
          field.setRuleType(ConditionType.INTEGER, "value");
        }
        else {
          if(unitInfo != null && unitInfo.supportDecimalPoint()) {
            field.setRuleType(ConditionType.fromTypes("float", unitInfo.getName()), "value");
          }
          else {
              field.setRuleType(ConditionType.TEXT, "value");
          }
        }
        
        // --> Unit field                                                              
        if (unitInfo != null) {
          // -> Prepare unit info
          String metricUnitId   = unitInfo.getMetricConversionId();
          String imperialUnitId = unitInfo.getImperialConversionId(); 
          // -> Unit field
          if(StringUtils.checkForValue(metricUnitId)&&StringUtils.checkForValue(imperialUnitId)&&!metricUnitId.equals(imperialUnitId)) 
          {
            String metricUnitKey   = "";
            String imperialUnitKey = "";
            Vector<Conversion> conversionList = unitInfo.getConversionList();
            // Scans the whole conversion list and keeps the target name of each matching
            // conversion, so if several match, the last one wins. An ID with no match leaves its
            // key empty, and then no units are set.
            for (Conversion conv : conversionList) {
              if(conv.getObjectID().equals(metricUnitId))   metricUnitKey   = conv.getToName(); 
              if(conv.getObjectID().equals(imperialUnitId)) imperialUnitKey = conv.getToName();
            }
            if(StringUtils.checkForValue(metricUnitKey)&&StringUtils.checkForValue(imperialUnitKey)) {
              field.setUnits(new SearchFieldUnit(metricUnitKey, metricUnitKey, imperialUnitKey));
            }
          }
        }
        // <--
        
        //If the restricted set is of date-time attribute, set the datatype of the unit's field also as DATE and set the option to show unit field value to take from attribute preferences.
        if(rset.getAttributeTypeID().equals("00001_0000000020")){
        	// This if/else chain always assigns a data type, so it overrides the TEXT type set
        	// earlier in the method and decides the field's final type.
        	field.setDataType(SearchFieldDataType.DATE);
        	//Use the attribute preferences date format.
            field.setDisplayOption("date_render_type", "attribute_preference");
            //Show both past and future dates.
            field.setDisplayOption("mode", "past_and_future");
        }
        else if ((rset.getAttributeTypeID().equals("00001_0000000001"))
                || (rset.getAttributeTypeID().equals("00001_0000000021"))){
            field.setDataType(SearchFieldDataType.TEXT);
        }
        else if (rset.getAttributeTypeID().equals("00001_0000000002")) {
            // This matches the INTEGER rule-type branch above, so such a set gets an INT type
            // together with an INTEGER rule.
            field.setDataType(SearchFieldDataType.INT);
        }
        else if (unitInfo != null && unitInfo.supportDecimalPoint()) {
            // Uses the same unit test as the float rule above, so a decimal-capable unit gives a
            // FLOAT type with a float rule.
            field.setDataType(SearchFieldDataType.FLOAT);
        }
        else {
            field.setDataType(SearchFieldDataType.TEXT);
        }
        
        // Registering the attributes configurator type is the last step, after all type, rule and
        // unit settings are in place.
        field.addConfiguratorType("attributes");
        
        return field;
    }

}
