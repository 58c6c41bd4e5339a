/*
 * Maps customization color ids, mostly numeric strings plus one named key, to display labels, and
 * returns any unknown id unchanged.
 */
package com.dorviza.webcenter.history.util;

/**
 * assigns normal strings to obscure customization id's.
 */
public class CustomizationHumanReadableUtil {

    /**
     * Switching on a null String throws NullPointerException, so id must be non-null; for example
     * "13" gives "Menu Color", while "14" reaches the default branch and comes back as "14".
     */
    public static String getColorName(String id){
        switch (id){
            case "8":
                return "Selected Folder Color";
            case "13":
                return "Menu Color";
            case "15":
                return "Footer Color";
            case "16":
                return "Login Footer Color";
            case "18":
                return "Primary Button Color";
            case "19":
                return "Default Button Color";
            case "20":
                return "Link Color";
            case "21":
                return "Link Hover Color";
            case "22":
                return "Active Menu Color";
            case "pageBuilderMenuColor":
                return "Page Builder Menu Color";
            default: return id;
        }
    }

}
