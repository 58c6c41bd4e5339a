package com.dorviza.webcenter.gson.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Timestamp;

/**
 * A timestamp in JSON as its milliseconds since the epoch, so it reads back to the same instant
 * whatever the locale and time zone.
 */
public class TimestampAdapter extends TypeAdapter<Timestamp> {

	@Override
	public void write(JsonWriter out, Timestamp value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			out.value(value.getTime());
		}
	}

	@Override
	public Timestamp read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		return new Timestamp(in.nextLong());
	}
}
