/*
 * Contract for server-wide administrative calls: a license check, log or monitoring file listings
 * returned as strings, a lastStart value, default profile flags, and re-initialising the archive
 * data source or rescheduling cleanup.
 */
package com.dorviza.webcenter.src.root.projectcenter;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Map;

public interface ProjectCenter {

	public final static String JNDI_NAME = "ProjectCenter";
	
	boolean getCloudOpenIDConnectLicense(String sessionID) throws WebCenterRemoteException;
	
	String getLogOrMonFiles(String sessionID, boolean logNotMon) throws WebCenterRemoteException;
	String getJBossLogFiles(String sessionID, boolean doInit) throws WebCenterRemoteException;

    long lastStart();

    Map<String, String> loadProfileDefaultFlags();
    
	void reinitArchiveDataSource();

	void rescheduleCleanup();
}
