/*
 * Exercises AttrValuesContainer's two stores: string properties keyed by name and attribute values
 * keyed by attribute id. The tests cover null-as-remove for properties and integer reads with a
 * default. They also cover independent copies for copy jobs and a modified flag that reflects the
 * values held.
 */
package com.dorviza.webcenter.src.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.root.BaseAttrValue;

import org.junit.jupiter.api.Test;

/**
 * The upload properties and attribute values that copy, check-in and upload jobs hand on.
 */
class AttrValuesContainerTest {

    @Test
    void propertiesNullRemovesAndNumbersFallBack() {
        AttrValuesContainer attributes = new AttrValuesContainer();
        attributes.putProperty("textcontent_template_docversionId", "00001_0000000001");
        // Putting null removes the key rather than storing a null value.
        attributes.putProperty("textcontent_template_docversionId", null);
        assertFalse(attributes.containsProperty("textcontent_template_docversionId"));
        attributes.putProperty("document_template_library_type", "x");
        // "x" is no integer, so the default 2 comes back. After "1" is stored, the parsed 1 wins
        // over the default.
        assertEquals(2, attributes.getPropertyInt("document_template_library_type", 2));
        attributes.putProperty("document_template_library_type", "1");
        assertEquals(1, attributes.getPropertyInt("document_template_library_type", 2));
    }

    @Test
    void aCopyChangesNotTheOriginal() {
        AttrValuesContainer attributes = new AttrValuesContainer();
        BaseAttrValue value = new BaseAttrValue();
        value.setAttributeID("00001_0000000005");
        value.setStringValue("en");
        value.setObjectID("00001_0000000009");
        // With no id given, the value is stored under its own attribute id, as the later lookups
        // by that id show.
        attributes.setAttrValue(value);
        attributes.putProperty("categoryId", "00001_0000000003");

        // The copy holds its own value objects: setting "fr" on the copy leaves the original at
        // "en".
        AttrValuesContainer copy = attributes.cloneForCopy("00001_0000000007");
        copy.getAttrValue("00001_0000000005").setStringValue("fr");

        assertEquals("en", attributes.getAttrStringValue("00001_0000000005"));
        assertEquals("fr", copy.getAttrStringValue("00001_0000000005"));
        // The copied value has its object id cleared to the empty string, while properties such as
        // categoryId carry over unchanged.
        assertEquals("", copy.getAttrValue("00001_0000000005").getObjectID());
        assertEquals("00001_0000000003", copy.getProperty("categoryId"));
        // An attribute id with no stored value yields null, not an empty string.
        assertNull(copy.getAttrStringValue("00001_0000000006"));
    }

    @Test
    void modifiedWhenAnyValueChanged() {
        BaseAttrValue value = new BaseAttrValue();
        // The flag is cleared first, so the false read next depends only on the container.
        value.setModified(false);
        AttrValuesContainer attributes = new AttrValuesContainer();
        attributes.setAttrValue("00001_0000000005", value);
        assertFalse(attributes.getAttrIsModified());
        // Changing a value through the object the container returned marks the whole container
        // modified, so the flag is read from the values held.
        attributes.getAttrValue("00001_0000000005").setStringValue("Obsolete");
        assertTrue(attributes.getAttrIsModified());
    }
}
