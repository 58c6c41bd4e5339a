/*
 * Serves a fake echo endpoint on a free loopback port that answers 200 with the echoed text only
 * when the request carries the expected Basic credentials, and 401 otherwise. Using the admin key,
 * the test saves two QA tools, lists them and checks that a tool with an empty url is refused. It
 * then calls checkConnection with right and wrong passwords, which reach the echo service as
 * different Authorization headers. The service is stopped in the finally block.
 */
package com.dorviza.webcenter.src.qatools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.sun.net.httpserver.HttpServer;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, as ADMIN: two QA tools are saved
 * and listed, a tool without a url is refused, and the TVT connector checks its connection
 * against an echo service this test serves (right and wrong credentials).
 */
class QAToolsIT {

	private static QATool tool(String name, String url, String provider, String password) {
		QATool tool = new QATool();
		tool.setName(name);
		tool.setUrl(url);
		tool.setProvider(provider);
		// The data JSON carries the credentials that the connector is expected to turn into the
		// Basic header checked by the echo service.
		tool.setData("{\"username\":\"qa\",\"password\":\"" + password + "\"}");
		return tool;
	}

	@Test
	void toolsAreSavedAndTheTvtConnectionIsChecked() throws Exception {
		// Traced: "qa:secret" is Base64-encoded and prefixed with "Basic ", which matches the
		// username and password that the right-credential call sends.
		String expected = "Basic " + Base64.getEncoder().encodeToString("qa:secret".getBytes(StandardCharsets.ISO_8859_1));
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/WebApi/Customer/api/Customer/echo", exchange -> {
			// The echoed text is the part of the query after "text=", so the handler expects the
			// query to begin with that parameter.
			byte[] body = exchange.getRequestURI().getQuery().substring("text=".length()).getBytes(StandardCharsets.UTF_8);
			boolean allowed = expected.equals(exchange.getRequestHeaders().getFirst("Authorization"));
			// A length of -1 tells the server that the 401 response has no body.
			exchange.sendResponseHeaders(allowed ? 200 : 401, allowed ? body.length : -1);
			exchange.getResponseBody().write(allowed ? body : new byte[0]);
			exchange.close();
		});
		echo.start();
		try {
			String key = AdminLogin.key();
			String url = "http://127.0.0.1:" + echo.getAddress().getPort();
			String suffix = Long.toString(System.currentTimeMillis());
			QAToolTM qaTools = RemoteBeanFinder.findException(QAToolTM.class);
			qaTools.saveQATool(key, new HistoryVersionComment("it"), tool("TVT " + suffix, url, "TVT", "secret"));
			// This tool's url points at a port with no listener, yet it is saved and listed, so
			// saving does not check that the tool can be reached.
			qaTools.saveQATool(key, new HistoryVersionComment("it"), tool("GV " + suffix, "http://127.0.0.1:1/gv", "GlobalVision", "x"));
			List<String> names = qaTools.getQATools(key).stream().map(QATool::getName).toList();
			assertTrue(names.containsAll(List.of("TVT " + suffix, "GV " + suffix)), names.toString());
			assertThrows(WebCenterRemoteException.class,
					() -> qaTools.saveQATool(key, new HistoryVersionComment("it"), tool("no url " + suffix, "", "TVT", "secret")));

			// A null result means connected; the empty second argument is passed as is.
			assertNull(qaTools.checkConnection(key, "", url, "TVT", "{\"username\":\"qa\",\"password\":\"secret\"}"));
			// The wrong password yields a 401 from the echo service, which checkConnection reports
			// as this error code rather than throwing.
			assertEquals("QATOOL_NOTCONNECTED_CREDENTIALS",
					qaTools.checkConnection(key, "", url, "TVT", "{\"username\":\"qa\",\"password\":\"wrong\"}"));
		} finally {
			echo.stop(0);
		}
	}
}
