/*
 * Calls calculateNextDeletedName with a lookup that returns, for a base name, the highest deleted
 * name already in use, or null when there is none.
 */
package com.dorviza.webcenter.src.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The names deleted objects get, so that their name can be used again.
 */
class NameGeneratorTest {

    @Test
    void nextDeletedNameFollowsTheHighestOne() {
        String sep = NameGenerator.deleteSeparator;
        // No deleted name exists yet, so suffix 1 is used.
        assertEquals("Box" + sep + "1", NameGenerator.calculateNextDeletedName("Box", base -> null, false));
        // The given name is reduced to its base "Box". The highest existing suffix, 4, plus one
        // gives 5.
        assertEquals("Box" + sep + "5", NameGenerator.calculateNextDeletedName("Box" + sep + "2",
                base -> "Box".equals(base) ? "Box" + sep + "4" : null, false));
        // With true, the highest deleted name itself becomes the base, so a further suffix 1 is
        // appended to it.
        assertEquals("Box" + sep + "4" + sep + "1",
                NameGenerator.calculateNextDeletedName("Box", base -> "Box" + sep + "4", true));
    }
}
