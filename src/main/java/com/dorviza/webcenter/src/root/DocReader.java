package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Hashtable;

@NoCache
public interface DocReader {

	/**
	 * Interface fields are implicitly public static final, so these modifiers change nothing.
	 */
	public static final String JNDI_NAME = "webcenter/ejb/DocReader";

	/**
	 * Opens the DocVersion.
	 *
	 * @param projectId
	 * @param versionId
	 * @throws WebCenterRemoteException 
	 */
	void open(String projectId, String versionId) throws WebCenterRemoteException;

	/**
	 * Opens the DocVersion file.
	 *
	 * @param projectId
	 * @param versionId
	 * @throws WebCenterRemoteException 
	 */
	void openFile(String projectId, String versionId) throws WebCenterRemoteException;
	
	/**
	 * Read the DocVersion in bytes and sends it back through the wire.
	 * It must be called after open().
	 * The returned array has the size <= givenSize.
	 *
	 * @param givenSize is the number of bytes to be read.
	 * @return a byte[] to be sent back through the wire.
	 * @throws WebCenterRemoteException 
	 */
	byte[] read(int givenSize) throws WebCenterRemoteException;
	
	/**
	 * Closes the StreamReader. It must be called after open().
	 * @throws WebCenterRemoteException 
	 */
	void close() throws WebCenterRemoteException;

	Timestamp getDocFileTimestamp(String projectId, String versionId) throws WebCenterRemoteException;

	/**
	 * Hashtable rejects null keys and values, so neither timestamp map can carry a null entry.
	 */
	void getModifiedDocuments(
			String loggedUserId, String oldsid, String newsid,
			String ipAddress, String rootTargetDirectory,
			Hashtable<String, Timestamp> oldTimeStampsHashTable,
			Hashtable<String, Timestamp> newTimeStampsHashTable,
			boolean bFetchSimpleIds) throws WebCenterRemoteException;

	/**
	 * The size comes back as an int, so a stream above Integer.MAX_VALUE bytes (about 2 GiB)
	 * cannot be reported. This is the only method here that also declares IOException.
	 */
	public int getFileStreamSize() throws IOException, WebCenterRemoteException;
}
