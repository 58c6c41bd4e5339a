/*
 * Converts TypeAwareProperties to and from JSON for Gson. write emits one member per value
 * wrapper, under the wrapper's key, holding what writeJSON returns. read takes a fresh instance
 * from the factory and lets each wrapper whose key appears parse its member. Absent keys keep the
 * factory's defaults.
 */
package com.dorviza.webcenter.typeaware;

import com.dorviza.webcenter.typeaware.valuewrapper.AValueWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.function.Supplier;

/**
 * Gson adapter that writes a TypeAwareProperties as one JSON object with a member per value
 * wrapper, and reads it back into a new instance; members without a wrapper are ignored.
 */
public class TypeAwarePropertiesAdapter<T extends TypeAwareProperties> extends TypeAdapter<T> {

    /**
     * A plain Gson only streams the JsonElement trees the wrappers return into the writer.
     */
    private static final Gson GSON = new Gson();

    private final Supplier<T> factory;

    public TypeAwarePropertiesAdapter(Supplier<T> factory) {
        this.factory = factory;
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        if (null == value) {
            out.nullValue();
            return;
        }
        out.beginObject();
        for (AValueWrapper<?> wrapper : value.getValueWrappers()) {
            out.name(wrapper.getKey());
            GSON.toJson(wrapper.writeJSON(), out);
        }
        out.endObject();
    }

    @Override
    public T read(JsonReader in) throws IOException {
        JsonElement element = JsonParser.parseReader(in);
        if (element.isJsonNull())
            return null;
        // A JSON array or primitive here makes getAsJsonObject throw IllegalStateException.
        JsonObject json = element.getAsJsonObject();
        T result = factory.get();
        for (AValueWrapper<?> wrapper : result.getValueWrappers()) {
            // A member that is present but holds JSON null still reaches parseJSON, which clears
            // the value to null.
            if (json.has(wrapper.getKey()))
                wrapper.parseJSON(json.get(wrapper.getKey()));
        }
        return result;
    }
}
