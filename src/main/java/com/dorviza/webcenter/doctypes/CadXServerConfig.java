package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Where the CadX server is reached over RMI: read once from the CadX server's properties file, whose
 * path is the application setting cadxconfig_filename (keys rmiPort, rmiObjectName, as in the server's own cadxserver.properties).
 */
public class CadXServerConfig {

	private static final Logger log = LogMgr.getLogger(CadXServerConfig.class);

	private static CadXServerConfig instance;

	private final Properties properties = new Properties();

	private CadXServerConfig(String fileName) {
		try (InputStream in = new FileInputStream(fileName)) {
			properties.load(in);
		} catch (IOException e) {
			log.log(Level.SEVERE, "Cannot read the CadX server settings from " + fileName, e);
		}
	}

	public static synchronized CadXServerConfig getInstance() {
		if (instance == null) {
			instance = new CadXServerConfig(AppConfig.getInstance().getCadxconfigFilename());
		}
		return instance;
	}

	/** The server binds on the loopback address beside the application. */
	public String getHost() {
		return "localhost";
	}

	public String getPort() {
		return properties.getProperty("rmiPort");
	}

	public String getObjectName() {
		return properties.getProperty("rmiObjectName");
	}
}
