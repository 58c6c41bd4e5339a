/*
 * Turns the whitelist rows into a raw list of entries and one regex with an alternative for each
 * listed character or character range. Both are static fields rebuilt in processAfterLoad after
 * each reload, and both getters call load first.
 */
package com.dorviza.webcenter.pcm.lists;

import com.dorviza.webcenter.list.data.ListRow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SmartInheritAllowedCharList extends ContentList {

    private static volatile SmartInheritAllowedCharList INSTANCE = null;

    private static Pattern _rangeSeparator = Pattern.compile("-");

    private static volatile Pattern _pattern = null;
    /**
     * Static like the pattern, so both belong to the single instance and are replaced together on
     * each reload.
     */
    private static volatile List<String> _list = new ArrayList<>();

    private SmartInheritAllowedCharList() {}

    public static SmartInheritAllowedCharList getInstance() {
        if (null != INSTANCE) {
            return INSTANCE;
        }
        synchronized (lock) {
            if (null != INSTANCE) {
                return INSTANCE;
            }
            INSTANCE = new SmartInheritAllowedCharList();
        }
        return INSTANCE;
    }

    @Override
    public String getName() {
        return "SMART_INHERIT_WHITELIST";
    }

    public Pattern getWhiteListPattern() {
        load();
        return _pattern;
    }

    public List<String> getSmartInheritWhitelist() {
        load();
        // Returns null, not an empty list, when no stored list exists.
        if (listData == null) {
            return null;
        }

        return _list;
    }

    @Override
    protected void processAfterLoad() {
        List<String> list = new ArrayList<>();

        if (listData == null) {
            _list = list;
            // Without a stored list the pattern matches any character other than an ASCII letter
            // or digit.
            _pattern = Pattern.compile("[^a-zA-Z0-9]");
            return;
        }

        StringBuffer regex = new StringBuffer();
        for (ListRow row : listData.getRows()) {
            row.getValue("UNICODE").ifPresent((unicode) -> {
                list.add(unicode);

                // The entry is split at its first dash only: "X-Y" adds "[\X-\Y]|" and a single
                // "X" adds "\X|", each side prefixed with a backslash and each alternative
                // followed by "|".
                String range[] = _rangeSeparator.split(unicode, 2);
                if (range.length > 1) {
                    regex.append("[\\").append(range[0]).append("-\\").append(range[1]).append("]|");
                } else {
                    regex.append("\\").append(range[0]).append("|");
                }
            });
        }

        _list = list;
        _pattern = Pattern.compile(regex.toString());
    }

}
