/*
 * Resolves names in stages. Smart names are filled from properties first, with the counter tag
 * left in place; then the counter is padded to the length the tag gives. Date smart names get a
 * pass of their own before resolving.
 */
package com.dorviza.webcenter.src.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The auto naming of documents and projects: smart names, the counter and date formats.
 */
class SmartNameResolverTest {

    @Test
    void smartNamesThenTheCounter() {
        Properties props = new Properties();
        // The key is lower case while the tag reads [Project Name], so the lookup ignores case.
        props.put("project name", "Box");
        // The unknown smart name is dropped, but the ID tag is kept for the later counter step.
        String unresolved = SmartNameResolver.ResolveSmartName("[Project Name]-[Unknown][ID:4]", props);
        assertEquals("Box-[ID:4]", unresolved);
        // The counter length is the number after ID:, here 4.
        assertEquals(4, SmartNameResolver.getIDCounterLength(unresolved));
        Properties id = new Properties();
        id.put("id", "7");
        // Id 7 padded to four digits gives 0007.
        assertEquals("Box-0007", SmartNameResolver.ResolveSmartName(unresolved, id, true));
        assertEquals("Box-", SmartNameResolver.resolveWithoutID(unresolved));
        // An empty pattern falls back to the given file name.
        assertEquals("doc.pdf", SmartNameResolver.ResolveSmartName("", "P", null, null, "doc.pdf", 1, -1L, ""));
    }

    @Test
    void dateSmartNamesAreFormattedFromTheirMilliseconds() {
        Properties props = new Properties();
        props.put("attributedate:due", "86400000");
        // The date pass runs on the same props before resolving. 86,400,000 ms is one day after
        // the epoch, giving 1970-01-02, and the unset width attribute resolves to nothing.
        SmartNameResolver.processDatesInName("[AttributeDate:Due:yyyy-MM-dd]_[attribute:width]", props, true);
        assertEquals("1970-01-02_", SmartNameResolver.ResolveSmartName("[AttributeDate:Due:yyyy-MM-dd]_[attribute:width]", props));
    }
}
