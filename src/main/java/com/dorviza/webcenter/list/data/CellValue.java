/*
 * Holds one immutable pair of column name and value, compared by value, so equal cells compare and
 * hash alike in sets and maps.
 */
package com.dorviza.webcenter.list.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * The value of one column in a list row.
 */
public class CellValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String columnName;
    private final String value;

    public CellValue(String columnName, String value) {
        this.columnName = columnName;
        this.value = value;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing getClass instead of using instanceof means a LookupCellValue never equals a
        // plain CellValue with the same name and value.
        if (o == null || getClass() != o.getClass())
            return false;
        CellValue other = (CellValue) o;
        return Objects.equals(columnName, other.columnName) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(columnName, value);
    }
}
