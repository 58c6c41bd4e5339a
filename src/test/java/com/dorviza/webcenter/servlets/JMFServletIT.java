/*
 * Sends plain HTTP requests to the deployed servlet through one shared JDK HttpClient and checks
 * status codes, response bodies and the server log. No cookie or credentials go with any request.
 * The JMF query and the JDF ticket are posted with the same content type and differ only in their
 * root element, with 200 expected for one and 400 for the other.
 */
package com.dorviza.webcenter.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: JMFServlet.wcr is mapped, refuses
 * a ping from a session that is no administrator's, answers a JMF query, refuses a body over
 * its size limit (10 MB unless esko.wcr.jmfservlet.maxinputsize says otherwise) and a JDF ticket
 * posted as JMF.
 */
class JMFServletIT {

	private static final String URL = "http://127.0.0.1:8080/wcr-ear/JMFServlet.wcr";
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	@Test
	void pingsAnswersJmfAndRefusesAnOversizedBody() throws Exception {
		// An anonymous ping gets 401, not 404, so the mapping exists and the session check is
		// reached.
		assertEquals(401, CLIENT.send(HttpRequest.newBuilder(URI.create(URL + "?action=ping")).build(),
				HttpResponse.BodyHandlers.discarding()).statusCode());

		// The response must echo the refID of q1 with its KnownMessages type, and must hold a
		// Queue element for DeviceID WebCenter; q2 asks for the queue status.
		String query = "<JMF xmlns=\"http://www.CIP4.org/JDFSchema_1_1\" SenderID=\"it\" Version=\"1.3\">"
				+ "<Query ID=\"q1\" Type=\"KnownMessages\"/><Query ID=\"q2\" Type=\"QueueStatus\"/></JMF>";
		HttpResponse<String> jmf = CLIENT.send(HttpRequest.newBuilder(URI.create(URL))
				.header("Content-Type", "application/vnd.cip4-jmf+xml").POST(HttpRequest.BodyPublishers.ofString(query)).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, jmf.statusCode());
		assertTrue(jmf.body().contains("refID=\"q1\"") && jmf.body().contains("Type=\"KnownMessages\""), jmf.body());
		// (?s) lets .* span line breaks, and [^>]* keeps DeviceID inside the same Queue tag.
		assertTrue(jmf.body().matches("(?s).*<Queue[^>]*DeviceID=\"WebCenter\".*"), jmf.body());

		// The body is 10,100,000 zero bytes, 100,000 over the default limit of 10,000,000, so this
		// holds only while esko.wcr.jmfservlet.maxinputsize is not raised.
		HttpResponse<Void> oversized = CLIENT.send(HttpRequest.newBuilder(URI.create(URL + "?trigger=it"))
				.header("Content-Type", "multipart/related; boundary=b")
				.POST(HttpRequest.BodyPublishers.ofByteArray(new byte[10_100_000])).build(), HttpResponse.BodyHandlers.discarding());
		// The refusal shows as 503, and the log must name the limit in bytes; the log path ties
		// the test to the WildFly directory under target.
		assertEquals(503, oversized.statusCode());
		assertTrue(Files.readString(Path.of("target/wildfly-39.0.1.Final/standalone/log/server.log"))
				.contains("has received a POST request body larger than 10000000 bytes"));
	}

	@Test
	void refusesAJdfTicketPostedAsJmf() throws Exception {
		// A valid CIP4 element whose root is JDF, not JMF, sent as JMF, must get 400.
		String ticket = "<JDF xmlns=\"http://www.CIP4.org/JDFSchema_1_1\" ID=\"j1\" Type=\"Product\" Status=\"Waiting\"/>";
		assertEquals(400, CLIENT.send(HttpRequest.newBuilder(URI.create(URL))
				.header("Content-Type", "application/vnd.cip4-jmf+xml").POST(HttpRequest.BodyPublishers.ofString(ticket)).build(),
				HttpResponse.BodyHandlers.discarding()).statusCode());
	}
}
