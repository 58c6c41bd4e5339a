/*
 * Holds one automation rule: its triggers decide whether a project event fires it, and its actions
 * then run over a list of project ids while their errors are collected. The nested string classes
 * supply the JSON keys and type names that RuleFactory reads and that the triggers and actions
 * write. Serialisation writes only the trigger and action lists; name, description, id, order and
 * enabled live only on the object.
 */
package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.ruleengine.IAction;
import com.dorviza.webcenter.ruleengine.IActionError;
import com.dorviza.webcenter.ruleengine.ITimestampTrigger;
import com.dorviza.webcenter.ruleengine.ITrigger;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Rule implements Serializable {

	private static final long serialVersionUID = 482840309375070682L;

	/**
	 * Key and type-name strings shared by the trigger classes and RuleFactory; renaming one
	 * changes the stored JSON format.
	 */
	public static class TriggerStrings {
		public static String Type = "type";
		public static String SubType = "subtype";
		public static String ProjectStatusType = "ProjectStatus";
		public static String ProjectDueDateType = "ProjectDueDate";
		public static String AttributeType = "ProjectAttribute";
		public static String AttributeID = "attributeID";
		public static String DateTimeReached = "DateTimeReached";
		public static String Offset = "offset";
		public static String DateTime = "dateTime";
	}

	public static class RuleStrings {
		public static String Triggers = "triggers";
		public static String Actions = "actions";
	}

	public static class ActionStrings {
		public static String Type = "type";
		public static String StartJavaScriptType = "JavaScriptAction";
		public static String JavaScriptID = "javaScriptID";
		public static String StartTaskType = "StartTask";
		public static String TaskTypeID = "taskTypeID";
	}

	public static class ExportStrings {
		public static String AttributeName = "attributeName";
		public static String TaskTypeName = "taskTypeName";
		public static String JavaScriptName = "javaScriptName";
	}

	private String name;
	private String description;
	private String id;
	private int order;
	private boolean enabled;
	/**
	 * Both lists keep insertion order, which is the order triggers are tested and actions are
	 * executed and serialised.
	 */
	private List<ITrigger> triggers = new ArrayList<ITrigger>();
	private List<IAction> actions = new ArrayList<IAction>();

	public String getName() {
		return name;
	}

	public void setName(String nameValue) {
		name = nameValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String descriptionValue) {
		description = descriptionValue;
	}

	public String getID() {
		return id;
	}

	public void setID(String idValue) {
		id = idValue;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns on the first trigger that matches, so later triggers are not asked; a rule with no
	 * triggers is never triggered.
	 */
	public boolean isTriggered(AppContext ctx, ProjectEvent event) {
		for (ITrigger trigger : triggers) {
			if (trigger.isTriggeredByEvent(ctx, this, event)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every action runs even when an earlier one reports an error, and a null result counts as
	 * success, so an empty list means all actions succeeded. With two actions where only the
	 * second fails, the list holds one error.
	 */
	public List<IActionError> executeRule(AppContext ctx, List<String> projectIds) {
		List<IActionError> errors = new ArrayList<>();
		for (IAction action : actions) {
			IActionError result = action.executeAction(ctx, projectIds);
			if (result != null) {
				errors.add(result);
			}
		}
		return errors;
	}

	public void addTrigger(ITrigger trigger) {
		triggers.add(trigger);
	}
	
	public List<ITimestampTrigger> getTimestampTriggers() {
		List<ITimestampTrigger> timestampTriggers = new ArrayList<ITimestampTrigger>();
		for (ITrigger trigger : triggers) {
			if (trigger instanceof ITimestampTrigger) {
				timestampTriggers.add((ITimestampTrigger) trigger);
			}
		}
		return timestampTriggers;
	}

	public void addAction(IAction action) {
		actions.add(action);
	}

	/**
	 * Collects the task type id of each StartTaskAction in action order; duplicates are kept.
	 */
	public List<String> getTaskTypes() {
		List<String> taskTypes = new ArrayList<>();
		for (IAction action : actions) {
			if (action instanceof StartTaskAction) {
				taskTypes.add(((StartTaskAction) action).getTaskTypeID());
			}
		}
		return taskTypes;
	}
	
	/**
	 * Same scan, collecting the ids of JavaScriptAction entries.
	 */
	public List<String> getJSActions() {
		List<String> jsActions = new ArrayList<>();
		for (IAction action : actions) {
			if (action instanceof JavaScriptAction) {
				jsActions.add(((JavaScriptAction)action).getJSActionID());
			}
		}
		return jsActions;
	}
	
	/**
	 * JSONObject.append puts a one-element JSONArray under the key on its first call, so even a
	 * single trigger is written as an array. With no triggers or no actions the key is left out,
	 * and fromJSON reads that back as an empty list.
	 */
	public JSONObject toJSON() {
		JSONObject returnJson = null;
		try {
			returnJson = new JSONObject();
			for (ITrigger trigger : triggers) {
				returnJson.append(RuleStrings.Triggers, trigger.toJSON());
			}
			for (IAction action : actions) {
				returnJson.append(RuleStrings.Actions, action.toJSON());
			}
		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		return returnJson;
	}

	/**
	 * Same shape as toJSON, but each part writes its export form, which
	 * RuleFactory.convertFromImportJSON turns back into the plain form.
	 */
	public JSONObject toExportJSON(AppContext ctx) {
		JSONObject returnJson = null;
		try {
			returnJson = new JSONObject();
			for (ITrigger trigger : triggers) {
				returnJson.append(RuleStrings.Triggers, trigger.toExportJSON(ctx));
			}
			for (IAction action : actions) {
				returnJson.append(RuleStrings.Actions, action.toExportJSON(ctx));
			}
		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		return returnJson;
	}
}
