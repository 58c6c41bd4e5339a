/*
 * Checks the command line the daemon's process builder produces for the child JVM. The line must
 * start with this JVM's java executable and a program-name property, and it must carry a heap cap.
 * It must have no logging config option when this JVM has none. The last two arguments must be
 * this JVM's class path and the server's main class.
 */
package com.dorviza.procrun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.cadxserver.CadXServer;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class CadxProcRunDeamonTest {

	@Test
	void startsCadXServerInAChildJvmOnThisClassPath() {
		List<String> cmd = CadxProcRunDeamon.newProcBuilder().commandLine();

		assertEquals(new File(new File(System.getProperty("java.home"), "bin"), "java").getPath(), cmd.get(0));
		assertEquals("-Dprogname=cadx", cmd.get(1));
		assertTrue(cmd.contains("-Xmx90m"));
		// this JVM has no logging config file, so the child is given none (not the text "null")
		assertTrue(cmd.stream().noneMatch(opt -> opt.startsWith("-Djava.util.logging.config.file=")));
		int cp = cmd.indexOf("-cp");
		assertEquals(System.getProperty("java.class.path"), cmd.get(cp + 1));
		assertEquals(CadXServer.class.getName(), cmd.get(cp + 2));
		assertEquals(cp + 3, cmd.size());
	}
}
