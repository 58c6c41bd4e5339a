/*
 * Collects attribute category data for a batch of items, keyed by item id, and answers lookups
 * over it. Each add method stores one item's data with a map put, so a second call for the same
 * item replaces the first value rather than merging. The query methods treat an unknown item as
 * having no entries. getCascadingListConfigurationMapByAttributeId rebuilds a per-item index from
 * attribute id to cascading config on every call, and
 * getAllDependentCascadingAttributeIdsForEditableAttributes is built on that index. All fields are
 * public, and sourceAttrIdToCategoryId and the parent-context reference map have no add method
 * here, so callers fill them directly.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.base;

import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.src.root.AttributeCategoryMgrDB;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttributeCategoryInformation {

    public Set<String> itemsWithMigratedCategory = new HashSet<>();
    public Map<String, Set<String>> multiValueAttributesMap = new HashMap<>();
    public Map<String, Set<String>> restrictedAttributesToCorrectMap = new HashMap<>();
    public Map<String, List<CascadingListConfig>> cascadingListConfigurationsMap = new HashMap<>();
    public Map<String, Map<String, String>> restrictedByAttributesInSameContextMap = new HashMap<>();
    public Map<String, Map<String, String>> restrictedRefPropByAttributesInParentContextMap = new HashMap<>();
    public Map<String, List<String>> documentReferenceAttributesMap = new HashMap<>();
    public Map<String, List<AttributeCategoryMgrDB.ReferencePropertyRestrictedByParentAttribute>> documentReferencesWithRefPropRestrictedByAttributesInParentContextMap = new HashMap<>();
    public Map<String, String> sourceAttrIdToCategoryId = new HashMap<>();

    public void addItemWithMigratedCategory(String itemId) {
        this.itemsWithMigratedCategory.add(itemId);
    }

    public void addMultiValueAttributes(String itemId, Set<String> attributeIds) {
        // The given set is stored as is and replaces any set already held for this item.
        this.multiValueAttributesMap.put(itemId, attributeIds);
    }

    public void addRestrictedAttributesToCorrect(String itemId,  Set<String> attributeIds) {
        this.restrictedAttributesToCorrectMap.put(itemId, attributeIds);
    }

    public void addCascadingListConfiguration(String itemId, List<CascadingListConfig> cascadingListConfigurations) {
        this.cascadingListConfigurationsMap.put(itemId, cascadingListConfigurations);
    }

    public void addRestrictedByAttributesInSameContext(String itemId, Map<String, String> restrictedByAttributesInSameContext) {
        this.restrictedByAttributesInSameContextMap.put(itemId, restrictedByAttributesInSameContext);
    }

    public void addRestrictedRefPropByAttributesInParentContext(String itemId, Map<String, String> restrictedRefPropByAttributesInParentContext) {
        this.restrictedRefPropByAttributesInParentContextMap.put(itemId, restrictedRefPropByAttributesInParentContext);
    }

    public void addDocumentReferenceAttributes(String itemId, List<String> documentReferenceAttributes) {
        this.documentReferenceAttributesMap.put(itemId, documentReferenceAttributes);
    }


   /**
    * For each item, this maps every non-additional linked attribute id to the first config that
    * links it. putIfAbsent makes later configs for the same attribute lose: configs A linking x,y
    * and B linking y,z give x→A, y→A, z→B. A config with no column links adds nothing, but its
    * item still gets a map, which may be empty.
    */
   public Map<String, Map<String, CascadingListConfig>> getCascadingListConfigurationMapByAttributeId() {
        Map<String, Map<String, CascadingListConfig>> cascadingConfigsLookupByAttribute = new HashMap<>();
        this.cascadingListConfigurationsMap.forEach((itemId, cascadingConfigurations) -> {
            HashMap<String, CascadingListConfig> lookupMap = new HashMap<>();
            cascadingConfigurations.forEach(config -> config.getColumnToAttrLinks().ifPresent(columnToAttrLinks -> columnToAttrLinks.forEach(columnToAttrLink -> {
                // Additional links are skipped, so they never become keys and never count as
                // cascading attributes in the dependent lookup below.
                if (!columnToAttrLink.isAdditional()) {
                    lookupMap.putIfAbsent(columnToAttrLink.getAttributeID(), config);
                }
                    }
            )));

            cascadingConfigsLookupByAttribute.put(itemId, lookupMap);

        });

        return cascadingConfigsLookupByAttribute;
    }

    /**
     * Each item whose cascading attribute ids include at least one editable id adds all of its
     * cascading ids to the result. For example, item1 {x,y}, item2 {z} and editable {y} give
     * {x,y}. The index is rebuilt on each call.
     */
    public Set<String> getAllDependentCascadingAttributeIdsForEditableAttributes(Set<String> editableAttributes) {
        Set<String> cascadingAttributeIds = new HashSet<>();
        for (Map.Entry<String, Map<String, CascadingListConfig>> entry : getCascadingListConfigurationMapByAttributeId().entrySet()) {
            Set<String> attributeIds = entry.getValue().keySet();
            if (attributeIds.stream().anyMatch(editableAttributes::contains)) {
                cascadingAttributeIds.addAll(attributeIds);
            }
        }

        return cascadingAttributeIds;
    }

    public Set<String> getAllDocumentReferenceAttributes() {
        Set<String> documentReferenceAttributesFlattened = new HashSet<>();
        // Attribute ids shared by several items appear once in the flattened set.
        this.documentReferenceAttributesMap.entrySet().forEach(attributes -> {
            documentReferenceAttributesFlattened.addAll(attributes.getValue());
        });

        return documentReferenceAttributesFlattened;
    }

    public String getAttributeCategoryId(String sourceAttrId) {
        // Returns null when no category was recorded for the source attribute.
        return this.sourceAttrIdToCategoryId.get(sourceAttrId);
    }

    public boolean isMultiValueAttribute(String itemId, String attrId) {
        // A missing item falls back to an empty set, so the answer is false instead of a
        // NullPointerException.
        return this.multiValueAttributesMap.getOrDefault(itemId, Collections.emptySet()).contains(attrId);
    }

    public boolean isRestrictedAttribute(String itemId, String attrId) {
        return this.restrictedAttributesToCorrectMap.getOrDefault(itemId, Collections.emptySet()).contains(attrId);
    }

    public boolean hasMigratedAttributeCategory(String itemId) {
        return this.itemsWithMigratedCategory.contains(itemId);
    }
}
