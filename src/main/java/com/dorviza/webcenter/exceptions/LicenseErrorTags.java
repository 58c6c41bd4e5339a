/*
 * Holds the fixed set of license-related error tags as static constants, each built once at class
 * load by makeErrorTag from a key string and an English message template. The numbered
 * placeholders in each template are filled in order by whatever code raises the tag, so a caller
 * must supply values in the order the text implies. The class has no instance state, and its
 * private constructor keeps it from being created.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Standard ErrorTags for license related exceptions.
 */
public class LicenseErrorTags extends ErrorTag {

	private static final long serialVersionUID = -5661689937414821177L;

	/**
	 * Private, so no code outside this class can create an instance or subclass it; every tag is
	 * reached through the static fields.
	 */
	private LicenseErrorTags() {
		// This is a helper class with non-instantiable static constants.
	}

	/**
	 * Used when login is refused: {0} is the current count and {1} the licensed count, for example
	 * 12 users against a license for 10.
	 */
	public static final ErrorTag LOGINFAILBY_COUNTED_LIC_VIOLATION_USERS = makeErrorTag(
			"LOGINFAILBY_COUNTED_LIC_VIOLATION_USERS",
			"License violation! There are {0} users and does not match your licenses for {1} users.");
	public static final ErrorTag LOGINFAILBY_COUNTED_LIC_VIOLATION_SESSIONS = makeErrorTag(
			"LOGINFAILBY_COUNTED_LIC_VIOLATION_SESSIONS",
			"License violation! There are {0} granted sessions and does not match your licenses for {1} sessions.");

	/**
	 * Takes one value, the user name; its text is the same as LIC_VIOLATION_MODIFY_SESSIONS, but
	 * the two keys stay distinct.
	 */
	public static final ErrorTag LIC_VIOLATION_USERSESSIONCHANGE = makeErrorTag("LIC_VIOLATION_USERSESSIONCHANGE",
			"License violation! You do not have enough licenses to increase the number of sessions for the user {0}.");
	/**
	 * Each of the creation tags takes two values in order: the licensed total for that user type,
	 * then the number in use.
	 */
	public static final ErrorTag LIC_VIOLATION_REGULAR_USERCREATION = makeErrorTag(
			"LIC_VIOLATION_REGULAR_USERCREATION",
			"License violation! You cannot create a Regular User. There are {0} licenses of this type and {1} are in use.");
	public static final ErrorTag LIC_VIOLATION_PROJECTCREATOR_USERCREATION = makeErrorTag(
			"LIC_VIOLATION_PROJECTCREATOR_USERCREATION",
			"License violation! You cannot create a Project Creator User. There are {0} licenses of this type and {1} are in use.");
	public static final ErrorTag LIC_VIOLATION_ADMINPM_USERCREATION = makeErrorTag(
			"LIC_VIOLATION_ADMINPM_USERCREATION",
			"License violation! You cannot create a Admin/Project Manager User. There are {0} licenses of this type and {1} are in use.");
	public static final ErrorTag LIC_VIOLATION_INTEGRATION_USERCREATION = makeErrorTag(
			"LIC_VIOLATION_INTEGRATION_USERCREATION",
			"License violation! You cannot create a new Integration User. There are {0} licenses of this type and {1} are in use.");
	public static final ErrorTag LIC_VIOLATION_WORKFLOW_CREATION = makeErrorTag(
			"LIC_VIOLATION_WORKFLOW_CREATION",
			"License violation! You cannot create a new workflow. There are {0} licenses of this type and {1} are in use.");

	// Special error tags for user modification (activation above all)
	public static final ErrorTag LIC_VIOLATION_MODIFY_TO_REGULAR = makeErrorTag(
			"LIC_VIOLATION_MODIFY_TO_REGULAR",
			"License violation! You do not have enough Regular User licenses. There are {0} licenses of this type and they are all in use.");
	/**
	 * The modify-to tags take a single value, the licensed total, because the text already states
	 * that all of them are in use.
	 */
	public static final ErrorTag LIC_VIOLATION_MODIFY_TO_ADMINPM = makeErrorTag(
			"LIC_VIOLATION_MODIFY_TO_ADMINPM",
			"License violation! You do not have enough Admin/Project Manager licenses. There are {0} licenses of this type and they are all in use.");
	public static final ErrorTag LIC_VIOLATION_MODIFY_TO_PROJECTCREATOR = makeErrorTag(
			"LIC_VIOLATION_MODIFY_TO_PROJECTCREATOR",
			"License violation! You do not have enough Project Creator licenses. There are {0} licenses of this type and they are all in use.");
	public static final ErrorTag LIC_VIOLATION_MODIFY_SESSIONS = makeErrorTag(
			"LIC_VIOLATION_MODIFY_SESSIONS",
			"License violation! You do not have enough licenses to increase the number of sessions for the user {0}.");

	// Special error tags for user modification, related to bulk reactivation
	public static final ErrorTag LIC_VIOLATION_BULK_REACTIVATION = makeErrorTag(
			"LIC_VIOLATION_BULK_REACTIVATION",
			"License violation! Not all users could be reactivated due to license limitations.");
	/**
	 * A success summary rather than a violation: {0} is the number of users activated and {1} the
	 * number requested, as in "3/5 users were activated".
	 */
	public static final ErrorTag BULK_REACTIVATING_USERS_SUCCEEDED = makeErrorTag("BULK_REACTIVATING_USERS_SUCCEEDED",
			"{0}/{1} users were activated");
	/**
	 * Takes three values: the user, then the remaining hours and minutes of the 24-hour wait, for
	 * example 5 and 30 when the deactivation happened 18.5 hours ago.
	 */
	public static final ErrorTag ACTIVATE_TIME_VIOLATION = makeErrorTag("ACTIVATE_TIME_VIOLATION",
			"User {0} can not be activated because last deactivation was less than 24 hours ago. "
					+ "Please wait at least {1} hour(s) and {2} minutes to reactivate the user again");
	public static final ErrorTag APPROVAL_NO_ADVAPP_LIC = makeErrorTag("APPROVAL_NO_ADVAPP_LIC", "No License for Advanced Approval");

	/**
	 * The field name differs from its key, "CONNECTIONCLOUD_NOLICENSE"; anything that matches the
	 * tag by key must use the string, not the field name.
	 */
	public static final ErrorTag NO_LICENSE_CLOUD_CONNECT = makeErrorTag("CONNECTIONCLOUD_NOLICENSE",
			"No License for ESKO Cloud Connection");

	public static final ErrorTag DAMCONNECTION_NOLICENSE = makeErrorTag("DAMCONNECTION_NOLICENSE",
			"No License for Asset Management Connections");

	public static final ErrorTag QATOOLS_NOLICENSE = makeErrorTag("QATOOLS_NOLICENSE",
			"No License available for Interactive Viewer Compare");

	public static final ErrorTag NO_PCM_LICENSE = makeErrorTag("NO_PCM_LICENSE",
			"You do not have Packaging Content Management license to perform this action.");

}
