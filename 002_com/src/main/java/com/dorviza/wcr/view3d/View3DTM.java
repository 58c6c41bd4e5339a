package com.dorviza.wcr.view3d;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface View3DTM {
	/**
	 * Lookup name of this interface. Callers find the service by this string.
	 */
	String JNDI_NAME = "View3DTM";

	String getFinishingProfiles(String material, String box) throws WebCenterRemoteException;

	String generateSheetJson(String material, double height, double width, double depth) throws WebCenterRemoteException;
}
