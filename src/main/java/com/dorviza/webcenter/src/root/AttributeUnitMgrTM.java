/*
 * Declares loading attribute units by a raw Vector of search criteria, either plain or with
 * conversions.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface AttributeUnitMgrTM {

    public static final String JNDI_NAME = "webcenter/ejb/AttributeUnitMgrTM";


    /**
     * The criteria Vector is raw, so its element type is not checked.
     */
    public Vector<AttributeUnit> loadList(String sessionID, Vector vSearchCriteria) throws WebCenterRemoteException;
	
    public Vector<AttributeUnit> loadListWithCoversions(String sessionID, Vector vSearchCriteria) throws WebCenterRemoteException;
	
}
