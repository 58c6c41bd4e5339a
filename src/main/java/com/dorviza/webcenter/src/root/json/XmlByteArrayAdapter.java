/*
 * Gson adapter that writes a byte array as a JSON string decoded as UTF-8 and reads a string back
 * as its UTF-8 bytes; null stays null.
 */
package com.dorviza.webcenter.src.root.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** XML held as bytes (UTF-8) written to JSON as its text. */
public class XmlByteArrayAdapter extends TypeAdapter<byte[]> {

	@Override
	public void write(JsonWriter out, byte[] value) throws IOException {
		if (value == null) {
			out.nullValue();
		} else {
			// Bytes that are not valid UTF-8 are replaced while decoding, so such input does not
			// read back byte for byte.
			out.value(new String(value, StandardCharsets.UTF_8));
		}
	}

	@Override
	public byte[] read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		return in.nextString().getBytes(StandardCharsets.UTF_8);
	}
}
