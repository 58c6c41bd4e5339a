/*
 * Holds every setting of one search field: index keys for sorting and searching, facet setup,
 * cell, SDK and Excel renderers, editors and configurators, labels, conditional-formatting rule,
 * criterion and instance-config factories, permission flags, external references and action
 * settings. Providers fill it through setters, or through the alias methods near the end, which
 * forward to the main accessors. Once freeze() has run, every setter that calls CheckIfFrozen
 * throws. deriveInstanceSearchField turns a non-instanced field into a numbered instance: it
 * freezes the source, copies its settings through utilDuplicateField under the id "<fieldId>~<n>",
 * and freezes the copy. makeEmptySearchCriterion and makeEmptyInstanceConfig build per-field
 * objects from the configured types, and compareExcelDisplayOrderTo orders fields for Excel output
 * by section, then by position.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.search.model.instanceconfig.types.CompositeSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Settings for a single search field, identified by its fieldId.
 */
@SuppressWarnings("WeakerAccess")
public class SearchField implements Serializable {
    /**
     * Fixed serial version for Serializable; changing it makes instances serialized under the old
     * value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 2594191397412420366L;

    /**
     * Optional for fields shared between multiple SearchFieldSections. This should be unique inside each Section,
     * and it must include any instancing signifier.
     */
    private String sectionSpecificFieldId;

    /**
     * This represents the "normal" field's id, like "workflowStatus". For instanced fields,
     * the id contains the '~' separator and the instance number, like "brandPackIds~2".
     */
    private String fieldId;

    // Index keys used for sorting by this field.
    private List<String> indexSortingKeys;
    // Index keys used for searching this field.
    private List<String> indexSearchingKeys;

    /**
     * Returns an empty Optional until addExternalFiltering has run at least once, because the list
     * is created lazily; afterwards the Optional wraps the live list, so edits made through it
     * change this field.
     */
    public Optional<List<SearchFieldExternalFiltering>> getExternalFiltering() {
        return Optional.ofNullable(externalFilteringList);
    }

    /**
     * Creates the list on first use. This method does not call CheckIfFrozen, so additions still
     * succeed after freeze().
     */
    public void addExternalFiltering(SearchFieldExternalFiltering externalFiltering) {
        if (externalFilteringList == null) {
            externalFilteringList = new ArrayList<>();
        }
        externalFilteringList.add(externalFiltering);
    }

    /**
     * Default used both at construction and whenever setInstancingType receives null.
     */
    private SearchFieldInstancingType instancingType = SearchFieldInstancingType.SINGLE_INFORMATION_MULTI_CONFIGURATION;

    private SearchFieldSectionEnum section = SearchFieldSectionEnum.NORMAL;

    /**
     * Maps a display type name to a cell renderer; the single-argument accessors read and write
     * the "default" key, and an empty map makes hasCellDisplayType report false.
     */
    private Map<String, String> cellDisplayTypes = new HashMap<>();

    private SearchFieldSDKRenderType cellDisplayTypeSDK = null;
    private SearchFieldExcelType cellDisplayTypeExcel = SearchFieldExcelType.NONE;
    /**
     * Stays null until setExcelDisplayOrder runs; compareExcelDisplayOrderTo throws
     * IllegalStateException if either compared field still has null here.
     */
    private SearchFieldExcelSection excelSection = null;
    private int excelOrderInSection;

    private String filterType = null;
    private String editorForFacetPicking = null;
    private String editorForInlineEditing = null;
    private String editorForBulkEditing = null;
    private String handlerForInlineEditing = null;
    // stored list of configurators..by scope
    private List<Pair<String, String>> configuratorTypes = new ArrayList<>();

    private ConditionType ruleType = null;
    private String valueKey = null;

    /**
     * Never null, because setDisplayOptions replaces a null argument with a new empty ValueData;
     * getDisplayOption can therefore call getValue without a check.
     */
    private ValueData displayOptions = new ValueData();
    /**
     * Per-context overrides, filled lazily by the three-argument setDisplayOption; a context
     * absent from the map has no overrides.
     */
    private Map<String, ValueData> displayOptionContextOverrides = new HashMap<>();

    private SearchFieldGroupTag fieldTag = null;
    private SearchCriterionConfig searchCriterionConfig = null;
    private SearchInstanceConfigDataTypeEnum searchInstanceConfigDataType = SearchInstanceConfigDataTypeEnum.BASIC;
    /** Further kinds of instance configuration the field takes beside searchInstanceConfigDataType. */
    private List<SearchInstanceConfigDataTypeEnum> moreInstanceConfigDataTypes = new ArrayList<>();

    /**
     * Starts as an empty array rather than null, and both setLabel overloads keep it non-null, so
     * getLabel never returns null.
     */
    private LabelEntry[] label = new LabelEntry[0];
    /**
     * When non-null it takes precedence over label in getLabelForFiltering; utilDuplicateField
     * does not copy it, so derived instances fall back to label.
     */
    private LabelEntry[] customLabelEntries = null;
    private String icon = null;
    private boolean isExcelCellMultiline = false;

    private SearchFieldUnit units = null;

    private SearchFieldDropdownConfig dropdownConfig = new SearchFieldDropdownConfig();

    private SearchFieldDataType dataType = SearchFieldDataType.NONE;

    /**
     * Each reference kind maps to a list that addExternalDependencyId creates on the first add and
     * appends to afterwards.
     */
    private Map<SearchFieldDatabaseReference, List<String>> externalReferences = new HashMap<>();

    private String batchActionFieldId = null;

    private SearchFieldDataDescription dataDescription = new SearchFieldDataDescription();

    private List<String> previewers = new ArrayList<>();

    // Support Settings
    private boolean supportsViewList = false;
    private boolean supportsBatchActions = false;
    private boolean supportsDesignPanel = false;
    private boolean supportsLabel = false;
    private boolean supportsSorting = false;
    private boolean supportsEditing = false;
    private boolean supportsEditingFormOnly = false;
    private boolean onlySupportsEditingByAdmin = false;
    private boolean onlySupportsEditingByAdminOrPm = false;
    private boolean supportsRequired = false;
    /**
     * Null means ID smart names are off; getSupportsIdSmartNames is derived from whether this is
     * non-null, so no separate boolean exists.
     */
    private RFDataObjectTypeEnum supportsIdSmartNamesDefaultType;

    private SearchFieldFacetConfig facetInfo;
    private boolean isFavorite = false;

    private List<SearchFieldExternalFiltering> externalFilteringList = null;

    /*
     * For translation type search
     */
    private String translationSearchBundle = null;
    private String translationSearchPrefix = null;
    private String translationSearchTagIndexKey = null;

    private String actionImpl = null;
    private List<SearchFieldActionContext> actionContexts = null;
    private List<SearchFieldActionType> actionTypes = null;

    /**
     * utilDuplicateField hands this same array to derived instances.
     */
    private String[] scopes = null; // scopes in which the field is available

    /**
     * Both ids start equal. setSectionSpecificFieldId can change the section-specific one later,
     * while fieldId has no setter and stays fixed for the object's life.
     */
    public SearchField(String fieldNameAndID) {
        this.fieldId = fieldNameAndID;
        this.sectionSpecificFieldId = fieldNameAndID;
    }

    public String getFieldId() {
        return fieldId;
    }

    public SearchFieldSectionEnum getSection() {
        return section;
    }

    public void setSection(SearchFieldSectionEnum section) {
        this.section = section;
    }

    public String getSectionSpecificFieldId() {
        return sectionSpecificFieldId;
    }

    public void setSectionSpecificFieldId(String sectionSpecificFieldId) {
        this.sectionSpecificFieldId = sectionSpecificFieldId;
    }

    /**
     * Returns only the first key, or null when CollectionUtils.checkForValue rejects the list; the
     * list itself is null after setIndexSortingKey(null).
     */
    public String getIndexSortingKey() {
        return CollectionUtils.checkForValue(indexSortingKeys) ? indexSortingKeys.get(0) : null;
    }

    public List<String> getIndexSortingKeys() {
        return indexSortingKeys;
    }

    /**
     * Wraps a single key with Arrays.asList, which gives a fixed-size list, so callers of
     * getIndexSortingKeys must not add to it. Null clears the keys instead of storing a list that
     * holds null.
     */
    public void setIndexSortingKey(String indexCompareKey) {
        if (indexCompareKey == null) {
            setIndexSortingKeys(null);
        } else {
            setIndexSortingKeys(Arrays.asList(indexCompareKey));
        }
    }

    /**
     * Stores the caller's list by reference. Later changes to that list show through this field
     * and through any instance derived from it, because utilDuplicateField passes the same list
     * on.
     */
    public void setIndexSortingKeys(List<String> indexSortingKeys) {
        CheckIfFrozen();
        this.indexSortingKeys = indexSortingKeys;
    }

    public String getIndexSearchingKey() {
        return CollectionUtils.checkForValue(indexSearchingKeys) ? indexSearchingKeys.get(0) : null;
    }

    public List<String> getIndexSearchingKeys() {
        return indexSearchingKeys;
    }

    /**
     * Applies the same single-key wrapping as setIndexSortingKey, here to the searching keys.
     */
    public void setIndexSearchingKey(String filterKey) {
        if (filterKey == null) {
            setIndexSearchingKeys(null);
        } else {
            setIndexSearchingKeys(Arrays.asList(filterKey));
        }
    }

    public void setIndexSearchingKeys(List<String> indexSearchingKeys) {
        CheckIfFrozen();
        this.indexSearchingKeys = indexSearchingKeys;
    }

    public SearchFieldInstancingType getInstancingType() {
        return instancingType;
    }

    /**
     * Null resets to SINGLE_INFORMATION_MULTI_CONFIGURATION instead of being stored, so
     * getInstancingType never returns null.
     */
    public void setInstancingType(SearchFieldInstancingType instancingType) {
        if (instancingType == null) {
            instancingType = SearchFieldInstancingType.SINGLE_INFORMATION_MULTI_CONFIGURATION;
        }
        this.instancingType = instancingType;
    }

    public SearchFieldFacetConfig getFacetInfo() {
        return facetInfo;
    }

    /**
     * Replaces any earlier facet configuration with a new one built from these values; this
     * overload passes no separate search id.
     */
    public void setFacetInfo(String indexFacetId, SearchFieldFacetConfig.FacetDataType dataType,
                             SearchFieldFacetConfig.FacetValueFormat facetValueType, boolean isMultiValued) {
        CheckIfFrozen();
        this.facetInfo = new SearchFieldFacetConfig(indexFacetId, isMultiValued, dataType, facetValueType);
    }

    /**
     * Same as the other overload, but also records indexSearchId in the new facet config.
     */
    public void setFacetInfo(String indexFacetId, String indexSearchId, SearchFieldFacetConfig.FacetDataType dataType,
                             SearchFieldFacetConfig.FacetValueFormat facetValueType, boolean isMultiValued) {
        CheckIfFrozen();
        this.facetInfo = new SearchFieldFacetConfig(indexFacetId, indexSearchId, isMultiValued, dataType, facetValueType);
    }

    public void removeFacetInfo() {
        CheckIfFrozen();
        facetInfo = null;
    }

    /**
     * True whenever either setFacetInfo overload has run since the last removeFacetInfo.
     */
    public boolean hasFacetInfo() {
        if (null != facetInfo) {
            return true;
        } else {
            return false;
        }
    }

    public Map<String, String> getCellDisplayTypes() {
        return cellDisplayTypes;
    }

    public boolean hasCellDisplayType() {
        // returns false if no displayTypes are defined
        return !cellDisplayTypes.isEmpty();
    }

    public void setCellDisplayType(String cellDisplayType) {
        setCellDisplayType("default", cellDisplayType);
    }

    /**
     * Reads only the "default" entry, so a field whose display types sit only under other keys
     * returns null here even though hasCellDisplayType is true.
     */
    public String getCellDisplayType() {
        return cellDisplayTypes.get("default");
    }

    /**
     * A null renderer removes the entry for that type, so passing null is how one display type is
     * cleared; a non-null value overwrites any earlier value for the key.
     */
    public void setCellDisplayType(String type, String cellDisplayType) {
        CheckIfFrozen();
        if (cellDisplayType != null) {
            cellDisplayTypes.put(type, cellDisplayType);
        } else {
            cellDisplayTypes.remove(type);
        }
    }

    public SearchFieldSDKRenderType getCellDisplayTypeSDK() {
        return cellDisplayTypeSDK;
    }

    public void setCellDisplayTypeSDK(SearchFieldSDKRenderType cellDisplayTypeSDK) {
        CheckIfFrozen();
        this.cellDisplayTypeSDK = cellDisplayTypeSDK;
    }

    public SearchFieldExcelType getCellDisplayTypeExcel() {
        return cellDisplayTypeExcel;
    }

    public void setCellDisplayTypeExcel(SearchFieldExcelType cellDisplayTypeExcel) {
        CheckIfFrozen();
        this.cellDisplayTypeExcel = cellDisplayTypeExcel;
    }

    public SearchFieldGroupTag getFieldTag() {
        return this.fieldTag;
    }

    public void setFieldTag(SearchFieldGroupTag fieldTag) {
        CheckIfFrozen();
        this.fieldTag = fieldTag;
    }

    /**
     * Sets section and position together; these two values are what compareExcelDisplayOrderTo
     * reads.
     */
    public void setExcelDisplayOrder(SearchFieldExcelSection excelSection, int excelOrderInSection) {
        this.excelSection = excelSection;
        this.excelOrderInSection = excelOrderInSection;
    }

    /**
     * Reports if this SearchField comes before or after the sibling's Excel display order. Follows result
     * contract of Integer#compare.
     *
     * @return -1 if this field comes before sibling, 0 if the orders give both the same order (shouldn't ever
     * happen, unless one is the target item of comparison), and 1 for when this field goes after this sibling
     */
    public int compareExcelDisplayOrderTo(SearchField sibling) {
        // The order of checks matters: identity is tested before the section check, so comparing a
        // field with itself returns 0 even when it has no Excel section.
        if (sibling == null) {
            throw new NullPointerException("Cannot compare order to null.");
        }
        if (this == sibling) {
            return 0; // Bonus check
        }

        SearchFieldExcelSection mySection = this.excelSection;
        SearchFieldExcelSection siblingSection = sibling.excelSection;
        int myOrderInSection = this.excelOrderInSection;
        int siblingOrderInSection = sibling.excelOrderInSection;

        if (mySection == null || siblingSection == null) {
            throw new IllegalStateException("Missing configuration for the Excel order in the SearchField!");
        }

        // Within one section the smaller order number comes first: orders 3 and 5 give -1, 5 and 3
        // give 1, and equal numbers give 0.
        if (mySection == siblingSection) {
            if (myOrderInSection == siblingOrderInSection) {
                return 0; // Bonus check (should not run)
            } else {
                return myOrderInSection < siblingOrderInSection ? -1 : 1;
            }
        }

        // Across different sections only the section order counts, through isBefore, and the
        // position numbers are ignored; this branch returns -1 or 1, never 0.
        return mySection.isBefore(siblingSection) ? -1 : 1;
    }

    // Search
    public SearchCriterionConfig getSearchCriterionConfig() {
        return this.searchCriterionConfig;
    }

    public void setSearchCriterionType(SearchCriterionConfig searchCriterionConfig) {
        CheckIfFrozen();
        this.searchCriterionConfig = searchCriterionConfig;
    }

    /**
     * Builds a fresh criterion keyed by this field's fieldId through the configured
     * SearchCriterionConfig; calling it before setSearchCriterionType finds a null config and
     * throws NullPointerException.
     */
    public SearchCriterion makeEmptySearchCriterion() {
        return getSearchCriterionConfig().makeCriterion(this.getFieldId());
    }

    public void setSupportsIdSmartNames(RFDataObjectTypeEnum supportsIdSmartNamesDefaultType) {
        CheckIfFrozen();
        this.supportsIdSmartNamesDefaultType = supportsIdSmartNamesDefaultType;
    }

    /**
     * Derived from supportsIdSmartNamesDefaultType; passing null to setSupportsIdSmartNames turns
     * it off.
     */
    public boolean getSupportsIdSmartNames() {
        return supportsIdSmartNamesDefaultType != null;
    }

    public RFDataObjectTypeEnum getIdSmartNamesDefaultType() {
        return supportsIdSmartNamesDefaultType;
    }

    public SearchInstanceConfigDataTypeEnum getSearchInstanceConfigDataType() {
        return this.searchInstanceConfigDataType;
    }

    /**
     * Replaces only the primary type; moreInstanceConfigDataTypes keeps whatever it held.
     */
    public void setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum searchInstanceConfigDataType) {
        this.searchInstanceConfigDataType = searchInstanceConfigDataType;
    }

    /**
     * Accepts the field's own id or an instanced id built from it. With fieldId "brandPackIds",
     * both "brandPackIds" and "brandPackIds~2" pass, while "brandPackIdsX" throws
     * IllegalArgumentException. A null argument fails with NullPointerException at equals.
     */
    public SearchInstanceConfig makeEmptyInstanceConfig(String instanceFieldId) {
        if (instanceFieldId.equals(this.fieldId) || (instanceFieldId.startsWith(this.fieldId + "~"))) {
            // With extra types configured, the result is a CompositeSearchInstanceConfig whose
            // type list puts the primary type first: primary P with extras [A, B] yields [P, A,
            // B]. The list is a copy, so moreInstanceConfigDataTypes itself is unchanged. Without
            // extras, the primary type builds the config alone.
            if (!moreInstanceConfigDataTypes.isEmpty()) {
                List<SearchInstanceConfigDataTypeEnum> types = new ArrayList<>(moreInstanceConfigDataTypes);
                types.add(0, searchInstanceConfigDataType);
                return new CompositeSearchInstanceConfig(instanceFieldId, types);
            }
            return searchInstanceConfigDataType.makeInstanceConfig(instanceFieldId);
        } else {
            throw new IllegalArgumentException("Passed an invalid instanceFieldId");
        }
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        CheckIfFrozen();
        this.filterType = filterType;
    }

    public String getEditorForFacetPicking() {
        return editorForFacetPicking;
    }

    public void setEditorForFacetPicking(String editorType) {
        CheckIfFrozen();
        this.editorForFacetPicking = editorType;
    }

    public String getEditorForInlineEditing() {
        return editorForInlineEditing;
    }

    public void setEditorForInlineEditing(String editorType) {
        CheckIfFrozen();
        this.editorForInlineEditing = editorType;
    }

    public String getEditorForBulkEditing() {
        return editorForBulkEditing;
    }

    public void setEditorForBulkEditing(String editorType) {
        CheckIfFrozen();
        this.editorForBulkEditing = editorType;
    }

    public String getHandlerForInlineEditing() {
        return handlerForInlineEditing;
    }

    public void setHandlerForInlineEditing(String handlerType) {
        CheckIfFrozen();
        this.handlerForInlineEditing = handlerType;
    }

    public ConditionType getRuleType() {
        return ruleType;
    }

    public String getValueKey() {
        return valueKey;
    }

    /**
     * The parameter shadows the field: ruleType is the wanted collection and this.ruleType is the
     * field's own rule. A field without a rule type never matches. With one, a null or empty
     * collection matches; otherwise at least one entry must agree on both main type and sub type,
     * ignoring case.
     */
    public boolean hasRuleType(Collection<ConditionType> ruleType) {
        if (this.ruleType != null) {
            if (ruleType == null || ruleType.isEmpty()) {
                // if no ruletype was passed reports field as valid for ruleType criteria
                return true;
            } else {
                // check if field has any ruletype criteria
                for (ConditionType aruleType : ruleType) {
                    if (this.ruleType.getMainType().equalsIgnoreCase(aruleType.getMainType())
                            && this.ruleType.getSubType().equalsIgnoreCase(aruleType.getSubType())) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            // if no rule type criteria was defined report field as invalid
            return false;
        }
    }

    /**
     * Rule type and value key are always set together; a null ruleType makes hasRuleType report
     * false for any input.
     */
    public void setRuleType(ConditionType ruleType, String valueKey) {
        CheckIfFrozen();
        this.ruleType = ruleType;
        this.valueKey = valueKey;
    }

    public List<Pair<String, String>> getConfiguratorTypes() {
        return configuratorTypes;
    }

    /**
     * Stores the list by reference, and addConfiguratorType later appends to that same list, so
     * the caller's list must be modifiable.
     */
    public void setConfiguratorTypes(List<Pair<String, String>> configuratorTypes) {
        CheckIfFrozen();
        this.configuratorTypes = configuratorTypes;
    }

    /**
     * Uses "general" as the scope when none is given.
     */
    public void addConfiguratorType(String configuratorType) {
        addConfiguratorType(configuratorType, "general");
    }

    public void addConfiguratorType(String configuratorType, String scope) {
        CheckIfFrozen();
        configuratorTypes.add(new Pair<>(configuratorType, scope));
    }

    public ValueData getDisplayOptions() {
        return displayOptions;
    }

    public Map<String, ValueData> getDisplayOptionContextOverrides() {
        return displayOptionContextOverrides;
    }

    public void setDisplayOptions(ValueData displayOptions) {
        CheckIfFrozen();
        if (displayOptions != null) {
            this.displayOptions = displayOptions;
        } else {
            this.displayOptions = new ValueData();
        }
    }

    /**
     * Writes to the base options, not to any context override.
     */
    public void setDisplayOption(String key, String value) {
        CheckIfFrozen();
        this.displayOptions.setValue(key, value);
    }

    public String getDisplayOption(String key) {
        return this.displayOptions.getValue(key);
    }

    // in context
    public void setDisplayOption(String key, String value, String context) {
        CheckIfFrozen();
        // Creates the context's ValueData on the first write, so later keys for the same context
        // collect in one object.
        if (!displayOptionContextOverrides.containsKey(context)) {
            displayOptionContextOverrides.put(context, new ValueData());
        }
        displayOptionContextOverrides.get(context).setValue(key, value);
    }

    /**
     * Looks only at the context's override, never at the base displayOptions. A key set only on
     * the base, or any key under an unknown context, returns null here.
     */
    public String getDisplayOption(String key, String value, String context) {
        if (displayOptionContextOverrides.containsKey(context)) {
            return displayOptionContextOverrides.get(context).getValue(key);
        }
        return null;
    }

    public SearchFieldDropdownConfig getDropdownConfig() {
        return dropdownConfig;
    }

    public LabelEntry[] getLabel() {
        return this.label;
    }

    /**
     * A null label clears to an empty array instead of an array that holds null.
     */
    public void setLabel(LabelEntry label) {
        CheckIfFrozen();
        if (label != null) {
            this.label = new LabelEntry[]{label};
        } else {
            this.label = new LabelEntry[0];
        }
    }

    /**
     * The array is stored as passed, so later edits to the caller's array show here and in derived
     * instances, which receive the same array.
     */
    public void setLabel(LabelEntry[] label) {
        CheckIfFrozen();
        if (label == null) {
            label = new LabelEntry[0];
        }
        this.label = label;
    }

    /**
     * Filtering uses the custom entries when they are set, otherwise the display label.
     */
    public LabelEntry[] getLabelForFiltering() {
        if (this.customLabelEntries != null) {
            return this.customLabelEntries;
        }
        return getLabel();
    }

    /**
     * Null removes the custom entries, which makes getLabelForFiltering fall back to getLabel.
     */
    public void setLabelForFiltering(LabelEntry[] labelForFiltering) {
        CheckIfFrozen();
        this.customLabelEntries = labelForFiltering;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isExcelCellMultiline() {
        return this.isExcelCellMultiline;
    }

    public void setExcelCellMultiline(boolean excelCellMultiline) {
        CheckIfFrozen();
        this.isExcelCellMultiline = excelCellMultiline;
    }

    public SearchFieldUnit getUnits() {
        return this.units;
    }

    public void setUnits(SearchFieldUnit units) {
        CheckIfFrozen();
        this.units = units;
    }

    public SearchFieldDataType getDataType() {
        return this.dataType;
    }

    public void setDataType(SearchFieldDataType dataType) {
        CheckIfFrozen();
        this.dataType = dataType;
    }

    public void setBatchAction(String batchAction) {
        CheckIfFrozen();
        this.batchActionFieldId = batchAction;
    }

    public String getBatchAction() {
        return this.batchActionFieldId;
    }

    public SearchFieldDataDescription getDataDescription() {
        return dataDescription;
    }

    public List<String> getPreviewers() {
        return this.previewers;
    }

    /**
     * Stored by reference, and addPreviewer appends to it, so a fixed-size list such as one from
     * Arrays.asList would make addPreviewer throw; utilDuplicateField gives each instance its own
     * copy.
     */
    public void setPreviewers(List<String> previewer) {
        CheckIfFrozen();
        this.previewers = previewer;
    }

    public void addPreviewer(String previewer) {
        CheckIfFrozen();
        this.previewers.add(previewer);
    }

    public boolean getSupportsViewList() {
        return this.supportsViewList;
    }

    public void setSupportsViewList(boolean supportsViewList) {
        CheckIfFrozen();
        this.supportsViewList = supportsViewList;
    }

    public boolean getSupportsBatchActions() {
        return this.supportsBatchActions;
    }

    public void setSupportsBatchActions(boolean supportsBatchActions) {
        CheckIfFrozen();
        this.supportsBatchActions = supportsBatchActions;
    }

    public boolean getSupportsDesignPanel() {
        return this.supportsDesignPanel;
    }

    public void setSupportsDesignPanel(boolean supportsDesignPanel) {
        CheckIfFrozen();
        this.supportsDesignPanel = supportsDesignPanel;
    }

    public boolean getSupportsLabel() {
        return this.supportsLabel;
    }

    public void setSupportsLabel(boolean supportsLabel) {
        CheckIfFrozen();
        this.supportsLabel = supportsLabel;
    }

    public boolean getSupportsSorting() {
        return this.supportsSorting;
    }

    public void setSupportsSorting(boolean supportsSorting) {
        CheckIfFrozen();
        this.supportsSorting = supportsSorting;
    }

    public boolean getSupportsEditing() {
        return this.supportsEditing;
    }

    public void setSupportsEditing(boolean supportsEditing) {
        CheckIfFrozen();
        this.supportsEditing = supportsEditing;
    }

    public boolean getOnlySupportsEditingByAdmin() {
        return onlySupportsEditingByAdmin;
    }

    public void setOnlySupportsEditingByAdmin(boolean onlySupportsEditingByAdmin) {
        CheckIfFrozen();
        this.onlySupportsEditingByAdmin = onlySupportsEditingByAdmin;
    }

    public boolean getOnlySupportsEditingByAdminOrPm() {
        return onlySupportsEditingByAdminOrPm;
    }

    public void setOnlySupportsEditingByAdminOrPm(boolean onlySupportsEditingByAdminOrPm) {
        CheckIfFrozen();
        this.onlySupportsEditingByAdminOrPm = onlySupportsEditingByAdminOrPm;
    }

    public boolean getSupportsEditingFormOnly() {
        return this.supportsEditingFormOnly;
    }

    public void setSupportsEditingFormOnly(boolean supportsEditingFormOnly) {
        this.supportsEditingFormOnly = supportsEditingFormOnly;
    }

    public boolean getSupportsRequired() {
        return this.supportsRequired;
    }

    public void setSupportsRequired(boolean optional) {
        this.supportsRequired = optional;
    }

    /**
     * Returns the live list when the reference kind has at least one id, otherwise an immutable
     * empty list; only changes to the live list affect this field.
     */
    public List<String> getExternalReferenceIds(SearchFieldDatabaseReference dependency) {
        if (externalReferences.containsKey(dependency) && externalReferences.get(dependency).size() > 0) {
            return externalReferences.get(dependency);
        }
        return Collections.emptyList();
    }

    /**
     * Returns the first id only, or null when the kind has no ids.
     */
    public String getExternalReferenceId(SearchFieldDatabaseReference dependency) {
        if (externalReferences.containsKey(dependency) && externalReferences.get(dependency).size() > 0) {
            return externalReferences.get(dependency).get(0);
        }
        return null;
    }

    public Map<SearchFieldDatabaseReference, List<String>> getExternalReferences() {
        return externalReferences;
    }

    /**
     * A duplicate id is appended again, not merged with the existing one.
     */
    public void addExternalDependencyId(SearchFieldDatabaseReference dependency, String id) {
        CheckIfFrozen();
        if (!externalReferences.containsKey(dependency)) {
            externalReferences.put(dependency, new ArrayList<String>());
        }
        externalReferences.get(dependency).add(id);
    }

    /**
     * Sets all three translation-search values at once; passing nulls, as utilDuplicateField does
     * for a source without translation search, leaves them null.
     */
    public void enableTranslationSearching(String tagAppName, String parentSC, String tagName) {
        translationSearchBundle = tagAppName;
        translationSearchPrefix = parentSC;
        translationSearchTagIndexKey = tagName;

    }

    public String getTranslationSearchBundle() {
        return translationSearchBundle;
    }

    public String getTranslationSearchPrefix() {
        return translationSearchPrefix;
    }

    public String getTranslationSearchTagIndexKey() {
        return translationSearchTagIndexKey;
    }

    /**
     * Quick retriever for the Search Criterion Configuration's
     * "is this field using a tokenized index search?" check.
     *
     * @return false for "this field's values cannot have parts of a value broken apart"
     */
    public boolean getIndexTokenized() {
        // Requires a criterion config; if setSearchCriterionType has not run, the next call throws
        // NullPointerException.
        SearchCriterionConfig indexConfig = getSearchCriterionConfig();

        return indexConfig.getIndexFieldIsTokenized();
    }

    /**
     * Marks the field as favorite.
     */
    public void setFavorite(boolean favorite) {
        // Not copied by utilDuplicateField, so derived instances start as non-favorite.
        this.isFavorite = favorite;
    }

    public boolean isFavorite() {
        return isFavorite;
    }


    public void setActionImpl(String actionImpl) {
        CheckIfFrozen();
        this.actionImpl = actionImpl;
    }

    public String getActionImpl() {
        return actionImpl;
    }


    public void setActionContexts(List<SearchFieldActionContext> actionContexts) {
        CheckIfFrozen();
        this.actionContexts = actionContexts;
    }

    public List<SearchFieldActionContext> getActionContexts() {
        return actionContexts;
    }

    public void setActionTypes(List<SearchFieldActionType> actionTypes) {
        CheckIfFrozen();
        this.actionTypes = actionTypes;
    }

    public List<SearchFieldActionType> getActionTypes() {
        return actionTypes;
    }


    /**
     * The array is stored by reference and passed unchanged to derived instances.
     */
    public void setAvailableInScopes(String[] scopes) {
        CheckIfFrozen();
        this.scopes = scopes;
    }

    public String[] getAvailableInScopes() {
        return scopes;
    }


    // The providers set a field up under these names; each stands for the setter named in it.
    public void setJSPluginForRenderCellUI(String cellDisplayType) { setCellDisplayType(cellDisplayType); }
    /**
     * The alias methods read and write the same state as the methods they call, so a value set
     * under either name is visible under both and goes through the same checks.
     */
    public String getJSPluginForRenderCellUI() { return getCellDisplayType(); }
    public void setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType type) { setCellDisplayTypeSDK(type); }
    public SearchFieldSDKRenderType getJavaPluginForRenderSDKResult() { return getCellDisplayTypeSDK(); }
    public void setJavaPluginForRenderExcelResult(SearchFieldExcelType type) { setCellDisplayTypeExcel(type); }
    public void setLegacyExcelColumnDisplayOrder(SearchFieldExcelSection section, int order) { setExcelDisplayOrder(section, order); }
    public void setJavaClassForRepresentingFilterValue(SearchCriterionConfig config) { setSearchCriterionType(config); }
    public SearchCriterionConfig getJavaClassForRepresentingFilterValue() { return getSearchCriterionConfig(); }
    public SearchCriterion makeEmptyJavaClassForRepresentingFilterValue() { return makeEmptySearchCriterion(); }
    public void setJavaClassForRepresentingCustomConfiguration(SearchInstanceConfigDataTypeEnum type) { setInstanceConfigDataType(type); }
    /**
     * A call with a single type resolves to the one-argument overload, which keeps any earlier
     * extra types. This varargs overload replaces the extras with a copy of moreTypes, so later
     * changes to the caller's array do not reach this field.
     */
    public void setJavaClassForRepresentingCustomConfiguration(SearchInstanceConfigDataTypeEnum type, SearchInstanceConfigDataTypeEnum... moreTypes) {
        setInstanceConfigDataType(type);
        moreInstanceConfigDataTypes = new ArrayList<>(Arrays.asList(moreTypes));
    }
    public void setJSPluginForFilterUI(String filterType) { setFilterType(filterType); }
    public void setJSEditorPluginForCustomizeValueRangesUI(String editorType) { setEditorForFacetPicking(editorType); }
    public void setJSEditorPluginForInlineEditingUI(String editorType) { setEditorForInlineEditing(editorType); }
    public String getJSEditorPluginForInlineEditingUI() { return getEditorForInlineEditing(); }
    /**
     * Also sets editorForFacetPicking, as setJSEditorPluginForCustomizeValueRangesUI does, so
     * whichever of the two runs last wins.
     */
    public void setEditComponentType(String editorType) { setEditorForFacetPicking(editorType); }
    public void setJSHandlerPluginForInlineEditingUI(String handlerType) { setHandlerForInlineEditing(handlerType); }
    public void addJSPluginForAdditionalFieldSpecificConfigurationUI(String type) { addConfiguratorType(type); }
    public void addJSPluginForAdditionalFieldSpecificConfigurationUI(String type, String scope) { addConfiguratorType(type, scope); }
    public void addJSPluginForEditingPreview(String previewer) { addPreviewer(previewer); }
    public void enableConditionalFormatting(ConditionType ruleType, String valueKey) { setRuleType(ruleType, valueKey); }
    public void setExcelWillContainValuesWithNewlines(boolean multiline) { setExcelCellMultiline(multiline); }
    public void setDataTypeForSortingAndAlignment(SearchFieldDataType dataType) { setDataType(dataType); }
    public SearchFieldDataType getDataTypeForSortingAndAlignment() { return getDataType(); }
    public void setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum type) { setSupportsIdSmartNames(type); }
    public void setUserConfigurableAsCanDisplay(boolean can) { setSupportsViewList(can); }
    public boolean getUserConfigurableAsCanDisplay() { return getSupportsViewList(); }
    public void setUserConfigurableAsCanFilter(boolean can) { setSupportsDesignPanel(can); }
    public void setUserConfigurableAsCanSort(boolean can) { setSupportsSorting(can); }
    public boolean getUserConfigurableAsCanSort() { return getSupportsSorting(); }
    public LabelEntry[] getLabelForFindingFieldInDropdown() { return getLabelForFiltering(); }
    public void setUserConfigurableAsCanCustomizeLabel(boolean can) { setSupportsLabel(can); }
    public void setUserConfigurableAsCanEdit(boolean can) { setSupportsEditing(can); }
    public void setUserConfigurableAsCanMakeRequired(boolean can) { setSupportsRequired(can); }
    public void setShowAsFavoriteInDashboardGallery(boolean favorite) { setFavorite(favorite); }
    public void setColumnDisplayLabelEntry(LabelEntry label) { setLabel(label); }
    public LabelEntry[] getColumnDisplayLabelEntries() { return getLabel(); }
    public Optional<List<SearchFieldExternalFiltering>> getIndexFilteringRequiresJoins() { return getExternalFiltering(); }
    public void addIndexFilteringRequiresJoin(SearchFieldExternalFiltering filtering) { addExternalFiltering(filtering); }
    public void setCustomProperty(String key, String value) { setDisplayOption(key, value); }
    public ValueData getCustomProperties() { return getDisplayOptions(); }
    public String getCustomProperty(String key) { return getDisplayOption(key); }

    /** The kind of parameter editor a query field shows, such as "freequerydropdown". */
    private String parameterFieldType;

    public String getParameterFieldType() {
        return parameterFieldType;
    }

    public void setParameterFieldType(String parameterFieldType) {
        CheckIfFrozen();
        this.parameterFieldType = parameterFieldType;
    }

    /** The id this field has in the searches of other contexts (alldoc, wctask, proj...). */
    private final Map<String, String> contextFieldIds = new HashMap<>();

    /**
     * Records fieldId as this field's id in another context; a second call for the same context
     * replaces the earlier id. utilDuplicateField copies these entries to instances.
     */
    public void copyPasteToDifferentContextFieldId(String context, String fieldId) {
        CheckIfFrozen();
        contextFieldIds.put(context, fieldId);
    }

    /**
     * Marking a SearchField as "frozen" prevents writes. It is irreversible!
     * Fields which are never marked as frozen will still be writeable.
     */
    private boolean frozen = false;

    /**
     * Irreversible, since nothing clears the flag. Only setters that call CheckIfFrozen are
     * blocked; for example, setIcon and setFavorite do not call it.
     */
    public void freeze() {
        this.frozen = true;
    }

    /**
     * Throws a plain RuntimeException, so callers need no throws clause. Each guarded setter calls
     * this before changing any state, so a rejected write leaves the field unchanged.
     */
    protected void CheckIfFrozen() {
        if (this.frozen) {
            throw new RuntimeException("Cannot modify a SearchField after it is frozen!");
        }
    }

    /**
     * Instance the field by adding its number and the "special separator" character "~".
     */
    public SearchField deriveInstanceSearchField(int instance) {
        // An id such as "brandPackIds~2" has '~' at index 12 and is rejected, so an instance
        // cannot be instanced again.
        if (this.getFieldId().indexOf('~') > 0) {
            throw new IllegalStateException("Cannot instance field which is already instanced...");
        }

        // The source field can no longer be modified once it has been instanced.
        this.freeze();
        // The copy is built under the new id. Its section-specific id, which utilDuplicateField
        // copied unchanged from the source, then gets the same suffix: "brandPackIds" with
        // instance 2 gives "brandPackIds~2" for both ids. Freezing the source first does not
        // disturb copying, because the source is only read and all writes go through setters on
        // the new, unfrozen copy.
        SearchField inst = utilDuplicateField(this.getFieldId() + "~" + instance);
        inst.setSectionSpecificFieldId(this.getSectionSpecificFieldId() + "~" + instance);
        // Frozen last, after every setter on it has run, because the guarded setters used while
        // copying would throw on a frozen object.
        inst.freeze();

        return inst;
    }

    /**
     * Builds a copy under a new fieldId. Any field not set here keeps its constructor default in
     * the copy, for example customLabelEntries and isFavorite. A newly added field has to be added
     * here to carry over to instances.
     */
    private SearchField utilDuplicateField(String newFieldId) {
        // The constructor sets both ids to newFieldId; the next line overwrites the
        // section-specific id with the source's.
        SearchField clone = new SearchField(newFieldId);
        clone.setSection(this.getSection());
        clone.setSectionSpecificFieldId(this.getSectionSpecificFieldId());
        clone.setFieldTag(this.getFieldTag());
        clone.setUnits(this.getUnits());
        clone.setDataType(this.getDataType());
        // putAll copies only the map entries, so the id lists inside are shared with the source.
        clone.getExternalReferences().putAll(this.getExternalReferences());

        // The key lists, facetInfo, configurator list, label array, dropdownConfig and scopes
        // array pass by reference and are shared. Previewers, external filtering, action lists and
        // the extra instance-config types get new lists, and display options go through
        // ValueDataUtils.clone.
        clone.setIndexSortingKeys(this.getIndexSortingKeys());
        clone.setIndexSearchingKeys(this.getIndexSearchingKeys());
        clone.setInstancingType(this.getInstancingType());
        // Assigned directly rather than through setFacetInfo, which would build a new config from
        // parts; the copy shares the source's object.
        clone.facetInfo = this.facetInfo;

        // A direct putAll on the map skips the per-key null handling in setCellDisplayType.
        clone.cellDisplayTypes.putAll(this.cellDisplayTypes);
        clone.setCellDisplayTypeSDK(this.getCellDisplayTypeSDK());
        clone.setCellDisplayTypeExcel(this.getCellDisplayTypeExcel());
        clone.setExcelDisplayOrder(this.excelSection, this.excelOrderInSection);

        clone.setSearchCriterionType(this.getSearchCriterionConfig());
        clone.setInstanceConfigDataType(this.getSearchInstanceConfigDataType());
        // A new list, so a later replacement or change of one field's extras does not affect the
        // other.
        clone.moreInstanceConfigDataTypes = new ArrayList<>(this.moreInstanceConfigDataTypes);

        clone.setFilterType(this.getFilterType());
        clone.setEditorForFacetPicking(this.getEditorForFacetPicking());
        clone.setEditorForInlineEditing(this.getEditorForInlineEditing());
        clone.setEditorForBulkEditing(this.getEditorForBulkEditing());
        clone.setHandlerForInlineEditing(this.getHandlerForInlineEditing());
        clone.setConfiguratorTypes(this.getConfiguratorTypes());
        clone.setRuleType(this.getRuleType(), this.getValueKey());

        clone.setDisplayOptions(ValueDataUtils.clone(this.getDisplayOptions()));
        // Each context override is cloned separately, so the copy's overrides can change without
        // touching the source's.
        for (String key : displayOptionContextOverrides.keySet()) {
            clone.displayOptionContextOverrides.put(key, ValueDataUtils.clone(displayOptionContextOverrides.get(key)));
        }

        // Rebuilt through describe with the source's three values, because the copy already owns
        // the separate description object that its constructor created.
        clone.getDataDescription().describe(this.getDataDescription().getPropertyOf(), this.getDataDescription().getPropertyOwnerSectionSpecificFieldId(), this.getDataDescription().getDisplayExampleData());

        clone.dropdownConfig = this.dropdownConfig;

        clone.setLabel(this.getLabel());
        clone.setIcon(this.getIcon());
        clone.setExcelCellMultiline(this.isExcelCellMultiline());

        clone.setBatchAction(this.getBatchAction());
        clone.setPreviewers(new ArrayList<>(this.getPreviewers()));

        clone.setSupportsViewList(this.getSupportsViewList());
        clone.setSupportsBatchActions(this.getSupportsBatchActions());
        clone.setSupportsDesignPanel(this.getSupportsDesignPanel());
        clone.setSupportsLabel(this.getSupportsLabel());
        clone.setSupportsSorting(this.getSupportsSorting());
        clone.setSupportsEditing(this.getSupportsEditing());
        clone.setSupportsEditingFormOnly(this.getSupportsEditingFormOnly());
        clone.setSupportsRequired(this.getSupportsRequired());
        clone.setOnlySupportsEditingByAdmin(this.getOnlySupportsEditingByAdmin());
        clone.setOnlySupportsEditingByAdminOrPm(this.getOnlySupportsEditingByAdminOrPm());
        clone.setSupportsIdSmartNames(this.getIdSmartNamesDefaultType());
        // Copied only when set, so a source without external filtering leaves the copy's list null
        // and its getExternalFiltering empty.
        if (this.externalFilteringList != null) {
            clone.externalFilteringList = new ArrayList<>(this.externalFilteringList);
        }
        clone.enableTranslationSearching(this.getTranslationSearchBundle(), this.getTranslationSearchPrefix(), this.getTranslationSearchTagIndexKey());

        clone.setActionImpl(this.getActionImpl());
        // Null action lists stay null in the copy, because the setters are skipped.
        if (this.getActionContexts() != null) {
            clone.setActionContexts(new ArrayList<>(this.getActionContexts()));
        }
        if (this.getActionTypes() != null) {
            clone.setActionTypes(new ArrayList<>(this.getActionTypes()));
        }
        clone.setAvailableInScopes(this.getAvailableInScopes());
        clone.setParameterFieldType(this.getParameterFieldType());
        // Copies the entries into the copy's own final map.
        clone.contextFieldIds.putAll(this.contextFieldIds);

        return clone;
    }
}
