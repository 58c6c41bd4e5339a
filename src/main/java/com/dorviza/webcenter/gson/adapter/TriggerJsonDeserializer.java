/*
 * Turns a rule trigger's JSON object into RuleTriggerData, choosing the class by its "type"
 * member: the attribute type gives a ProjectAttributeTriggerData with its attribute ID, the
 * project status type gives a ProjectStatusTriggerData, and any other type gives a
 * StoredTriggerData filled from the sub type, attribute ID, offset and date time members. All
 * member names come from TriggerStrings. The two helpers each read one member and treat an absent
 * or JSON null member as null for text and 0 for numbers.
 */
package com.dorviza.webcenter.gson.adapter;

import com.dorviza.webcenter.ruleengine.rule.ProjectAttributeTriggerData;
import com.dorviza.webcenter.ruleengine.rule.ProjectStatusTriggerData;
import com.dorviza.webcenter.ruleengine.rule.RuleTriggerData;
import com.dorviza.webcenter.ruleengine.rule.RuleTriggerData.TriggerStrings;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads the trigger of a rule by its "type": a project attribute or project status trigger as
 * its own class, any other kind with the sub type, attribute, offset and date time it holds.
 */
public class TriggerJsonDeserializer implements JsonDeserializer<RuleTriggerData> {

	@Override
	public RuleTriggerData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// A missing or JSON null trigger reads as null rather than as an empty trigger object.
		if (json == null || json.isJsonNull()) {
			return null;
		}
		// Gson throws IllegalStateException here when the element is not a JSON object, such as an
		// array or a bare string.
		JsonObject object = json.getAsJsonObject();
		String type = string(object, TriggerStrings.TYPE.getValue());
		if (TriggerStrings.ATTRIBUTE_TYPE.getValue().equals(type)) {
			return new ProjectAttributeTriggerData(string(object, TriggerStrings.ATTRIBUTE_ID.getValue()));
		}
		if (TriggerStrings.PROJECT_STATUS_TYPE.getValue().equals(type)) {
			return new ProjectStatusTriggerData();
		}
		// Unrecognised types land here, including a null type when the "type" member is absent,
		// because equals on a constant never matches null.
		StoredTriggerData trigger = new StoredTriggerData(type);
		trigger.subtype = string(object, TriggerStrings.SUBTYPE.getValue());
		trigger.attributeID = string(object, TriggerStrings.ATTRIBUTE_ID.getValue());
		trigger.offset = number(object, TriggerStrings.OFFSET.getValue());
		trigger.dateTime = number(object, TriggerStrings.DATE_TIME.getValue());
		return trigger;
	}

	private static String string(JsonObject object, String name) {
		JsonElement element = object.get(name);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	private static Long number(JsonObject object, String name) {
		JsonElement element = object.get(name);
		// Unlike string, an absent or null member gives 0 instead of null, so getOffset and
		// getDateTime never return null for a deserialized trigger.
		return element == null || element.isJsonNull() ? 0L : element.getAsLong();
	}

	/** A trigger of a kind without a class of its own; its fields carry the JSON names. */
	static class StoredTriggerData extends RuleTriggerData {

		private static final long serialVersionUID = 1L;

		private String subtype;
		private String attributeID;
		private Long offset;
		private Long dateTime;

		StoredTriggerData(String type) {
			super(type);
		}

		@Override
		public String getSubtype() {
			return subtype;
		}

		@Override
		public String getAttributeID() {
			return attributeID;
		}

		@Override
		public void setAttributeID(String id) {
			attributeID = id;
		}

		@Override
		public Long getOffset() {
			return offset;
		}

		@Override
		public Long getDateTime() {
			return dateTime;
		}
	}
}
