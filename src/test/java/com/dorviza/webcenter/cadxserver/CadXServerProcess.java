package com.dorviza.webcenter.cadxserver;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The CadX server program started in a child JVM as its README does, in a folder whose conf/ holds
 * the given settings.
 */
public final class CadXServerProcess {

	private CadXServerProcess() {
	}

	/** Returns once the server has been injected and has initialised CAD-X; fails if it ends first. */
	public static Process start(Path dir, Properties conf) throws IOException {
		Files.createDirectories(dir.resolve(CadXServer.CONF));
		try (OutputStream out = Files.newOutputStream(dir.resolve(CadXServer.CONF).resolve("cadxserver.properties"))) {
			conf.store(out, null);
		}
		Process server = new ProcessBuilder(new File(new File(System.getProperty("java.home"), "bin"), "java").getPath(),
				"-Djava.rmi.server.hostname=localhost", "-cp", System.getProperty("java.class.path"), CadXServer.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).start();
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
		return server;
	}
}
