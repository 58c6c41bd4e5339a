/*
 * Declares a chunked thumbnail upload: open names the project and file extension, write sends
 * buffers without naming a project, and close returns a String.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface ProjectThumbnailWriter
{
    static final String JNDI_NAME = "webcenter/ejb/ProjectThumbnailWriter";

    void open(String userID, String projectID, String fileExtension) throws WebCenterRemoteException;

    void write(byte[] buffer, int numOfByte) throws WebCenterRemoteException;

    String close() throws WebCenterRemoteException;
    
}
