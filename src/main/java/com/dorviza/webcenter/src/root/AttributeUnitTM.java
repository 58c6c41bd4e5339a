/*
 * Declares saving, finding by ID and marking as deleted a single attribute unit; every call takes
 * a session ID and can throw WebCenterRemoteException, and save returns an AttributeUnit.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface AttributeUnitTM {

    public static final String JNDI_NAME = "webcenter/ejb/AttributeUnitTM";

    public AttributeUnit save(String sessionID, AttributeUnit attributeUnit) throws WebCenterRemoteException;

    public AttributeUnit findByID(String sessionID, String attributeUnitID) throws WebCenterRemoteException;

    public void markAsDeleted(String sessionID, String attributeUnitIDToDel) throws WebCenterRemoteException;

}
