package com.dorviza.webcenter.delegation;

import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.xml.GroupXml;
import com.dorviza.webcenter.src.xml.UserXml;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dates, permission rules and the JSON and XML forms of delegations. Days are yyyyMMdd numbers.
 */
public final class DelegationUtils {

	private DelegationUtils() {
	}

	/** Today as a yyyyMMdd number. */
	public static int today() {
		return toDateNumber(new GregorianCalendar());
	}

	public static int toDateNumber(Calendar calendar) {
		return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	/** The start of the day of a yyyyMMdd number. */
	public static GregorianCalendar getDateAsGregorian(int date) {
		return new GregorianCalendar(date / 10000, (date / 100) % 100 - 1, date % 100);
	}

	/** The last second of the day of an end date, or null for no end (0). */
	public static GregorianCalendar getEndDateAsGregorian(int date) {
		if (date <= 0) {
			return null;
		}
		GregorianCalendar end = getDateAsGregorian(date);
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		return end;
	}

	/**
	 * True when delegating would hand the delegate rights he has not: the delegator is an admin
	 * (A) or a manager (B) and the delegate is not. Unknown rights count as none.
	 */
	public static boolean checkUpwardsDelegation(Triplet<Boolean, Boolean, Boolean> delegatePermission,
			Triplet<Boolean, Boolean, Boolean> delegatorPermission) {
		if (delegatorPermission == null) {
			return false;
		}
		boolean delegateAdmin = delegatePermission != null && Boolean.TRUE.equals(delegatePermission.getA());
		boolean delegateManager = delegatePermission != null && Boolean.TRUE.equals(delegatePermission.getB());
		return (Boolean.TRUE.equals(delegatorPermission.getA()) && !delegateAdmin)
				|| (Boolean.TRUE.equals(delegatorPermission.getB()) && !delegateManager);
	}

	/**
	 * The delegations as a JSON array; "possible" is false for the delegates in impossibleIds. The
	 * names of the delegate (or delegator) are added when loaded.
	 */
	public static String toJSON(List<Delegation> delegations, Set<String> impossibleIds) {
		JSONArray array = new JSONArray();
		for (Delegation delegation : delegations) {
			JSONObject json = new JSONObject();
			json.put("id", delegation.getObjectID());
			json.put("delegatorId", delegation.getUserId());
			json.put("delegateId", delegation.getDelegateId());
			json.put("startDate", delegation.getStartDate());
			json.put("endDate", delegation.getEndDate());
			json.put("description", delegation.getDescription());
			json.put("notifyDelegate", delegation.isNotifyDelegate());
			json.put("possible", !impossibleIds.contains(delegation.getDelegateId())
					&& !impossibleIds.contains(delegation.getUserId()));
			if (delegation.getDelegateUser() != null) {
				json.put("delegate", userJSON(delegation.getDelegateUser()));
			}
			if (delegation.getDelegatorUser() != null) {
				json.put("delegator", userJSON(delegation.getDelegatorUser()));
			}
			array.put(json);
		}
		return array.toString();
	}

	/** The delegator's delegations from the JSON array toJSON writes; an entry without id is new. */
	public static List<Delegation> fromJSON(String delegatorID, String json) {
		List<Delegation> delegations = new ArrayList<>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Delegation delegation = new Delegation();
			delegation.setObjectID(item.optString("id", ""));
			delegation.setUserId(delegatorID);
			delegation.setDelegateId(item.getString("delegateId"));
			delegation.setStartDate(item.getInt("startDate"));
			delegation.setEndDate(item.optInt("endDate", 0));
			delegation.setDescription(item.optString("description", ""));
			delegation.setNotifyDelegate(item.optBoolean("notifyDelegate", false));
			delegations.add(delegation);
		}
		return delegations;
	}

	/** The amount of work delegated by one delegator (or, with a null id, by all of them). */
	public static JSONObject getAmountOfDelegatedWorkJSON(String delegatorId, int approvals, int tasks, int delegatorCount) {
		JSONObject json = new JSONObject();
		if (delegatorId != null) {
			json.put("delegatorId", delegatorId);
		}
		json.put("approvals", approvals);
		json.put("tasks", tasks);
		json.put("delegators", delegatorCount);
		return json;
	}

	/** The custom possible delegates: their users and groups in their XML forms. */
	public static String customPossibleDelegatesXML(List<User> users, List<Group> groups) throws Exception {
		StringBuilder xml = new StringBuilder(Xml.getBeginTag("customPossibleDelegates"));
		xml.append(Xml.getBeginTag("users"));
		UserXml userXml = new UserXml();
		for (User user : users) {
			xml.append(userXml.getInXml(user));
		}
		xml.append(Xml.getEndTag("users")).append(Xml.getBeginTag("groups"));
		GroupXml groupXml = new GroupXml();
		for (Group group : groups) {
			xml.append(groupXml.getInXml(group));
		}
		return xml.append(Xml.getEndTag("groups")).append(Xml.getEndTag("customPossibleDelegates")).toString();
	}

	/** The custom possible delegates as a JSON array of {id, type (USER or GROUP), name}. */
	public static String delegationRestrictionsToJSON(List<DelegationRestrictionView> views) {
		JSONArray array = new JSONArray();
		for (DelegationRestrictionView view : views) {
			JSONObject json = new JSONObject();
			json.put("id", view.getRestriction().getDelegateId());
			json.put("type", view.getDelegateType().name());
			if (view.getDelegateUser() != null) {
				json.put("name", view.getDelegateUser().getName());
			} else if (view.getDelegateGroup() != null) {
				json.put("name", view.getDelegateGroup().getName());
			}
			array.put(json);
		}
		return array.toString();
	}

	/** The delegator's custom possible delegates from the JSON array delegationRestrictionsToJSON writes. */
	public static List<DelegationRestriction> delegationRestrictionsFromJSON(String delegatorID, String json) {
		List<DelegationRestriction> restrictions = new ArrayList<>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			DelegationRestriction restriction = new DelegationRestriction();
			restriction.setDelegatorId(delegatorID);
			restriction.setDelegateId(item.getString("id"));
			restriction.setDelegateType(DelegationRestriction.DelegateType.valueOf(item.getString("type")));
			restrictions.add(restriction);
		}
		return restrictions;
	}

	private static JSONObject userJSON(User user) {
		JSONObject json = new JSONObject();
		json.put("id", user.getObjectID());
		json.put("name", user.getName());
		json.put("firstName", user.getFirstName());
		json.put("lastName", user.getLastName());
		json.put("email", user.getEmail());
		return json;
	}
}
