/*
 * Turns rule JSON into Rule objects and prepares imported rule JSON for that step. Imported JSON
 * goes through convertFromImportJSON first: it rewrites the JSON in place, replacing attribute,
 * task type and JavaScript names with object ids found by database lookups, and returns the
 * collected error messages. fromJSON then builds a Rule from the id-based JSON by dispatching on
 * each entry's type key to the trigger and action builders below. Both paths accept triggers and
 * actions either as an array or as a single object.
 */
package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.javascript.JavaScriptScriptDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.ruleengine.IAction;
import com.dorviza.webcenter.ruleengine.ITrigger;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleFactory {
	private static final Logger _logger = LogMgr.getLogger(RuleFactory.class);
	
	/**
	 * Validates and rewrites the rule in place, then returns the per-entry failure messages joined
	 * by spaces, or an empty string when every entry converted. A missing or empty trigger or
	 * action list throws, but a failing entry does not. For two actions where the second names an
	 * unknown task type, the first gets its id and the result is that entry's not-found message
	 * followed by a space.
	 */
	public static String convertFromImportJSON(AppContext ctx, JSONObject json) {
		List<String> parserMessages = new ArrayList<>();
		
		// The triggers must be present in every rule.
		if (json.optJSONArray(Rule.RuleStrings.Triggers) != null) {
			JSONArray triggers = new JSONArray();
			try {
				triggers = json.getJSONArray(Rule.RuleStrings.Triggers);
			} catch (JSONException e) {
				// This never happens because of the checks above.
			}
			// An empty array is rejected here; the single-object form below has no such check
			// because it always holds one entry.
			if (triggers.length() == 0) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "A rule must have atleast one trigger");
			}
			// Each entry is converted on its own; its exception is logged and its message kept, so
			// the remaining entries still run.
			for (int i=0; i < triggers.length(); i++) {
				try {
					convertImportTriggerJSON(ctx, triggers.getJSONObject(i));					
				} catch (Exception e) {
					parserMessages.add(e.getMessage());
					_logger.log(Level.SEVERE, "An error during the import of a trigger: ", e);
				}
			}			
		} else if (json.optJSONObject(Rule.RuleStrings.Triggers) != null) {
			try {
				convertImportTriggerJSON(ctx, json.getJSONObject(Rule.RuleStrings.Triggers));
			} catch (Exception e){
				parserMessages.add(e.getMessage());
				_logger.log(Level.SEVERE, "An error during the import of a trigger: ", e);
			}
		} else {
			// Reached when the key is missing or holds neither an array nor an object.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "A rule must have atleast one trigger, the triggers list was not available");
		}

		// The actions must be present in every rule.
		if (json.optJSONArray(Rule.RuleStrings.Actions) != null) {
			JSONArray actions = new JSONArray();
			try {
				actions = json.getJSONArray(Rule.RuleStrings.Actions);
			} catch (JSONException e) {
				// This never happens because of the checks above.
			}
			if (actions.length() == 0) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "A rule must have atleast one action");
			}
			for (int i=0; i < actions.length(); i++) {
				try {
					convertImportActionJSON(ctx, actions.getJSONObject(i));					
				} catch (Exception e) {
					parserMessages.add(e.getMessage());
					_logger.log(Level.SEVERE, "An error during the import of an action: ", e);
				}
			}			
		} else if (json.optJSONObject(Rule.RuleStrings.Actions) != null) {
			try {
				convertImportActionJSON(ctx, json.getJSONObject(Rule.RuleStrings.Actions));
			} catch (Exception e){
				parserMessages.add(e.getMessage());
				_logger.log(Level.SEVERE, "An error during the import of an action: ", e);
			}
		} else {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "A rule must have atleast one action, the actions list was not available");
		}
		StringBuilder message = new StringBuilder();
		for (String tmp : parserMessages) {
			message.append(tmp).append(" ");
		}
		return message.toString();
	}

	/**
	 * Only attribute triggers carry a name that needs resolving. Due-date and status triggers pass
	 * through unchanged, and any other type, DateTimeReached included, throws and is reported as a
	 * message.
	 */
	private static void convertImportTriggerJSON(AppContext ctx, JSONObject json) throws Exception {
		String triggerType = json.getString(Rule.TriggerStrings.Type);

		if (triggerType.equals(Rule.TriggerStrings.AttributeType)) {
			convertImportAttributeTriggerJSON(ctx, json);
		} else if (triggerType.equals(Rule.TriggerStrings.ProjectDueDateType)) {
			// Do not need to change anything for project trigger types
		} else if (triggerType.equals(Rule.TriggerStrings.ProjectStatusType)) {
			// Do not need to change anything for project trigger types
		} else {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "The specified trigger type is not supported");
		}
	}

	/**
	 * The name key is removed and the id key set empty before the null check, so after a failed
	 * lookup the entry holds neither the name nor a usable id. The exception message names the
	 * missing attribute and becomes part of the returned string.
	 */
	private static void convertImportAttributeTriggerJSON(AppContext ctx, JSONObject json) throws Exception {
		String attributeName = json.getString(Rule.ExportStrings.AttributeName);
		Attribute attribute = AttributeDB.findAttributeByName(attributeName);
		json.remove(Rule.ExportStrings.AttributeName);
		json.put(Rule.TriggerStrings.AttributeID, "");
		if (attribute == null) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The Attribute with name \"" + attributeName + "\" can not be found");
		}
		json.put(Rule.TriggerStrings.AttributeID, attribute.getObjectID());
	}

	/**
	 * Dispatches on the action type; both known types resolve a name to an id, and any other type
	 * throws.
	 */
	private static void convertImportActionJSON(AppContext ctx, JSONObject json) throws Exception {
		String actionType = json.getString(Rule.ActionStrings.Type);

		if (actionType.equals(Rule.ActionStrings.StartTaskType)) {
			convertImportStartWorkflowActionJSON(ctx, json);
		} else if (actionType.equals(Rule.ActionStrings.StartJavaScriptType)) {
			convertImportJavaScriptActionJSON(ctx, json);
		} else {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "The specified action type is not supported");
		}
	}

	/**
	 * Follows the attribute pattern with the task type name. JSON and SQL failures are rewrapped
	 * with distinct error tags, and the caller turns any of them into a message.
	 */
	private static void convertImportStartWorkflowActionJSON(AppContext ctx, JSONObject json) {
		try {
			WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
			String taskTypeName = json.getString(Rule.ExportStrings.TaskTypeName);
			WcTaskType taskType = wcTaskTypeDB.findByName(ctx, taskTypeName);
			json.remove(Rule.ExportStrings.TaskTypeName);
			json.put(Rule.ActionStrings.TaskTypeID, "");
			if (taskType == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The TaskType with name \"" + taskTypeName + "\" can not be found");
			}
			json.put(Rule.ActionStrings.TaskTypeID, taskType.getObjectID());
		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	/**
	 * Same steps for a JavaScript action, resolving the script name to its object id.
	 */
	private static void convertImportJavaScriptActionJSON(AppContext ctx, JSONObject json) {
		try {
			JavaScriptScriptDB javascriptDB = new JavaScriptScriptDB();
			String scriptName = json.getString(Rule.ExportStrings.JavaScriptName);
			JavaScriptScript script = javascriptDB.findByName(ctx, scriptName);
			json.remove(Rule.ExportStrings.JavaScriptName);
			json.put(Rule.ActionStrings.JavaScriptID, "");
			if (script == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The JavaScript with name \"" + scriptName + "\" can not be found");
			}
			json.put(Rule.ActionStrings.JavaScriptID, script.getObjectID());
		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	/**
	 * Lenient where the import step is strict: a missing key yields a rule with no triggers or
	 * actions, and entries of unknown type come back null and are skipped. Only the lists are
	 * restored; the rule's name, id, order and other fields stay at their defaults for the caller
	 * to set.
	 */
	public static Rule fromJSON(JSONObject json) {
		Rule rule = null;
		try {
			rule = new Rule();

			if (json.optJSONArray(Rule.RuleStrings.Triggers) != null) {
				JSONArray triggers = json.getJSONArray(Rule.RuleStrings.Triggers);
				for (int i = 0; i < triggers.length(); i++) {
					ITrigger trigger = getTriggerFromJSON(triggers.getJSONObject(i));
					if (trigger != null) {
						rule.addTrigger(trigger);
					}
				}
			} else if(json.optJSONObject(Rule.RuleStrings.Triggers) != null) {
				ITrigger trigger = getTriggerFromJSON(json.getJSONObject(Rule.RuleStrings.Triggers));
				if (trigger != null) {
					rule.addTrigger(trigger);
				}
			}

			if (json.optJSONArray(Rule.RuleStrings.Actions) != null) {
				JSONArray actions = json.getJSONArray(Rule.RuleStrings.Actions);
				for (int i = 0; i < actions.length(); i++) {
					IAction action = getActionFromJSON(actions.getJSONObject(i));
					if (action != null) {
						rule.addAction(action);
					}
				}
			} else if (json.optJSONObject(Rule.RuleStrings.Actions) != null) {
				IAction action = getActionFromJSON(json.getJSONObject(Rule.RuleStrings.Actions));
				if (action != null) {
					rule.addAction(action);
				}
			} 

		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		return rule;
	}

	/**
	 * Returns null for an unrecognised type rather than throwing, which lets fromJSON drop such
	 * entries; a missing type key throws JSONException.
	 */
	public static ITrigger getTriggerFromJSON(JSONObject json) throws JSONException {
		String triggerType = json.getString(Rule.TriggerStrings.Type);

		if (triggerType.equals(Rule.TriggerStrings.AttributeType)) {
			return getAttributeTriggerFromJSON(json);
		} else if (triggerType.equals(Rule.TriggerStrings.ProjectDueDateType)) {
			return getProjectDueDateTriggerFromJSON(json);
		} else if (triggerType.equals(Rule.TriggerStrings.ProjectStatusType)) {
			return getProjectStatusTriggerFromJSON(json);
		} else if (triggerType.equals(Rule.TriggerStrings.DateTimeReached)) {
			return getDateTimeReachedTriggerFromJSON(json);
		}

		return null;
	}

	/**
	 * Same dispatch for actions; unknown types give null.
	 */
	public static IAction getActionFromJSON(JSONObject json) throws JSONException {
		String actionType = json.getString(Rule.ActionStrings.Type);

		if (actionType.equals(Rule.ActionStrings.StartTaskType)) {
			return getStartWorkflowActionfromJSON(json);
		} else if (actionType.equals(Rule.ActionStrings.StartJavaScriptType)) {
			return getStartJavaScriptActionfromJSON(json);
		}

		return null;
	}

	/**
	 * A missing id key throws instead of returning null, so unlike an unknown type it is not
	 * skipped.
	 */
	private static StartTaskAction getStartWorkflowActionfromJSON(JSONObject json) {
		try {
			StartTaskAction action = new StartTaskAction(json.getString(Rule.ActionStrings.TaskTypeID));
			return action;
		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	private static JavaScriptAction getStartJavaScriptActionfromJSON(JSONObject json) {
		try {
			JavaScriptAction action = new JavaScriptAction(json.getString(Rule.ActionStrings.JavaScriptID));
			return action;
		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	/**
	 * Builds the attribute trigger from the stored id, which the import step must already have put
	 * in place of the name.
	 */
	private static ProjectAttributeTrigger getAttributeTriggerFromJSON(JSONObject json) {
		try {
			String attributeID = json.getString(Rule.TriggerStrings.AttributeID);
			return new ProjectAttributeTrigger(attributeID);
		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	/**
	 * Neither project trigger reads any field beyond its type.
	 */
	private static ProjectDueDateTrigger getProjectDueDateTriggerFromJSON(JSONObject json) {
		return new ProjectDueDateTrigger();
	}

	private static ProjectStatusTrigger getProjectStatusTriggerFromJSON(JSONObject json) {
		return new ProjectStatusTrigger();
	}
	
	/**
	 * Dispatches on the subtype key. An unknown subtype returns null, so fromJSON skips the
	 * trigger, while a missing subtype key throws.
	 */
	private static DateTimeReachedTrigger getDateTimeReachedTriggerFromJSON(JSONObject json) {
		try {
			String type = json.getString(Rule.TriggerStrings.SubType);
			if (type.equals("ProjectAttribute")) {
				return getDateTimeReachedProjectAttributeTriggerFromJSON(json);
			} else if (type.equals("ProjectDueDate")) {
				return getDateTimeReachedProjectDueDateTriggerFromJSON(json);
			} else if (type.equals("FixedDateTime")) {
				return getDateTimeReachedFixedDateTimeTriggerFromJSON(json);
			}
		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		return null;
	}
	
	/**
	 * Both keys are required; a missing or non-numeric offset throws.
	 */
	private static DateTimeReachedProjectAttributeTrigger getDateTimeReachedProjectAttributeTriggerFromJSON(JSONObject json) {
		try {
			String attributeID = json.getString(Rule.TriggerStrings.AttributeID);
			long offset = json.getLong(Rule.TriggerStrings.Offset);
			return new DateTimeReachedProjectAttributeTrigger(attributeID, offset);
		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}
	
	/**
	 * Only the offset is read, as a long.
	 */
	private static DateTimeReachedProjectDueDateTrigger getDateTimeReachedProjectDueDateTriggerFromJSON(JSONObject json) {
		try {
			long offset = json.getLong(Rule.TriggerStrings.Offset);
			return new DateTimeReachedProjectDueDateTrigger(offset);
		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}
	
	/**
	 * A fixed trigger stores one absolute dateTime value, read as a long.
	 */
	private static DateTimeReachedFixedDateTimeTrigger getDateTimeReachedFixedDateTimeTriggerFromJSON(JSONObject json) {
		try {
			long dateTime = json.getLong(Rule.TriggerStrings.DateTime);
			return new DateTimeReachedFixedDateTimeTrigger(dateTime);
		} catch (JSONException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}
}
