/*
 * Declares saving, lookup by id and deletion for a single Menu, each taking the session id first
 * and able to throw WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface ConfigurableMenuTM {

	static final String JNDI_NAME = "webcenter/ejb/ConfigurableMenuTM";
	
	public Menu save(String sessionId, Menu menu) throws WebCenterRemoteException;
	
	public Menu findById(String sessionId, String menuID) throws WebCenterRemoteException;
	
	public void markAsDeleted(String sessionId, String menuID) throws WebCenterRemoteException;
	
}
