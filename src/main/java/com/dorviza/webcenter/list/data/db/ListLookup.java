/*
 * Describes a query on one list's database table: which columns to select, which column values to
 * restrict on, the sort order and a row limit. fromOptions builds it from web lookup options and
 * checks each name against the list definition, ignoring case. Unknown order-by columns throw at
 * once; unknown selected or restriction columns are collected so that one exception names them
 * all. The restriction and order-by lists are created on first add and read back as empty lists
 * until then.
 */
package com.dorviza.webcenter.list.data.db;

import com.dorviza.webcenter.exceptions.ListErrorTags;
import com.dorviza.webcenter.list.ListOrderByColumn;
import com.dorviza.webcenter.list.data.web.ListLookupOptions;
import com.dorviza.webcenter.list.data.web.LookupValue;
import com.dorviza.webcenter.list.definition.ColumnDefinition;
import com.dorviza.webcenter.src.root.WcList;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ListLookup {
    private final WcList list;
    /**
     * Selects every definition column until setColumnFilter narrows it.
     */
    private Predicate<ColumnDefinition> selectColumn = c -> true;
    private List<LookupCellValue> values;
    private List<ListOrderByColumn> orderBy;
    /**
     * Starts at -1; fromOptions always overwrites it with the options' value.
     */
    private int maxRows = -1;

    public static ListLookup fromOptions(WcList list, ListLookupOptions options) {
        var lookup = new ListLookup(list);

        var invalidLookupColumns = new ArrayList<String>();
        lookup.setMaxRows(options.getMaxRows());
        // Each order-by column is validated as it is added, so an unknown one throws before any
        // column or restriction name is checked.
        for (var orderBy : options.getOrderByColumns()) {
            lookup.addOrderBy(orderBy);
        }

        // An empty column list keeps the default filter, so every column is selected.
        if (!options.getColumns().isEmpty()) {
            var matchColumns = options.getColumns().stream()
                    .map(String::toLowerCase)
                    .collect(Collectors.toSet());
            lookup.setColumnFilter(c -> matchColumns.contains(c.getColumnName().toLowerCase()));
            if (options.useStrictColumnNames()) {
                // Starts from all requested names and removes each one the filter found in the
                // definition, so what is left names no real column. Example: requested "Name" and
                // "Foo" against columns "name" and "age" leaves {"foo"}.
                var strictColumnMatch = Sets.newHashSet(matchColumns);
                lookup.getColumns().map(cd -> cd.getColumnName().toLowerCase()).forEach(strictColumnMatch::remove);
                // Walks the caller's list rather than the set, so the error keeps the caller's
                // spelling, and a name given twice is reported twice.
                options.getColumns().stream()
                        .filter(col -> strictColumnMatch.contains(col.toLowerCase()))
                        .forEach(invalidLookupColumns::add);
            }
        }

        // Restriction columns are checked whether or not strict mode is on; a match carries the
        // definition's ColumnDefinition.
        for (var v : options.getValueRestrictions()) {
            lookup.validateColumn(v.getColumnName())
                    .ifPresentOrElse((colDef) -> {
                        var value = new LookupCellValue(colDef, v);
                        lookup.addValueRestriction(value);
                    }, () -> {
                        invalidLookupColumns.add(v.getColumnName());
                    });
        }
        // Throws once, with every invalid name joined by ", " plus the list name.
        if (!invalidLookupColumns.isEmpty()) {
            throw new WebCenterRemoteException(ListErrorTags.COLUMN_NAME_NOT_FOUND
                    .parameterize(invalidLookupColumns.stream().collect(Collectors.joining(", ")), list.getName()));
        }
        return lookup;
    }

    public ListLookup(WcList list) {
        this.list = list;
    }

    public WcList getList() {
        return list;
    }

    public String getTableName() {
        return list.getWcrDatabaseTable();
    }

    public List<LookupCellValue> getValueRestrictions() {
        // Before the first add this returns an immutable empty list, so callers cannot add to the
        // result through it.
        if (values == null) {
            return Collections.emptyList();
        }
        return values;
    }

    public void addValueRestriction(LookupCellValue value) {
        if (values == null) {
            values = new ArrayList<>();
        }
        values.add(value);
    }

    public void setValueRestrictions(List<LookupCellValue> values) {
        // Keeps the given reference, so later addValueRestriction calls append to that same list;
        // null restores the empty-list behaviour.
        this.values = values;
    }

    public void setColumnFilter(Predicate<ColumnDefinition> selectColumn) {
        this.selectColumn = selectColumn;
    }

    public Stream<ColumnDefinition> getColumns() {
        // Applies the filter current at call time, so changing the filter affects later calls.
        return list.getDefinition().getColumns().stream().filter(selectColumn);
    }

    private Optional<ColumnDefinition> validateColumn(String columnName) {
        // Ignores the column filter, so restrictions and sort columns may name columns that are
        // not selected.
        return list.getDefinition().getColumns().stream()
                .filter(c -> c.getColumnName().equalsIgnoreCase(columnName)).findFirst();
    }

    public void addOrderBy(ListOrderByColumn orderBy) {
        if (!validateColumn(orderBy.getColumnName()).isPresent())
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                    "Column does not exist in the list : " + orderBy.getColumnName());
        if (this.orderBy == null)
            this.orderBy = new ArrayList<>();
        this.orderBy.add(orderBy);
    }

    public List<ListOrderByColumn> getOrderByColumns() {
        if (orderBy == null)
            return Collections.emptyList();
        return orderBy;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public int getMaxRows() {
        return maxRows;
    }

}
