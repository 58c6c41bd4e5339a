package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.Content;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a content with all the fields of its own class (table or text content), not only those
 * of the declared Content type.
 */
public class ContentSerialiser implements JsonSerializer<Content> {
	@Override
	public JsonElement serialize(Content src, Type typeOfSrc, JsonSerializationContext context) {
		return context.serialize(src, src.getClass());
	}
}
