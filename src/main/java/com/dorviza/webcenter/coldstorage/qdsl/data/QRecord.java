/*
 * Holds one row's values in a map keyed by column name, with typed readers that tolerate missing
 * or differently typed values. Gson serializes a record through Adapter as that plain
 * name-to-value map.
 */
package com.dorviza.webcenter.coldstorage.qdsl.data;

import com.dorviza.wcr.db.IJSON;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A data record holding values keyed by the name of their {@link IColumn}
 */
@JsonAdapter(QRecord.Adapter.class)
public class QRecord implements IJSON {

    /**
     * Keys are column names; a key stored with null and an absent key read the same.
     */
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Writing through a column keys the value by the column name in its metadata.
     */
    public void set(IColumn<?,?> col, Object val) {
        set(col.getMetadata().columnName(), val);
    }

    public void set(String col, Object val) {
        // A second set for the same column replaces the earlier value.
        values.put(col, val);
    }

    public Object get(IColumn<?,?> col) {
        return get(col.columnName());
    }

    public boolean asBoolean(BooleanColumn col) {
        Object value = get(col);
        // A missing value falls back to the column's default, else false.
        if (value == null) {
            return col.getMetadata().defaultValue().orElse(false);
        }
        if (value instanceof Boolean flag) {
            return flag;
        }
        // intValue truncates before the check: 1 gives true, while 0, -3 or 0.9 give false.
        if (value instanceof Number number) {
            return number.intValue() > 0;
        }
        // Any other type, such as a string, reads as false.
        return false;

    }

    public Optional<String> asString(IColumn<?,?> col) {
        return asString(col.columnName());
    }

    public Optional<String> asString(String col) {
        Object value = get(col);
        // Blank text counts as absent, so "  " gives empty, while the number 42 gives "42".
        if (value instanceof String text && !text.isBlank()) {
            return Optional.of(text);
        }
        if (value instanceof Number number) {
            return Optional.of(number.toString());
        }
        return Optional.empty();
    }
    public Optional<String> value(ObjectIDColumn col) {
        return asString(col.columnName());
    }

    public Object get(String col) {
        return values.get(col);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public static class Adapter implements JsonSerializer<QRecord> {
        @Override
        public JsonElement serialize(QRecord src, Type typeOfSrc, JsonSerializationContext context) {
            // Only the value map is serialized, with no wrapper object around it.
            return context.serialize(src.values);
        }
    }
}
