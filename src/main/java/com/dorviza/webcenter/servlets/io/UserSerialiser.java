package com.dorviza.webcenter.servlets.io;

import com.dorviza.webcenter.src.root.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes the user as a discussion shows him: id, login name, first and last name and e-mail; the
 * account's other fields (password data, settings) are not written.
 */
public class UserSerialiser implements JsonSerializer<User> {

	@Override
	public JsonElement serialize(User src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.addProperty("id", src.getObjectID());
		json.addProperty("name", src.getName());
		json.addProperty("firstName", src.getFirstName());
		json.addProperty("lastName", src.getLastName());
		json.addProperty("email", src.getEmail());
		return json;
	}
}
