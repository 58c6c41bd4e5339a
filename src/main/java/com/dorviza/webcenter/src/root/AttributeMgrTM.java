/*
 * Declares loading attribute lists, either by a Vector of criteria, optionally for a country
 * import, or by those modified since a long value.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface AttributeMgrTM {


    public static final String JNDI_NAME = "webcenter/ejb/AttributeMgrTM";


    public Vector<Attribute> loadList(String sessionID, Vector<Criteria> v_CriteriaAction) throws WebCenterRemoteException;
    public Vector<Attribute> loadList(String sessionID, Vector<Criteria> v_CriteriaAction, boolean forCountryImport) throws WebCenterRemoteException;
    /**
     * since is a long, so callers pass a numeric time value rather than a date object.
     */
    public Vector<Attribute> loadListModifiedSince(String sessionID, long since) throws WebCenterRemoteException;




}
