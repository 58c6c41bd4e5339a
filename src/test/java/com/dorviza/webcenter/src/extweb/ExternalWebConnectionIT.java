/*
 * Starts a throwaway HTTP service on a free loopback port and drives the remote
 * external-web-connection manager against it with the admin key. The service's one handler echoes
 * the request back as a single line: method, URI with query, X-It header and body, joined by
 * spaces. That echo lets a single string comparison prove that the bean forwarded the method,
 * query, header and body, and that it joined the query to the saved url's path. The service is
 * stopped in the finally block, so a failed assertion still frees the port.
 */
package com.dorviza.webcenter.src.extweb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.sun.net.httpserver.HttpServer;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, as ADMIN: two external web
 * connections are saved and listed, one is called (POST with a header and a body) on the HTTP
 * service this test serves, an unreachable url tests as not connected and an unknown connection
 * name is refused.
 */
class ExternalWebConnectionIT {

	@Test
	void connectionsAreSavedCalledAndTested() throws Exception {
		// Port 0 lets the operating system choose a free port, so parallel or repeated runs do not
		// collide; the actual port is read back through getAddress().
		HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.createContext("/", exchange -> {
			// getFirst returns null for an absent header, which would appear in the echo as the
			// word "null".
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-It")
					+ " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			// The declared length must equal the byte count, not the character count, for
			// non-ASCII bodies to arrive whole.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		service.start();
		try {
			String key = AdminLogin.key();
			String base = "http://127.0.0.1:" + service.getAddress().getPort();
			// Saved connections outlive the test, so the millisecond suffix keeps this run's names
			// apart from earlier runs.
			String suffix = Long.toString(System.currentTimeMillis());
			ExternalWebConnectionMgr connections = RemoteBeanFinder.findException(ExternalWebConnectionMgr.class);
			assertTrue(connections.saveExternalWebConnection(key, connection("erp " + suffix, base + "/erp")));
			// The second save's boolean result is not asserted; only the listing below shows that
			// it was stored.
			connections.saveExternalWebConnection(key, connection("crm " + suffix, base + "/crm"));
			// containsAll is used instead of equality because connections from other runs or tests
			// may be listed too.
			List<String> names = connections.getExternalWebConnections(key).stream().map(ExternalWebConnection::getName).toList();
			assertTrue(names.containsAll(List.of("erp " + suffix, "crm " + suffix)), names.toString());

			// Traced: the saved url base/erp plus the query order=7 reaches the handler as
			// "/erp?order=7", the header X-It gives "yes", and the body is echoed as sent.
			assertEquals("POST /erp?order=7 yes {\"q\":1}", connections.callExternalWebConnection(key, "erp " + suffix, null, null,
					new HashMap<>(Map.of("X-It", "yes")), "{\"q\":1}", "POST", "order=7"));
			assertTrue(connections.testExternalWebConnection(key, base + "/crm"));
			// Port 1 on loopback normally has no listener, so the connection attempt is refused.
			assertFalse(connections.testExternalWebConnection(key, "http://127.0.0.1:1/none"));
			// A name that was never saved makes the call throw instead of returning a result.
			assertThrows(WebCenterRemoteException.class, () -> connections.callExternalWebConnection(key, "missing " + suffix, null, null,
					new HashMap<>(), null, "GET", null));
		} finally {
			service.stop(0);
		}
	}

	private static ExternalWebConnection connection(String name, String url) {
		ExternalWebConnection connection = new ExternalWebConnection();
		connection.setName(name);
		connection.setUrl(url);
		return connection;
	}
}
