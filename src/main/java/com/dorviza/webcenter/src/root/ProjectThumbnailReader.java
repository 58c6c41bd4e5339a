/*
 * Declares a thumbnail reader with a required call order: open a project's thumbnail, pull bytes
 * in chunks with read or continuesRead, then close. Those read calls take no handle, so they
 * depend on the earlier open.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface ProjectThumbnailReader 
{
    static final String JNDI_NAME = "webcenter/ejb/ProjectThumbnailReader";
    
    String open(String userID, String projectID) throws WebCenterRemoteException;

    byte[] openAndRead(Project project, int numOfByte) throws WebCenterRemoteException;
    
    byte[] continuesRead(int numOfByte) throws WebCenterRemoteException;
    
    String open(String userID, Project project) throws WebCenterRemoteException;

    byte[] read(int numOfByte) throws WebCenterRemoteException;

    void close() throws WebCenterRemoteException;
}
