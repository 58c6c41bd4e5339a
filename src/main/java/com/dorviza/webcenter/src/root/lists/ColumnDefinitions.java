/*
 * Turns column info XML, parsed by ListDefinitions.fromXML, into this package's ColumnDefinition
 * objects, one per column, in document order.
 */
package com.dorviza.webcenter.src.root.lists;

import com.dorviza.webcenter.list.io.ListDefinitions;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the columns of a list's column info XML, in document order.
 */
public class ColumnDefinitions {

    /**
     * Only the static method is used; no instances.
     */
    private ColumnDefinitions() {
    }

    public static List<ColumnDefinition> parseXML(String columnInfoXml) {
        List<ColumnDefinition> columns = new ArrayList<>();
        for (com.dorviza.webcenter.list.definition.ColumnDefinition column : ListDefinitions.fromXML(columnInfoXml).getColumns()) {
            // columns.size() before the add is the zero-based position: the first column gets 0,
            // the third 2.
            columns.add(new ColumnDefinition(columns.size(), column.getName(), column.getColumnName(), column.isUnique()));
        }
        return columns;
    }
}
