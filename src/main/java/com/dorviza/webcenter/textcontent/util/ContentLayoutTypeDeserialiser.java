package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.ContentLayoutType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads a {@link ContentLayoutType} of a save action from the value the client sends, the same value the
 * content XML stores.
 */
public class ContentLayoutTypeDeserialiser implements JsonDeserializer<ContentLayoutType> {

	@Override
	public ContentLayoutType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return json == null || json.isJsonNull() ? null : ContentLayoutType.getEnumFor(json.getAsString());
	}
}
