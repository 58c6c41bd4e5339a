/*
 * Nests an enum of three warning kinds for lists.
 */
package com.dorviza.webcenter.enums;

public class WarningType {
    public enum ListWarningType {

        FLUSH_DATA,
        ADVANCED_LIST,
        MISSING_LIST_MANAGER;
    }
}
