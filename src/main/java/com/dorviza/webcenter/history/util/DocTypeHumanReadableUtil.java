/*
 * Turns a document type identifier into a display label by exact lookup in a fixed table. Any
 * identifier not in the table is returned unchanged, and an input without a value is shown as
 * "N/A".
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.util.StringUtils;

public class DocTypeHumanReadableUtil {

    public static String getDocumentTypeLabel(final String val) {

        // Any value that fails StringUtils.checkForValue returns "N/A" at once and never reaches
        // the switch. A string switch throws a NullPointerException on null.
        if (!StringUtils.checkForValue(val)) {
            return "N/A";
        }

        // The label starts as the input itself, so the default branch needs no assignment. For
        // example, "00001_0000000010" has no case in the table and comes back as
        // "00001_0000000010".
        String label = val;
        // Matching is exact and case-sensitive. The table skips some suffixes, such as 10, 11 and
        // 15, and those fall through to the default.
        switch (val) {
            case "00001_0000000001":
                label = "ArtiosCAD Design";
                break;
            case "00001_0000000002":
                label = "ArtiosCAD Manufacturing";
                break;
            case "00001_0000000003":
                label = "ArtiosCAD 3D";
                break;
            case "00001_0000000004":
                label = "Graphics and Images";
                break;
            case "00001_0000000005":
                label = "Other";
                break;
            case "00001_0000000006":
                label = "Graphic Step And Repeat";
                break;
            case "00001_0000000007":
                label = "Digital Film";
                break;
            case "00001_0000000008":
                label = "Cape";
                break;
            case "00001_0000000009":
                label = "Desktop Graphics";
                break;
            case "00001_0000000012":
                label = "Image Graphics";
                break;
            case "00001_0000000013":
                label = "Unknown Graphics";
                break;
            case "00001_0000000014":
                label = "Page List";
                break;
            case "00001_0000000016":
                label = "Zipped Collada";
                break;
            case "00001_0000000017":
                label = "Collada";
                break;
            case "00001_0000000018":
                label = "CHILI Package";
                break;
            case "00001_0000000019":
                label = "Text Content";
                break;
            case "00001_0000000020":
                label = "ArtiosCAD Canvas";
                break;
            case "00001_0000000021":
                label = "Component";
                break;
            case "00001_0000000022":
                label = "Structured Content";
                break;
            default:
                break; //return the val
        }

        return label;

    }
}
