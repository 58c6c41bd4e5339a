/*
 * Builds the search configuration for attributes. init stores the config API, fills the searcher
 * property map with the table name and the identifying characters, and then builds a SearchFields
 * holding an internal group and a static "FIXEDPAGE" group. The static group gets five fields:
 * thumbnail, name, type, restricted set and reference category. The last four are also registered
 * under public "attr.*" names. getDefaultSearch gives the starting layout, which shows and sorts
 * by db_name and adds UI settings only for non-SDK searches. getExtraInfoFieldId points at that
 * same name field.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDesignPanelItemVisibility;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.search.AttributeTypeConstant;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * This class defines a Search configuration for Property attributes.
 * 
 */
public class AttrSearchInformationProvider extends FixedPageSearchInformationProvider
{

	/**
	 * All three arguments go to the superclass unchanged; nothing is built until init runs.
	 */
	public AttrSearchInformationProvider(final String typeID, final String basePageName, final String pageTitle)
	{
		super(typeID, basePageName, pageTitle);
	}

	@Override
	public void init(final SearchConfigAPI configAPI)
	{
		// init replaces the searcher map and the field set rather than adding to them, so calling
		// it again rebuilds the whole configuration from scratch.
		this.configAPI = configAPI;

		// main properties
		this.searcherConfigMap = new HashMap<String, String>();
		this.searcherConfigMap.put("searcherprop_tablename", "Attributes");
		this.searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.ATTRIBUTES.getIdentifyingChars());

		// define all fields
		this.fields = new SearchFields();
		this.fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());
		final StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
		this.fields.addGroup(fieldsgroup);
		// ----------------------------------------
		SearchField field;
		
		// - thumbnail
		field = new SearchField("thumbnail");
		// The thumbnail field sets only its display type, with no index keys, criterion, filter or
		// label, and it is kept out of the view list.
		field.setSectionSpecificFieldId("thumbnail");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setCellDisplayType("thumbnail");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.THUMBNAIL);
		field.setSupportsViewList(false);
		// Each field here gets freeze() after its last setter and only then is added to the group;
		// later setters belong on a new SearchField.
		field.freeze();
		fieldsgroup.add(field);
		
		// - Attribute Name
		//
		field = new SearchField("db_name");
		field.setSectionSpecificFieldId("db_name");
		field.setSection(SearchFieldSectionEnum.NORMAL);

		// Sorting and searching both use the index key AttributeName, so the stored name text is
		// what gets matched and ordered.
		field.setIndexSortingKey("AttributeName");
		field.setIndexSearchingKey("AttributeName");

		field.setCellDisplayType("default");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setFilterType("text");

		field.setRuleType(ConditionType.TEXT, "value");

		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ATTRIBUTENAME"));

		field.setExcelCellMultiline(false);
		field.setDataType(SearchFieldDataType.TEXT);
		field.setSupportsViewList(true);
		field.setSupportsDesignPanel(true);
		field.setSupportsSorting(true);
		// Smart-name support is tied to the ATTRIBUTES object type, matching the identifying
		// characters put in the searcher map.
		field.setSupportsIdSmartNames(RFDataObjectTypeEnum.ATTRIBUTES);
		field.freeze();
		// Right after this add, makePublic exposes the field as "attr.name", reading the id back
		// from the frozen field.
		fieldsgroup.add(field);

		// index configuration
		fieldsgroup.makePublic("attr.name", field.getFieldId());

		// - Attribute Type
		field = new SearchField("db_attr_type");
		field.setSectionSpecificFieldId("db_attr_type");
		field.setSection(SearchFieldSectionEnum.NORMAL);

		// The type field searches and sorts by Unit_Type_id, the id key, while its dropdown below
		// shows type text.
		field.setIndexSortingKey("Unit_Type_id");
		field.setIndexSearchingKey("Unit_Type_id");

		field.setCellDisplayType("default");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		// A query-dropdown criterion pairs with the "xdropdown" filter; the restricted set field
		// below uses a text criterion with a plain "dropdown" filter instead.
		field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.DEFAULT, false, false));
		field.setFilterType("xdropdown");

		// fill dropdown values
		field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
		// With ID filter mode and query support off, the choices come only from the static entries
		// added to the values group below.
		field.getDropdownConfig().setSupportsQuery(false);
		
		final SearchFieldDropdownConfig.DropdownValuesGroup group = field.getDropdownConfig().addValuesGroup();

		// ATTRTYPE maps a unit id (key) to a type text (value). An entry with key k and value v
		// becomes a dropdown entry labelled v, passing v twice, and binding "db_value" to k, so a
		// picked type filters on its id.
		final Map<String, String> attrtype = AttributeTypeConstant.ATTRTYPE;

		for (final Map.Entry<String, String> entry : attrtype.entrySet())
		{
			final String unitId = entry.getKey();
			final String type = entry.getValue();
			group.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeStaticStringLabelEntry(type), type, type,
					"db_value", unitId));

		}

		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ATTRIBUTETYPE"));

		field.setExcelCellMultiline(false);
		field.setDataType(SearchFieldDataType.TEXT);
		field.setSupportsViewList(true);
		field.setSupportsDesignPanel(true);
		field.setSupportsSorting(true);
		field.freeze();
		fieldsgroup.add(field);

		// index configuration
		fieldsgroup.makePublic("attr.type", field.getFieldId());

		
		// - Attribute Restricted Set
		field = new SearchField("db_attr_rs");
		// Unlike the other fields, this one sets no section-specific id and no sorting key, only
		// the searching key RSet_Id, so queries must supply restricted-set ids, not names.
		field.setSection(SearchFieldSectionEnum.NORMAL);

		// this can ONLY be searched based on id (no rs-name)
		field.setIndexSearchingKey("RSet_Id");

		// The web cell renders as "boolean" while the SDK and Excel outputs keep the default
		// rendering.
		field.setCellDisplayType("boolean");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		
		field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setFilterType("dropdown");
		
		// fill dropdown values
		field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
		field.getDropdownConfig().setSupportsQuery(false);
		
		final SearchFieldDropdownConfig.DropdownValuesGroup rsetgroup = field.getDropdownConfig().addValuesGroup();
		// The values group holds a single static entry, the translated NO_RS label with a null
		// second argument and "norestrictedset", so the dropdown offers no per-set choices.
		rsetgroup.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings",
				"NO_RS"), null, "norestrictedset"));//$NON-NLS-1$
		field.setSupportsViewList(true);
		field.setSupportsDesignPanel(true);
		field.setSupportsSorting(true);
		field.freeze();
		// Once added, the field is published as "attr.restrictedset".
		fieldsgroup.add(field);
		
		// index configuration
		fieldsgroup.makePublic("attr.restrictedset", field.getFieldId());
		
		// - Attribute Ref-Category-Id
		field = new SearchField("referenceCategory");
		// The reference category field has index keys but no criterion, filter or label, and view
		// list, design panel and sorting are all off. It is still published as
		// "attr.reference_category_id".
		field.setSectionSpecificFieldId("referenceCategory");
		field.setSection(SearchFieldSectionEnum.NORMAL);

		field.setIndexSortingKey("Reference_Category_Id");
		field.setIndexSearchingKey("Reference_Category_Id");

		field.setCellDisplayType("default");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		field.setExcelCellMultiline(false);
		field.setDataType(SearchFieldDataType.TEXT);
		field.setSupportsViewList(false);
		field.setSupportsDesignPanel(false);
		field.setSupportsSorting(false);
		field.freeze();
		fieldsgroup.add(field);
		
		// index configuration
		fieldsgroup.makePublic("attr.reference_category_id", field.getFieldId());
		
	}

	@Override
	public SearchInformationTypeEnum getInformationType()
	{
		return SearchInformationTypeEnum.ATTRIBUTES;
	}

	@Override
	public SearchSetupInformation getDefaultSearch(final boolean isPublicSDKSearch)
	{
		// The setup is keyed by this provider's type id, and the db_name column and sorting are
		// added for both SDK and non-SDK searches.
		final SearchSetupInformation ssi = new SearchSetupInformation(getTypeID());
		ssi.addDisplayColumn("db_name");
		ssi.addSorting("db_name");
		
		// Public SDK searches get only the column and sorting; the design panel item and layout
		// settings below apply to other searches.
		if (!isPublicSDKSearch)
		{
			// add default design panel items
			ssi.getDesignPanelItems().getList().add(new SearchDesignPanelItem("db_name", 1, 1, SearchDesignPanelItemVisibility.VISIBLE, SearchDesignPanelItemVisibility.VISIBLE));
			
			// just a few settings
			ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_SAVESEARCH, false);
			// Along with the save-search setting above, this hides the save controls, while the
			// search title is switched on.
			ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_SAVEEXCEL, false);
			ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SEARCHTITLE_USE, true);
			
			ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_THUMBNAILTOGGLE, false);
			
			// The title option is stored as a string, encoded from a one-element array holding the
			// translated PROJDETAILSATTRS_TAG label.
			ssi.getLayoutOptions().setStringOption(SearchLayoutOptions.Setting.SEARCHTITLE_TITLE,
					LabelEntryEncodingUtil.convertLabelEntriesToString(new LabelEntry[] { LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "PROJDETAILSATTRS_TAG") }));
		}
		
		return ssi;
	}

	@Override
	public String getExtraInfoFieldId()
	{
		// db_name is also the field returned as the extra info field.
		return "db_name";
	}

}
