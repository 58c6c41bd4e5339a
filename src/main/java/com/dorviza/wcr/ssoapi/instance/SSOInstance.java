package com.dorviza.wcr.ssoapi.instance;

import com.dorviza.wcr.ssoapi.SSOProvider;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.plugapi.SSOManagerCallbackAPI;
import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;

/**
 * <p>
 * An SSO instance represents a sign on source. Through this external sign on
 * source a user can gain access Site Manager.
 * </p>
 *
 * <p>
 * For an authenticated user the evaluate() method has a <em>callback</em>
 * {@link SSOManagerCallbackAPI} to determine if the user exists or has access
 * rights to Site Manager. If it finds a match, allow access otherwise all
 * access must be denied.
 * </p>
 */
public interface SSOInstance {

	/**
	 * get the provider that pro-vided this instance
	 *
	 * @return the provider
	 */
	SSOProvider getProvider();

	/**
	 * authenticate
	 *
	 * @param manager
	 *            reference to the manager
	 * @param req
	 *            the incoming request
	 *
	 * @return the response of authentication
	 */
	SSOResponse evaluate(SSOManagerCallbackAPI manager, SSOHttpRequest req) throws Exception;

	/**
	 * the logout event for a user
	 *
	 * @param manager
	 *            reference to the manager
	 * @param request
	 *            the incoming request
	 * @param userId
	 *            the ID of the user, can be <code>null</code>
	 * @return the response of authentication
	 */
	SSOResponse logout(SSOManagerCallbackAPI manager, SSOHttpRequest request, String userId) throws Exception;

}
