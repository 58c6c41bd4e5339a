/*
 * A NoCache generic document reader that opens a document version by username, either for reading
 * or for preview, with a deprecated file-id variant. It also declares a query for modified
 * documents that fills caller-supplied tables, and a stream size getter.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.Hashtable;

/**
 * Provides direct access to the binary
 */
@NoCache
public interface DocReader extends GenericDocumentReader{

	public static final String JNDI_NAME = "DocReader";
	
	public void open(String username, String versionId) throws WebCenterRemoteException;

	public void openForPreview(String username, String versionId) throws WebCenterRemoteException;

	/**
	 * Opens a file
	 *
	 * @param username
	 * @param fileId
	 * @deprecated
	 */
	@Deprecated
	public void openFile(String username, String fileId) throws WebCenterRemoteException;

	/**
	 * Returns void, so it reports only through its arguments or side effects.
	 */
	public void getModifiedDocuments(String username, String versionId, String lastUpdated, String folderId, String host,
									 Hashtable<String, Timestamp> htLastUpdated, Hashtable<String, Timestamp> htLastUpdatedList, boolean debugMode) throws WebCenterRemoteException;

    public int getFileStreamSize();
}
