package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.src.root.DocVersion;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Unlike the other readers, it does not extend GenericFileReader, so it has no close or read.
 */
@NoCache
public interface RomdReader {

	public static final String JNDI_NAME = "RomdReader";
	
	public byte[] readRomdData(String userId, String documentVersionId, int size) throws WebCenterRemoteException;
	
	public  default byte[] readRomdData(String userId, String documentVersionId) throws WebCenterRemoteException {
		return readRomdData(userId, documentVersionId, -1);
	}

	/** The ROMD of the document version as UTF-8 text, or null when it has none. */
	public String readRomdStringLocal(DocVersion docVersion) throws WebCenterRemoteException;
}
