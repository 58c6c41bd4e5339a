package com.dorviza.webcenter.pcm.lists;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for converting barcode parameter values between units.
 * Handles length-unit conversions (meter, millimeter, micron, inch) and returns
 * converted values as strings.
 */
public class UnitConversionUtil {

    private static final String UNIT_METER = "m";
    private static final String UNIT_MILLIMETER = "mm";
    private static final String UNIT_MICRON = "micron";
    private static final String UNIT_INCH = "in";

    /** Conversion factors to meters (base unit). */
    private static final Map<String, BigDecimal> TO_METER = new HashMap<>();

    static {
        TO_METER.put(UNIT_METER, BigDecimal.ONE);
        TO_METER.put(UNIT_MILLIMETER, new BigDecimal("0.001"));
        TO_METER.put(UNIT_MICRON, new BigDecimal("0.000001"));
        TO_METER.put(UNIT_INCH, new BigDecimal("0.0254"));
    }

    private UnitConversionUtil() {
        // Utility class
    }

    /**
     * Converts a value from one unit to another.
     *
     * @param valueStr the numeric value as string (e.g., "10.5")
     * @param fromUnit the source unit (e.g., "mm", "m", "in")
     * @param toUnit   the target unit (e.g., "m", "mm", "micron")
     * @return converted value as string, or original string if conversion not possible
     */
    public static String convert(String valueStr, String fromUnit, String toUnit) {
        if (valueStr == null || fromUnit == null || toUnit == null) {
            return valueStr;
        }

        // If units are the same, no conversion needed
        if (fromUnit.equalsIgnoreCase(toUnit)) {
            // Returned as given, so a non-numeric value or one like "10.50" is passed through
            // unchanged.
            return valueStr;
        }

        // Get conversion factors
        BigDecimal fromFactor = TO_METER.get(fromUnit.toLowerCase());
        BigDecimal toFactor = TO_METER.get(toUnit.toLowerCase());

        // Covers any unit not in TO_METER.
        if (fromFactor == null || toFactor == null) {
            // Unknown units, return original value
            return valueStr;
        }

        try {
            BigDecimal value = new BigDecimal(valueStr.trim());
            // Convert: value_in_meters = value * fromFactor
            BigDecimal valueInMeters = value.multiply(fromFactor, MathContext.DECIMAL64);
            // Convert to target: result = value_in_meters / toFactor
            BigDecimal converted = valueInMeters.divide(toFactor, 12, RoundingMode.HALF_UP).stripTrailingZeros();
            // toPlainString avoids exponent notation; 254 after stripTrailingZeros would otherwise
            // print as "2.54E+2".
            return converted.toPlainString();
        } catch (NumberFormatException e) {
            // Non-numeric value, return original
            return valueStr;
        }
    }
}
