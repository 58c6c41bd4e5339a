/*
 * Sets up search over lists. init points the searcher at the Wc_Lists table and the list
 * identifying characters, then builds the field set: an internal field group plus a fixed-page
 * group holding a name field and a columns field, each exposed under a public alias. The other
 * overrides report the list information type, that permission checks are not handled while
 * searching, and that the name field carries extra info.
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

/**
 * Search information provider for searching lists.
 */
public class ListSearchInformationProvider extends FixedPageSearchInformationProvider {

	public ListSearchInformationProvider(final String typeID, final String basePageName, final String pageTitle) {
		super(typeID, basePageName, pageTitle);
	}

	@Override
	public void init(final SearchConfigAPI configAPI) {
		// init assigns fresh objects to configAPI, searcherConfigMap and fields, so calling it
		// again rebuilds the whole configuration rather than adding to it.
		this.configAPI = configAPI;
		this.searcherConfigMap = new HashMap<String, String>();
		this.searcherConfigMap.put("searcherprop_tablename", "Wc_Lists");
		this.searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.LIST.getIdentifyingChars());
		
		this.fields = new SearchFields();
		
		// make fields group with internal fields
		this.fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());
		
		// create group
		final StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
		// The group is registered before it holds any fields; the fields added below go into this
		// same group object.
		this.fields.addGroup(fieldsgroup);
		
		// fields
		SearchField nameField = new SearchField("db_name");
		nameField.setSectionSpecificFieldId("db_name");
		nameField.setSection(SearchFieldSectionEnum.NORMAL);
		nameField.setIndexSortingKey("Name");
		nameField.setIndexSearchingKey("Name");
		nameField.setCellDisplayType("default");
		nameField.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		nameField.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		nameField.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		nameField.setFilterType("text");
		nameField.setRuleType(ConditionType.TEXT, "value");
		nameField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_LISTNAME"));
		nameField.setExcelCellMultiline(false);
		nameField.setDataType(SearchFieldDataType.TEXT);
		nameField.setSupportsViewList(true);
		nameField.setSupportsDesignPanel(true);
		nameField.setSupportsSorting(true);
		nameField.setSupportsIdSmartNames(RFDataObjectTypeEnum.LIST);
		// Every setter for this field is called before freeze, and the field is added to the group
		// only after it.
		nameField.freeze();
		fieldsgroup.add(nameField);
		// Maps the public name "list.name" to the field id, here "db_name".
		fieldsgroup.makePublic("list.name", nameField.getFieldId());
		// Unlike the name field, this field sets no label, search criterion, filter type or data
		// type, and it turns off sorting and the design panel.
		SearchField columnsField = new SearchField("db_list_columns");
		columnsField.setCellDisplayType("default");
		columnsField.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		columnsField.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		columnsField.setRuleType(ConditionType.TEXT, "value");
		columnsField.setSupportsViewList(true);
		columnsField.setSupportsDesignPanel(false);
		columnsField.setSupportsSorting(false);
		columnsField.freeze();
		fieldsgroup.add(columnsField);
		fieldsgroup.makePublic("list.columns", columnsField.getFieldId());
	}

	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.LIST;
	}

	@Override
	public boolean handlesPermissionChecksWhileSearching() {
		// Returns false, stating that this provider does not check permissions itself during a
		// search.
		return false;
	}
	
	@Override
	public String getExtraInfoFieldId() {
		// Must match the name field's id created in init.
		return "db_name";
	}
}
