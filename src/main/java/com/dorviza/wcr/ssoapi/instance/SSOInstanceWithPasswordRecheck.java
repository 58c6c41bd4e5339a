package com.dorviza.wcr.ssoapi.instance;

import com.dorviza.wcr.ssoapi.plugapi.SSOManagerCallbackAPI;
import com.dorviza.wcr.ssoapi.plugapi.SSOUser;

/**
 * for an instance who cannot be used for password change, reset or generation
 * especially when authentication took place fully external a callback is
 * provided to verify username/password.
 */
public interface SSOInstanceWithPasswordRecheck extends SSOInstance {

	/**
	 * Answers whether the password is valid for the user; no request is passed, so the check
	 * cannot depend on one.
	 */
	boolean recheck(SSOManagerCallbackAPI manager, SSOUser user, String password);
}
