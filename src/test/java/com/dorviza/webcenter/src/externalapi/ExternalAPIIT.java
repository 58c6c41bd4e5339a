/*
 * Drives the deployed ExternalAPITM bean as ADMIN against a local JDK HttpServer, and reads the
 * system history through HistoryTM. Names carry a time-based suffix, so definitions left by
 * earlier runs do not clash. Reusing a suffix within one run is what triggers the duplicate-name
 * refusal.
 */
package com.dorviza.webcenter.src.externalapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.HttpMethod;
import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.history.HistoryTM;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallRequestScript;
import com.dorviza.webcenter.src.externalapi.data.ConfigurationType;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallResult;
import com.dorviza.webcenter.src.externalapi.dto.CensoredExternalAPIConfigurationDto;
import com.dorviza.webcenter.src.externalapi.dto.UpdateExternalAPI;
import com.sun.net.httpserver.HttpServer;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, as ADMIN: two external API
 * definitions are saved, one is called on a sub url of the HTTP service this test serves, and a
 * second definition under a name already taken is refused. A definition saved without an
 * authentication method and then switched to token authentication has its token setup in the
 * system history.
 */
class ExternalAPIIT {

	@Test
	void definitionsAreSavedAndOneIsCalled() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress for the base url.
		HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler echoes the request path, so the result body shows how the base url and the
		// call's sub url were joined.
		service.createContext("/", exchange -> {
			byte[] body = ("answer to " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			// The length must be the byte count of the UTF-8 body; close ends the exchange.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		service.start();
		try {
			String key = AdminLogin.key();
			String base = "http://127.0.0.1:" + service.getAddress().getPort();
			// Modulo 100,000,000 keeps at most eight digits of the milliseconds, so a suffix comes
			// round again only after about 27.8 hours.
			String suffix = Long.toString(System.currentTimeMillis() % 100_000_000L);
			ExternalAPITM apis = RemoteBeanFinder.findException(ExternalAPITM.class);
			apis.saveExternalAPI(key, new HistoryVersionComment("it"), api("orders " + suffix, base + "/orders"));
			apis.saveExternalAPI(key, new HistoryVersionComment("it"), api("stock " + suffix, base + "/stock"));
			assertEquals(base + "/stock", apis.loadByName(key, "stock " + suffix).getBaseUrl());

			// Calling orders with /42 must reach /orders/42 on the local service, as the echoed
			// body shows.
			ExternalAPICallResult result = apis.executeExternalApiCall(key,
					new ExternalAPICallRequestScript("orders " + suffix, "/42", HttpMethod.GET));
			assertEquals(200, result.getStatusCode());
			assertEquals("answer to /orders/42", result.getBody());

			// Same name, different url: the refusal comes from the name alone.
			assertThrows(WebCenterRemoteException.class,
					() -> apis.saveExternalAPI(key, new HistoryVersionComment("it"), api("orders " + suffix, base + "/other")));
		} finally {
			// Stopping in finally with no delay frees the port even when an assertion fails.
			service.stop(0);
		}
	}

	@Test
	void aDefinitionSwitchedToTokenAuthenticationIsWrittenToTheHistory() throws Exception {
		String key = AdminLogin.key();
		String name = "token " + (System.currentTimeMillis() % 100_000_000L);
		ExternalAPITM apis = RemoteBeanFinder.findException(ExternalAPITM.class);
		// The returned id lets the second save change this definition instead of adding another.
		String id = apis.saveExternalAPI(key, new HistoryVersionComment("it"),
				new UpdateExternalAPI("<<NEW>>", name, "http://127.0.0.1/", null, "it", List.of(), 30));
		apis.saveExternalAPI(key, new HistoryVersionComment("it"), new UpdateExternalAPI(id, name, "http://127.0.0.1/", "TOKEN", "it",
				List.of(new CensoredExternalAPIConfigurationDto(null, ConfigurationType.HEADER, "X-Key", "k1", false)), 30));

		// The match needs this run's name and the header name X-Key in the same record's new
		// value, so a record from another run cannot satisfy it.
		HistoryFilter changed = new HistoryFilter(null, null, null, null, "0", "50", null, List.of(6), new String[] { "00001_0000000201" });
		assertTrue(RemoteBeanFinder.findException(HistoryTM.class).loadSystemHistoryRecordViews(key, changed).getResults().stream()
				.map(record -> record.getHistory().getNewValue())
				.anyMatch(value -> value.contains(name) && value.contains("Token Name: X-Key")));
	}

	/**
	 * Definitions for the first test: authentication NONE, no configurations and a timeout of 30,
	 * each saved as new.
	 */
	private static UpdateExternalAPI api(String name, String baseUrl) {
		return new UpdateExternalAPI("<<NEW>>", name, baseUrl, "NONE", "it", List.of(), 30);
	}
}
