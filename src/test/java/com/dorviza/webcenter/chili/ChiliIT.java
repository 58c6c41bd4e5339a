package com.dorviza.webcenter.chili;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.ChiliMgrTM;
import com.sun.net.httpserver.HttpServer;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, as ADMIN: a CHILI setup and server
 * are saved; a document call reaches the CHILI stand-in and ends in its refusal; ProxyV3, at the
 * server's root, forwards a CHILI path to the CHILI server's host (a server this test serves on
 * 127.0.0.2, at the proxy's own port), passes its redirect back, fails a body that breaks off
 * and refuses /CHILI/Admin.
 */
class ChiliIT {

	@Test
	void aSetupIsSavedDocumentsReachTheServerAndTheProxyForwards() throws Exception {
		String key = AdminLogin.key();
		ChiliMgrTM chiliMgr = RemoteBeanFinder.findException(ChiliMgrTM.class);
		ChiliConfig server = new ChiliConfig();
		server.setServerUrl("http://127.0.0.2:8080/CHILI/main.asmx");
		chiliMgr.saveChiliConfig(key, server);
		ChiliSetup saved = chiliMgr.loadDefaultChiliSetup(key);
		ChiliSetup setup = saved != null ? saved : new ChiliSetup();
		setup.setName("it");
		setup.setEnvironmentName("WebCenter");
		setup.setUserLogin("webcenter");
		setup.setUserPassword("secret");
		setup.setUrl("http://127.0.0.2:8080/CHILI/main.asmx");
		chiliMgr.saveDefaultChiliSetup(key, setup);
		assertEquals("WebCenter", chiliMgr.loadDefaultChiliSetup(key).getEnvironmentName());

		WebCenterRemoteException refused = assertThrows(WebCenterRemoteException.class,
				() -> RemoteBeanFinder.findException(CHILI.class).getEditorUrl("label.pdf", "ws", "prefs", "constraints", false));
		assertTrue(String.valueOf(refused.getMessage()).contains("Unknown environment or user"), refused.getMessage());

		HttpServer chiliServer = HttpServer.create(new InetSocketAddress("127.0.0.2", 8080), 0);
		chiliServer.createContext("/", exchange -> {
			byte[] body = ("CHILI " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		chiliServer.createContext("/CHILI/moved", exchange -> {
			exchange.getResponseHeaders().add("Location", "/CHILI/rest-api/v1/system/version");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		chiliServer.createContext("/CHILI/cookies", exchange -> {
			exchange.getResponseHeaders().add("Set-Cookie", "a=1");
			exchange.getResponseHeaders().add("Set-Cookie", "b=2");
			byte[] body = exchange.getRequestMethod().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		chiliServer.createContext("/CHILI/cut", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("part".getBytes(StandardCharsets.UTF_8));
			exchange.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		chiliServer.start();
		try {
			HttpClient client = HttpClient.newHttpClient();
			HttpResponse<String> forwarded = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:8080/CHILI/rest-api/v1/system/version")).build(),
					HttpResponse.BodyHandlers.ofString());
			assertEquals(200, forwarded.statusCode());
			assertEquals("CHILI /CHILI/rest-api/v1/system/version", forwarded.body());
			// a redirect of the CHILI server is passed back to the browser, not followed
			assertEquals(302, client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:8080/CHILI/moved")).build(),
					HttpResponse.BodyHandlers.discarding()).statusCode());
			assertEquals(403, client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:8080/CHILI/Admin")).build(),
					HttpResponse.BodyHandlers.discarding()).statusCode());
			// a body of unknown length that breaks off is not passed on as complete
			assertEquals(500, client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:8080/CHILI/cut")).build(),
					HttpResponse.BodyHandlers.discarding()).statusCode());
			// an empty POST of unknown length is forwarded, and every value of a repeated header comes back
			HttpResponse<String> posted = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:8080/CHILI/cookies")).version(HttpClient.Version.HTTP_1_1)
					.POST(HttpRequest.BodyPublishers.fromPublisher(HttpRequest.BodyPublishers.noBody())).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals("POST", posted.body());
			assertTrue(posted.headers().allValues("Set-Cookie").containsAll(List.of("a=1", "b=2")));
		} finally {
			chiliServer.stop(0);
		}
	}
}
