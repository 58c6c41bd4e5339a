package com.dorviza.webcenter.src.util;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class FilterUtils {
    /**
     * Wraps one mod_option per option in <key>...</key>. "weeks_2" becomes type="weeks" value="2".
     * An option with no underscore, such as "5", becomes type="days" value="5".
     */
    public static String dumpFilterXML(String key, Vector options, boolean includeAll) {
        final StringBuffer buf = new StringBuffer();
        buf.append("<" + key + ">");
        if (includeAll) {
            buf.append("<mod_option type=\"ALL\" value=\"0\" />");
        }
        if (options != null) {
            for (int i = 0; i < options.size(); i++) {
                buf.append("<mod_option ");
                final String optionval = (String) options.elementAt(i);
                if (optionval.contains("_")) {
                    // Only the first two parts are used, so "a_b_c" gives type "a" and value "b".
                    final String[] optionsElems = optionval.split("_", -1);
                    if (optionsElems.length > 1) {
                        buf.append(" type=\"" + optionsElems[0] + "\" ");
                        buf.append(" value=\"" + optionsElems[1] + "\" ");
                        buf.append("/>");
                    }
                } else {
                    // option without type prefix is treated as days
                    buf.append("type=\"days\" value=\"" + (String) options.elementAt(i) + "\" />");
                }
            }
        }
        buf.append("</" + key + ">");
        return buf.toString();
    }

    /**
     * replace wildcards by regular expression, optionally preprocess pattern
     *
     * @param textPattern
     * @param preProcess
     * @return
     */
    public static String generateRegex(String textPattern, boolean preProcess) {
        String preprocessedTextPattern = null;
        if (preProcess) {
            preprocessedTextPattern = preprocessPattern(textPattern);
        } else {
            preprocessedTextPattern = textPattern;
        }

        // escape all regex special characters
        preprocessedTextPattern = "^" + escapeRegexSpecials(preprocessedTextPattern) + "$";

        // replace wildcards by regex equivalents
        return preprocessedTextPattern.replaceAll("\\?", ".").replaceAll("\\*", ".*");
    }

    /**
     * pre process pattern, adding * at begin and end, if not set
     *
     * @param textPattern
     * @return
     */
    private static String preprocessPattern(String textPattern) {
        if (textPattern.length() == 0) {
            // empty field? means find everything
            textPattern = "*";
        } else if ((textPattern.indexOf('?') == -1) && (textPattern.indexOf('*') == -1)) {
            // no wildcard? means do contains
            textPattern = '*' + textPattern + '*';
        }
        return textPattern;
    }

    /**
     * escape specials, except wildcards * and ?
     *
     * @param text
     * @return
     */
    private static String escapeRegexSpecials(String text) {
        // "*" and "?" are left out so they survive as wildcards for generateRegex.
        final String[] specials = new String[] { "/", ".", "+", "|", "(", ")", "[", "]", "{", "}", "\\", "^", "$" };
        final String regexp = "(\\" + StringUtils.join(specials, "|\\") + ")";
        // Each special gets a backslash in front, so "a.b" becomes "a\.b".
        return text.replaceAll(regexp, "\\\\$1");
    }
}
