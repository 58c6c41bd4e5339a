/*
 * A NoCache file reader that opens a project thumbnail by scan job and file path, or reads a
 * Project's bytes in maxRows steps.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.src.root.Project;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface ProjectThumbnailReader extends GenericFileReader {

	public static final String JNDI_NAME="ProjectThumbnailReader";
	
	
	String open(String scanJobId, String projectFilePath) throws WebCenterRemoteException;
	
	byte[] openAndRead(Project project, int maxRows) throws WebCenterRemoteException;

	/**
	 * Takes no project argument, so it reads on from the reader's earlier open.
	 */
	byte[] continuesRead( int maxRows) throws WebCenterRemoteException;
	
}
