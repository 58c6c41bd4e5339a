/*
 * Runs the CadX server in a child JVM and plays the application's side of the handshake. During
 * start-up the server calls a local HTTP endpoint, and that endpoint calls inject over RMI on the
 * server's own registered name. CadXServerProcess.start only returns after the server prints its
 * initialisation line. The test then looks up the same RMI name, asks for a thumbnail of a design
 * file and checks that a 128 by 128 image comes back.
 */
package com.dorviza.webcenter.cadxserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.Naming;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the CadX server program as its README does, plays the application's side of the
 * injection and asks for a thumbnail over RMI, as the application's CadXServerTMBean looks it up.
 */
class CadXServerTest {

	@TempDir
	Path dir;

	@Test
	void servesAThumbnailToTheApplicationAfterThePasswordIsInjected() throws Exception {
		int rmiPort;
		// Binding port 0 lets the OS pick a free port; the socket is closed at once so the child
		// server can bind that port for its registry.
		try (ServerSocket free = new ServerSocket(0)) {
			rmiPort = free.getLocalPort();
		}
		String url = "rmi://localhost:" + rmiPort + "/CadXServer";

		// the application's Injection.loc: it answers after injecting a new password into CAD-X
		HttpServer app = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The connectionurl set below points the server at this context, and the RMI url it uses
		// is the same one the test calls later. Any failure of the lookup or inject is sent back
		// as an error body with status 200, so the exchange still completes.
		app.createContext("/wcr-ear/Injection.loc", exchange -> {
			String answer = "<ok/>";
			try {
				((CadXInterface) Naming.lookup(url)).inject("s3cret");
			} catch (Exception e) {
				answer = "<error>" + e + "</error>";
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		app.start();

		Properties conf = new Properties();
		// The port is read back from the bound address because the HTTP server was created on port
		// 0.
		conf.setProperty("connectionurl", "http://localhost:" + app.getAddress().getPort() + "/wcr-ear");
		conf.setProperty("rmiPort", String.valueOf(rmiPort));
		conf.setProperty("rmiObjectName", "CadXServer");
		conf.setProperty("restartInNDays", "0");
		conf.setProperty("executionTimerTimeout", "60");
		// This blocks until the injection round trip has run, because the server only reports that
		// CAD-X is initialised after it.
		Process server = CadXServerProcess.start(dir, conf);
		try {
			File design = Files.writeString(dir.resolve("box.ard"), "design").toFile();
			File thumbnail = dir.resolve("box.jpg").toFile();
			((CadXInterface) Naming.lookup(url)).generateThumbnail(design.getPath(), thumbnail.getPath());

			BufferedImage image = ImageIO.read(thumbnail);
			assertEquals(128, image.getWidth());
			assertEquals(128, image.getHeight());
		} finally {
			// The server is destroyed first and must end within ten seconds, and only then is the
			// HTTP endpoint stopped.
			server.destroy();
			assertTrue(server.waitFor(10, TimeUnit.SECONDS));
			app.stop(0);
		}
	}
}
