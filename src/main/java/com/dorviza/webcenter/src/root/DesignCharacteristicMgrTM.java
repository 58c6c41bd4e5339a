/*
 * Declares tree reads for design characteristics: the whole tree, the parents of one node, a
 * single node and a lookup by id. The three filtered reads take a raw Vector filter list, and
 * every method takes the session id first and can throw WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface DesignCharacteristicMgrTM  {
	
	static final String JNDI_NAME = "webcenter/ejb/DesignCharacteristicMgrTM";
	
	@SuppressWarnings("unchecked")
	public Vector<DesignCharacteristic> loadTree(String sessionId, Vector filterList) throws WebCenterRemoteException;
	
	@SuppressWarnings("unchecked")
	public Vector<DesignCharacteristic> loadParents(String sessionId, String characteristicId, Vector filterList) throws WebCenterRemoteException; 
	
	@SuppressWarnings("unchecked")
	public DesignCharacteristic loadNode(String sessionId, String characteristicId, Vector filterList) throws WebCenterRemoteException;
	
	public DesignCharacteristic findById (String sessionId, String characteristicID) throws WebCenterRemoteException;
}
