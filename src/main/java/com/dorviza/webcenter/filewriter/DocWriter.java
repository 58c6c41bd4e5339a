/*
 * Declares a document writer. Open identifies the document by object id and file name, with a
 * description, version comments and a major-version flag. Content comes through the inherited
 * write or from writeFromSourceURL, and getResult returns a DocVersionPair.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import javax.annotation.Nullable;

@NoCache
public interface DocWriter extends GenericFileWriter {
	
	String JNDI_NAME = "DocWriter";
	
    public void setDescription(String objectID, String description) throws WebCenterRemoteException;

    public void setDocProperties(String objectID, UploadDocProperties props) throws WebCenterRemoteException;

    /**Writes the content taken from the given source URL.*/
    public void writeFromSourceURL(String sessionID, String sourceURL);

    /**
     * attrValues is marked Nullable, so a call may pass no attribute values.
     */
    public void open(String sessionID, String objectID, String fileName, String docDescription, String versionComments,
			boolean newMajorVersion, @Nullable AttrValuesContainer attrValues) throws WebCenterRemoteException;
    
    public DocVersionPair getResult() throws WebCenterRemoteException;
}
