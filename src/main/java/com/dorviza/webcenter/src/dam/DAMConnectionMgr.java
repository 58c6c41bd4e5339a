/*
 * Declares management of DAM connections: listing them, looking one up by provider or ID, saving
 * one, and deleting several by ID. It also covers linking a document version to an asset over a
 * connection and reading that link back.
 */
package com.dorviza.webcenter.src.dam;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;

public interface DAMConnectionMgr {

    public static final String JNDI_NAME = "webcenter/ejb/DamConnectionMgr";

    ArrayList<DAMConnection> getDAMConnections  (String sessionID) throws WebCenterRemoteException;
    DAMConnection getDAMConnectionByName(String sessionID, String provider) throws WebCenterRemoteException;
    DAMConnection getDAMConnectionById(String sessionID, String damConnectionId) throws WebCenterRemoteException;

    boolean saveDAMConnection(String sessionID, DAMConnection damconnection) throws WebCenterRemoteException;
    boolean deleteDamConnections(String sessionId, String[] idsToDelete)throws WebCenterRemoteException;


    /**
     * This call and getDocumentDAMLink declare no checked exception, unlike the lookup, save and
     * delete calls above.
     */
    void createDocumentLink(String sessionID, DAMConnection connection, String docVersionId, String assetId);

    DocumentDAMLink getDocumentDAMLink(String sessionID, String docversionID) ;
}
