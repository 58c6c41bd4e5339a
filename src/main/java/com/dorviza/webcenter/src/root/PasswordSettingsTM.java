/*
 * Declares saving and loading PasswordSettings; load takes only the session id, with no other key.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface PasswordSettingsTM {

	public static final String JNDI_NAME = "webcenter/ejb/PasswordSettingsTM";
	
	public PasswordSettings save(String sessionId, PasswordSettings passwordSettings)
		throws WebCenterRemoteException;
	
	public PasswordSettings load(String sessionId)
	throws WebCenterRemoteException;
	
}
