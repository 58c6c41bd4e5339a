/*
 * Resolves a monitoring directory from EnvProperties once, at construction, then lists the regular
 * files in it and in its logs subdirectory, or resolves one named file inside it. If resolution
 * fails, MONITORING_ROOT stays null and both lookups return nothing.
 */
package com.dorviza.webcenter.src.root.projectcenter;

import com.dorviza.webcenter.environmentconstants.EnvProperties;
import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;

public class MonitoringHelper {
	private final Logger log = LogMgr.getLogger(MonitoringHelper.class);

	public final String LOGS = "logs";
	public final File MONITORING_ROOT;

	public MonitoringHelper(EnvProperties envProperties) {
		File helper = null;
		// An IOException from canonicalisation, or a NullPointerException such as from a null
		// path, is logged, and the root is left as null or uncanonicalised.
		try {
			helper = new File(envProperties.getMonitoringRoot());
			helper = helper.getCanonicalFile();
		} catch (IOException e) {
			log.log(Level.SEVERE, "failed to resolve monitoring dir", e);
		} catch (NullPointerException e) {
			log.log(Level.SEVERE, "failed to resolve monitoring dir", e);
		}

		// May be null, so both methods check it before use.
		this.MONITORING_ROOT = helper;
	}

	public MonitoringHelper() {
		this(new EnvProperties());
	}

	public List<String> getMonitoringFiles() {
		ArrayList<String> collector = new ArrayList<String>();

		File[] files = MONITORING_ROOT == null ? null : MONITORING_ROOT.listFiles();

		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					collector.add(f.getName());
				}
			}

			// Runs only when the root itself could be listed; entries found here are prefixed, so
			// that a file a.log is returned as logs/a.log.
			files = new File(MONITORING_ROOT, LOGS).listFiles();

			if (files != null) {
				for (File f : files) {
					if (f.isFile()) {
						collector.add(LOGS + "/" + f.getName());
					}
				}
			}

		}

		return collector;
	}

	@CheckForNull
	public File getMonitoringFile(String name) {
		// Throws for any name containing ./ or .\ (so ../ is caught too), and does so before the
		// null-root check.
		if (name.contains("./") || name.contains(".\\")) {
			throw new IllegalArgumentException("monitoring paths cannot contain relative paths");
		}

		if (MONITORING_ROOT == null) {
			return null;
		}

		File out = new File(MONITORING_ROOT, name);

		// A missing file gives null rather than an exception, matching @CheckForNull.
		if (out.exists()) {
			return out;
		} else {
			return null;
		}
	}
}
