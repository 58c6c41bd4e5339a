/*
 * Builds string keys that identify one row of a table, parses them back into column and value
 * pairs, and turns a pair into an equality condition for a query. writeKey and parseKey both
 * choose their columns through getKeyColumns, so a key written earlier parses correctly only while
 * the table keeps the same primary key or first unique index. parseKey yields the pairs in column
 * order, and matchKey then turns each pair into an expression.
 */
package com.dorviza.webcenter.coldstorage.indexer;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;
import com.querydsl.core.types.dsl.BooleanExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyUtils {
    /**
     * The ASCII unit separator control character; a column value that itself contains it would
     * split into extra parts and fail the length check in parseKey.
     */
    public static final String SEPARATOR = "\u001F";

    /**
     * Example: key columns (a, b) where a holds "7" and b has no value give "7" + SEPARATOR, which
     * is still two parts.
     */
    public static String writeKey(QTable<?> table, QRecord data) {
        StringBuilder b = new StringBuilder();
        List<IColumn<?, ?>> keys = getKeyColumns(table);
        for (int i = 0; i < keys.size(); i++) {
            // A column with no value adds an empty part, so the key always has one part per key
            // column.
            if (i > 0) {
                b.append(SEPARATOR);
            }
            data.asString(keys.get(i)).ifPresent(b::append);
        }
        return b.toString();
    }

    /**
     * Uses the primary key columns when any are declared, otherwise the columns of the first
     * unique index in the order indices() returns them. Throws IllegalStateException when the
     * table has neither.
     */
    private static List<IColumn<?,?>> getKeyColumns(QTable<?> table) {
        List<IColumn<?,?>> keys = table.primaryKey();
        if (!keys.isEmpty()) {
            return keys;
        }

        QIndex uniqueIndex =
                table.indices().stream()
                        .filter(QIndex::isUnique)
                        .findFirst()
                        .orElseThrow(() -> new IllegalStateException("Table %s does not declare a primary key and has no unique indices to fall back on".formatted(table.getTableName())));


        return uniqueIndex.getColumns();
    }

    /**
     * ObjectID and String columns compare against the raw part. A Short column parses it first, so
     * an empty, non-numeric or out-of-range part throws NumberFormatException. Any other column
     * type is rejected.
     */
    public static BooleanExpression matchKey(IColumn<?,?> column, String value) {
        if (column instanceof ObjectIDColumn oCol) {
            return oCol.eq(value);
        } else if (column instanceof StringColumn sCol) {
            return sCol.eq(value);
        } else if (column instanceof ShortColumn shCol) {
            return shCol.eq(Short.parseShort(value));
        } else {
            throw new UnsupportedOperationException("Unsupported key column type");
        }
    }

    public static BooleanExpression matchKey(KeyValue value) {
        return matchKey(value.column, value.value());
    }

    /**
     * One key column paired with its part of a key string, still in text form.
     */
    public record KeyValue(IColumn<?,?> column, String value) {}

    /**
     * Example: "7" + SEPARATOR on a table with two key columns splits into "7" and "", giving two
     * pairs. A key that fails StringUtils.checkForValue gives an empty list without looking up the
     * key columns.
     */
    public static List<KeyValue> parseKey(QTable<?> table, String key) {
        if (!StringUtils.checkForValue(key)) {
            return Collections.emptyList();
        }
        String[] parts = key.split(SEPARATOR, -1);

        List<IColumn<?,?>> keys = getKeyColumns(table);

        // split keeps trailing empty strings, so empty trailing parts are counted too.
        if (parts.length != keys.size()) {
            throw new IllegalStateException("Mismatch between keys and key parts for key %s and table %s".formatted(key, table.getTableName()));
        }

        List<KeyValue> results = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            results.add(new KeyValue(keys.get(i), parts[i]));
        }


        return results;
    }
}
