package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.ContentTextType;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a {@link ContentTextType} as the value the content XML stores, the value its deserialiser reads.
 */
public class ContentTextTypeSerialiser implements JsonSerializer<ContentTextType> {
	@Override
	public JsonElement serialize(ContentTextType src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.getValue());
	}
}
