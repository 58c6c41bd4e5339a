package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.webcenter.renderfw.displaydata.general.GlobalSystemListDbData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

public abstract class DPBaseBulkData {

    public List<SearchField> fields;
    private Set<String> fieldIds;

    /**
     * A list of attribute ids that are included in the section
     */
    public Vector<String> attributeIds;

    /**
     * A list of the reference field ids that are included in the section
     */
    public Vector<String> referencePropIds;

    /**
     * A list of the role ids that are included in the section
     */
    public Vector<String> roleIds;

    /**
     * A specific list of item ids to be loaded. For example loading a list of
     * companies or locations
     */
    public Vector<String> itemIdsToLoad;

    public boolean hasRomdFields = false;

    /**
     * All attribute values grouped by object id
     */
    public Map<String, Map<String, BaseAttrValue>> attrValueMap = new HashMap<>();

    public GlobalSystemListDbData systemwideData;

    /**
     * Call this before isFieldVisible or isFieldWithPrefixVisible, since both read fieldIds and
     * fail while it is still null. Each call replaces the id lists. The fields list is kept by
     * reference, but itemsToLoad is copied and must not be null.
     */
    public void initRequiredData(List<SearchField> fields, Collection<String> itemsToLoad) {

        this.fields = fields;
        // the section specific ids of all fields
        fieldIds = new HashSet<String>();

        attributeIds = new Vector<String>();
        referencePropIds = new Vector<String>();
        roleIds = new Vector<String>();

        // The vectors keep duplicates, so an id named by two fields appears twice, while fieldIds
        // keeps each section id once. Reference props are looked up with the ATTRIBUTE reference
        // and roles with the ROLE reference.
        for (SearchField field : fields) {
            fieldIds.add(field.getSectionSpecificFieldId());
            if (field.getFieldTag() == SearchFieldGroupTag.ATTRIBUTE) {
                attributeIds.addAll(field.getExternalReferenceIds(SearchFieldDatabaseReference.ATTRIBUTE));
            }
            if (field.getFieldTag() == SearchFieldGroupTag.REFERENCEPROP) {
                referencePropIds.addAll(field.getExternalReferenceIds(SearchFieldDatabaseReference.ATTRIBUTE));
            }
            if (field.getFieldTag() == SearchFieldGroupTag.ROLE) {
                roleIds.addAll(field.getExternalReferenceIds(SearchFieldDatabaseReference.ROLE));
            }
            if (field.getFieldTag() == SearchFieldGroupTag.ROMD) {
                // This flag is only ever set to true, so a repeated call keeps an earlier true
                // even when the new fields have no ROMD tag.
                hasRomdFields = true;
            }
        }

        itemIdsToLoad = new Vector<>();
        itemIdsToLoad.addAll(itemsToLoad);
    }

    /**
     * Returns true if a section-local field id is visible (case sensitive).
     *
     * @param sectionLocalFieldId the id of the field WITHOUT any group-id prefixes
     * @return true if the field is returned by the datasource, false otherwise
     */
    public boolean isFieldVisible(String sectionLocalFieldId) {
        return fieldIds.contains(sectionLocalFieldId);
    }

    /**
     * Returns true if a section-local field id with the given prefix is visible (case sensitive).
     *
     * @param prefix the prefix part of the field id WITHOUT any group-id
     *               prefixes
     * @return true if a field with the specified prefix is returned by the
     * datasource, false otherwise
     */
    public boolean isFieldWithPrefixVisible(String prefix) {
        // An empty prefix matches as soon as any field is present. The match is case sensitive.
        return !fieldIds.stream()
                .filter(val -> val.startsWith(prefix))
                .collect(Collectors.toList())
                .isEmpty();
    }


}
