/*
 * Declares saving, lookup by id and deletion for a single company type, each taking the session id
 * first and able to throw WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface CompanyTypeTM {

     static final String JNDI_NAME = "webcenter/ejb/CompanyTypeTM";

     public CompanyType save (String sessionId, CompanyType companyType) throws WebCenterRemoteException;

     public CompanyType findById (String sessionId, String id) throws WebCenterRemoteException;

     public void markAsDeleted (String sessionId, String id) throws WebCenterRemoteException;
}
