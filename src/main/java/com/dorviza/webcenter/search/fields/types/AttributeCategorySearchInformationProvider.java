/*
 * Builds the search configuration for attribute categories, in the same way as the attribute
 * provider. init stores the config API and fills the searcher map with the table name, the
 * identifying characters and a default sorting field of db_name. It then adds an internal group
 * and a static "FIXEDPAGE" group with two fields: the category name, published as "attrcat.name",
 * and attrs_in_category. This class defines no default search.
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
 * This class defines a Search configuration for Property attribute categories.
 * 
 */
public class AttributeCategorySearchInformationProvider extends FixedPageSearchInformationProvider
{

	public AttributeCategorySearchInformationProvider(final String typeID, final String basePageName, final String pageTitle)
	{
		// The arguments are passed straight to the superclass; the fields exist only after init.
		super(typeID, basePageName, pageTitle);
	}

	@Override
	public void init(SearchConfigAPI configAPI)
	{
		this.configAPI = configAPI;

		// main properties
		this.searcherConfigMap = new HashMap<String, String>();
		this.searcherConfigMap.put("searcherprop_tablename", "Categories");
		this.searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.ATTRIBUTECATEGORY.getIdentifyingChars());
		// Unlike the attribute map, this one names a default sorting field, db_name, which is the
		// one field here given a sorting key.
		this.searcherConfigMap.put("searcherprop_defaultsortingfieldid", "db_name");

		// define all fields
		this.fields = new SearchFields();
		this.fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());
		final StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
		this.fields.addGroup(fieldsgroup);
		// ----------------------------------------
		SearchField field;
		
		// - Attribute Category Name
		//
		field = new SearchField("db_name");
		field.setSectionSpecificFieldId("db_name");
		field.setSection(SearchFieldSectionEnum.NORMAL);

		// Both sorting and searching use the CategoryName index key.
		field.setIndexSortingKey("CategoryName");
		field.setIndexSearchingKey("CategoryName");

		field.setCellDisplayType("default");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setFilterType("text");

		field.setRuleType(ConditionType.TEXT, "value");

		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ATTRIBUTECATEGORYNAME"));

		field.setExcelCellMultiline(false);
		field.setDataType(SearchFieldDataType.TEXT);
		field.setSupportsViewList(true);
		field.setSupportsDesignPanel(true);
		field.setSupportsSorting(true);
		// Smart names use the ATTRIBUTECATEGORY type, the same type whose identifying characters
		// go into the searcher map.
		field.setSupportsIdSmartNames(RFDataObjectTypeEnum.ATTRIBUTECATEGORY);
		field.freeze();
		fieldsgroup.add(field);

		// index configuration
		fieldsgroup.makePublic("attrcat.name", field.getFieldId());
		
		// - Attribute Names Used in Category
		field = new SearchField("attrs_in_category");
		// attrs_in_category sets only its ids and section, with no index keys, criterion, label or
		// display type, and it is never published through makePublic.
		field.setSectionSpecificFieldId("attrs_in_category");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		
		field.freeze();
		fieldsgroup.add(field);
		
	}

	@Override
	public SearchInformationTypeEnum getInformationType()
	{
		// This returns ATTRIBUTECATEGORIES, matching the category object type used above.
		return SearchInformationTypeEnum.ATTRIBUTECATEGORIES;
	}

	@Override
	public String getExtraInfoFieldId()
	{
		// db_name, the category name field, serves as the extra info field.
		return "db_name";
	}

}
