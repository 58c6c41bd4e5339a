/*
 * Gson adapter that writes a ListType as the int from getValue and reads it back by searching
 * values() for that number; JSON null maps to null both ways.
 */
package com.dorviza.webcenter.src.root.json;

import com.dorviza.webcenter.enums.ListType;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Arrays;

/** A list's type in JSON as its number, the same number WcListXml writes. */
public class ListTypeAdapter extends TypeAdapter<ListType> {

	@Override
	public void write(JsonWriter out, ListType value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			out.value(value.getValue());
		}
	}

	@Override
	public ListType read(JsonReader in) throws IOException {
		// Checked before nextInt, which throws on a JSON null.
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		int value = in.nextInt();
		// A number no constant carries goes to ListType.valueOf(int); orElse takes an already
		// computed value, so that call runs on every read.
		return Arrays.stream(ListType.values()).filter(t -> t.getValue() == value).findFirst().orElse(ListType.valueOf(value));
	}
}
