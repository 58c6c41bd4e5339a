package com.dorviza.webcenter.history.util;

import com.dorviza.util.StringUtils;

/**
 * Display texts of push-through (workflow connection) settings for history output.
 */
public class PushThroughConfigHumanReadableUtil {

    /**
     * The smart-name pattern the pushed file is renamed to; without one the document name is kept.
     */
    public static String getPushThroughFileNaming(final String renameTo) {
        return StringUtils.checkForValue(renameTo) ? renameTo : "Document name";
    }

    /**
     * Types 0 and 1 copy the file into the destination; types 2 and 3 copy it into a folder of
     * its own with a webcenter.xml beside it (as the project push does). The type number is kept
     * so that a change between two types of one kind still reads as a change.
     */
    public static String getPushThroughWFType(final short type) {
        switch (type) {
            case 0:
            case 1:
                return "File copy (" + type + ")";
            case 2:
            case 3:
                return "File copy with webcenter.xml (" + type + ")";
            default:
                return String.valueOf(type);
        }
    }
}
