package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.ContentTextType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads a {@link ContentTextType} of a save action from the value the client sends, the same value the
 * content XML stores.
 */
public class ContentTextTypeDeserialiser implements JsonDeserializer<ContentTextType> {

	@Override
	public ContentTextType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return json == null || json.isJsonNull() ? null : ContentTextType.getEnumFor(json.getAsString());
	}
}
