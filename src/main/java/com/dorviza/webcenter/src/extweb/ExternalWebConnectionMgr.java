/*
 * Declares calls on external web connections: sending a request built from method, URI, headers,
 * URL parameters, payload, MIME type and charset; testing a connection; resolving its URL; and
 * listing, looking up, saving and deleting connections. Every method takes a session ID and can
 * throw WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.extweb;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.HashMap;

public interface ExternalWebConnectionMgr {

    public static final String JNDI_NAME = "webcenter/ejb/ExternalWebConnectionMgr";

    String callExternalWebConnection(String sessionID, String method, String uri, HashMap<String, String> headers, HashMap<String, String> urlParameters, String payload, String contentMimeType, String charset) throws WebCenterRemoteException;

    boolean testExternalWebConnection(String sessionID, String externalWebConnectionIdToTest) throws WebCenterRemoteException;

    /**
     * Takes the connection ID plus MIME type, URL parameters and charset, and returns the URL as a
     * String.
     */
    String getResolvedExternalWebConnectionUrl(String sessionID, String externalWebConnectionId, String contentMimeType, HashMap<String, String> urlParameters, String charset) throws WebCenterRemoteException;

    public ArrayList<ExternalWebConnection> getExternalWebConnections (String sessionID) throws WebCenterRemoteException;

    public ExternalWebConnection getExternalWebConnectionByName (String sessionID, String externalWebConnectionName) throws WebCenterRemoteException;

    public ExternalWebConnection getExternalWebConnectionById (String sessionID, String externalWebConnectionId) throws WebCenterRemoteException;

    public boolean saveExternalWebConnection (String sessionID, ExternalWebConnection externalWebConnection) throws WebCenterRemoteException;

    /**
     * The argument is an array of IDs, so one call can delete several connections; a boolean comes
     * back.
     */
    public boolean deleteExternalWebConnections (String sessionID, String[] externalWebConnectionId) throws WebCenterRemoteException;
}
