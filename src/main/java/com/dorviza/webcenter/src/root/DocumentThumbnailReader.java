package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * A stream object to read a document thumbnail.
 */
@NoCache
public interface DocumentThumbnailReader {
	public static final String JNDI_NAME = "webcenter/ejb/DocumentThumbnailReader";

	/**
	 * All three open overloads return a String. They identify the target by refId, by Document, or
	 * by refId plus imageNr.
	 */
	String open(String projectId, String refId)
			throws WebCenterRemoteException;

	String open(String projectId, Document document)
			throws WebCenterRemoteException;

	String open(String projectId, String refId, int imageNr)
			throws WebCenterRemoteException;

	/**
	 * This combines opening with a read of up to givenSize bytes. It returns bytes rather than the
	 * String the open overloads return.
	 */
	byte[] openAndRead(String projectId, Document document, int givenSize)
			throws WebCenterRemoteException;

	/**
	 * This takes the same givenSize argument as read.
	 */
	byte[] continuesRead(int givenSize) throws WebCenterRemoteException;

	byte[] read(int givenSize) throws WebCenterRemoteException;

	/**
	 * Closes the StreamReader. It must be called after open().
	 * 
	 * @throws WebCenterRemoteException
	 */
	void close() throws WebCenterRemoteException;
}
