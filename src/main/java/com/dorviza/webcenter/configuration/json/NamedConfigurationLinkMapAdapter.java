/*
 * Converts a NamedConfigurationLinkMap to and from a Gson JSON object, in both directions through
 * the same keys. serialize walks the map's entries and writes each entity type's links as an array
 * of small objects. deserialize walks the object's fields, turns each key back into an EntityType
 * and adds each item to a new map.
 */
package com.dorviza.webcenter.configuration.json;

import com.dorviza.webcenter.configuration.NamedConfigurationLink;
import com.dorviza.webcenter.configuration.NamedConfigurationLinkMap;
import com.dorviza.webcenter.graph.EntityType;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Set;
import java.util.Map;

/**
 * Writes the links of a named configuration as one array per entity type, keyed by the type's
 * name; each link as its target id and its feature flags.
 */
public class NamedConfigurationLinkMapAdapter implements JsonSerializer<NamedConfigurationLinkMap>, JsonDeserializer<NamedConfigurationLinkMap> {

	/**
	 * These keys are shared by serialize and deserialize, so renaming one breaks reading JSON
	 * written before the change.
	 */
	private static final String TARGET = "target";
	private static final String FEATURES = "features";

	@Override
	public JsonElement serialize(NamedConfigurationLinkMap src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject result = new JsonObject();
		for (Map.Entry<EntityType, Set<NamedConfigurationLink>> entry : src.entrySet()) {
			JsonArray links = new JsonArray();
			for (NamedConfigurationLink link : entry.getValue()) {
				JsonObject item = new JsonObject();
				item.addProperty(TARGET, link.getTargetID());
				item.addProperty(FEATURES, link.getFeatures());
				links.add(item);
			}
			// The key is the enum constant's name(), which deserialize turns back with valueOf. A
			// type whose link set is empty still gets an empty array.
			result.add(entry.getKey().name(), links);
		}
		return result;
	}

	@Override
	public NamedConfigurationLinkMap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		NamedConfigurationLinkMap result = new NamedConfigurationLinkMap();
		for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
			// An unknown key makes valueOf throw IllegalArgumentException, not a
			// JsonParseException.
			EntityType type = EntityType.valueOf(entry.getKey());
			for (JsonElement element : entry.getValue().getAsJsonArray()) {
				JsonObject item = element.getAsJsonObject();
				// An item without a features field gets 0, so {"target":"x"} yields a link with
				// features 0.
				int features = item.has(FEATURES) ? item.get(FEATURES).getAsInt() : 0;
				// An item without a target makes get return null, which fails on getAsString. The
				// features reach the link only through the callback handed to add.
				result.add(type, item.get(TARGET).getAsString(), link -> link.setFeatures(features));
			}
		}
		return result;
	}
}
