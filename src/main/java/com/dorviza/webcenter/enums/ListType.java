/*
 * Defines four list kinds, each pairing an int code with a language tag string, and maps a stored
 * int code back to its kind through valueOf(int).
 */
package com.dorviza.webcenter.enums;

public enum ListType {
    DOCUMENT_BASED_LIST(0, "DOCUMENT_BASED_LIST_TYPE"),
    DATABASE_VIEW_BASED_LIST(1, "DATABASE_VIEW_BASED_LIST_TYPE"),
    SCRIPTABLE_VIEW_LIST(2, "SCRIPTABLE_VIEW_LIST_TYPE"),
    CUSTOM_LIST(3, "CUSTOM_LIST_TYPE");

    private final int value;
    /**
     * Each tag is its constant name plus a "_TYPE" suffix.
     */
    private final String languageTag;

    ListType(final int value, final String languageTag){
        this.value = value;
        this.languageTag = languageTag;
    }

    public int getValue() {
        return value;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    /**
     * 0, 2 and 3 map to their own list types; any other int, such as -1 or 5, maps to
     * DATABASE_VIEW_BASED_LIST.
     */
    public static ListType valueOf(final int value){
        if (0 == value) {
            return DOCUMENT_BASED_LIST;
        }
        if (2 == value) {
            return SCRIPTABLE_VIEW_LIST;
        }
        if (3 == value) {
            return CUSTOM_LIST;
        }
        // Code 1 has no check of its own and reaches this return together with every unknown code.
        return DATABASE_VIEW_BASED_LIST;
    }
}
