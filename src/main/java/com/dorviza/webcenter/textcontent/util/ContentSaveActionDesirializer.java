package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.save.ContentSaveAction;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads one save action: its "type" is the TYPE of the action, the simple name of its class in the
 * save package, and the other keys are the action's fields.
 */
public class ContentSaveActionDesirializer implements JsonDeserializer<ContentSaveAction> {

	@Override
	public ContentSaveAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		JsonElement type = json.getAsJsonObject().get(ContentUtil.SaveActionJSONConstant.TYPE.getValue());
		if (type == null || type.isJsonNull()) {
			throw new JsonParseException("save action without type: " + json);
		}
		Class<?> actionClass;
		try {
			actionClass = Class.forName(ContentSaveAction.class.getPackageName() + "." + type.getAsString());
		} catch (ClassNotFoundException e) {
			throw new JsonParseException("unknown save action type " + type.getAsString(), e);
		}
		if (!ContentSaveAction.class.isAssignableFrom(actionClass)) {
			throw new JsonParseException("unknown save action type " + type.getAsString());
		}
		return context.deserialize(json, actionClass);
	}
}
