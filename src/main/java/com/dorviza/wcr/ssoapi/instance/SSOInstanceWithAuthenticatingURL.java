package com.dorviza.wcr.ssoapi.instance;

import com.dorviza.wcr.ssoapi.plugapi.SSOManagerCallbackAPI;
import com.dorviza.wcr.ssoapi.plugapi.SSOUser;

/**
 * add-in for {@link SSOInstance} that provides a URL which can be used to
 * authenticate a Site Manager user against an external system. For example a
 * mobile app managed by and external client.
 */
public interface SSOInstanceWithAuthenticatingURL {

	/**
	 * @param cb
	 *            callback to manager
	 * @param user
	 *            the user the URL is dedicated for or <code>null</code> for functional
	 *            account
	 * @param oneTimePass
	 *            One/Time password used for user scenario
	 * @return the URL which has to be used for the externally managed database
	 * @throws Exception
	 *             the failure message and activity will be logged by the caller
	 */
	String getAuthenticatingURL(SSOManagerCallbackAPI cb, SSOUser user, String oneTimePass) throws Exception;

}
