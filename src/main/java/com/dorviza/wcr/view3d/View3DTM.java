/*
 * Declares two calls, each taking a user identity and returning a string, that may throw
 * WebCenterRemoteException.
 */
package com.dorviza.wcr.view3d;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface View3DTM {
	String JNDI_NAME = "View3DTM";

	String getFinishingProfiles(String userIdentity, String extraProjectId) throws WebCenterRemoteException;

	String generateSheetJson(String userIdentity, double width, double height, double angle) throws WebCenterRemoteException;
}
