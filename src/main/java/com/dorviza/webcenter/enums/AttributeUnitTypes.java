package com.dorviza.webcenter.enums;

/**
 * The kind of value an attribute unit holds.
 */
public enum AttributeUnitTypes {
    TEXT,
    NUMBER,
    FLOAT,
    UNITS,
    DATETIME,
    RICHTEXT,
    DOCREF
}
