/*
 * Holds one list row as cell values keyed by lower-cased column name, so column lookups ignore
 * case while iteration keeps the order cells were added.
 */
package com.dorviza.webcenter.list.data;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ListRow implements Serializable {
    private static final long serialVersionUID = 1L;

    private Map<String, CellValue> values = new LinkedHashMap<>();

    public void addValue(CellValue value) {
        // A cell whose name differs only in case replaces the earlier cell but keeps that cell's
        // original position in the order.
        values.put(value.getColumnName().toLowerCase(), value);
    }

    public Collection<CellValue> getCellValues() {
        return values.values();
    }

    public Optional<CellValue> getCellValue(String columnName) {
        return Optional.ofNullable(values.get(columnName.toLowerCase()));
    }

    public Optional<String> getValue(String columnName) {
        // Empty both when no such column exists and when the cell holds a null value, because map
        // turns a null result into an empty Optional.
        return getCellValue(columnName).map(CellValue::getValue);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ListRow listRow = (ListRow) o;
        // Map equality ignores order, so rows filled in a different column order still compare
        // equal.
        return Objects.equals(values, listRow.values);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(values);
    }
}
