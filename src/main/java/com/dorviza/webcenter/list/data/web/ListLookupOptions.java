package com.dorviza.webcenter.list.data.web;

import com.dorviza.webcenter.list.ListOrderByColumn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a caller asks of a list lookup: the columns to return (all when empty), whether unknown
 * column names are an error, the value restrictions, the order and the maximum number of rows
 * (-1 for all).
 */
public class ListLookupOptions implements Serializable {

    private final List<String> columns;
    private final boolean strictColumnNames;
    private final List<LookupValue> valueRestrictions;
    private final List<ListOrderByColumn> orderByColumns;
    private int maxRows;

    /** All columns, no restrictions, no order, every row; columns are added with addColumn. */
    public ListLookupOptions() {
        this(new ArrayList<>(), false, new ArrayList<>(), new ArrayList<>(), -1);
    }

    public ListLookupOptions(List<String> columns, boolean strictColumnNames, List<LookupValue> valueRestrictions,
            List<ListOrderByColumn> orderByColumns, int maxRows) {
        this.columns = columns;
        this.strictColumnNames = strictColumnNames;
        this.valueRestrictions = valueRestrictions;
        this.orderByColumns = orderByColumns;
        this.maxRows = maxRows;
    }

    public void addColumn(String column) {
        columns.add(column);
    }

    public List<String> getColumns() {
        return columns;
    }

    public boolean useStrictColumnNames() {
        return strictColumnNames;
    }

    public List<LookupValue> getValueRestrictions() {
        return valueRestrictions;
    }

    public List<ListOrderByColumn> getOrderByColumns() {
        return orderByColumns;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }
}
