package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache public interface GzipDocReader extends GenericFileReader {
	/**
	 * Interface fields are implicitly public static final, so this constant is public like the
	 * other JNDI names.
	 */
	static final String JNDI_NAME = "GzipDocReader";
	/**
	 * Opens a zipped file reader for specified file
	 * @param userId The user identifier.
	 * @param fileUid The file identifier for the file
	 * @param chunkSize The number of chunks to read in a single pass
	 * @throws WebCenterRemoteException
	 */
	void open(String userId, String fileUid, int chunkSize) throws WebCenterRemoteException;
}
