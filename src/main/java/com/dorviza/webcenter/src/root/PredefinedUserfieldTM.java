/*
 * Declares lookups of a PredefinedUserfield by id, of its values alone as a raw Vector, or of the
 * field together with its values, each scoped by session id.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface PredefinedUserfieldTM
{
	public static final String JNDI_NAME = "webcenter/ejb/PredefinedUserfieldTM";
	
	public PredefinedUserfield findById(String sessionId, String id) throws WebCenterRemoteException;
	
	public Vector loadValues(String sessionId, String puID)
			throws WebCenterRemoteException;

	public PredefinedUserfield loadPredefinedUFWithValues(String sessionId,
			String uiPFId) throws WebCenterRemoteException;
}
