package com.dorviza.webcenter.list.data.web;

import java.io.Serializable;

/**
 * A value a caller restricts a list column to, by the column name the caller gave.
 */
public class LookupValue implements Serializable {

    private final String columnName;
    private final String value;

    public LookupValue(String columnName, String value) {
        this.columnName = columnName;
        this.value = value;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getValue() {
        return value;
    }
}
