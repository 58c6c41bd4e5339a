/*
 * License queries: whether another regular user may be created, and the full LicenseData. Neither
 * takes a session key.
 */
package com.dorviza.webcenter.licensing;

import com.dorviza.webcenter.inttune.LicenseData;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface LicenseTM {

  public static final String JNDI_NAME = "webcenter/ejb/LicenseTM";
	
  public boolean canCreateNewRegularUser()  throws WebCenterRemoteException;

  public LicenseData loadLicenseData() throws WebCenterRemoteException;
	
}
