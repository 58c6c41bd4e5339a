package com.dorviza.webcenter.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The version of this build, read once from version.properties beside this class.
 */
public final class VersionUtils {

	/** The full version, e.g. 1.0.0. */
	public static final String webcenterVersion;
	/** The first component of the version. */
	public static final String webcenterVersionMajor;
	public static final String buildNumber;
	/** The build's identification; holds "build.string" while no build has set it. */
	public static final String buildString;
	/** Version and build number. */
	public static final String webcenterVersionString;
	/** Version, build number and build identification, for logs. */
	public static final String webcenterExtendedVersionString;

	static {
		Properties props = new Properties();
		try (InputStream in = VersionUtils.class.getResourceAsStream("version.properties")) {
			if (null != in)
				props.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		webcenterVersion = props.getProperty("webcenter.version", "0.0.0");
		int dot = webcenterVersion.indexOf('.');
		webcenterVersionMajor = dot < 0 ? webcenterVersion : webcenterVersion.substring(0, dot);
		buildNumber = props.getProperty("build.number", "0");
		buildString = props.getProperty("build.string", "build.string");
		webcenterVersionString = webcenterVersion + "." + buildNumber;
		webcenterExtendedVersionString = "WebCenter " + webcenterVersionString + " (" + buildString + ")";
	}

	private VersionUtils() {
	}
}
