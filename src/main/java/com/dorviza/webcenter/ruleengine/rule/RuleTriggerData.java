/*
 * Base trigger data for rules, holding a type string. Its attribute id and subtype getters return
 * null, and its offset and date time getters return zero, unless a subclass overrides them. Gson
 * reads this type through TriggerJsonDeserializer. TriggerStrings pairs each JSON value with a
 * language tag, and labelOf looks up the tag for a value.
 */
package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.gson.adapter.TriggerJsonDeserializer;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@JsonAdapter(TriggerJsonDeserializer.class)
public class RuleTriggerData implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum TriggerStrings {

		TYPE("type","TYPE"),
		SUBTYPE("subtype","SUBTYPE"),
		ATTRIBUTE_TYPE("ProjectAttribute","PROJECT_ATTRIBUTE_CHANGE"),
		ATTRIBUTE_ID("attributeID","ATTRIBUTE_ID"),
		PROJECT_STATUS_TYPE("ProjectStatus","PROJECT_STATUS_CHANGE"),
		PROJECT_DUE_DATE_TYPE("ProjectDueDate","PROJECT_DUE_DATE_CHANGE"),
		DATE_TIME_REACHED("DateTimeReached","DATE_TIME_REACHED"),
		AFTER_PROJECT_CREATION_TYPE("AfterProjectCreation","AFTER_PROJECT_CREATION"),
		OFFSET("offset","OFFSET"),
		DATE_TIME("dateTime","DATE_TIME");
		
		/**
		 * Filled once when the enum loads, mapping each value to its constant for labelOf.
		 */
		private static Map<String, TriggerStrings> valuesToTriggerStrings = new HashMap<>();
		static {
			for (TriggerStrings triggerString : TriggerStrings.values()) {
				valuesToTriggerStrings.put(triggerString.getValue(), triggerString);
			}
		}
		
		private final String value;
		private final String languageTag;
		
		private TriggerStrings(String value, String languageTag) {
			this.value = value;
			this.languageTag = languageTag;
		}
		
		public String getValue() {
			return this.value;
		}
		
		public String getLanguageTag() {
			return this.languageTag;
		}
		
		/**
		 * Returns an empty string when checkForValue rejects the value; otherwise the tag, e.g.
		 * ProjectStatus gives PROJECT_STATUS_CHANGE.
		 */
		public static String labelOf(String value) {
			return StringUtils.checkForValue(value) ? valuesToTriggerStrings.get(value).getLanguageTag() : "";
		}
		
	}
	
	private String type;

	public RuleTriggerData(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAttributeID() {
		return null;
	}

	/**
	 * Does nothing here; subclasses that hold an id override it.
	 */
	public void setAttributeID(String id) {
	}

	public String getSubtype() {
		return null;
	}

	public Long getOffset() {
		return 0L;
	}

	public Long getDateTime() {
		return 0L;
	}
	
	
}
