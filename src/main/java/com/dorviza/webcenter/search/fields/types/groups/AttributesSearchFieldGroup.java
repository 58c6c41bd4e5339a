/*
 * Builds search-field definitions on demand from attribute records read through SearchConfigAPI,
 * for plain, extended or reference-property attributes of one attribute type bit. A field id is
 * the group prefix followed by a 16-character attribute id. extractAttributeId parses such ids,
 * and makeSearchField turns one Attribute into a frozen SearchField, choosing facet, criterion,
 * display, filter, editor, rule and data type from the attribute's unit type id and restricted-set
 * flags. The lookups by field id, section-local name, public id and remapping all rely on the same
 * prefix and offset arithmetic. getFieldsByFilter builds quick fields to filter, and its
 * interactor rebuilds each returned field in full through getFieldById.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.DisplayExampleUtils;
import com.dorviza.webcenter.search.fields.PublicFieldIdEncoding;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntryScope;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldFilter;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchPublicFieldIdReverseLookupTypeEnum;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

/**
 * The group keeps no field cache of its own: each lookup asks api for the attribute again and
 * builds a new SearchField. Only the constructor-set configuration persists between calls.
 */
public class AttributesSearchFieldGroup extends AbstractSearchFieldGroup {

	private static final long serialVersionUID = 1L;
	
	/**
	 * remapInFieldId substitutes this when the remap data has no new id for an old attribute. It
	 * is 16 characters long, so the remapped id keeps the prefix-plus-16 shape that
	 * extractAttributeId expects.
	 */
	private static String DELETED_ATTR_ID = "01234_0123456789";
	
	private final String prefix; //db_attr_, db_attr_ext_, db_refprop_
	private final String localfieldprefix; //field ids we use in our internal calculations
	private final SearchFieldSectionEnum section;
	private final SearchFieldExcelSection excelSection;
	private final String dataDescriptionSection;

	/**
	 * With prefix "db_attr_" (8 chars) these are 8 and 24, so "db_attr_" plus a 16-char id spans
	 * exactly 0..24. With "db_attr_ext_" (12 chars) they are 12 and 28.
	 */
	private final int indexStartId; //where attribute id begins and group-attr-prefix ends
	private final int indexEndId; //where attribute id ends
	
	//attribute type bits to include (4 project, 8 document, 16 task)
	private final int typeOfAttributes;
	/**
	 * Both flags may be true together. In that case the refprop flag decides the group id and
	 * prefixes, while the extended flag still selects the EXTENDED section and Excel section and
	 * turns off facets and sorting.
	 */
	private final boolean isExtendedAttribute;
	private final boolean isRefPropAttribute;
		
	private final String[] publicidprefix; //public id prefix, split on dots
	
	/**
	 * Shortcut for plain or extended attribute groups, with the reference-property flag fixed to
	 * false.
	 */
	public AttributesSearchFieldGroup(boolean isExtendedAttribute, int typeOfAttributes, SearchConfigAPI api, String publicIdPrefix, boolean visible) {
		this(isExtendedAttribute, typeOfAttributes, api, publicIdPrefix, false, visible);
	}
	
	/**
	 * The refprop check comes first, so a group created with both flags set gets "REFPROPS" rather
	 * than "ATTR_EXTENDED".
	 */
	private static String calculateGroupIdFromFlags(boolean isExtendedAttribute, boolean isRefPropAttribute) {
		if (isRefPropAttribute) {
			return "REFPROPS";
		}
		if (isExtendedAttribute) {
			return "ATTR_EXTENDED";
		} else {
			return "ATTR";
		}
	}
	
	/**
	 * publicIdPrefix must not be null because it is split at once. For extended, non-refprop
	 * groups the global prefix "db_attr_ext_" differs from the local prefix "db_attr_". Those
	 * fields are therefore addressed as db_attr_ext_<id> across sections but as db_attr_<id>
	 * inside the EXTENDED section.
	 */
	public AttributesSearchFieldGroup(boolean isExtendedAttribute, int typeOfAttributes, SearchConfigAPI api, String publicIdPrefix, boolean isRefPropAttribute, boolean visible) {
		super(calculateGroupIdFromFlags(isExtendedAttribute, isRefPropAttribute), api, visible);
		this.isExtendedAttribute = isExtendedAttribute;
		this.isRefPropAttribute = isRefPropAttribute;
		this.typeOfAttributes = typeOfAttributes;
		this.publicidprefix = publicIdPrefix.split("\\.");
		
		if (!isRefPropAttribute) {
			prefix = isExtendedAttribute ? "db_attr_ext_" : "db_attr_";
			localfieldprefix = "db_attr_";
		} else {
			prefix = "db_refprop_";
			localfieldprefix = "db_refprop_";
		}
		
		section = isExtendedAttribute ? SearchFieldSectionEnum.EXTENDED : SearchFieldSectionEnum.NORMAL;
		
		excelSection = isExtendedAttribute ? SearchFieldExcelSection.EXTENDED_ATTRIBUTES : SearchFieldExcelSection.BASIC_ATTRIBUTES;
		
		// The offsets come from the global prefix, not the local one. They assume every attribute
		// id is exactly 16 characters.
		indexStartId = prefix.length();
		indexEndId = prefix.length() + 16;
		
		visibleInDashboardGallery = false;
		dashboardGalleryPriority = 9;
		
		isFavorite = true;
		
		// typeOfAttributes is compared with single values. Any other value, such as a combined 12,
		// leaves the inherited fallback category and labels untouched and sets
		// dataDescriptionSection to null, and that null is later passed to describe().
		if (typeOfAttributes == 4) {
			fallbackCategory = "PROJINFO";
			fallbackCategoryLabel = "FIELDGROUP_PROJINFO";
			dashboardBlockLabel = "ATTRIBUTE";
			dataDescriptionSection = "project";
		} else if (typeOfAttributes == 8) {
			fallbackCategory = "DOCINFO";
			fallbackCategoryLabel = "FIELDGROUP_DOCINFO";
			if (!isRefPropAttribute) {
				dashboardBlockLabel = "ATTRIBUTE";
				dataDescriptionSection = "docversion";
			} else {
				dashboardBlockLabel = "REFPROP";
				dataDescriptionSection = "proplink";
			}
		} else if (typeOfAttributes == 16) {
			fallbackCategory = "TASKINFO";
			fallbackCategoryLabel = "FIELDGROUP_TASKINFO";
			dashboardBlockLabel = "PROJ_IS_TASK_SPECS";
			dataDescriptionSection = "task";
		} else {
			dataDescriptionSection = null;
		}
	}
	
	/**
	 * The prefix match ignores case, and the string only needs to be at least indexEndId long. For
	 * example "DB_ATTR_" + id + "_sum" still yields id, which is why callers that want an exact
	 * field id also compare the length. The 16 characters must pass IdGenerator.isIDFormat, or
	 * null is returned.
	 */
	private String extractAttributeId(String fieldId) {
		if (null != fieldId && fieldId.toLowerCase().startsWith(prefix.toLowerCase()) && fieldId.length() >= indexEndId) {
			String id = fieldId.substring(indexStartId, indexEndId);
			if (IdGenerator.isIDFormat(id)) {
				return id;
			}
		}
		return null;
	}
	
	/**
	 * attr is passed in by getFieldsByFilter and loaded by id otherwise; null is returned when
	 * neither gives an attribute. quickLoad skips the restricted-set lookup, so quick fields for
	 * restricted-set attributes always get the empty RestrictedSet placeholder below.
	 */
	private SearchField makeSearchField(String attrId, Attribute attr, boolean quickLoad) {
		if (attr == null) {
			attr = api.getAttribute(attrId);
		}
		if (attr == null) return null;
		final AttributeUnit unitInfo = api.getAttributeUnitById(attr.getUnitTypeID());
		RestrictedSet attrRS = null;
		if (!quickLoad) {
			// The restricted-set reference is first tried as an id, and only when it is not in id
			// format is it looked up by name.
			if (IdGenerator.isIDFormat(attr.getRestrictedSetID())) {
				attrRS = api.getRestrictedSetById(attr.getRestrictedSetID());
			} else if (StringUtils.checkForValue(attr.getRestrictedSetID())) {
				attrRS = api.getRestrictedSetByName(attr.getRestrictedSetID());
			}
		}
		if (attr.isRS() && attrRS == null) {
			//dummy; prevent problems with possible null restricted set values below (.isYesNoCheckbox, etc.);
			//happens when restricted set ID is not a Id and can not be found by name
			attrRS = new RestrictedSet();
		}
		// The global id drives sorting, and the section-specific id drives searching. For an
		// extended attribute with id X, the field id is db_attr_ext_X and the searching key is
		// db_attr_X.
		final SearchField field = new SearchField(prefix + attrId);
		field.setSectionSpecificFieldId(localfieldprefix + attrId);
		field.setSection(section);
		field.setIndexSortingKey(field.getFieldId());
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		
		//extended attributes and reference properties get no facets
		if (isExtendedAttribute || isRefPropAttribute) {
			//don't add any facet info
		} else {
			// Only plain attributes get facets. UNKNOWN and the 00001_0000000001 unit use a
			// separate "facet_"+fieldId string key, while the date, integer and decimal cases
			// reuse the searching key. The exact unit-id tests run before supportDecimalPoint, so
			// a matching unit never reaches the decimal branch, and any other unit gets no facet.
			if ("UNKNOWN".equalsIgnoreCase(attr.getUnitTypeID())) {
				field.setFacetInfo("facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE, true);
			} else if ("00001_0000000001".equalsIgnoreCase(attr.getUnitTypeID())) {
				field.setFacetInfo("facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE, true);
			} else if ("00001_0000000020".equalsIgnoreCase(attr.getUnitTypeID())) {
				field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
			} else if ("00001_0000000002".equalsIgnoreCase(attr.getUnitTypeID())) {
				field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.LONGRANGE, false);
			} else if (unitInfo != null && unitInfo.supportDecimalPoint()) {
				field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE, false);
			}
		}
		
		// Branch order decides the criterion. UNKNOWN beats restricted set, which beats document
		// reference. A non-restricted-set attribute that still has a restricted-set id gets plain
		// TEXT before the date, integer and text unit checks are reached. Any unit not matched
		// falls through to FLOAT, and refprop fields lose the criterion again near the end.
		if ("UNKNOWN".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setSearchCriterionType(SearchCriterionConfig.UNKNOWN);
			field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.UNKNOWN);
		} else if (attr.isRS()) {
			field.setSearchCriterionType(SearchCriterionConfig.RESTRICTEDSET(false, true));
			if ("00001_0000000001".equalsIgnoreCase(attr.getUnitTypeID())) {
				if (isRefPropAttribute) {
					field.addConfiguratorType("refprop_restrictby");
				}
			}
		} else if (attr.isDocReferenceType()) {
			field.setSearchCriterionType(SearchCriterionConfig.DOCUMENTREFERENCE);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.DOCVERSIONS);
			field.addConfiguratorType("displaymode", "dashboard_only");
			field.setDisplayOption("listtype", "alldoc");
			field.addConfiguratorType("linkfordocuments");
			field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.ITEMLIST);
			field.setDisplayOption("extrascope", "docref_only");
			field.setDisplayOption("supportsRowReordering", "1");
			field.setDisplayOption("allowedDashboardType", "document");
		} else if ("00001_0000000021".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true));
		} else if (StringUtils.checkForValue(attr.getRestrictedSetID())) {
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, false));
		} else if ("00001_0000000020".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setSearchCriterionType(SearchCriterionConfig.DATE);
		} else if ("00001_0000000001".equalsIgnoreCase(attr.getUnitTypeID())) {
			if (isRefPropAttribute) {
				field.addConfiguratorType("refprop_restrictby");
			}
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true));
		} else if ("00001_0000000021".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true));
		} else if ("00001_0000000002".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setSearchCriterionType(SearchCriterionConfig.INT);
		} else {
			field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
		}
		
		// The default is set before the branches, so every kind not named below keeps "default" as
		// its cell display type.
		field.setCellDisplayType("default");
		//special types
		if (attr.isRS()) {
			field.setCellDisplayType("default");
		} else if (attr.isDocReferenceType()) {
			field.setCellDisplayType("documents");
		} else if ("00001_0000000021".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setCellDisplayType("richtext");
		} else if ("00001_0000000020".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setDisplayOption("date_render_type", "attribute_preference");
			field.setDisplayOption("mode", "past_and_future");
		} else if ("00001_0000000003".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setDisplayOption("float_decimals_mode", "no_roundoff");
		}
		
		// Excel and SDK render types are chosen independently of the web cell type. A
		// restricted-set attribute gets whatever its unit selects here, and document references
		// only reach DOCREF when their unit matched none of the earlier tests.
		if ("00001_0000000020".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		} else if ("00001_0000000021".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setCellDisplayTypeExcel(SearchFieldExcelType.HTMLASPLAINTEXT);
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.RICHTEXT);
		} else if ("00001_0000000002".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		} else if (unitInfo != null && unitInfo.supportDecimalPoint()) {
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		} else if (attr.isDocReferenceType()) {
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DOCREF);
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DOCUMENTS);
		} else {
			//default
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		}
		
		if ("00001_0000000021".equalsIgnoreCase(attr.getUnitTypeID())) {
			//we set "requiredCheckMode" to "richtext" so that "required" check only valid if text is meaningful
			//(i.e. if plain text & excluding whitespace is non-empty)
			field.setDisplayOption("requiredCheckMode", "richtext");
		}
		
		// Every attribute field gets position 0 in its Excel section, so this group sets no order
		// among its own fields.
		field.setExcelDisplayOrder(excelSection, 0);
		if (!isRefPropAttribute) {
			field.setFieldTag(SearchFieldGroupTag.ATTRIBUTE);
		} else {
			field.setFieldTag(SearchFieldGroupTag.REFERENCEPROP);
		}
		
		// A restricted-set filter draws its dropdown values from the list "restrsetentry_" plus
		// the attribute's restricted-set id, after a static entry for finding empty values.
		// Filtering is switched off for measurement and date units. Multiple values are joined
		// with " | ", and the regex splits on whitespace, pipe, whitespace.
		if (attr.isRS()) {
			field.setFilterType("xdropdown");
			field.getDropdownConfig().setSupportsQuery(true);
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.NAME);
			field.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.RESTRICTED_SET);
			field.getDropdownConfig().addValuesGroup().addDropdownStaticEntry(SearchFieldDropdownEntry.makeFindEmptyEntry(), SearchFieldDropdownEntryScope.FILTER).setDropdownDynamicEntriesValuesListId("restrsetentry_" + attr.getRestrictedSetID(), "db_value", "db_value", null);
			if (AttributeUnit.isMeasurementType(attr.getUnitTypeID()) || "00001_0000000020".equals(attr.getUnitTypeID())) {
				field.setDisplayOption("disable_filtering", "1");
			}
			field.setDisplayOption("valueSeparator", " | ");
			field.setDisplayOption("valueSeparatorRegex", "\\s\\|\\s");
		} else if (attr.isDocReferenceType()) {
			field.setFilterType("docref");
			field.setDisplayOption("docRefMode", Short.toString(attr.getDocReferenceMode()));
		} else if ("00001_0000000020".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setFilterType("date");
		} else if ("00001_0000000002".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setFilterType("integer");
		} else if (unitInfo != null && unitInfo.supportDecimalPoint()) {
			field.setFilterType("float");
		} else {
			// The text fallback supports queries and offers only the find-empty entry, with no
			// dynamic values list.
			field.setFilterType("text");
			field.setDisplayOption("valueSeparator", " | ");
			field.setDisplayOption("valueSeparatorRegex", "\\s\\|\\s");
			field.getDropdownConfig().setSupportsQuery(true);
			field.getDropdownConfig().addValuesGroup().addDropdownStaticEntry(SearchFieldDropdownEntry.makeFindEmptyEntry(), SearchFieldDropdownEntryScope.FILTER);
		}
		
		// The integer and decimal checks come before the restricted-set check, so a numeric
		// restricted set gets a range editor rather than a dropdown. Document references and dates
		// get no facet-picking editor.
		if ("00001_0000000002".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setEditorForFacetPicking("range_integer");
		} else if (unitInfo != null && unitInfo.supportDecimalPoint()) {
			field.setEditorForFacetPicking("range_float");
		} else if (attr.isRS()) {
			field.setEditorForFacetPicking("xdropdown");
		} else if (attr.isDocReferenceType() || "00001_0000000020".equalsIgnoreCase(attr.getUnitTypeID())) {
			//no facet picking editor
		} else {
			field.setEditorForFacetPicking("text");
		}
						
		// A decimal unit passes its unit name to ConditionType.fromTypes together with "float".
		// Restricted sets split values by pipe only for the 00001_0000000001 unit, and the final
		// text fallback always splits by pipe.
		if ("UNKNOWN".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setRuleType(ConditionType.UNKNOWN, "value");
		} else if ("00001_0000000002".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setRuleType(ConditionType.INTEGER, "value");
		} else if (unitInfo != null && unitInfo.supportDecimalPoint()) {
			field.setRuleType(ConditionType.fromTypes("float", unitInfo.getName()), "value");
		} else if (attr.isRS()) {
			if ("00001_0000000001".equalsIgnoreCase(attr.getUnitTypeID())) {
				field.setRuleType(ConditionType.ENUM_SPLITBYPIPE, "value");
			} else {
				field.setRuleType(ConditionType.ENUM, "value");
			}
		} else if (attr.isDocReferenceType()) {
			field.setRuleType(ConditionType.TEXT, "value");
		} else if ("00001_0000000020".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setRuleType(ConditionType.DATE, "value");
		} else if ("00001_0000000021".equalsIgnoreCase(attr.getUnitTypeID())) {
			field.setRuleType(ConditionType.HTML, "value");
		} else {
			field.setRuleType(ConditionType.TEXT_SPLITBYPIPE, "value");
		}
		
		// Each kind gets its example builder, editors, previewers and editing flags here. Document
		// references are never marked editable, and they are marked required only outside refprop
		// groups. attrRS cannot be null in the restricted-set branch because of the placeholder
		// created earlier.
		field.addConfiguratorType("attributes");
		if (attr.isDocReferenceType()) {
			field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDocumentListExample);
			field.addPreviewer("documents");
			field.addPreviewer("docnames");
			field.addPreviewer("latestversion");
			if (!isRefPropAttribute) {
				field.setSupportsRequired(true);
			}
		} else if (attr.isRS()) {
			field.setHandlerForInlineEditing("default");
			field.addPreviewer("simplevalue");
			field.addPreviewer("metaforcascadingfiltering");
			field.setSupportsEditing(true);
			field.setSupportsRequired(true);
			// For yes/no checkbox sets, showAsSelectionCtrl is set once without a scope and twice
			// with the dashboard_only and edittable_only scopes. This gives an input value by
			// default and a single checkbox in those two scopes.
			if (attrRS.isYesNoCheckbox()) {
				field.setDisplayOption("singleCheckboxOptionAvailable", "1");
				field.setDisplayOption("showAsSelectionCtrl", "inputVal");
				field.setDisplayOption("showAsSelectionCtrl", "singleCheckboxVal", "dashboard_only");
				field.setDisplayOption("showAsSelectionCtrl", "singleCheckboxVal", "edittable_only");
				field.setDisplayOption("migrateDefaultDisplay", "1");
			}
			field.setDisplayOption("supportsTextMultiLine", "0");
			field.setEditorForInlineEditing("xdropdown");
			field.setEditorForBulkEditing("xdropdown");
			field.addConfiguratorType("checkboxgroup");
			// The data-description example follows the unit: yes/no sets first, then date, then
			// integer or decimal, with text as the fallback.
			if (attrRS.isYesNoCheckbox()) {
				field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildYesNoExample);
			} else if (attr.getUnitTypeID().equals("00001_0000000020")) {
				field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
			} else if (attr.getUnitTypeID().equals("00001_0000000002") || (unitInfo != null && unitInfo.supportDecimalPoint())) {
				field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildNumberExample);
			} else {
				field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTextExample);
			}
		} else if (attr.getUnitTypeID().equals("00001_0000000020")) {
			field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
			field.setEditorForInlineEditing("date");
			field.setHandlerForInlineEditing("date");
			field.addPreviewer("date");
			field.addPreviewer("metaforcascadingfiltering");
			field.setSupportsEditing(true);
			field.setSupportsRequired(true);
		} else if (attr.getUnitTypeID().equals("00001_0000000001")) {
			field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTextExample);
			field.setEditorForInlineEditing("text");
			field.setHandlerForInlineEditing("default");
			field.addPreviewer("simplevalue");
			field.addPreviewer("metaforcascadingfiltering");
			field.addConfiguratorType("checkboxgroup");
			field.setSupportsEditing(true);
			field.setSupportsRequired(true);
		} else if (attr.getUnitTypeID().equals("00001_0000000021")) {
			// Rich-text fields in refprop groups keep their previewers but are neither editable
			// nor required.
			field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildRichTextExample);
			field.setEditorForInlineEditing("richtext");
			field.setHandlerForInlineEditing("default");
			field.addPreviewer("simplevalue");
			field.addPreviewer("metaforcascadingfiltering");
			if (!isRefPropAttribute) {
				field.setSupportsEditing(true);
				field.setSupportsRequired(true);
			}
		} else if (attr.getUnitTypeID().equals("00001_0000000002") || (unitInfo != null && unitInfo.supportDecimalPoint())) {
			field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildNumberExample);
			field.setEditorForInlineEditing("numeric");
			field.setHandlerForInlineEditing("default");
			field.addPreviewer("simplevalue");
			field.addPreviewer("metaforcascadingfiltering");
			field.setSupportsEditing(true);
			field.setSupportsRequired(true);
		} else {
			//default (text)
			field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTextExample);
			field.setEditorForInlineEditing("text");
			field.setHandlerForInlineEditing("default");
			field.addPreviewer("simplevalue");
			field.addPreviewer("metaforcascadingfiltering");
			field.setSupportsEditing(true);
			field.setSupportsRequired(true);
		}
		
		// Inherited-value previewing is added only for editable document attributes (type 8)
		// outside refprop groups. Admin-only editing is then set on every field, whatever kind it
		// is.
		if (!isRefPropAttribute && typeOfAttributes == 8 && field.getSupportsEditing()) {
			field.addPreviewer("inheritvalues");
		}
		field.setOnlySupportsEditingByAdmin(true);
		
		// With a language tag, the label is the decoded tag entries, and the filtering label reads
		// name, " (", tag entries, ")". For example, the name Color with a tag becomes "Color (" +
		// entries + ")". Without a tag, both labels are just the static name.
		if (StringUtils.checkForValue(attr.getLanguageTag())) {
			field.setLabel(LabelEntryEncodingUtil.convertStringToLabelEntries(attr.getLanguageTag()));
			field.setLabelForFiltering((LabelEntry[]) ArrayUtils.addAll(ArrayUtils.addAll(new LabelEntry[] { LabelEntry.makeStaticStringLabelEntry(attr.getName()), LabelEntry.makeStaticStringLabelEntry(" (") }, LabelEntryEncodingUtil.convertStringToLabelEntries(attr.getLanguageTag())), new LabelEntry[] { LabelEntry.makeStaticStringLabelEntry(")") }));
		} else {
			field.setLabel(LabelEntry.makeStaticStringLabelEntry(attr.getName()));
			field.setLabelForFiltering(new LabelEntry[] { LabelEntry.makeStaticStringLabelEntry(attr.getName()) });
		}
		
		// A unit is attached only when both conversion ids are set and differ. The conversion list
		// is scanned for the objects with those ids to take their target names. If either name
		// stays empty, no unit is set, and the metric key fills both of the first two constructor
		// arguments.
		if (unitInfo != null) {
			String metricUnitId = unitInfo.getMetricConversionId();
			String imperialUnitId = unitInfo.getImperialConversionId();
			if (StringUtils.checkForValue(metricUnitId) && StringUtils.checkForValue(imperialUnitId)) {
				if (!metricUnitId.equals(imperialUnitId)) {
					//need to add a unit field
					String metricUnitKey = "", imperialUnitKey = "";
					Vector<Conversion> conversionList = unitInfo.getConversionList();
					for (Conversion conv : conversionList) {
						if (conv.getObjectID().equals(metricUnitId)) {
							metricUnitKey = conv.getToName();
						}
						if (conv.getObjectID().equals(imperialUnitId)) {
							imperialUnitKey = conv.getToName();
						}
					}
					if (StringUtils.checkForValue(metricUnitKey) && StringUtils.checkForValue(imperialUnitKey)) {
						field.setUnits(new SearchFieldUnit(metricUnitKey, metricUnitKey, imperialUnitKey));
					}
				}
			}
		}

		// The document-reference test comes first, so such fields are TEXT whatever their unit id.
		// Any unit not matched and without decimal support also ends as TEXT.
		field.setExcelCellMultiline(false);
		if (attr.isDocReferenceType()) {
			field.setDataType(SearchFieldDataType.TEXT);
		} else if (attr.getUnitTypeID().equals("00001_0000000020")) {
			field.setDataType(SearchFieldDataType.DATE);
		} else if (attr.getUnitTypeID().equals("00001_0000000001")) {
			field.setDataType(SearchFieldDataType.TEXT);
		} else if (attr.getUnitTypeID().equals("00001_0000000021")) {
			field.setDataType(SearchFieldDataType.TEXT);
		} else if (attr.getUnitTypeID().equals("00001_0000000002")) {
			field.setDataType(SearchFieldDataType.INT);
		} else if (unitInfo != null && unitInfo.supportDecimalPoint()) {
			field.setDataType(SearchFieldDataType.FLOAT);
		} else {
			field.setDataType(SearchFieldDataType.TEXT);
		}
		
		if (attr.isRightToLeft()) {
			field.setDisplayOption("righttoleft", "1");
		}

		// Batch actions follow the editing flag computed above, so they must run after the
		// per-kind branches have set it.
		field.setSupportsViewList(true);
		if (!attr.isDocReferenceType()) { //these fields makes no sense at all for referenced docs!
			field.setSupportsBatchActions(field.getSupportsEditing());
			field.setBatchAction("actionbulk_setattribute");
		}
		field.setSupportsDesignPanel(true);
		field.setSupportsLabel(true);
		field.setSupportsSorting(!isExtendedAttribute);
		// lookupPublicFieldIdByFieldId reads the ATTRIBUTE reference back from the field. The
		// restricted-set and category references are recorded only when present; the category
		// needs id format.
		field.addExternalDependencyId(SearchFieldDatabaseReference.ATTRIBUTE, attrId);
		if (StringUtils.checkForValue(attr.getRestrictedSetID())) {
			field.addExternalDependencyId(SearchFieldDatabaseReference.RESTRICTED_SET, attr.getRestrictedSetID());
		}
		if (IdGenerator.isIDFormat(attr.getReferenceCategoryID())) {
			field.addExternalDependencyId(SearchFieldDatabaseReference.ATTRIBUTE_CATEGORY, attr.getReferenceCategoryID());
		}
		// These refprop overrides must stay after the general setup, because they overwrite the
		// design-panel flag and criterion set earlier. They also limit the field to the
		// docref_only and dashboard_only scopes.
		if (isRefPropAttribute) {
			field.setSupportsDesignPanel(false);
			field.setSearchCriterionType(null); //will not be possible to add fields of refprop directly as search filter
			field.setAvailableInScopes(new String[] { "docref_only", "dashboard_only" });
		}
		if (StringUtils.checkForValue(attr.getReferenceCategoryID())) {
			field.setDisplayOption("refpropattcat", attr.getReferenceCategoryID());
		}
		// freeze is the last step, and no setter runs after it.
		field.freeze();
		return field;
	}
	
	@Override
	public SearchField getFieldById(String fieldId) {
		String id = extractAttributeId(fieldId);
		if (id != null && fieldId.length() == indexEndId) {
			return makeSearchField(id, null, false);
		}
		return null;
	}

	@Override
	public SearchField lookupFieldBySectionAndLocalFieldName(SearchFieldSectionEnum section, String localFieldName) {
		if (section == this.section && localFieldName.startsWith(localfieldprefix)) {
			return getFieldById(prefix + localFieldName.substring(localfieldprefix.length()));
		} else {
			return null;
		}
	}
	
	@Override
	public String lookupFieldIdByPublicFieldId(List<String> publicid) {
		if (publicid.size() == publicidprefix.length + 1) {
			for (int i=0; i < publicidprefix.length; ++i) {
				if (!publicid.get(i).equals(publicidprefix[i])) return null;
			}
			String nameOrId = publicid.get(publicidprefix.length);
			if (IdGenerator.isIDFormat(nameOrId)) {
				return prefix + nameOrId;
			} else {
				Attribute roleByName = api.getAttributeByName(nameOrId);
				if (roleByName != null) {
					return prefix + roleByName.getObjectID();
				}
			}
		}
		return null;
	}

	@Override
	public String lookupPublicFieldIdByFieldId(String fieldid, SearchPublicFieldIdReverseLookupTypeEnum lookupType) {
		SearchField field = getFieldById(fieldid);
		if (field != null) {
			Attribute attr = api.getAttribute(field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE));
			String publicidprefixstr = org.apache.commons.lang3.StringUtils.join(publicidprefix, '.');
			if (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.DOCS) {
				return publicidprefixstr + "[" + PublicFieldIdEncoding.escapeStringBetweenBraces(attr.getName()) + "] OR " + publicidprefixstr + "[" + attr.getObjectID() + "]";
			} else if (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.NAME) {
				return publicidprefixstr + "[" + PublicFieldIdEncoding.escapeStringBetweenBraces(attr.getName()) + "]";
			} else if (lookupType == SearchPublicFieldIdReverseLookupTypeEnum.ID) {
				return publicidprefixstr + "[" + attr.getObjectID() + "]";
			}
		}
		return null;
	}
	
	@Override
	public Pair<String,String> findFieldIdPrefixInString(String prefixedString) {
		String id = extractAttributeId(prefixedString);
		if (id != null) {
			String part1 = prefixedString.substring(0, indexEndId);
			String part2 = prefixedString.substring(indexEndId);
			if (part2.startsWith("_")) {
				part2 = part2.substring(1);
			}
			return new Pair<String,String>(part1, part2);
		}
		return null;
	}

	@Override
	public String remapInFieldId(SearchFieldSectionEnum section, String oldFieldId, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger) {
		if (section == null) {
			String oldId = extractAttributeId(oldFieldId);
			if (oldId != null && oldFieldId.length() == indexEndId) {
				String newId = remapData.lookup(SearchFieldDatabaseReference.ATTRIBUTE, oldId);
				if (newId == null) {
					newId = DELETED_ATTR_ID;
				}
				return prefix + newId;
			}
		} else {
			if (oldFieldId.startsWith(localfieldprefix) && oldFieldId.length() == localfieldprefix.length() + 16) {
				String oldId = oldFieldId.substring(localfieldprefix.length(), localfieldprefix.length() + 16);
				if (IdGenerator.isIDFormat(oldId) && oldFieldId.length() == localfieldprefix.length() + 16) {
					String newId = remapData.lookup(SearchFieldDatabaseReference.ATTRIBUTE, oldId);
					if (newId == null) {
						newId = DELETED_ATTR_ID;
					}
					return localfieldprefix + newId;
				}
			}
		}
		return null;
	}

	@Override
	public Iterator<SearchField> iterator() {
		Iterator<SearchField> iter = Collections.EMPTY_LIST.iterator();
		return iter;
	}
	
	/**
	 * The static interactor handles filtering and paging over the quick-loaded fields. next() then
	 * rebuilds each returned field through getFieldById, so the restricted-set lookups skipped by
	 * quickLoad happen only for fields actually handed out.
	 */
	private class AttributesFilteredFieldsInteractor implements SearchFieldGroup.FilteredFieldsInteractor {

		private SearchFieldGroup.FilteredFieldsInteractor base;
		
		public AttributesFilteredFieldsInteractor(SearchFieldFilter filter, List<SearchField> searchFields) {
			base = new StaticSearchFieldGroup.StaticFilteredFieldsInteractor(filter, searchFields);
		}
		
		@Override
		public boolean hasNext() {
			return base.hasNext();
		}

		@Override
		public void skip(int count) {
			// Skipped fields are never rebuilt, so paging past them costs no further api calls.
			base.skip(count);
		}

		@Override
		public SearchField next() {
			SearchField field = base.next();
			if (field != null) {
				return AttributesSearchFieldGroup.this.getFieldById(field.getFieldId()); //include translations, etc.
			} else {
				return null;
			}
		}
	}

	@Override
	public SearchFieldGroup.FilteredFieldsInteractor getFieldsByFilter(SearchFieldFilter filter) {
		if (filter.getFilterType() == SearchFieldFilter.Type.ACTIONS) {
			return new StaticSearchFieldGroup.StaticFilteredFieldsInteractor(filter, Collections.emptyList());
		}
		if (section != SearchFieldSectionEnum.NORMAL && filter.getFilterType() == SearchFieldFilter.Type.FACETS) {
			//we don't want extended attributes or refprop to show up in facets
			return new StaticSearchFieldGroup.StaticFilteredFieldsInteractor(filter, Collections.emptyList());
		}
		Hashtable<String, Attribute> attributes;
		if (StringUtils.checkForValue(filter.getContext())) {
			attributes = api.getAttributesByCategoryId(filter.getContext());
		} else {
			attributes = api.getAllAttributes();
		}
		List<SearchField> searchFields = new ArrayList<SearchField>();
		if (null != attributes) {
			// The list follows Hashtable key order, which is unspecified, and no sort is applied
			// here.
			for (String attrId : attributes.keySet()) {
				Attribute attr = attributes.get(attrId);
				if ((attr.getType() & typeOfAttributes) == typeOfAttributes) {
					if (isRefPropAttribute && (attr.isRichTextAttributeType() || attr.isDocReferenceType())) {
						continue;
					}
					SearchField field = makeSearchField(attrId, attr, true);
					if (filter.matches(field)) {
						searchFields.add(field);
					}
				}
			}
		}
		return new AttributesFilteredFieldsInteractor(filter, searchFields);
	}

	@Override
	public int compareNaturalOrder(String fieldId1, String fieldId2) {
		return 0;
	}

	@Override
	public String getGroupTranslationKey() {
		if (!isRefPropAttribute) {
			if (typeOfAttributes == 16) {
				return "FIELDGROUP_SPECIFICATION";
			} else if (typeOfAttributes == 8) {
				return "FIELDGROUP_DOCATTR";
			} else if (typeOfAttributes == 4) {
				return "FIELDGROUP_PROJATTR";
			} else {
				return "FIELDGROUP_ATTR";
			}
		} else {
			return "FIELDGROUP_REFPROPS";
		}
	}

}
