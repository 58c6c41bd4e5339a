/*
 * Declares a project thumbnail writer opened by project id and file name, whose getResult returns
 * a Project.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.src.root.Project;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface ProjectThumbnailWriter extends GenericFileWriter {
	
	String JNDI_NAME = "ProjectThumbnailWriter";
	
    public void open(String sessionId, String projectID, String fileName) throws WebCenterRemoteException;

    public Project getResult();
}
