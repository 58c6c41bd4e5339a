package com.dorviza.webcenter.search.fields;

/**
 * When a search form field occurs multiple times in a search form, this
 * enum captures the way that the multiple occurrences behave together (and independently).
 */
public enum InstancingTypeEnum {
    NONE(false, false),
    MULTI_FIELD_SINGLE_SELECTION(true, false),
    MULTI_FIELD_MULTI_SELECTION(true, true);
    
    /**
     * Package-private with no getters. multiSelect is true only together with multiField.
     */
    boolean multiField;
    boolean multiSelect;
    
    private InstancingTypeEnum(boolean multiField, boolean multiSelect) {
        this.multiField = multiField;
        this.multiSelect = multiSelect;
    }
    
}
