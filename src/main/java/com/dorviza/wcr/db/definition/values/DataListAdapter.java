/*
 * Turns a JSON object with a "columns" array, a "values" array and an optional "options" array
 * into a DataList. Rows may be arrays, which are copied in order, or objects keyed by column name,
 * which are rearranged into column order. A missing or non-array top-level part yields null, while
 * a bad column or row entry throws IllegalArgumentException.
 */
package com.dorviza.wcr.db.definition.values;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DataListAdapter implements JsonDeserializer<DataList> {

    public static final String COLUMNS = "columns";
    public static final String OPTIONS = "options";
    public static final String VALUES = "values";

    @Override
    public DataList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonObject())
            return null;
        JsonObject root = json.getAsJsonObject();
        JsonElement colEl = root.get(COLUMNS);
        if (colEl == null || !colEl.isJsonArray())
            return null;
        JsonElement valueEl = root.get(VALUES);
        if (valueEl == null || !valueEl.isJsonArray())
            return null;
        List<String> columns = new ArrayList<>();
        DataList.Builder builder = DataList.builder();
        // Columns are read first because object rows below are aligned to them. Any primitive is
        // accepted, so the number 5 becomes the name "5".
        for(JsonElement col:colEl.getAsJsonArray()) {
            if (!col.isJsonPrimitive())
                throw new IllegalArgumentException("Expected a string");
            String colName = col.getAsString();
            columns.add(colName);
        }
        builder.columns(columns);
        for(JsonElement dt:valueEl.getAsJsonArray()) {
            List<JsonElement> result = new ArrayList<>();
            if (dt.isJsonArray())
                dt.getAsJsonArray().forEach(result::add);
            else if (dt.isJsonObject()) {
                JsonObject dataObject = dt.getAsJsonObject();
                for(String col: columns) {
                    // Keys match exactly; missing ones become JSON null and extra ones are
                    // dropped. With columns [a, b], {"b":2,"c":3} becomes [null, 2].
                    JsonElement o = dataObject.get(col);
                    if (o == null)
                        o = JsonNull.INSTANCE;
                    result.add(o);
                }
            } else
                throw new IllegalArgumentException("Expected an array or key value map");
            builder.value(result);
        }
        JsonElement optElm = root.get(OPTIONS);
        if (optElm != null && optElm.isJsonArray()) {
            for(JsonElement o:optElm.getAsJsonArray()) {
                builder.option(context.deserialize(o, DataListOption.class));
            }
        }
        return builder.build();
    }
}
