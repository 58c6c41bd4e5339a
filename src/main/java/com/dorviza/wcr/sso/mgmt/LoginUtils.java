package com.dorviza.wcr.sso.mgmt;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.src.root.AccessControlMgrTM;
import com.dorviza.webcenter.src.root.Login;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.Properties;

/**
 * The login checks of the web pages and of the SDK calls.
 */
public final class LoginUtils {

	/** The session attribute set to "1" while an SDK call's own login is open (closed after the call). */
	public static final String LOGGED_IN_BEHIND_THE_SCENES = "loggedInBehindTheScenes";

	private LoginUtils() {
	}

	/**
	 * Logs the session in with the "username" and "password" of the SDK call's parameters, through
	 * the login service (login method SDK); false when the login service refuses them.
	 */
	@SuppressWarnings("deprecation")
	public static boolean sdkLoginCheck(HttpServletRequest request, HttpServletResponse response, Properties requestParams) throws IOException {
		Login login = SSOWebUtilCrossWebApps.attemptLogin(request, requestParams.getProperty("username"), requestParams.getProperty("password"));
		if (login == null || !login.isActiveUser()) {
			return false;
		}
		HttpSession session = request.getSession();
		LoginMgr.getLoginMgr(session).logIn(login);
		session.setAttribute(LOGGED_IN_BEHIND_THE_SCENES, "1");
		return true;
	}

	/**
	 * Whether the server still knows the session's login: false once it timed out or was logged
	 * off there.
	 */
	public static boolean pageLoginCheck(HttpServletRequest request, HttpServletResponse response, Properties requestParams) throws IOException {
		HttpSession session = request.getSession();
		LoginMgr loginMgr = LoginMgr.getLoginMgr(session);
		AccessControlMgrTM accessControlMgr = DBTMUtils.findBean(response, session, AccessControlMgrTM.class);
		try {
			return accessControlMgr != null && accessControlMgr.isLoggedIn(loginMgr.getLoginID(), loginMgr.getLoginUserID());
		} catch (WebCenterRemoteException e) {
			return false;
		}
	}

	/**
	 * A page answered inside another site's frame or window keeps its session cookie only when the
	 * response states a privacy policy (P3P compact policy) that browsers accept for it.
	 */
	public static void preventSessionCookieLostInBrowserHack(HttpServletResponse response) {
		response.setHeader("P3P", "CP=\"CAO PSA OUR\"");
	}
}
