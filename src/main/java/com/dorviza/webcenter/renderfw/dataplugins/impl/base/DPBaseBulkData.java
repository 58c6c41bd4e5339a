/*
 * Base class for bulk data loading. initRequiredData sorts the external reference ids of the
 * requested search fields by field tag into attribute, reference property and role collections,
 * together with their editable subsets. It also sets the editing flags and keeps only the item ids
 * in a valid id format. The visibility and reference property queries read collections built by
 * initRequiredData, so it must run before them. attrValueMap is not filled here.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.base;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.util.IdGenerator;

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
    public Vector<String> attributeIds;
    public Vector<String> roleIds;

    // Item ids from the input that have a valid id format
    public Vector<String> itemIdsToLoad;

    public Map<String, Pair<String, String>> itemRefContext;
    public Set<String> fieldIdsEditable;
    public Set<String> attrIdsEditable;
    // Reference property ids, taken from the fields' attribute references
    public Set<String> referencePropertyIds;
    public Set<String> editableReferencePropertyIds;
    public Set<String> romdIds;

    public boolean hasEditableAttributeFields = false;
    public boolean hasEditableRoleFields = false;
    public boolean editingEnabled = false;

    public Map<String, Map<String, BaseAttrValue>> attrValueMap = new HashMap<>();

    /**
     * fieldIdsEditable is kept by reference and read again later by isFieldVisibleAndEditable, so
     * changes the caller makes to it afterwards are seen there.
     */
    public void initRequiredData(List<SearchField> fields, Collection<String> itemsToLoad, Set<String> fieldIdsEditable) {

        this.fields = fields;
        this.fieldIdsEditable = fieldIdsEditable;

        // Each call replaces these collections, but the three boolean flags are only ever set to
        // true and are never reset, so a second call keeps flags from the first.
        fieldIds = new HashSet<>();
        attributeIds = new Vector<>();
        attrIdsEditable = new HashSet<>();
        roleIds = new Vector<>();
        referencePropertyIds = new HashSet<>();
        editableReferencePropertyIds = new HashSet<>();
        romdIds = new HashSet<>();

        for (SearchField field : fields) {

            // Add field ids
            fieldIds.add(field.getSectionSpecificFieldId());

            // Add attributes to load
            if (field.getFieldTag() == SearchFieldGroupTag.ATTRIBUTE) {
                // attributeIds is a Vector, so an attribute referenced by two fields is listed
                // twice. The reference property and editable sets hold each id once.
                attributeIds.addAll(field.getExternalReferenceIds(SearchFieldDatabaseReference.ATTRIBUTE));

                // Editability is decided by the section-specific field id, the same id that the
                // visibility checks use.
                if (fieldIdsEditable.contains(field.getSectionSpecificFieldId())) {
                    hasEditableAttributeFields = true;

                    // Collect editable attribute ids
                    attrIdsEditable.addAll(field.getExternalReferenceIds(SearchFieldDatabaseReference.ATTRIBUTE));
                }
            }

            // Add attributes which are referenceprops to load
            if (field.getFieldTag() == SearchFieldGroupTag.REFERENCEPROP) {
                referencePropertyIds.addAll(field.getExternalReferenceIds(SearchFieldDatabaseReference.ATTRIBUTE));

                if (fieldIdsEditable.contains(field.getSectionSpecificFieldId())) {
                    editableReferencePropertyIds.addAll(field.getExternalReferenceIds(SearchFieldDatabaseReference.ATTRIBUTE));
                }
            }

            // Add roles to load
            if (field.getFieldTag() == SearchFieldGroupTag.ROLE) {
                roleIds.addAll(field.getExternalReferenceIds(SearchFieldDatabaseReference.ROLE));

                if (fieldIdsEditable.contains(field.getSectionSpecificFieldId())) {
                    hasEditableRoleFields = true;
                }
            }

            // Add ROMD info to load
            String romdInfoToLoad = field.getExternalReferenceId(SearchFieldDatabaseReference.ROMD);
            if (StringUtils.checkForValue(romdInfoToLoad)) {
                romdIds.add(romdInfoToLoad);
            }

            // editingEnabled turns true when any field is editable, including fields with none of
            // the three tags.
            if (fieldIdsEditable.contains(field.getSectionSpecificFieldId())) {
                editingEnabled = true;
            }
        }

        // Filter item ids for load preparation
        itemIdsToLoad = new Vector<>();
        // Ids that fail IdGenerator.isIDFormat are dropped without notice. Input order and
        // duplicates are kept.
        for (String id : itemsToLoad) {
            if (IdGenerator.isIDFormat(id)) {
                itemIdsToLoad.add(id);
            }
        }
    }

    public boolean isFieldVisible(String sectionLocalFieldId) {
        return fieldIds.contains(sectionLocalFieldId);
    }

    public boolean isFieldWithPrefixVisible(String prefix) {
        // True when at least one visible field id starts with the prefix, for example prefix
        // "attr_" against field "attr_12".
        return !fieldIds.stream().filter(val -> val.startsWith(prefix)).collect(Collectors.toList()).isEmpty();
    }

    public boolean isFieldVisibleAndEditable(String sectionLocalFieldId) {
        // An id that is listed as editable but is not among the loaded fields gives false.
        return isFieldVisible(sectionLocalFieldId) && fieldIdsEditable.contains(sectionLocalFieldId);
    }

    public boolean hasReferencePropertyFields() {
        return referencePropertyIds.size() > 0;
    }

    public boolean hasEditableReferencePropertyFields() {
        return editableReferencePropertyIds.size() > 0;
    }
}
