/*
 * Turns a metadata builder JSON object into an MBResponse with one map entry per top-level key.
 * For example, {"k":{...}} becomes "k" mapped to a one-element list, while {"k":[{...},{...}]}
 * becomes a two-element list.
 */
package com.dorviza.webcenter.wfe.util.ResponseHandling;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deserializer where the metadata builder API response is converted to a Java object.
 * A single JSON object under a key is wrapped into a one-element list.
 */
public class ResponseDeserializer implements JsonDeserializer<MBResponse> {

    @Override
    public MBResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        MBResponse response = new MBResponse();
        Map<String, List<MBAsset>> assets = new HashMap<>();

        // getAsJsonObject throws if the root is not a JSON object, so a top-level array is
        // rejected.
        JsonObject jsonObject = json.getAsJsonObject();
        jsonObject.entrySet().forEach(entry -> {
            String key = entry.getKey();
            JsonElement value = entry.getValue();

            List<MBAsset> assetList;
            if (value.isJsonObject()) {
                MBAsset asset = context.deserialize(value, MBAsset.class);
                // singletonList is immutable, so callers cannot add to the list stored for a
                // single-object key.
                assetList = Collections.singletonList(asset);
            } else {
                // Any value that is not an object goes to Gson as a list of MBAsset, so it is
                // expected to be a JSON array.
                assetList = context.deserialize(value, new TypeToken<List<MBAsset>>() {}.getType());
            }

            assets.put(key, assetList);
        });

        response.setAssets(assets);
        return response;
    }
}
