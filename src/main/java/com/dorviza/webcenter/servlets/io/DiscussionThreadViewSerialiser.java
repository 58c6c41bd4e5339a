package com.dorviza.webcenter.servlets.io;

import com.dorviza.webcenter.discussions.DiscussionThreadView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a thread view under the names of its getters: the thread, its sub-item values (project,
 * document, task and owner names), last message, participants, message count, the user's settings,
 * the contexts and whether it is read-only for the user. The parts are written with the
 * serialisers registered for their types.
 */
public class DiscussionThreadViewSerialiser implements JsonSerializer<DiscussionThreadView> {

	@Override
	public JsonElement serialize(DiscussionThreadView src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject json = new JsonObject();
		json.add("discussionThread", context.serialize(src.getDiscussionThread()));
		json.add("subItems", context.serialize(src.getSubItemsValueDataContainer()));
		json.add("lastThreadMessage", context.serialize(src.getLastThreadMessage()));
		json.add("participants", context.serialize(src.getParticipantSet()));
		json.addProperty("totalNumberOfMessages", src.getTotalNumberOfMessages());
		json.add("userSettings", context.serialize(src.getUserSettings()));
		json.add("discussionThreadContexts", context.serialize(src.getDiscussionThreadContexts()));
		json.addProperty("readOnly", src.isReadOnly());
		return json;
	}
}
