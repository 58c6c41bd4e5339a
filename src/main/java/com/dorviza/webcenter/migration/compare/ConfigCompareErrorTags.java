/*
 * Defines the error tags a configuration comparison raises when it cannot proceed. These cover
 * duplicate item names on one or both systems, a failed login to or logout from the remote system,
 * and a remote version outside the supported range. Each tag pairs a key with message text.
 */
package com.dorviza.webcenter.migration.compare;

import com.valvonex.wc.ejb.ErrorTag;

public class ConfigCompareErrorTags extends ErrorTag {
	private static final long serialVersionUID = 1L;
	// Invalid errors that will happen due to invalid config or other errors
	public static final ErrorTag DUPLICATE_ITEMS_ON_LOCAL = makeErrorTag(
			"DUPLICATE_ITEMS_ON_SOURCE",
			"Cannot perform comparison since there are multiple items with name \"{0}\" on the local system");
	public static final ErrorTag DUPLICATE_ITEMS_ON_REMOTE = makeErrorTag(
			"DUPLICATE_ITEMS_ON_REMOTE",
			"Cannot perform comparison since there are multiple items with name \"{0}\" on the remote system");
	/**
	 * {0} takes the duplicated name on the local system and {1} the one on the remote system.
	 */
	public static final ErrorTag DUPLICATE_ITEMS_ON_BOTH = makeErrorTag(
			"DUPLICATE_ITEMS_ON_BOTH",
			"Cannot perform comparison since there are multiple items with name \"{0}\" on the local system and \"{1}\" on the remote system");
	public static final ErrorTag COULD_NOT_LOGIN_ON_REMOTE = makeErrorTag(
			"COULD_NOT_LOGIN_ON_REMOTE",
			"An issue occurred when trying to connect to the remote system, please ensure that the entered URL and credentials are valid.");
	public static final ErrorTag COULD_NOT_LOGOUT_OFF_REMOTE = makeErrorTag(
			"COULD_NOT_LOGOUT_OFF_REMOTE",
			"An issue occurred when trying to logout of the remote system.");

	/**
	 * {0} receives the target system's version text.
	 */
	public static final ErrorTag GREATER_VERSION_ON_REMOTE = makeErrorTag(
			"GREATER_VERSION_ON_REMOTE",
			"Target System is \"{0}\". Cannot compare against the later version of WebCenter");


	/**
	 * {0} receives the target system's version text, as in the tag above.
	 */
	public static final ErrorTag LOWER_VERSION_ON_REMOTE = makeErrorTag(
			"LOWER_VERSION_ON_REMOTE",
			"Target System is \"{0}\". Cannot compare against WebCenter versions earlier than 25.11.");

}
