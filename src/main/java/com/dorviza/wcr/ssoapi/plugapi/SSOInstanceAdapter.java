package com.dorviza.wcr.ssoapi.plugapi;

import com.dorviza.wcr.ssoapi.SSOProvider;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;

/**
 * Basic SSO instance
 */
public interface SSOInstanceAdapter {

	/** get the instance name */
	String getName();

	/** the instance ID */
	String getID();

	/** the instance config provider */
	SSOProvider getProvider();

	/**
	 * evaluate incoming request
	 */
	SSOResponse evaluate(SSOHttpRequest request) throws Exception;

}
