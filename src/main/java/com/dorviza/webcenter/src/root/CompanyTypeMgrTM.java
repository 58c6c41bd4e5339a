/*
 * Declares one listing method for company types, which takes the session id and a raw filter
 * Vector and returns a raw Vector.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface CompanyTypeMgrTM {

	static final String JNDI_NAME = "webcenter/ejb/CompanyTypeMgrTM";

	@SuppressWarnings("unchecked")
	public Vector loadList(String sessionId, Vector filterList) throws WebCenterRemoteException;

}
