/*
 * A NoCache file reader that opens thumbnails for a document version page, for a document id or
 * for a Document, returning a string. It can also open and read bytes in maxRows steps.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.src.root.Document;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface DocumentThumbnailReader extends GenericFileReader {

    public static final String JNDI_NAME="DocumentThumbnailReader";
    String open(String scanJobId, String docVerId, int pageIndex) throws WebCenterRemoteException;
    String open(String scanJobId, String docId) throws WebCenterRemoteException;

    String open(String userId, Document document) throws WebCenterRemoteException;

    byte[] openAndRead(String scanJobId, Document document, int maxRows) throws WebCenterRemoteException;

    /**
     * Takes no document argument, so it reads from what an earlier open left in the reader.
     */
    byte[] continuesRead( int maxRows) throws WebCenterRemoteException;
	
}
