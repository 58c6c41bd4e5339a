/*
 * Uploads a folder thumbnail in chunks: write sends a buffer with its used length nSize, and
 * close, which takes no handle, ends the stream that open began and returns a String.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface FolderThumbnailWriter {
	public static final String JNDI_NAME = "webcenter/ejb/FolderThumbnailWriter";
		
	void open(String sessionId, String projectId, String folderId, String fileExt) throws WebCenterRemoteException;
	
	void write(byte[] buffer, int nSize) throws WebCenterRemoteException;
	
	String close() throws WebCenterRemoteException;
}
