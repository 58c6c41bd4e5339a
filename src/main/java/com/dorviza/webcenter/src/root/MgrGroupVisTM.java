/*
 * Declares operations to save, mark deleted and find MgrGroupVis records by user or group, each
 * taking a session id and able to throw WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface MgrGroupVisTM {
	public static final String JNDI_NAME = "webcenter/ejb/MgrGroupVisTM";
	
	/**
	 * Unlike the other methods, save also takes the Group the record is for.
	 */
	public MgrGroupVis save(String sessionId, MgrGroupVis mgrGroupVis, Group targetGroup) throws WebCenterRemoteException;
	
	public void markAsDeleted(String sessionId, String mgrGroupVisId) throws WebCenterRemoteException;
	
	public Vector<MgrGroupVis> findByUserID(String sessionId, String userId) throws WebCenterRemoteException;
	
	public Vector<MgrGroupVis> findByGroupID(String sessionId, String groupId) throws WebCenterRemoteException;
}
