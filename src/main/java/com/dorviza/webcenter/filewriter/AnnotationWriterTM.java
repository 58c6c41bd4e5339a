/*
 * Extends GenericFileWriter with an open method that picks the annotation target by document
 * version id, page index and suffix, plus an overwrite flag.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface AnnotationWriterTM extends GenericFileWriter {
	
	String JNDI_NAME = "AnnotationWriterTM";

    public void openAnnotationFile(final String sessionID, String docVersionID, int pageIndex, boolean overwriteFile, final String suffix) throws WebCenterRemoteException;
}
