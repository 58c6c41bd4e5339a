/*
 * Declares an avatar writer. Open takes a file name and avatar object id and returns a boolean,
 * and getResult returns an Avatar.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.src.root.Avatar;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface AvatarWriter extends GenericFileWriter {
	
	String JNDI_NAME = "AvatarWriter";
	
    public boolean open(String sessionID, String fileName, String avatarObjectID) throws WebCenterRemoteException;

    public Avatar getResult() throws WebCenterRemoteException;
}
