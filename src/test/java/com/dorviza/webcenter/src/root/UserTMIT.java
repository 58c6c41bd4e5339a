package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.wcr.sso.mgmt.LoginResponse;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;

/**
 * Runs against the deployment that wildfly/start.sh brought up: with ADMIN's session UserTM creates
 * a user with a password, which the password check of the login then accepts: without the licence
 * library the login then stops at the licence check (ALL_LICS_USED), a wrong password before it.
 */
class UserTMIT {

	@Test
	void adminCreatesAUserWithAPassword() throws Exception {
		String name = "USER" + System.nanoTime();
		User user = new User();
		user.setName(name);
		user.setLastName("Tester");
		user.setEmail(name.toLowerCase() + "@example.com");
		user.setPassword("Secret-" + name);

		User saved = RemoteBeanFinder.findException(UserTM.class).save(AdminLogin.key(), user);
		assertTrue(saved.isLoaded());
		assertEquals(name, saved.getName());

		LoginResponse wrongPassword = AdminLogin.login(name, "not-Secret-" + name);
		assertEquals(LoginErrorTags.LOGINFAILED, wrongPassword.ssoiidErrorTagMessageTriplets.get(0).getB());
		LoginResponse rightPassword = AdminLogin.login(name, "Secret-" + name);
		assertEquals(LoginResponse.Status.LOGIN_PAGE, rightPassword.status);
		assertEquals(LoginErrorTags.ALL_LICS_USED, rightPassword.ssoiidErrorTagMessageTriplets.get(0).getB(),
				String.valueOf(rightPassword.ssoiidErrorTagMessageTriplets));
	}
}
