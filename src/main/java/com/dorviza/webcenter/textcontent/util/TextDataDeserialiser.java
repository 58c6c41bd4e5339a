package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataNormal;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads the text data of a save action: smart-name text data when it carries a smart name or a
 * resolve status, as TextDataAdapter reads it from XML, else normal text data.
 */
public class TextDataDeserialiser implements JsonDeserializer<TextData> {

	@Override
	public TextData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		JsonObject object = json.getAsJsonObject();
		boolean smartName = object.has("smartName") || object.has("status");
		return context.deserialize(json, smartName ? TextDataSmartName.class : TextDataNormal.class);
	}
}
