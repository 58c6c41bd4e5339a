package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * A remote interface to a trade manager that can be used to load
 * a list of PredefinedUserfields.
 * 
 */
public interface PredefinedUserfieldMgrTM
{
	public static final String JNDI_NAME =
			"webcenter/ejb/PredefinedUserfieldMgrTM";

	/**
	 * ids is a raw Vector. loadValues controls whether values are loaded along with the list.
	 */
	public Vector<PredefinedUserfield> loadList(String sessionId,
			Vector ids, boolean loadValues) throws WebCenterRemoteException;
}
