package com.dorviza.webcenter.cadxserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.Naming;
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
		try (ServerSocket free = new ServerSocket(0)) {
			rmiPort = free.getLocalPort();
		}
		String url = "rmi://localhost:" + rmiPort + "/CadXServer";

		// the application's Injection.loc: it answers after injecting a new password into CAD-X
		HttpServer app = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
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

		Files.createDirectories(dir.resolve(CadXServer.CONF));
		Files.writeString(dir.resolve(CadXServer.CONF).resolve("cadxserver.properties"),
				"connectionurl=http://localhost:" + app.getAddress().getPort() + "/wcr-ear\n" + "rmiPort=" + rmiPort
						+ "\nrmiObjectName=CadXServer\nrestartInNDays=0\nexecutionTimerTimeout=60\n");
		Process server = new ProcessBuilder(
				new File(new File(System.getProperty("java.home"), "bin"), "java").getPath(),
				"-Djava.rmi.server.hostname=localhost", "-cp", System.getProperty("java.class.path"),
				CadXServer.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			StringBuilder seen = new StringBuilder();
			String line;
			while (!"Initialized CAD-X...".equals(line = out.readLine())) {
				if (line == null) {
					fail("CadX server ended:\n" + seen);
				}
				seen.append(line).append('\n');
			}
			new Thread(() -> out.lines().forEach(l -> { })).start();

			File design = Files.writeString(dir.resolve("box.ard"), "design").toFile();
			File thumbnail = dir.resolve("box.jpg").toFile();
			((CadXInterface) Naming.lookup(url)).generateThumbnail(design.getPath(), thumbnail.getPath());

			BufferedImage image = ImageIO.read(thumbnail);
			assertEquals(128, image.getWidth());
			assertEquals(128, image.getHeight());
		} finally {
			server.destroy();
			assertTrue(server.waitFor(10, TimeUnit.SECONDS));
			app.stop(0);
		}
	}
}
