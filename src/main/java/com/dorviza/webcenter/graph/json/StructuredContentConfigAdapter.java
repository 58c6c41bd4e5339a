package com.dorviza.webcenter.graph.json;

import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.structuredcontent.ResolvedStructuredContentConfig;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Gson adapter for ResolvedStructuredContentConfig. Every entry is written as a string under its
 * key, the licence flag as "true" or "false"; reading puts them back under the same keys.
 */
public class StructuredContentConfigAdapter implements JsonSerializer<ResolvedStructuredContentConfig>, JsonDeserializer<ResolvedStructuredContentConfig> {

    private static final String HAS_SCM_LICENSE = "HAS_SCM_LICENSE";

    @Override
    public JsonElement serialize(ResolvedStructuredContentConfig src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, Object> entry : src.entrySet()) {
            result.addProperty(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        return result;
    }

    @Override
    public ResolvedStructuredContentConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Starts from empty profile defaults; every key of the JSON then replaces its value.
        ResolvedStructuredContentConfig config = new ResolvedStructuredContentConfig(new ProfileDefault());
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (HAS_SCM_LICENSE.equals(entry.getKey())) {
                config.setStructContentLicense(value.getAsBoolean());
            } else {
                config.put(entry.getKey(), value.isJsonNull() ? null : value.getAsString());
            }
        }
        return config;
    }
}
