/*
 * Declares saving, lookup by id and two delete variants for a single characteristic, each taking
 * the session id first and throwing WebCenterRemoteException. markAsDeleted and markAsDeletedForce
 * share one signature, so callers choose between them by method name alone.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface CharacteristicTM {
	
	static final String JNDI_NAME = "webcenter/ejb/CharacteristicTM";
	
	public Characteristic save(String sessionId, Characteristic characteristic) throws WebCenterRemoteException;
	
	public Characteristic findById(String sessionId, String characteristicId) throws WebCenterRemoteException;
	
	public void markAsDeleted(String sessionId, String characteristicId) throws WebCenterRemoteException;
	
	public void markAsDeletedForce(String sessionId, String characteristicId) throws WebCenterRemoteException; 
	

}
