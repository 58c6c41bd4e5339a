package com.dorviza.webcenter.servlets.io;

import com.dorviza.webcenter.src.root.Group;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes the group as a discussion shows it: id, name and whether it is a role; its member list
 * and other settings are not written.
 */
public class GroupSerialiser implements JsonSerializer<Group> {

	@Override
	public JsonElement serialize(Group src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.addProperty("id", src.getObjectID());
		json.addProperty("name", src.getName());
		json.addProperty("role", src.isRole());
		return json;
	}
}
