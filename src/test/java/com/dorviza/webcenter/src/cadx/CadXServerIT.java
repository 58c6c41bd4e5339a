package com.dorviza.webcenter.src.cadx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorviza.webcenter.cadxserver.CadXServerProcess;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.ProjectCenterBean;

/**
 * Runs against the deployment that wildfly/start.sh brought up, whose appconfig.xml names
 * 019_dorviza/conf/cadxserver.properties as cadxconfig_filename: starts the CadX server program on
 * that file's RMI port and name, the server has the application inject the CAD-X password through
 * Injection.loc, and the application's CadXServerTM then runs a standard into a JPEG thumbnail on it.
 */
class CadXServerIT {

	private static final Path SERVER_LOG = Path.of("target/wildfly-39.0.1.Final/standalone/log/server.log");

	@TempDir
	Path dir;

	@Test
	void applicationGetsAThumbnailFromTheInjectedCadXServer() throws Exception {
		// the application kills a CadX server left from its last run once, DEFER_TIMEOUT after its start
		// (a deployment's .deployed marker bears the WAR's time, not the start's): wait until it has
		for (int i = 0; i < 2 * ProjectCenterBean.DEFER_TIMEOUT / 500 && !killed(Files.readString(SERVER_LOG)); i++) {
			Thread.sleep(500);
		}

		Properties conf = new Properties();
		try (InputStream in = new FileInputStream("019_dorviza/conf/cadxserver.properties")) {
			conf.load(in);
		}
		conf.setProperty("connectionurl", "http://127.0.0.1:8080/wcr-ear");
		Process server = CadXServerProcess.start(dir, conf);
		try {
			File standard = Files.writeString(dir.resolve("tray.ard"), "standard").toFile();
			File thumbnail = dir.resolve("tray.jpg").toFile();
			RemoteBeanFinder.findException(CadXServerTM.class).runStandard("CadXServerIT", standard.getPath(), 1, "board", false,
					new Hashtable<String, String>(), null, thumbnail.getPath(), (short) 200, (short) 150, false);

			BufferedImage image = ImageIO.read(thumbnail);
			assertEquals(200, image.getWidth());
			assertEquals(150, image.getHeight());
		} finally {
			server.destroy();
			server.waitFor(10, TimeUnit.SECONDS);
		}
	}

	/** Whether the log tells that the application's deferred start has killed CadX, or found none. */
	private static boolean killed(String log) {
		return log.contains("Cadx restarted") || log.contains("Cadx was probably not started");
	}
}
