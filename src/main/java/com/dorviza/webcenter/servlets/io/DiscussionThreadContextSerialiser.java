package com.dorviza.webcenter.servlets.io;

import com.dorviza.webcenter.discussions.DiscussionThreadContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a thread's context (project, document and folder it is discussed in) without the thread
 * it belongs to, which the enclosing thread view already carries.
 */
public class DiscussionThreadContextSerialiser implements JsonSerializer<DiscussionThreadContext> {

	@Override
	public JsonElement serialize(DiscussionThreadContext src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.addProperty("projectId", src.getProjectId());
		json.addProperty("projectName", src.getProjectName());
		json.addProperty("projTemplate", src.isProjTemplate());
		json.addProperty("documentId", src.getDocumentId());
		json.addProperty("folderId", src.getFolderId());
		return json;
	}
}
