package com.dorviza.webcenter.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Util providing common JSON functions.
 */
public final class JsonUtils {

	private JsonUtils() {
	}

	/**
	 * Parses the JSON and writes it back without whitespace.
	 *
	 * @param json JSON text, may be null or empty
	 * @return the compact JSON, or an empty string for null or empty input
	 */
	public static String shrinkJson(String json) {
		if (json == null || json.isEmpty()) {
			return "";
		}
		try {
			// For example, { "a" : 1 } becomes {"a":1}. Malformed input is rethrown as
			// IllegalArgumentException.
			return JsonParser.parseString(json).toString();
		} catch (Exception pe) {
			throw new IllegalArgumentException("Malformed JSON input", pe);
		}
	}

	public static String getAsString(JsonObject jsonObject, String field, String defaultValue) {
		// A null object, a null field name, a missing field and JSON null all return defaultValue.
		if (jsonObject == null || field == null) {
			return defaultValue;
		}
		JsonElement jsonElement = jsonObject.get(field);
		return (jsonElement == null || jsonElement.isJsonNull()) ? defaultValue : jsonElement.getAsString();
	}
}
