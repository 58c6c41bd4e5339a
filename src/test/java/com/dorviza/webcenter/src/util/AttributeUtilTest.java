/*
 * Checks how AttributeUtil shows stored attribute values in the user's unit system and time, and
 * how it turns date text into epoch milliseconds. The instance method takes a map of conversions
 * by id. A unit's imperial or metric conversion id picks the factor from that map. The static date
 * method needs no such state.
 */
package com.dorviza.webcenter.src.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Conversion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Attribute values as the smart names of document and project naming get them.
 */
class AttributeUtilTest {

    /**
     * Builds a conversion whose id equals its map key, so a lookup by a unit's conversion id finds
     * it.
     */
    private static Conversion conversion(String id, double factor) {
        Conversion conversion = new Conversion();
        conversion.setObjectID(id);
        conversion.setFactor(factor);
        return conversion;
    }

    /**
     * Every unit built here points at the same imperial conversion (factor 0.5) and metric
     * conversion (factor 1.0), so only the type differs between them.
     */
    private static AttributeUnit unit(short type) {
        AttributeUnit unit = new AttributeUnit();
        unit.setType(type);
        unit.setImperialConversionId("00001_0000000002");
        unit.setMetricConversionId("00001_0000000003");
        return unit;
    }

    @Test
    void measurementsGetTheUsersFactorAndDatesTheOffset() {
        AttributeUtil util = new AttributeUtil(Map.of("00001_0000000002", conversion("00001_0000000002", 0.5),
                "00001_0000000003", conversion("00001_0000000003", 1.0)));
        AttributeUnit distance = unit(AttributeUnit.TYPE_MEASUREMENT);
        // Each part of a pipe-separated measurement is scaled on its own: 10 × 0.5 = 5 and 3 × 0.5
        // = 1.5.
        assertEquals("5 | 1.5", util.convertAttributeValueToUserSettings("10 | 3", "imperial", 0, distance));
        // The metric factor 1.0 leaves 10 as "10", with no decimal part added.
        assertEquals("10", util.convertAttributeValueToUserSettings("10", "metric", 0, distance));
        // Text that is no number passes through unchanged.
        assertEquals("n/a", util.convertAttributeValueToUserSettings("n/a", "imperial", 0, distance));
        // A date-time value gets the offset added: 1000 + 3,600,000 = 3,601,000. A text unit
        // ignores both the offset and the unit system.
        assertEquals("3601000", util.convertAttributeValueToUserSettings("1000", "metric", 3600000,
                unit(AttributeUnit.TYPE_DATETIME)));
        assertEquals("10", util.convertAttributeValueToUserSettings("10", "imperial", 3600000,
                unit(AttributeUnit.TYPE_TEXT)));
    }

    @Test
    void dateValuesBecomeEpochMilliseconds() throws Exception {
        Attribute date = new Attribute();
        // With this unit type id the value is treated as a date. The other id used below passes
        // values through untouched.
        date.setUnitTypeID("00001_0000000020");
        // The expected milliseconds come from a yyyy-MM-dd parse in the default time zone, and the
        // result must match them exactly.
        assertEquals(Long.toString(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-02").getTime()),
                AttributeUtil.convertAttrDateValueToNumberFormat(date, "2024-01-02"));
        // A value that is already digits comes back as it is.
        assertEquals("1500", AttributeUtil.convertAttrDateValueToNumberFormat(date, "1500"));
        // Other day layouts and a date with a time both throw ParseException instead of being cut
        // short or guessed.
        assertThrows(ParseException.class, () -> AttributeUtil.convertAttrDateValueToNumberFormat(date, "02/01/2024"));
        assertThrows(ParseException.class, () -> AttributeUtil.convertAttrDateValueToNumberFormat(date, "2024-01-02 10:30"));
        Attribute text = new Attribute();
        text.setUnitTypeID("00001_0000000001");
        // For a non-date unit, even text that looks like a date is returned unparsed.
        assertEquals("02/01/2024", AttributeUtil.convertAttrDateValueToNumberFormat(text, "02/01/2024"));
    }
}
