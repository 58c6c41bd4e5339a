package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.List;

import javax.annotation.Nullable;

@NoCache
public interface CheckinWriter extends GenericFileWriter {
	
	String JNDI_NAME = "CheckinWriter";
	
    /**
     * newVersion and newMajorVersion are separate flags, and templateValues accompanies
     * templateName. setSaveSubVersion and setDocProperties are optional adjustments.
     */
    public void open(String sessionID, String objectID, String templateName, List<String> templateValues,
			boolean newVersion, boolean newMajorVersion, boolean newProject, String versionDescription) throws WebCenterRemoteException;
    
    /**
     * Declares WebCenterRemoteException, so a rejected url surfaces as an exception, not a return
     * value.
     */
    public void setUrl(String url) throws WebCenterRemoteException;

    public String getResult(@Nullable Timestamp startTimestamp) throws WebCenterRemoteException;

    /**
	 * By default, if a new author is found while uploading the document, a new
	 * version will be created instead of overwriting the latest subversion
	 * (uses setAutoCreateVersion and setAutoCreateMajorVersion). This method
	 * allows to change that behavior. By default it does not need to be called.
	 */
	public void setSaveSubVersion(boolean savesubversion);

	/**
	 * Optionally set the properties of the doc. When this is not called, the
	 * stored doc properties are not altered.
	 *
	 * @throws WebCenterRemoteException
	 */
	public void setDocProperties(final String objectid, final UploadDocProperties props) throws WebCenterRemoteException;

}
