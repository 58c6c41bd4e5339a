/*
 * Declares a DocumentPerspectiveReader for CHILI documents under its own JNDI name. The open, read
 * and close methods are redeclared from the parent, and each lists WebCenterRemoteException in its
 * throws clause.
 */
package com.dorviza.webcenter.chili;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.src.root.DocumentPerspectiveReader;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Implemented the DocumentPerspectiveReader interface and gets as parameter
 * the CHILI-server PerspectiveReader@CHILIProxy.
 */
@NoCache
public interface CHILIPerspectiveReader extends DocumentPerspectiveReader {

    final static public String JNDI_NAME = "webcenter/ejb/CHILIPerspectiveReader";

    @Override
    String open(String fileStoreId, String fileStoreOwner, String perspectiveId, String requester) throws WebCenterRemoteException;

    @Override
    byte[] read(int problemID) throws WebCenterRemoteException;

    @Override
    void close() throws WebCenterRemoteException;
}
