/*
 * A NoCache file reader that opens a folder thumbnail for a scan job, project and folder,
 * returning a string.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface FolderThumbnailReader extends GenericFileReader {

    public static final String JNDI_NAME="FolderThumbnailReader";
    String open(String scanJobId, String  projectID, String  folderId) throws WebCenterRemoteException;
	
}
