package com.dorviza.wcr.ssoapi.instance;

import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.plugapi.SSOManagerCallbackAPI;
import com.dorviza.wcr.ssoapi.plugapi.SSOUser;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserInfo;

/**
 * an provider instance that is able to fetch out-of-the-box user information
 * from the external source
 */
public interface SSOInstanceWithUserInfo extends SSOInstance {

	/**
	 * good policy is to use a fall-back mechanism to have default value for first
	 * name if for last name whatever is configured for the attribute of the
	 * logged-in user
	 */
	SSOUserInfo getUserInfo(SSOManagerCallbackAPI cb, SSOHttpRequest request) throws Exception;

	/**
	 * when not invoked directly after authentication this mechanism is used upon
	 * user creation or update. However the {@link SSOUser} provided is possibly
	 * related to a another instance.
	 *
	 * @param cb
	 *            call back to manager
	 * @param user
	 *            the user
	 * @return the user info or <code>null</code> when not available
	 *
	 * @throws Exception
	 *             who will log to the end-user
	 */
	SSOUserInfo getUserInfo(SSOManagerCallbackAPI cb, SSOUser user) throws Exception;

	/**
	 * <p>
	 * This method is invoked after successful authentication. Possibly by switch
	 * <code>auto-update</code> the system fetches all user information it can fill
	 * out or update.
	 * </p>
	 *
	 * @return switch for auto-update
	 */
	boolean autoUpdate() throws Exception;

	/**
	 * <p>
	 * This method is invoked after successful authentication. Possibly by switch
	 * <code>enforce</code> the system fetches all user information it can overwrite
	 * the user info for the logged-in user.
	 * </p>
	 *
	 * @return switch for enforce
	 */
	boolean enforce() throws Exception;

}
