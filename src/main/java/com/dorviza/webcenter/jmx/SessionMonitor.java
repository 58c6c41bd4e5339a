/*
 * Publishes session and license counts as JMX attributes. Each getter calls checkUpdate, which at
 * most once per UPDATE_INT fetches a LicenseMgr from the access control bean and initialises its
 * licensed modules. When there is no bean or the refresh fails, the int getters return -1 and
 * getLicenseMgr returns null. Only getNrLoggedInGA and getLicenseMgr read the cached manager; the
 * session count and the ConcurrentLicenseMgr counts are read live, with checkUpdate acting only as
 * a gate.
 */
package com.dorviza.webcenter.jmx;

import com.dorviza.webcenter.license.ConcurrentLicenseMgr;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlMgrTMBean;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionMonitor implements SessionMonitorMBean {

	/**
	 * Twenty-second cache lifetime: after a successful refresh, nextUpdate becomes now plus 20000.
	 */
	public static final long UPDATE_INT = 20000;
	private static final Logger log = LogMgr.getLogger(SessionMonitor.class);
	private final AccessControlMgrTMBean acoBean;
	private LicenseMgr licenseMgr = null;
	private long nextUpdate = Long.MIN_VALUE;
	private final Object updateGuard = new Object();

	public SessionMonitor(final AccessControlMgrTMBean acoBean) {
		this.acoBean = acoBean;
	}

	private boolean checkUpdate() {
		if(acoBean == null){
			return false;
		}
		if (licenseMgr == null || System.currentTimeMillis() > nextUpdate) {
			synchronized (updateGuard) {
				if (licenseMgr == null || System.currentTimeMillis() > nextUpdate) {
					try {
						// If initLicensedModules throws, licenseMgr has already been replaced but
						// nextUpdate keeps its old value, so the next call retries the whole
						// refresh.
						licenseMgr = acoBean.getLicenseMgr(true);
						licenseMgr.initLicensedModules();
						nextUpdate = System.currentTimeMillis() + UPDATE_INT;
					} catch (final Exception e) {
						log.log(Level.SEVERE, "failed to update monitor date", e);
						return false;
					}
				}
				return true;
			}
		}
		return true;
	}

	@Override
	public int getNrSessions() {
        if(checkUpdate())return AccessControlMgr.getInstance().getUsersTable().size();
		return -1;
	}

	@Override
	public int getNrLoggedInGA(){
        if(checkUpdate())return licenseMgr.getNrUsersLoggedInGA();
		return -1;
	}

	@Override
	public int getNrEditorLicenses() {
        if(checkUpdate())return ConcurrentLicenseMgr.numberOfEditorLicenses();
		return -1;
	}

	@Override
	public int getNrLicenses() {
        if(checkUpdate())return ConcurrentLicenseMgr.numberOfConcurrentLicenses();
		return -1;
	}

	@Override
	public int getNrLicensesNottruncated() {
        if(checkUpdate())return ConcurrentLicenseMgr.numberOfConcurrentLicensesNottruncated();
		return -1;
	}

	@Override
	public int getNrPowerLicenses() {
        if(checkUpdate())return ConcurrentLicenseMgr.numberOfConcurrentPowerLicenses();
		return -1;
	}

	@Override
	public LicenseMgr getLicenseMgr() {
        if(checkUpdate())return licenseMgr;
		return null;
	}

}
