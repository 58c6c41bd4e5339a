package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.ContentState;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads a {@link ContentState} of a save action from the value the client sends, the same value the
 * content XML stores.
 */
public class ContentStateDeserialiser implements JsonDeserializer<ContentState> {

	@Override
	public ContentState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return json == null || json.isJsonNull() ? null : ContentState.getEnumFor(json.getAsString());
	}
}
