/*
 * Identifies a column by table name and column name. A reference can be parsed from "table.column"
 * text, or from JSON given either as such a string or as an object with table and column fields.
 * Equality and hashing use the lower-cased "table.column" text, so references that differ only in
 * case are equal. That key is computed on first use and cached in a transient field, so Gson
 * leaves it out of its output and it is rebuilt after deserialization.
 */
package com.dorviza.wcr.db.definition.column;

import com.dorviza.wcr.db.IJSON;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.Objects;

@JsonAdapter(ColumnReference.Adapter.class)
public class ColumnReference implements IJSON {

    protected String table;
    protected String column;

    public static ColumnReference of(String columnRef) {
        // Exactly one dot is required: "orders.id" gives table orders and column id, while "id" or
        // "a.b.c" throws IllegalArgumentException.
        String[] spl = columnRef.split("\\.");
        if (spl.length != 2) {
            throw new IllegalArgumentException("Invalid column reference: " + columnRef);
        }
        return ColumnReference.of(spl[0], spl[1]);
    }

    public static ColumnReference of(String table, String column) {
        ColumnReference ref = new ColumnReference();
        ref.table = table;
        ref.column = column;
        return ref;
    }

    private transient String key;

    private String getKey() {
        if (key == null) {
            key = this.toString().toLowerCase();
        }
        return key;
    }

    public String table() {
        return table;
    }

    public String column() {
        return column;
    }


    public ColumnReference copy() {
        return ColumnReference.of(table, column);
    }


    @Override
    public String toString() {
        return "%s.%s".formatted(table, column);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getKey());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ColumnReference other = (ColumnReference) obj;
        return Objects.equals(getKey(), other.getKey());
    }

    public static class Adapter implements JsonDeserializer<ColumnReference> {
        @Override
        public ColumnReference deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (json.isJsonPrimitive()) {
                return ColumnReference.of(json.getAsString());
            }
            if (json.isJsonObject()) {
                JsonObject o = json.getAsJsonObject();
                // A missing table or column field fails here, because JsonObject.get returns null
                // for it.
                return ColumnReference.of(o.get("table").getAsString(), o.get("column").getAsString());
            }
            // JSON arrays and JSON null both reach this throw.
            throw new UnsupportedOperationException("Invalid columnreference format");
        }
    }
}
