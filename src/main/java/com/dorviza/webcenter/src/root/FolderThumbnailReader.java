/*
 * Streams a folder thumbnail out in blocks of a size the caller chooses; read and close take no
 * handle, so the object keeps the stream that open starts.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface FolderThumbnailReader {
	public static final String JNDI_NAME = "webcenter/ejb/FolderThumbnailReader";

	String open(String sessionId, String projectId, String folderId) throws WebCenterRemoteException;

	byte[] read(int nBlockSize) throws WebCenterRemoteException;

	void close() throws WebCenterRemoteException;
}
