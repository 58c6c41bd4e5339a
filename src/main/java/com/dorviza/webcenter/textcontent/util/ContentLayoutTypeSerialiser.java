package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.ContentLayoutType;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a {@link ContentLayoutType} as the value the content XML stores, the value its deserialiser reads.
 */
public class ContentLayoutTypeSerialiser implements JsonSerializer<ContentLayoutType> {
	@Override
	public JsonElement serialize(ContentLayoutType src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.getValue());
	}
}
