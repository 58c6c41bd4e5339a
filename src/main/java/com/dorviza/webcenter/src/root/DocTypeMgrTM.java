/*
 * Declares one remote bulk load returning document types for a raw Vector of ids.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface DocTypeMgrTM {
	
	public static final String JNDI_NAME = "webcenter/ejb/DocTypeMgrTM";

	public Vector<DocType> loadList(String actorId, Vector ids) throws WebCenterRemoteException;

}
