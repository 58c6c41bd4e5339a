/*
 * Declares a color library import by library and version, progress polling as JSON by version id,
 * an import abort, and a per-user asset check.
 */
package com.dorviza.webcenter.color;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface ColorMgrTM {

	public static final String JNDI_NAME = "ColorMgrTM";
	
	public void initColorLibrary(String libraryId, String versionId, boolean standalone) throws WebCenterRemoteException;
	
	public String getProgressInJSON(String versionId) throws WebCenterRemoteException;

	public void abortColorsImport();
	
	public void checkAssets(String userId) throws WebCenterRemoteException;
}
