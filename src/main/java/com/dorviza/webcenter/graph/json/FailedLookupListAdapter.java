/*
 * Converts a list of failed lookups to and from a JSON array. Each element is read from an object
 * with a "target" reference, a "level" and an optional "sources" array of references, parsed with
 * EntityGraphJsonAdapter.readReference. Writing passes each lookup to the context, so the element
 * shape comes from whatever serializer the Gson instance has for FailedLookup.
 */
package com.dorviza.webcenter.graph.json;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FailedLookupListAdapter implements JsonSerializer<List<FailedLookup>>, JsonDeserializer<List<FailedLookup>> {

	private static final String TARGET_FIELD = "target";
	private static final String SOURCES_FIELD = "sources";
	private static final String LEVEL_FIELD = "level";

	/**
	 * Input that is not an array yields an empty list; elements that are not objects, or that lack
	 * a target or level, are dropped.
	 */
	@Override
	public List<FailedLookup> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {		
		List<FailedLookup> result = new ArrayList<>();
		if(json.isJsonArray()) {
			for(JsonElement e:json.getAsJsonArray()) {
				if(e.isJsonObject()) {
					FailedLookup lookup = deserializeLookup(e.getAsJsonObject(), context);
					if(lookup!=null) {						
						result.add(lookup);
					}
				}
			}
		}
		return result;
	}
	
	private FailedLookup deserializeLookup(JsonObject object, JsonDeserializationContext context) {		
		JsonElement target = object.get(TARGET_FIELD);
		JsonElement level = object.get(LEVEL_FIELD);
		
		// A lookup needs a level and an object-valued target; otherwise null is returned and the
		// caller skips it. The level is converted through the context, and a sources value that is
		// not an array is ignored.
		if(level!=null && target!=null && target.isJsonObject()) {
			EntityReference ref = EntityGraphJsonAdapter.readReference(target);
			FailedLookup lookup = new FailedLookup(ref);
			lookup.updateLevel(context.deserialize(level, FailedLookup.Level.class));
			JsonElement sources = object.get(SOURCES_FIELD);
			if(sources!=null && sources.isJsonArray()) {
				for(JsonElement source:sources.getAsJsonArray()) {
					lookup.addSource(EntityGraphJsonAdapter.readReference(source));
				}
			}
			return lookup;		
		}		
		return null;		
	}
	

	@Override
	public JsonElement serialize(List<FailedLookup> src, Type typeOfSrc, JsonSerializationContext context) {
								
		// An empty list is written as JSON null, the same as a null list, so it is never written
		// as an empty array.
		if(src==null || src.isEmpty()) {
			return JsonNull.INSTANCE;
		}
		JsonArray array = new JsonArray();
		for(FailedLookup lookup:src) {				
			array.add(context.serialize(lookup));
		}
		
		return array;
	}
}
