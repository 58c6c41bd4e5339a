package com.dorviza.webcenter.contentmapping;

import com.dorviza.webcenter.contentmapping.valueloaders.SourceType;
import com.dorviza.webcenter.contentmapping.valueloaders.ValueLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ContentMappingGsonProvider {
    /**
     * Shared instance. Every ValueLoader-typed value goes through ValueLoaderHandler, so the
     * concrete loader class can be rebuilt when read back.
     */
    public static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ValueLoader.class, new ValueLoaderHandler())
            .create();

    private static class ValueLoaderHandler implements JsonDeserializer<ValueLoader>, JsonSerializer<ValueLoader> {
        static String SourceTypeKey = "sourceType";

        @Override
        public JsonElement serialize(ValueLoader src, Type typeOfSrc, JsonSerializationContext context) {
            // The context serializes with the runtime class of src. Since the handler is
            // registered for ValueLoader itself, not as a hierarchy adapter, this call does not
            // come back into serialize.
            var result = context.serialize(src);

            // Add the source type so that the value can later be instantiated properly during deserialization
            result.getAsJsonObject().addProperty(
                    SourceTypeKey,
                    SourceType.getFromLoader(src).name());
            return result;
        }

        @Override
        public ValueLoader deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Gson throws IllegalStateException here if the element is not a JSON object.
            var object = json.getAsJsonObject();

            // get the source type of the valueloader
            var sourceTypeString = object.get(SourceTypeKey);

            if (null == sourceTypeString) {
                throw new JsonParseException("SourceType of ValueLoader cannot be null");
            }

            // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
            // The text must be the enum constant name that serialize writes.
            var sourceType = SourceType.valueOf(sourceTypeString.getAsString());

            // The loader class is chosen from the source type given in the input, so a crafted
            // source type decides which ValueLoader implementation gets instantiated.
            return context.deserialize(json, sourceType.getValueLoaderClass());
        }
    }
}
