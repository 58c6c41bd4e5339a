package com.dorviza.wcr.sso.mgmt;

import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.urid.RequestContext;
import com.dorviza.wcr.urid.URID;
import com.dorviza.wcr.urid.UridUtil;
import com.dorviza.webcenter.search12.WebTier;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.LoginMethod.LoginBy;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.UUID;

import javax.naming.NamingException;

/**
 * Logs in to the deployment that wildfly/start.sh brought up, through LoginService as the login
 * page does: {@link #key()} is a session key of ADMIN, with the password the start gave ADMIN
 * (wildfly/config/admin.properties), for the tests that call the beans with it.
 */
public final class AdminLogin {

	private AdminLogin() {
	}

	public static String password() throws IOException {
		Properties admin = new Properties();
		try (Reader in = Files.newBufferedReader(Path.of("wildfly/config/admin.properties"))) {
			admin.load(in);
		}
		return admin.getProperty("password");
	}

	/** A browser's login request, as SSOWebUtilCrossWebApps passes it on (no SSO instance chosen). */
	public static SSOHttpRequest request(String username, String password) throws IOException {
		return SSOWebUtilCrossWebApps.extract(WebTier.session().request(), username, password, true);
	}

	public static LoginResponse login(String username, String password) throws IOException, NamingException {
		return RemoteBeanFinder.findException(LoginService.class).authenticate(request(username, password), "http://127.0.0.1:8080/wcr-ear",
				LoginBy.BROWSER, false);
	}

	/** A new session key of ADMIN. */
	public static String key() throws IOException, NamingException {
		LoginResponse response = login("ADMIN", password());
		if (response.status != LoginResponse.Status.LOGGED_IN) {
			throw new IllegalStateException("ADMIN could not log in: " + response.ssoiidErrorTagMessageTriplets);
		}
		return response.login.getEncryptedId();
	}

	/**
	 * Logs ADMIN in and makes this thread's remote calls carry that session as the web tier's do:
	 * the request context with its URID, which the client-context inserter sends along, until the
	 * returned handle is closed.
	 */
	public static AutoCloseable asAdmin() throws IOException, NamingException {
		String key = key();
		RequestContext.initContext();
		Urid.set(new URID(UUID.fromString(key), "it"));
		return RequestContext::destroyContext;
	}

	private static final class Urid extends UridUtil {
		static void set(URID urid) {
			fixate(urid);
		}
	}
}
