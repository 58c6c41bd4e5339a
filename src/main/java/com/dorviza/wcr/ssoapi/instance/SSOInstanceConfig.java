package com.dorviza.wcr.ssoapi.instance;

import javax.annotation.CheckForNull;

/**
 * the configuration for a {@link com.dorviza.wcr.ssoapi.plugapi.SSOInstanceAdapter}.
 * Holds actual configuration data packaged of byte array type.
 */
public interface SSOInstanceConfig {

	/**
	 * the ID of the instance
	 *
	 * @return instance ID
	 *
	 * @see com.dorviza.wcr.ssoapi.plugapi.SSOInstanceAdapter#getID()
	 */
	String getId();

	/**
	 * the unique name of the instance
	 *
	 * @return the instance's name
	 */
	String getName();

	/**
	 * is set when instance adapter itself is responsible for storing and fetching
	 * instance configuration. Otherwise the container stores the configuration for
	 * the instance.
	 *
	 * @return <code>null</code> or content of instance configuration
	 */
	@CheckForNull
	byte[] getConfig();
}
