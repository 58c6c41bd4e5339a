/*
 * Declares the search settings for templates, which the searcher reads from the Projects table and
 * marks with the TEMPLATE identifying characters. init sets configAPI, a searcherConfigMap, and a
 * SearchFields set with the shared internal group plus one fixed-page group holding a single name
 * field. That field is frozen, added and published to the public search SDK as "template.name".
 * The overrides report the TEMPLATES information type and use db_name as the extra-info field id.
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

public class TemplateSearchInformationProvider extends SearchInformationProviderOnDatabase {

	public TemplateSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
		super(typeID, basePageName, pageTitle);
	}

	@Override
	public void init(SearchConfigAPI configAPI) {
		this.configAPI = configAPI;

		searcherConfigMap = new HashMap<String, String>();
		// Only the table name and identifying characters are set here; this map has no id column
		// or default sorting field, unlike the task type provider's map.
		searcherConfigMap.put("searcherprop_tablename", "Projects");
		searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.TEMPLATE.getIdentifyingChars());

		fields = new SearchFields();
		fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());

		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
		fields.addGroup(fieldsgroup);

		SearchField field;

		/***** specific to this INF *****/

		field = new SearchField("db_name");
		// Template name: sorted and searched on ProjectName and filtered as text with conditional
		// formatting. Display, filter and sort are all user-configurable, and database-id entry in
		// the filter is tied to TEMPLATE.
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSortingKey("ProjectName");
		field.setIndexSearchingKey("ProjectName");
		field.setJSPluginForRenderCellUI("default");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("text");
		field.enableConditionalFormatting(ConditionType.TEXT, "value");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TEMPLATENAME"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);

		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(true);
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.TEMPLATE);

		// Setters must stay above freeze(). The SDK name is mapped to the id that getFieldId
		// returns once the field is in the group, which is also the extra-info id returned below.
		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("template.name", field.getFieldId());

	}

	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.TEMPLATES;
	}

	@Override
	public String getExtraInfoFieldId() {
		return "db_name";
	}
}
