package com.dorviza.util.range;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses range lists as a user types them, such as "1-5, 8, 10-12": ranges and single numbers
 * separated by commas or semicolons.
 */
public final class RangeParser {

    private RangeParser() {
    }

    /**
     * The ranges of the text; an empty list for null or blank text.
     *
     * @throws IllegalArgumentException for a part that is no number or range of numbers
     */
    public static List<Range> parseRanges(String text) {
        List<Range> ranges = new ArrayList<>();
        if (text == null) {
            return ranges;
        }
        for (String part : text.split("[,;]")) {
            String item = part.trim();
            if (item.isEmpty()) {
                continue;
            }
            int dash = item.indexOf('-', 1);
            try {
                if (dash < 0) {
                    int value = Integer.parseInt(item);
                    ranges.add(new Range(value, value));
                } else {
                    ranges.add(new Range(Integer.parseInt(item.substring(0, dash).trim()),
                            Integer.parseInt(item.substring(dash + 1).trim())));
                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("invalid range '" + item + "' in '" + text + "'", e);
            }
        }
        return ranges;
    }
}
