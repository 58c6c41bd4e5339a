package com.dorviza.webcenter.ruleengine.rule;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An action of a stored rule, as its JSON holds it: the type, and the task type to start or the
 * script to run.
 */
public class RuleActionData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The JSON keys and type values of actions. */
	public enum ActionStrings {
		TYPE("type"),
		START_TASK_TYPE("StartTask"),
		TASK_TYPE_ID("taskTypeID"),
		START_JAVA_SCRIPT_TYPE("JavaScriptAction"),
		JAVA_SCRIPT_ID("javaScriptID");

		private final String value;

		ActionStrings(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	@SerializedName("type")
	private String type;
	@SerializedName("taskTypeID")
	private String taskTypeID;
	@SerializedName("javaScriptID")
	private String scriptId;

	public RuleActionData(String type) {
		this.type = type;
	}

	public String getType() { return type; }

	public String getTaskTypeID() { return taskTypeID; }
	public void setTaskTypeID(String taskTypeID) { this.taskTypeID = taskTypeID; }

	public String getScriptId() { return scriptId; }
	public void setScriptId(String scriptId) { this.scriptId = scriptId; }
}
