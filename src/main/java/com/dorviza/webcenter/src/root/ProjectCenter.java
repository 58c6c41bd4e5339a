package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;

public interface ProjectCenter {
	public static final String JNDI_NAME = "webcenter/ejb/ProjectCenter";

	/**
	 * Returns true if Log Center should include the Advanced Approval tab
	 * @param sessionId
	 * @return
	 * @throws WebCenterRemoteException
	 */
	public boolean getAdvancedApprovalLicense(String sessionId)
		throws WebCenterRemoteException;

	/**
	 * Returns true if Log Center should include the Reporting option
	 * @param sessionId
	 * @return
	 * @throws WebCenterRemoteException
	 */
	public boolean getReportingLicense(String sessionId)
		throws WebCenterRemoteException;

	/**
	 * Returns true if Log Center should include the PCM option
	 * @param sessionId
	 * @return
	 * @throws WebCenterRemoteException
	 */
	public boolean getPCMLicense(String sessionId)
		throws WebCenterRemoteException;
	
	/**
	 * Returns true if Log Center should include the Viewable Other option
	 * @return
	 * @throws WebCenterRemoteException
	 */
	public boolean getViewableOtherLicense()
	throws WebCenterRemoteException;

	/**
	 * Unlike getViewableOtherLicense, this takes a session id.
	 */
	public boolean getAdvancedConnectLicense(String sessionId) throws WebCenterRemoteException;
	
	public AppConfig getAppConfig();
	
	/**
	 * returns all log and monitoring files
	 * @param sessionId
	 * @return comma separated, prefixed list with log or monitoring
	 * eg: "logs:PBS_CONNECT.0.log,commands:example.txt,logs:PBS_CONNECT.1.log.gz"
	 */
	public String getLogOrMonFiles(String sessionId,boolean log) throws WebCenterRemoteException;

	/**
	 * 
	 * @return the time when the server started
	 */
	public long lastStart();

	public static final class MonitoringHelper{
		private static final Logger log = LogMgr.getLogger(MonitoringHelper.class);

		public static final File MONITORING_ROOT;
		static {
			// Two levels above java.home. For example, java.home "/a/b/jre" gives
			// "/a/b/jre/../../Monitor", which becomes "/a/b/Monitor".
			File helper = new File(System.getProperty("java.home"), "../../Monitor");
			// If canonicalizing fails, the error is logged and the raw path is kept, so the final
			// field is always assigned.
			try {
				helper = helper.getCanonicalFile();
			} catch (final IOException e) {
				log.log(Level.SEVERE, "failed to resolve monitoring dir", e);
			}
			MONITORING_ROOT = helper;
		}
		/**
		 * Serves both as the subdirectory name and as the prefix of the returned paths. This lets
		 * getMonitoringFile resolve "logs/x" entries back to files.
		 */
		public static final String LOGS = "logs";



		/**
		 * A relative path (relative to the monitoring root) of log and monitoring files.
		 * @return files like eg "scheduler.0.log" for files in "root" and "logs/foo.log.gz" for files in the logs subdir.
		 */
		public static List<String> getMonitoringFiles() {
			final ArrayList<String> collector = new ArrayList<>();
			// listFiles returns null if the root is not a directory or cannot be read. In that
			// case the result is empty and the logs subdirectory is not scanned.
			@CheckForNull File[] array = MONITORING_ROOT.listFiles();
			if (array != null) {
				for (final File f : array) {
					if (f.isFile()) {
						collector.add(f.getName());
					}
				}

				// Only one level of the logs directory is read, and subdirectories are skipped.
				// Entries appear after the root files, in whatever order listFiles returns.
				array = new File(MONITORING_ROOT, LOGS).listFiles();
				if (array != null) {
					for (final File f : array) {
						if (f.isFile()) {
							collector.add(LOGS + "/" + f.getName());
						}
					}
				}
			}
			return collector;
		}


		/**
		 * 
		 * @param monitoringPath a relative path from {@link #MONITORING_ROOT}
		 * @return the file with the path specified. null if the file could not be found
		 */
		@CheckForNull
		public static File getMonitoringFile(String monitoringPath) {
			// Any path containing "./" or ".\" is rejected, which includes "../x" and "a/../b". A
			// null path fails here with a NullPointerException.
			if (monitoringPath.contains("./") || monitoringPath.contains(".\\")) {
				throw new IllegalArgumentException("monitoring paths cannot contain relative paths");
			}
			final File out = new File(MONITORING_ROOT, monitoringPath);
			// A missing file yields null rather than an exception, so callers must check for it.
			if (out.exists()) {
				return out;
			}
			return null;
		}
	}
}
