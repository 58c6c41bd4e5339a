package com.dorviza.webcenter.src.discussion;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;

/**
 * Timestamps travel as milliseconds since the epoch, the form the discussion requests use for their
 * reference times, both when written and when read back.
 */
public class TimestampSerializer implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {

	@Override
	public JsonElement serialize(Timestamp src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.getTime());
	}

	@Override
	public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			return new Timestamp(json.getAsLong());
		} catch (NumberFormatException | UnsupportedOperationException e) {
			throw new JsonParseException("Not a timestamp in milliseconds: " + json, e);
		}
	}
}
