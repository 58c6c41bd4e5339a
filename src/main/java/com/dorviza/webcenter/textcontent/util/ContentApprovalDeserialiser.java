package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.ContentApprovalType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads a {@link ContentApprovalType} of a save action from the value the client sends, the same value the
 * content XML stores.
 */
public class ContentApprovalDeserialiser implements JsonDeserializer<ContentApprovalType> {

	@Override
	public ContentApprovalType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return json == null || json.isJsonNull() ? null : ContentApprovalType.getEnumFor(json.getAsString());
	}
}
