/*
 * Reads and writes a ResolveRequest for Gson. Input may be a bare array of entity references or an
 * object with optional references, linkMaps and tolerateMissingEntries properties; output is
 * always the object form. The reference list is attached to the request before it is filled, so a
 * deserialized request always holds a non-null list, empty if nothing was given.
 */
package com.dorviza.webcenter.graph.json;

import com.dorviza.webcenter.configuration.NamedConfigurationLinkMap;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.ResolveRequest;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ResolveRequestAdapter implements JsonSerializer<ResolveRequest>, JsonDeserializer<ResolveRequest> {

	private static final String REFERENCES = "references";
	private static final String LINKMAPS = "linkMaps";
	private static final String MISSING = "tolerateMissingEntries";

	@Override
	public ResolveRequest deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Both a missing element and JSON null give a null request rather than an empty one.
		if (json == null || json.isJsonNull()) {
			return null;
		}
		ResolveRequest request = new ResolveRequest();
		List<EntityReference> references = new ArrayList<>();
		request.setReferences(references);
		// Shorthand form: for example, [ref1, ref2] yields a request with two references, no link
		// maps and the default tolerate flag.
		if (json.isJsonArray()) {
			for (JsonElement element : json.getAsJsonArray()) {
				references.add(context.deserialize(element, EntityReference.class));
			}
			return request;
		}
		JsonObject object = json.getAsJsonObject();
		if (object.has(REFERENCES)) {
			for (JsonElement element : object.get(REFERENCES).getAsJsonArray()) {
				references.add(context.deserialize(element, EntityReference.class));
			}
		}

		// Link maps are set only when the property is present; otherwise the request keeps
		// whatever its constructor gave.
		if (object.has(LINKMAPS)) {
			List<NamedConfigurationLinkMap> linkmaps = new ArrayList<>();
			for (JsonElement element : object.get(LINKMAPS).getAsJsonArray()) {
				linkmaps.add(context.deserialize(element, NamedConfigurationLinkMap.class));
			}
			request.setLinkMaps(linkmaps);
		}

		if (object.has(MISSING)) {
			request.setTolerateMissingEntries(object.get(MISSING).getAsBoolean());
		}
		return request;
	}

	@Override
	public JsonElement serialize(ResolveRequest src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = new JsonObject();
		// Null lists are left out instead of being written as null, so on reading back they stay
		// at their defaults.
		if (src.getReferences() != null) {
			object.add(REFERENCES, context.serialize(src.getReferences()));
		}
		if (src.getLinkMaps() != null) {
			object.add(LINKMAPS, context.serialize(src.getLinkMaps()));
		}
		// The flag is always written, false included.
		object.addProperty(MISSING, src.isTolerateMissingEntries());
		return object;
	}
}
