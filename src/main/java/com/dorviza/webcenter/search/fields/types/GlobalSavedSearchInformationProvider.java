/*
 * Defines a database-backed search over saved searches whose scope is global. init fills the
 * searcher config map with the scope, the Saved_Searches table name and the identifying characters
 * for saved-search objects. It then builds the field list from the shared internal group plus one
 * fixed group. That fixed group holds a single name field, which is also the extra-info field and
 * is exposed to the public search SDK as savedsearch.name.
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

/** Searcher on the saved searches with global scope. */

public class GlobalSavedSearchInformationProvider extends SearchInformationProviderOnDatabase {

	public GlobalSavedSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
		super(typeID, basePageName, pageTitle);
	}

	/**
	 * Must run before the fields or the searcher config are read; each call replaces both with new
	 * instances.
	 */
	@Override
	public void init(SearchConfigAPI configAPI) {
		this.configAPI = configAPI;
		this.searcherConfigMap = new HashMap<>();
        searcherConfigMap.put("searcherprop_savedsearchscope", "GLOBAL");
        searcherConfigMap.put("searcherprop_tablename", "Saved_Searches");
        searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.SAVEDSEARCH.getIdentifyingChars());

		fields = new SearchFields();
		fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());

		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);

		// The group is registered before its field exists; the name field reaches the search
		// through this same group object.
		fields.addGroup(fieldsgroup);

		SearchField field = new SearchField("db_name");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		// Sorting and searching both use the Name column. Users may also enter saved-search
		// database ids in the filter instead of names.
		field.setIndexSortingKey("Name");
		field.setIndexSearchingKey("Name");
		field.setJSPluginForRenderCellUI("default");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("text");
		field.enableConditionalFormatting(ConditionType.TEXT, "value");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_SAVEDSEARCHNAME"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(true);
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.SAVEDSEARCH);
		field.freeze();
		fieldsgroup.add(field);

		// Publishes db_name to the SDK as savedsearch.name, after the field has been frozen and
		// added to the group.
		fieldsgroup.makeAvailableInPublicSearchSDK("savedsearch.name", field.getFieldId());
	}

	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.GLOBAL_SAVED_SEARCHES;
	}

	@Override
	public String getExtraInfoFieldId() {
		return "db_name";
	}

}
