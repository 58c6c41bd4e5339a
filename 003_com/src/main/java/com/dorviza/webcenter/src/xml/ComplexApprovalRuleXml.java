package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.search.model.criteria.types.ApprovalSearchCriterion.ApprovalStatus;
import com.dorviza.webcenter.src.root.WcEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * Names used in the approval setup XML and in the approval notification data.
 */
public class ComplexApprovalRuleXml extends BaseObjectXml {

	/**
	 * The name of an approval status, e.g. "approved" or "force_rejected"; null for an ID that
	 * is no approval status.
	 */
	public static String approvalStatusIDToString(String approvalStatusID) {
		ApprovalStatus status = ApprovalStatus.getStatusById(approvalStatusID);
		return status == null ? null : status.name().toLowerCase(Locale.ROOT);
	}

	/**
	 * The event ID a key of the notification data stands for. The key is the event's name in
	 * lower camel case, e.g. "approvalCycleFinished" for "Approval Cycle Finished". An unknown
	 * key gives null.
	 */
	public static String getEventID(String key) {
		for (Field field : WcEvent.EventIDs.class.getFields()) {
			if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) continue;
			try {
				String eventID = (String) field.get(null);
				if (toCamelCase(WcEvent.getEventName(eventID)).equals(key)) return eventID;
			}
			catch (IllegalAccessException e) {
				// public constants are always readable
			}
		}
		return null;
	}

	private static String toCamelCase(String name) {
		StringBuilder camel = new StringBuilder();
		for (String word : name.trim().split("\\s+")) {
			if (word.isEmpty()) continue;
			camel.append(camel.length() == 0 ? word.substring(0, 1).toLowerCase(Locale.ROOT) : word.substring(0, 1).toUpperCase(Locale.ROOT));
			camel.append(word.substring(1));
		}
		return camel.toString();
	}
}
