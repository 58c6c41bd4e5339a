/*
 * Declares remote operations on single document types, each taking the acting user's id first;
 * changeStatus alone takes a raw Vector of ids.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface DocTypeTM {
	
	public static final String JNDI_NAME = "webcenter/ejb/DocTypeTM";

	DocType save(String userId, DocType docTypeDto) throws WebCenterRemoteException;

	DocType findById(String userId, String docTypeId) throws WebCenterRemoteException;

	void markAsDeleted(String userId, String docTypeId) throws WebCenterRemoteException;
	
	void changeStatus(String userId, Vector docTypeIdList) throws WebCenterRemoteException;
}
