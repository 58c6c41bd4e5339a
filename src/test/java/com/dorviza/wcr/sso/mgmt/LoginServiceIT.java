package com.dorviza.wcr.sso.mgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.dorviza.webcenter.exceptions.PasswordRecheckErrorTags;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.search12.WebTier;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.AccessControlMgrTM;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Runs against the deployment that wildfly/start.sh brought up: ADMIN logs in through LoginService
 * with the password the start gave it, and the session key it gets is what the other calls take.
 */
class LoginServiceIT {

	@Test
	void adminLogsInAndGetsASessionKey() throws Exception {
		LoginResponse response = AdminLogin.login("ADMIN", AdminLogin.password());
		assertEquals(LoginResponse.Status.LOGGED_IN, response.status, String.valueOf(response.ssoiidErrorTagMessageTriplets));
		assertNotNull(UUID.fromString(response.login.getEncryptedId()));
		assertEquals("ADMIN", response.login.getUserName());
		assertTrue(response.login.isAdmin());
	}

	/**
	 * A refusal that carries LOGINFAILED has its failed-login record stored: when storing it fails,
	 * the login answers CREATE_FAILED_LOGIN_RECORD instead.
	 */
	@Test
	void wrongPasswordAndUnknownUserAreRefusedAndRecorded() throws Exception {
		for (LoginResponse refused : List.of(AdminLogin.login("ADMIN", "not-" + AdminLogin.password()),
				AdminLogin.login("NOBODY" + System.nanoTime(), AdminLogin.password()))) {
			assertEquals(LoginResponse.Status.LOGIN_PAGE, refused.status);
			assertNull(refused.login);
			assertEquals(LoginErrorTags.LOGINFAILED, refused.ssoiidErrorTagMessageTriplets.get(0).getB());
		}
	}

	@Test
	void aLoggedOutKeyIsRefused() throws Exception {
		LoginService loginService = RemoteBeanFinder.findException(LoginService.class);
		String key = AdminLogin.key();
		assertTrue(loginService.recheckPassword(key, AdminLogin.password()).getLeft());

		// as the web tier logs out: the SSO instance's logout, then the session
		assertEquals(LoginResponse.Status.LOGIN_PAGE, loginService.logout(key, AdminLogin.request(null, null)).status);
		RemoteBeanFinder.findException(AccessControlMgrTM.class).logout(key, LoginMethod.LogoutBy.USER);
		WebCenterRemoteException refused = assertThrows(WebCenterRemoteException.class, () -> loginService.recheckPassword(key, AdminLogin.password()));
		assertEquals(LoginErrorTags.INVALID_IDENTITY, refused.getTag());
	}

	@Test
	void aPasswordIsRechecked() throws Exception {
		LoginService loginService = RemoteBeanFinder.findException(LoginService.class);
		String key = AdminLogin.key();
		Pair<Boolean, ErrorTag> right = loginService.recheckPassword(key, AdminLogin.password());
		assertTrue(right.getLeft());
		assertNull(right.getRight());

		Pair<Boolean, ErrorTag> wrong = loginService.recheckPassword(key, "not-" + AdminLogin.password());
		assertFalse(wrong.getLeft());
		assertEquals(PasswordRecheckErrorTags.PASSWORD_RECHECK_INVALID_PASSWORD, wrong.getRight());

		// the recheck page of ADMIN's web session: a password log-in has no outside provider to
		// send the browser to, so the page is refused
		WebTier web = WebTier.asAdmin().with("action", "RECHECK");
		new ExternalPasswordRecheckServlet().service(web.request(), web.response());
		assertEquals(403, web.status);
	}

	/** The SDK pages' log-in: the user name and password of a web request, through SSOWebUtilCrossWebApps.attemptLogin. */
	@Test
	void theSdkPagesLogInWithAWebRequest() throws Exception {
		WebTier web = WebTier.session();
		Properties credentials = new Properties();
		credentials.setProperty("username", "ADMIN");
		credentials.setProperty("password", "not-" + AdminLogin.password());
		assertFalse(LoginUtils.sdkLoginCheck(web.request(), web.response(), credentials));
		assertFalse(LoginMgr.getLoginMgr(web.session).isLoggedIn());

		credentials.setProperty("password", AdminLogin.password());
		assertTrue(LoginUtils.sdkLoginCheck(web.request(), web.response(), credentials));
		assertEquals("ADMIN", LoginMgr.getLoginMgr(web.session).getUserName());
		assertTrue(LoginUtils.pageLoginCheck(web.request(), web.response(), credentials));
	}

	/**
	 * Two SSO instances added through the SSO settings are stored and listed under ids of their own,
	 * not the fixed ids of the built-in instances; an instance id that names none is refused.
	 */
	@Test
	void ssoInstancesAreAdded() throws Exception {
		String key = AdminLogin.key();
		SSOManager sso = RemoteBeanFinder.findException(SSOManager.class);
		String prefix = "SSO" + System.nanoTime();
		for (String name : List.of(prefix + "A", prefix + "B")) {
			SSOInstanceConfigRecord added = new SSOInstanceConfigRecord();
			added.setTypeClass("com.dorviza.wcr.sso.defaultimpl.LDAPAuth");
			added.setName(name);
			added.setPriority(100);
			sso.updateConfigurations(key, List.of(added));
		}
		List<String> ids = sso.listInstaces(key).stream().map(Pair::getLeft).filter(c -> c.getName().startsWith(prefix))
				.map(SSOInstanceConfigRecord::getId).toList();
		assertEquals(2, ids.size());
		assertTrue(ids.stream().noneMatch(List.of(SSOInstanceConfigRecord.LOCAL_OVERRIDE_INSTANCE_ID, SSOInstanceConfigRecord.SWITCH_TO_USER_ID,
				SSOInstanceConfigRecord.ESKO_SERVICE_LOGIN_ID)::contains), ids::toString);

		WebCenterRemoteException refused = assertThrows(WebCenterRemoteException.class, () -> sso.processInstanceConfig(key, "00001_9999999999", null));
		assertEquals("SSO_PLUGIN_NOT_AVAILABLE", refused.getErrorCode());
	}
}
