package com.dorviza.webcenter.configuration.visitor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Walks a JSON tree the way XMLDomVisitor walks an XML document: the root object is handed to
 * onRoot, then every object below it to onElement with the name of the field that holds it; the
 * objects of an array are handed over under the array's field.
 */
public abstract class JSONDomVisitor {

	public void read(JsonElement json) {
		if (json == null || !json.isJsonObject()) {
			return;
		}
		onRoot(json.getAsJsonObject());
		visitObject(json.getAsJsonObject());
	}

	private void visitObject(JsonObject object) {
		for (Map.Entry<String, JsonElement> field : object.entrySet()) {
			visitValue(field.getKey(), field.getValue());
		}
	}

	private void visitValue(String field, JsonElement value) {
		if (value.isJsonObject()) {
			onElement(field, value.getAsJsonObject());
			visitObject(value.getAsJsonObject());
		} else if (value.isJsonArray()) {
			value.getAsJsonArray().forEach(item -> visitValue(field, item));
		}
	}

	protected void onRoot(JsonObject element) {
	}

	protected void onElement(String field, JsonObject element) {
	}
}
