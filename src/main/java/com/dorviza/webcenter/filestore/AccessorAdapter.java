package com.dorviza.webcenter.filestore;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Writes an accessor as its toJSON form (id, name, type code and the readable config) and builds
 * it back from that form through its AccessorType.
 */
public class AccessorAdapter implements JsonSerializer<Accessor>, JsonDeserializer<Accessor> {

	@Override
	public JsonElement serialize(Accessor src, Type typeOfSrc, JsonSerializationContext context) {
		if (src == null) {
			return JsonNull.INSTANCE;
		}
		return JsonParser.parseString(src.toJSON().toString());
	}

	@Override
	public Accessor deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JSONObject object = new JSONObject(json.toString());
		Accessor accessor = AccessorType.getTypeByDBCode(object.getInt("type")).getAccessor(object.getJSONObject("config").toString());
		accessor.setName(object.optString("name", null));
		accessor.setObjectID(object.optString("id", null));
		return accessor;
	}
}
