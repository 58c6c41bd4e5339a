package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes the signature settings of a content as the JSON object the client side reads
 * (ElectronicSignatureSettings.toJSON).
 */
public class ElectronicSignatureSerialiser implements JsonSerializer<ElectronicSignatureSettings> {
	@Override
	public JsonElement serialize(ElectronicSignatureSettings src, Type typeOfSrc, JsonSerializationContext context) {
		return JsonParser.parseString(src.toJSON());
	}
}
