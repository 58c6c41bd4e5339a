/*
 * Declares a stateful writer for checking in a document. open fixes the session, document,
 * comment, project ids and flags. write and close carry no such ids, so they act on what open set
 * up on the same instance. close returns a String and has an overload that takes a Timestamp. The
 * class-level NoCache marker comes from the ejbi cache package.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.Vector;

@NoCache
public interface CheckinWriter {
    final static String JNDI_NAME = "webcenter/ejb/CheckinWriter";

    public void open(String sessionId, String docID, String comment,
                     Vector<String> projectIDs, boolean startApproval,
                     boolean raiseRevision, boolean useArchive)
        throws
        WebCenterRemoteException;

    public void write(byte[] data, int length) throws WebCenterRemoteException;

    public void setUrl(String url) throws WebCenterRemoteException;

    public String close() throws WebCenterRemoteException;

    public String close(Timestamp timestamp) throws WebCenterRemoteException;

    public void setSaveSubVersion(boolean bVal) ;

    public void setDocProperties(String sessionId, UploadDocProperties docProperties) throws
        WebCenterRemoteException;

}
