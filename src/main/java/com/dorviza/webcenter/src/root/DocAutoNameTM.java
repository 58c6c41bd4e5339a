/*
 * Declares saving of DocTypeAutonaming entries, listing them for a project, and a check of whether
 * a project uses autonaming for one document type, each taking the session id first.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface DocAutoNameTM {

     static final String JNDI_NAME = "webcenter/ejb/DocAutoNameTM";

     public DocTypeAutonaming save(String sessionId, DocTypeAutonaming autoName) throws WebCenterRemoteException;

     public Vector<DocTypeAutonaming> findByProjectID (String sessionId, String projectId) throws WebCenterRemoteException;

     public boolean isProjectUsingAutonamingForDocType (String sessionId, String projectId, String docTypeId) throws
          WebCenterRemoteException;

}
