/*
 * Converts ValueData to and from Gson trees by way of the org.json form that ValueDataUtils reads
 * and writes. serialize renders that form as text and parses it again with Gson, and deserialize
 * renders the Gson tree as text and fills a new ValueData from it.
 */
package com.dorviza.webcenter.src.discussion;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * Value data in the JSON form of ValueDataUtils: {"prop":{id:value}, "lists":{id:[item, ...]}}.
 */
public class ValueDataSerialiser implements JsonSerializer<ValueData>, JsonDeserializer<ValueData> {

	@Override
	public JsonElement serialize(ValueData src, Type typeOfSrc, JsonSerializationContext context) {
		return JsonParser.parseString(ValueDataUtils.toJSON(src).toString());
	}

	@Override
	public ValueData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		ValueData data = new ValueData();
		try {
			// A failure inside the org.json parsing or fromJSON, such as a JSONException (a
			// RuntimeException), is wrapped so that Gson reports it as a parse error that includes
			// the JSON it was given.
			ValueDataUtils.fromJSON(data, new JSONObject(json.toString()));
		} catch (RuntimeException e) {
			throw new JsonParseException("Not value data: " + json, e);
		}
		return data;
	}
}
