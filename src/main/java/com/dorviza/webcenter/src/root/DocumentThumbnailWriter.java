package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * A stream object to write a document thumbnail.
 */
@NoCache
public interface DocumentThumbnailWriter {
	
	/**
	 * Here close returns a String, whereas DocWriter.close returns a DocVersionPair. Here open
	 * also takes a file extension with the ids.
	 */
	public static final String JNDI_NAME = "webcenter/ejb/DocumentThumbnailWriter";

	/**
	 * Opens the Writer. Must be called first.
	 * 
	 * @param documentId
	 * @throws WebCenterRemoteException
	 */
	void open(String projectId, String documentId, String extension)
			throws WebCenterRemoteException;

	/**
	 * Writes in the output streams. Must be called after open().
	 * 
	 * @param buffiled
	 * @param len
	 * @throws WebCenterRemoteException
	 */
	void write(byte[] buffiled, int len) throws WebCenterRemoteException;

	/**
	 * Closes the Writer. Must be called last.
	 * 
	 * @throws WebCenterRemoteException
	 */
	String close() throws WebCenterRemoteException;
}
