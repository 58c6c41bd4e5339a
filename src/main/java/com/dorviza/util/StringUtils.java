package com.dorviza.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * String helpers shared by the server and web tiers. A string "has a value" when it is not null
 * and not blank.
 */
public final class StringUtils {

    private static final String ELLIPSIS = "...";

    private StringUtils() {
    }

    /**
     * True when the string is not null and holds more than white space.
     */
    public static boolean checkForValue(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * True when the array is not null and not empty.
     */
    public static boolean checkForValue(byte[] value) {
        return value != null && value.length > 0;
    }

    /**
     * True when the collection is not null and not empty.
     */
    public static boolean checkForValue(Collection<?> value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Equal when both have no value, or both have the same value.
     */
    public static boolean valueEquals(String value1, String value2) {
        boolean has1 = checkForValue(value1);
        boolean has2 = checkForValue(value2);
        if (!has1 || !has2) {
            return has1 == has2;
        }
        return value1.equals(value2);
    }

    /**
     * As {@link #valueEquals(String, String)}, ignoring case.
     */
    public static boolean valueEqualsIgnoreCase(String value1, String value2) {
        boolean has1 = checkForValue(value1);
        boolean has2 = checkForValue(value2);
        if (!has1 || !has2) {
            return has1 == has2;
        }
        return value1.equalsIgnoreCase(value2);
    }

    /**
     * A hash code that agrees with {@link String#equalsIgnoreCase}: values equal ignoring case hash
     * alike. A null value hashes as 0.
     */
    public static int hashCodeIgnoreCase(String value) {
        return value == null ? 0 : value.codePoints().map(cp -> Character.toLowerCase(Character.toUpperCase(cp))).reduce(0, (h, cp) -> 31 * h + cp);
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(String value1, String value2) {
        return Objects.equals(value1, value2);
    }

    /**
     * Null-safe, case-sensitive comparison for equality.
     */
    public static boolean compare(String value1, String value2) {
        return compare(value1, value2, false);
    }

    /**
     * Null-safe comparison for equality; two nulls are equal.
     */
    public static boolean compare(String value1, String value2, boolean ignoreCase) {
        if (value1 == null || value2 == null) {
            return value1 == value2;
        }
        return ignoreCase ? value1.equalsIgnoreCase(value2) : value1.equals(value2);
    }

    /**
     * Doubles every single quote so the value can stand inside a quoted SQL literal; upper-cases
     * it when asked.
     */
    public static String doubleUpQuote(String value, boolean toUpper) {
        if (value == null) {
            return null;
        }
        String out = value.replace("'", "''");
        return toUpper ? out.toUpperCase() : out;
    }

    /**
     * Wraps every opening bracket as "[[]" so SQL Server's LIKE takes it literally.
     */
    public static String coverOpenBracket(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("[", "[[]");
    }

    /**
     * The trimmed value, or empty when the string has no value.
     */
    public static Optional<String> trimValue(String value) {
        return checkForValue(value) ? Optional.of(value.trim()) : Optional.empty();
    }

    /**
     * The value as it is, or empty when the string has no value.
     */
    public static Optional<String> optionalValue(String value) {
        return checkForValue(value) ? Optional.of(value) : Optional.empty();
    }

    /**
     * A function that cuts strings longer than maxLength to maxLength characters; with
     * ellipsis the cut string ends in "..." within that length. Null stays null.
     */
    public static Function<String, String> shorten(int maxLength, boolean ellipsis) {
        return value -> {
            if (value == null || value.length() <= maxLength) {
                return value;
            }
            if (ellipsis && maxLength > ELLIPSIS.length()) {
                return value.substring(0, maxLength - ELLIPSIS.length()) + ELLIPSIS;
            }
            return value.substring(0, maxLength);
        };
    }

    /**
     * Reads "name=value" pairs, each optionally in parentheses, with several values of one name
     * separated by commas. Names are trimmed; entries without a name are skipped.
     */
    public static Hashtable<String, HashSet<String>> processKeyValuePairs(String[] pairs) {
        Hashtable<String, HashSet<String>> result = new Hashtable<>();
        if (pairs == null) {
            return result;
        }
        for (String pair : pairs) {
            if (!checkForValue(pair)) {
                continue;
            }
            String entry = pair.trim();
            if (entry.startsWith("(") && entry.endsWith(")")) {
                entry = entry.substring(1, entry.length() - 1);
            }
            int eq = entry.indexOf('=');
            String key = (eq < 0 ? entry : entry.substring(0, eq)).trim();
            if (key.isEmpty()) {
                continue;
            }
            HashSet<String> values = result.computeIfAbsent(key, k -> new HashSet<>());
            if (eq >= 0) {
                for (String value : entry.substring(eq + 1).split(",")) {
                    values.add(value.trim());
                }
            }
        }
        return result;
    }
}
