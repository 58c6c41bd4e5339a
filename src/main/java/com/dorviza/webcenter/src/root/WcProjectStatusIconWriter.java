/*
 * Declares a streamed icon upload, marked NoCache: open takes a session and icon id and returns a
 * boolean, write sends bytes with a size, and close returns a String.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface WcProjectStatusIconWriter {
    String JNDI_NAME = "webcenter/ejb/WcProjectStatusIconWriter";

    boolean open(String sessionId, String iconId) throws WebCenterRemoteException;

    void write(byte[] bytes, int size) throws WebCenterRemoteException;

    String close() throws WebCenterRemoteException;
}
