package com.dorviza.webcenter.list.data.db;

import com.dorviza.webcenter.list.data.CellValue;
import com.dorviza.webcenter.list.data.web.LookupValue;
import com.dorviza.webcenter.list.definition.ColumnDefinition;

/**
 * A value a list lookup restricts one column to, under the list column name of its definition.
 */
public class LookupCellValue extends CellValue {
    private static final long serialVersionUID = 1L;

    public LookupCellValue(ColumnDefinition column, LookupValue value) {
        super(column.getColumnName(), value.getValue());
    }
}
