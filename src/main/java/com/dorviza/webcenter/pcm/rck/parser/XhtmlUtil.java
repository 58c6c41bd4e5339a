package com.dorviza.webcenter.pcm.rck.parser;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Util class for XHTML printing.
 *
 */
public class XhtmlUtil {

    /**
     * Level 3 with the default tab gives three tabs. Zero or negative levels give an empty string.
     */
    public static String prettyIndent(XhtmlExportProfile profile, int lvl) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < lvl; i++) {
            str.append(profile.getIndentString());
        }
        return str.toString();
    }

    public static String escapeXhtml(char c) {
        return escapeXhtml(Character.toString(c));
    }

    /**
     * Produces HTML 4 entities, for example '<' becomes "&lt;" and 'é' becomes "&eacute;".
     */
    public static String escapeXhtml(String str) {
        return StringEscapeUtils.escapeHtml4(str);
    }
}
