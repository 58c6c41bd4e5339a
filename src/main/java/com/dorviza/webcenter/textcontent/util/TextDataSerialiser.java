package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes the resolve status of smart-name text data by its name, as the content XML stores it.
 */
public class TextDataSerialiser implements JsonSerializer<TextDataResolvedStatus> {
	@Override
	public JsonElement serialize(TextDataResolvedStatus src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.name());
	}
}
