/*
 * Null-tolerant helpers that read Gson elements as Optionals and test whether a string parses as
 * JSON.
 */
package com.dorviza.webcenter.configuration.visitor;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.util.Optional;

public class GsonUtils {
    
    private GsonUtils() {
    }

    public static Optional<String> asText(JsonElement element) {
        if (element == null)
            return Optional.empty();
        
        if (element.isJsonPrimitive()) {
            JsonPrimitive p = element.getAsJsonPrimitive();
            // Numbers and booleans come back as their text, so 3 gives "3" and true gives "true".
            // JSON null, objects and arrays fall through to empty.
            return Optional.of(p.getAsString());
        }
        return Optional.empty();
    }
    
    /**
     * The element as a JSON primitive; null, JSON null, objects and arrays give empty.
     */
    public static Optional<JsonPrimitive> asPrimitive(JsonElement element) {
        if (element == null || !element.isJsonPrimitive())
            return Optional.empty();
        return Optional.of(element.getAsJsonPrimitive());
    }

    public static boolean isValidJson(String json) {
            try {
                // Only a JsonSyntaxException counts as invalid. Any other exception from parsing
                // propagates to the caller.
                JsonParser.parseString(json);
            } catch (JsonSyntaxException jse) {
                return false;
            }
            return true;
    }
    
}
