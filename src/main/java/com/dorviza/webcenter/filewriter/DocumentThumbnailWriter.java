/*
 * Declares a thumbnail writer for a document version, opened by that version's id and a file name.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface DocumentThumbnailWriter extends GenericFileWriter {
	
	String JNDI_NAME = "DocumentThumbnailWriter";
	
    public void open(String sessionId, String docVersID, String fileName) throws WebCenterRemoteException;
}
