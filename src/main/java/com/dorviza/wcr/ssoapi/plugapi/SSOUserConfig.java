package com.dorviza.wcr.ssoapi.plugapi;

import javax.annotation.CheckForNull;

/**
 * a possible configuration given a user for a specific instance
 */
public interface SSOUserConfig {

	/**
	 * in cast the user configuration is found, this response object can be used to
	 * log the user in
	 * 
	 * @return response
	 */
	SSOResponse succesResponse();

	/**
	 * the reverse lookup key
	 * 
	 * @return reverse lookup key or <code>null</code>
	 */
	@CheckForNull
	String getReverseLookup();

	/**
	 * the configuration data
	 * 
	 * @return data or <code>null</code>
	 */
	@CheckForNull
	byte[] getConfig();

	/**
	 * the internal ID that was used to be able to retrieve this user config
	 * 
	 * @return a non-<code>null</code> or empty String
	 */
	String getUserId();

}
