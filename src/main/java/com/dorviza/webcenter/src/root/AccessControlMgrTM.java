/*
 * Declares session and licence controls: resetting user tables, forcing a user out, logging out,
 * and listing or checking logged-in users. It also queries licence facts such as advanced SSO,
 * counted licences and the potential number of users, and returns the licence as XML or as a
 * LicenseMgr.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;
import com.dorviza.webcenter.license.LicenseMgr;

public interface AccessControlMgrTM {

    public static final String JNDI_NAME = "webcenter/ejb/AccessControlMgrTM";

    /**
     * The only method in this interface without a checked exception.
     */
    public void resetUserTables();

    /**
     * Declared with a capital F, so callers must use that exact name.
     */
    public void ForceUserLogout(String sessionID, String UserName) throws WebCenterRemoteException;

    public void logout(String sessionID, LoginMethod.LogoutBy logoutWithWarning) throws WebCenterRemoteException;

    public Vector<String> getLoggedInUserList(String sessionID) throws WebCenterRemoteException;

    public boolean isLoggedIn(String sessionID, String userName) throws WebCenterRemoteException;

    public boolean hasAdvancedSSO() throws WebCenterRemoteException;

    public String getLicenseXML(boolean endUser) throws WebCenterRemoteException;

    public boolean userWithGAPossible() throws WebCenterRemoteException;

    public boolean hasCountedLicenses() throws WebCenterRemoteException;

    public int potentialNumberOfUsers() throws WebCenterRemoteException;

    LicenseMgr getLicenseMgr(boolean fullInfo) throws WebCenterRemoteException;
}
