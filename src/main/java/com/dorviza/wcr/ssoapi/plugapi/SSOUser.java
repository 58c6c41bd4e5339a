package com.dorviza.wcr.ssoapi.plugapi;

/**
 * the user. handle all users as if they could be deleted and given the role of
 * deleted, with is anonymous.
 */
public interface SSOUser {

	/** id of the user */
	String getId();

	/** the full name of the user */
	String getFullName();

	/** the function of the user */
	String getFunction();

	/** the mobile number of the user */
	String getMobileNumber();

	/** the phone number of the user */
	String getPhoneNumber();

	/** the last name of the user */
	String getLastName();
	
	/** the first name of the user */
	String getFirstName();

	/** get email address */
	String getEmail();

	/** the name of the user */
	String getName();

}
