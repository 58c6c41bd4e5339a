package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * A stream object to write a DocVersion.
 */
@NoCache
public interface DocWriter {
	
	/**
	 * This uses the same webcenter/ejb/ naming as the other interfaces. The public static final
	 * modifiers are implicit for interface fields.
	 */
	public static final String JNDI_NAME = "webcenter/ejb/DocWriter";
	
	void setDescription(String description,
			String projectId) throws WebCenterRemoteException;
	
	void setDocProperties(String docId, UploadDocProperties properties) throws WebCenterRemoteException;

	/**
	 * Opens the Writer. Must be called first.
	 * 
	 * @throws WebCenterRemoteException 
	 */
	void open(String parentId,
			String projectID,
			String folderID,
			String docTypeID,
			String categoryID, boolean useArchive) throws WebCenterRemoteException;

	/**
	 * Writes in the output streams.
	 * Must be called after open().
	 * 
	 * @param bytes
	 * @param length
	 * @throws WebCenterRemoteException 
	 */
	void write(byte[] bytes, int length) throws WebCenterRemoteException;

	/**
	 * Closes the Writer.
	 * Must be called last.
	 * 
	 * @throws WebCenterRemoteException 
	 */
	DocVersionPair close() throws WebCenterRemoteException;

	/**
	 * This overload of close() also carries attribute values. Like close(), it returns a
	 * DocVersionPair and is the call that ends the open/write sequence.
	 */
	public DocVersionPair close(AttrValuesContainer attrValues) throws WebCenterRemoteException;

	/**
	 * opens the migration file 
	 * @param fileName
	 * @throws WebCenterRemoteException
	 */
	public void openMigrationFile(String fileName) throws WebCenterRemoteException;
	/**
	 * Closes the migration file 
	 *
	 */
	public boolean closeMigrationFile() throws WebCenterRemoteException;
}
