/*
 * Management interface whose getters become read-only session monitor attributes; SessionMonitor
 * reports -1 or null when the data is unavailable.
 */
package com.dorviza.webcenter.jmx;

import com.dorviza.webcenter.license.LicenseMgr;

public interface SessionMonitorMBean {
	
    public int getNrSessions();
    public int getNrLoggedInGA();
    public int getNrEditorLicenses();
    public int getNrLicenses();
    public int getNrLicensesNottruncated();
    public int getNrPowerLicenses();
    public LicenseMgr getLicenseMgr();

}
