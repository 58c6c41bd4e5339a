/*
 * Collects login, session, license, password and authentication-module errors as static ErrorTag
 * constants, each built once at class load by the inherited makeErrorTag factory. Callers use the
 * fields directly, and the class holds no per-instance state. Each call passes an id string and a
 * default English message, and two calls add a third string. Several messages contain positional
 * {0} or {1} placeholders.
 */
package com.dorviza.wcr.sso.mgmt;

import com.valvonex.wc.ejb.ErrorTag;

public final class LoginErrorTags extends ErrorTag {

	/**
	 * Fixed serialization version for this class; changing it breaks matching with instances
	 * serialized under the old value.
	 */
	private static final long serialVersionUID = -1248725572024991772L;

	public static final ErrorTag NOTLICENSED = makeErrorTag("NOTLICENSED_TAG", "Could not load a valid license for WebCenter. Read more in https://docs.example/pages/viewpage.action?pageId=76732852");

	/**
	 * One of only two constants built with a third string argument. ALL_LICS_IN_USE below is a
	 * separate tag with a different id, shorter text and no third argument, so the two are not
	 * interchangeable.
	 */
	public static final ErrorTag ALL_LICS_USED = makeErrorTag("ALL_LICS_USED",
			"You cannot log on to WebCenter because all the licenses are in use.", "LIC_LOGONFAILED_LICENSES_ALL_IN_USE1");

	/**
	 * The id passed is LOGINFAILED_TAG, not the field name; other tags also add a _TAG or _WARNING
	 * suffix, so code matching on ids must use that string rather than the field name.
	 */
	public static final ErrorTag LOGINFAILED = makeErrorTag("LOGINFAILED_TAG", "Logon Failed.");

	public static final ErrorTag LOGINFAILED_TOOMANYSESSIONS = makeErrorTag("LOGINFAILED_TOOMANYSESSIONS_TAG",
			"You cannot log on to WebCenter because you have reached the maximum amount of open sessions.", "LIC_LOGONFAILED_TOOMANYSESSIONS1");
			
	public static final ErrorTag SSO_EXPIRED_ERROR = makeErrorTag("SSO_EXPIRED_ERROR", "Error information no longer available.");

	public static final ErrorTag INVALID_IDENTITY = makeErrorTag("INVALID_IDENTITY_TAG", "Request Denied. We cannot identify the user making the request.");

	public static final ErrorTag SSO_INIT_FAILED_WARN_DB = makeErrorTag("SSO_INIT_FAILED_WARN_DB", "The authentication module (SSO) could not be initiated.");

	/**
	 * Its message has a {0} placeholder, as do the next three tags.
	 */
	public static final ErrorTag SSO_PLUGIN_NOT_AVAILABLE = makeErrorTag("SSO_PLUGIN_NOT_AVAILABLE", "Plugin {0} not available. It was possibly removed.");
	
	public static final ErrorTag SSO_PLUGIN_INVALID = makeErrorTag("SSO_PLUGIN_INVALID", "SSO Plugin {0} signature does not match.");

	public static final ErrorTag SSO_SSOI_CONFIG_RENDER_FAIL = makeErrorTag("SSO_SSOI_CONFIG_RENDER_FAIL", "Failed to generate configuration page for instance {0}.");

	public static final ErrorTag SSO_SSOI_CONFIG_STORE_FAIL = makeErrorTag("SSO_SSOI_CONFIG_STORE_FAIL", "Failed to save configuration for instance {0}.");

	/**
	 * Unlike its neighbours, its message is a single bare word with no placeholder.
	 */
	public static final ErrorTag SSO_SSOI_USERCONFIG_RENDER_FAIL = makeErrorTag("SSO_SSOI_USERCONFIG_RENDER_FAIL", "error");

	public static final ErrorTag SSO_SSOI_USERCONFIG_STORE_FAIL = makeErrorTag("SSO_SSOI_USERCONFIG_STORE_FAIL", "saving failed, details: {0}");

	public static final ErrorTag SSO_SSOI_USERCONFIG_STORE_FAIL_GLOBAL_CFG_CHANGE = makeErrorTag(
			"SSO_SSOI_USERCONFIG_STORE_FAIL_GLOBAL_CFG_CHANGE",
			"The global authentication configuration has changed while you where modifying the submitted values. Please try again.");

	public static final ErrorTag BLANKPWRD = makeErrorTag("BLANKPWRD", "Password cannot be empty. Please provide a valid password.");

	public static final ErrorTag WRONGPWD = makeErrorTag("WRONGPWD", "Passwords do not match.");

	public static final ErrorTag WRONG_OLD_PASSWORD = makeErrorTag("WRONG_OLD_PASSWORD", "Your old password was incorrect. Please try again.");

	/**
	 * The {0} slot takes the place of the count of previous passwords in the message.
	 */
	public static final ErrorTag SAMEPWD = makeErrorTag("SAMEPWD", "The new password must be different from the previous {0} password(s).");

	public static final ErrorTag REQSTRONGPASSWORD = makeErrorTag("REQSTRONGPASSWORD", "Passwords must meet complexity requirements.");

	/**
	 * The 6-16 range appears only in the message text; nothing in this class checks a password
	 * length.
	 */
	public static final ErrorTag INVALIDPASSWORDLENGTH = makeErrorTag("INVALIDPASSWORDLENGTH_WARNING", "Please enter a valid number (6-16) in the password length field");

	/**
	 * Likewise, the 1-20 range is message text only.
	 */
	public static final ErrorTag INVALIDUNIQUEPASSWORDS = makeErrorTag("INVALIDUNIQUEPASSWORDS_WARNING", "Please enter a valid number (1-20) in the Enforce password history field");

	/**
	 * The {0} slot stands where the message names the user.
	 */
	public static final ErrorTag NOTSTRONGPASSWORDSUBMITTED = makeErrorTag("NOTSTRONGPASSWORDSUBMITTED",
			"The submitted password does not comply with the requirements. User {0} is assigned a random password.");

	public static final ErrorTag SSO_AUTH_NOT_ALLOWED = makeErrorTag("SSO_AUTH_NOT_ALLOWED", "User {0} is not allowed to login this way.");

	public static final ErrorTag SSO_SESSION_VALIDATION_ERROR = makeErrorTag("SSO_SESSION_VALIDATION_ERROR", "Session validation error. Details: {0}");

	/**
	 * The only tag here with two placeholders, {0} and {1}, in that order within the message.
	 */
	public static final ErrorTag SSO_USER_INFO_FETCH_FAILED = makeErrorTag("SSO_USER_INFO_FETCH_FAILED",
			"Failed to fetch correct user information for user {0} from authentication {1}, so was login refused.");

	public static final ErrorTag SSO_LDAP_NO_SUCH_USER = makeErrorTag("SSO_LDAP_NO_SUCH_USER", "No user with username {0} was found on the LDAP server.");

	public static final ErrorTag SSO_LDAP_TEST_NO_SETTINGS = makeErrorTag("SSO_LDAP_TEST_NO_SETTINGS",
			"Failed to connect to LDAP server because not all mandatory settings are filled in.");

	public static final ErrorTag SSO_LDAP_TEST_NAMING_ERROR = makeErrorTag("SSO_LDAP_TEST_NAMING_ERROR", "A Naming exception occurred.");

	public static final ErrorTag SSO_LDAP_CONNECTION_ERROR = makeErrorTag("SSO_LDAP_CONNECTION_ERROR", "A connection exception with the LDAP server occurred.");

	public static final ErrorTag SSO_USER_INFO_CHANGE_NOT_ALLOWED = makeErrorTag("SSO_USER_INFO_CHANGE_NOT_ALLOWED",
			"Your current authentication scheme prevents you from changing your user details.");

	public static final ErrorTag SSO_PASSWORD_REENTRY_ERROR = makeErrorTag("SSO_PASSWORD_REENTRY_ERROR", "Error when verifying password. Details: {0}");

	public static final ErrorTag OPEN_SESSIONTRACKER = makeErrorTag("OPEN_SESSIONTRACKER", "Failed to create a SessionTracker for this login.");

	public static final ErrorTag CREATE_FAILED_LOGIN_RECORD = makeErrorTag("CREATE_FAILED_LOGIN_RECORD", "Failed to create a FailedLoginRecord for this login attempt.");

	public static final ErrorTag CLOSE_SESSIONTRACKER = makeErrorTag("CLOSE_SESSIONTRACKER", "Failed to close the SessionTracker for this session.");

	public static final ErrorTag ALL_LICS_IN_USE = makeErrorTag("ALL_LICS_IN_USE", "All licenses are in use.");

	public static final ErrorTag USER_OBJECT_NOT_INITIALIZED = makeErrorTag("USER_OBJECT_NOT_INITIALIZED", "User object not properly initialized");

	public static final ErrorTag LOGIN_USER_NOT_ACTIVE = makeErrorTag("LOGIN_USER_NOT_ACTIVE",
			"You cannot log on to WebCenter because you are no longer an active WebCenter user.");

	public static final ErrorTag LOGIN_USER_UNREGISTERED = makeErrorTag("LOGIN_USER_UNREGISTERED",
			"You cannot log on to WebCenter because you are not a registered WebCenter user.");

	public static final ErrorTag LOGINMGR_LOCK_FAILED = makeErrorTag("LOGINMGR_LOCK_FAILED", "Failed to acquire a lock to the LoginMgr. Session is being destroyed.");

	public static final ErrorTag TOKEN_USER_NOT_ALLOWED_TO_COMPLETE_TASK = makeErrorTag("TOKEN_USER_NOT_ALLOWED_TO_COMPLETE_TASK",
			"You cannot complete a task that needs a sign-off, because you are logged on with a token.");

	/**
	 * Private constructor: the class is final and only its static fields are used.
	 */
	private LoginErrorTags() {
	}
}
