package com.dorviza.wcr.ssoapi.plugapi;

/**
 * a group in the manager
 */
public interface SSOGroup {

	/** the ID of the group */
	String getId();

	/** the name of the group */
	String getName();

}
