/*
 * Converts between a map from an entity reference to a set of entity references and a JSON array
 * of DocumentReferenceWarning objects, as a Gson serializer and deserializer. Serializing turns
 * each map entry into one warning through transform and lets the context write the list;
 * deserializing parses each array element back and keys the rebuilt map by the warning's source
 * project.
 */
package com.dorviza.webcenter.graph.json;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.json.data.DocumentReferenceWarning;
import com.dorviza.webcenter.gson.GSONProvider;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DocRefWarningMapAdapter implements JsonSerializer<Object>, JsonDeserializer<Object> {


    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {

        if (src instanceof Map) {
            Map<EntityReference, Set<EntityReference>>  warnings = (Map<EntityReference, Set<EntityReference>>) src;
            // An empty map yields null rather than an empty array.
            if (warnings.isEmpty()) {
                return null;
            }
            return context.serialize(transform(warnings));
        } else {
            throw new IllegalArgumentException("Unsupported type: " + src.getClass());
        }
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The input must be a JSON array with at least one element; getAsJsonArray throws on other
        // shapes, and an empty array ends in JsonParseException.
        if (json.getAsJsonArray().size() > 0) {
            final Map<EntityReference, Set<EntityReference>> result = new HashMap<>();
            for (final JsonElement element : json.getAsJsonArray()) {
                // Elements are parsed with the shared GSONProvider instance, not the context; when
                // two elements share a source project, the later one replaces the earlier in the
                // map.
                DocumentReferenceWarning warning = GSONProvider.gson.fromJson(element, DocumentReferenceWarning.class);
                result.put(warning.getSourceProject(), warning.getWarnings());
            }
            return result;
        } else {
            throw new JsonParseException("Unsupported JSON format");
        }
    }

    private List<DocumentReferenceWarning> transform(Map<EntityReference, Set<EntityReference>> warnings) {
        List<DocumentReferenceWarning> result = new ArrayList<>();
        warnings.forEach((projectRef, docVerRefs) -> {
            result.add(new DocumentReferenceWarning(projectRef, docVerRefs));
        });
        return result;
    }
}
