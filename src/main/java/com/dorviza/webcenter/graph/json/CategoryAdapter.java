package com.dorviza.webcenter.graph.json;

import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.src.root.Category;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Gson adapter for Category used when configurations are compared. The category is written with
 * its fields as the standard instance writes them, except that the category XML is written as
 * UTF-8 text instead of an array of bytes, so that two categories compare by their XML.
 */
public class CategoryAdapter implements JsonSerializer<Category>, JsonDeserializer<Category> {

    private static final String CATEGORY_XML = "_CategoryXML";

    @Override
    public JsonElement serialize(Category src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return JsonNull.INSTANCE;
        }
        // The standard instance has no adapter for Category, so this does not come back here.
        JsonObject result = GSONProvider.gson.toJsonTree(src, Category.class).getAsJsonObject();
        result.remove(CATEGORY_XML);
        if (src.getCategoryXML() != null) {
            result.addProperty(CATEGORY_XML, new String(src.getCategoryXML(), StandardCharsets.UTF_8));
        }
        return result;
    }

    @Override
    public Category deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject().deepCopy();
        JsonElement xml = object.remove(CATEGORY_XML);
        Category category = GSONProvider.gson.fromJson(object, Category.class);
        if (xml != null && !xml.isJsonNull()) {
            category.setCategoryXML(xml.getAsString().getBytes(StandardCharsets.UTF_8));
        }
        return category;
    }
}
