/*
 * Declares a folder thumbnail writer, opened by folder id, file name and library name.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface FolderThumbnailWriter extends GenericFileWriter {
	
	String JNDI_NAME = "FolderThumbnailWriter";
	
    public void open(String sessionId, String folderID, String fileName, final String libraryName) throws WebCenterRemoteException;
}
