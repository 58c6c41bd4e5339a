package com.dorviza.wcr.ssoapi.instance;

import com.dorviza.wcr.ssoapi.plugapi.SSOManagerCallbackAPI;
import com.dorviza.wcr.ssoapi.plugapi.SSOUser;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserConfig;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * extension for {@link SSOInstance} to have user specific data which is stored
 * per user per instance
 */
public interface SSOInstanceWithUserConf extends SSOInstance {

	/**
	 * Passed to both config methods so an instance can render or accept different fields per role.
	 * getUserConfigXHTML may get a null user when one is being created, but processUserConfig
	 * always gets an existing user.
	 */
	public static enum ConfRole {
		USER, ADMIN, USER_CREATOR
	}

	/**
	 * generate XHTML for the user to be included in the UI
	 *
	 * @param cb
	 *            callback to manager
	 * @param role
	 *            the role where the html is requested: user or administrator
	 * @param user
	 *            the user <code>null</code> in case of creation
	 * @param configData
	 *            not interpreted
	 * @return the XHTML representing
	 */
	String getUserConfigXHTML(@Nonnull SSOManagerCallbackAPI cb, @Nonnull ConfRole role, @CheckForNull SSOUser user,
			@CheckForNull SSOUserConfig configData) throws Exception;

	/**
	 * processes the user configuration from the HTTP request and store the data in
	 * the manager
	 *
	 * @param cb
	 *            the manger callback
	 * @param role
	 *            the user role which edits the configuration
	 * @param user
	 *            the subject
	 * @param config
	 *            existing data
	 * @param parameters
	 *            the paramters from the HTTP request
	 * @throws Exception
	 *             failure will terminate HTTP request execution, it is the
	 *             responsibility of the caller to log the exception
	 */
	void processUserConfig(@Nonnull SSOManagerCallbackAPI cb, @Nonnull ConfRole role, @Nonnull SSOUser user,
			@CheckForNull SSOUserConfig config, @Nonnull Map<String, List<String>> parameters) throws Exception;

}
