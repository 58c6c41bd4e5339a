/*
 * Declares operations to save, mark deleted and find MgrCompanyVis records by user or location,
 * each taking a session id and able to throw WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface MgrCompanyVisTM {
	public static final String JNDI_NAME = "webcenter/ejb/MgrCompanyVisTM";
	
	public MgrCompanyVis save(String sessionId, MgrCompanyVis mgrCompanyVis) throws WebCenterRemoteException;
	
	public void markAsDeleted(String sessionId, String mgrCompanyVisId) throws WebCenterRemoteException;
	
	public Vector<MgrCompanyVis> findByUserID(String sessionId, String userId) throws WebCenterRemoteException;
	
	/**
	 * Returns a raw Vector, unlike findByUserID, so callers must cast its elements.
	 */
	public Vector findByLocationID(String sessionId, String locationId) throws WebCenterRemoteException;
}
