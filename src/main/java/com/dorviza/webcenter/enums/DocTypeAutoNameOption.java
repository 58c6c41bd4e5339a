/*
 * Lists the autonaming choices for a document type, each pairing a stored integer code with a
 * language tag; valueOf(int) turns a stored code back into a constant.
 */
package com.dorviza.webcenter.enums;

/**
 * This enum contains the possible values for the autonaming options of a document type
 */
public enum DocTypeAutoNameOption {

    NONE(0, "AUTONAMING_NONE"),
    DEFAULT(2, "AUTONAMING_DEFAULT"),
    CUSTOM(1, "AUTONAMING_CUSTOM");

    private final int value;
    private final String languageTag;

    DocTypeAutoNameOption(final int intValue, final String languageTag){
        this.value = intValue;
        this.languageTag = languageTag;
    }

    public int getValue() {
        return this.value;
    }

    public String getLanguageTag() {
        return this.languageTag;
    }

    /**
     * Matches on the stored code, not on declaration order (DEFAULT is declared second but stores
     * 2); 1 gives CUSTOM, 2 gives DEFAULT, and any other code gives NONE.
     */
    public static DocTypeAutoNameOption valueOf(final int intValue){
        switch (intValue){
            case 1: return CUSTOM;
            case 2: return DEFAULT;
            default: return NONE;
        }
    }
}
