/*
 * Declares writing annotation files for a document version page. createAnnotationFile takes a
 * first byte array with a count and overwrite and close flags, write takes further bytes, and
 * close takes a cancel flag and returns a String.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface AnnotationWriterTM {


    public static final String JNDI_NAME = "webcenter/ejb/AnnotationWriterTM";


    public void createAnnotationFile(String sessionID, String docVersionID, int pageIndex, byte[] bytesToWrite, int nr_bytes, boolean overwriteFile, boolean closeFile, String suffix) throws WebCenterRemoteException;
    /**
     * Carries no session or document ID, only a byte array and a size.
     */
    public void write(byte[] outputStream, int outputStreamSize) throws WebCenterRemoteException;
    public String close(String sessionID, boolean cancel) throws WebCenterRemoteException;
    public void checkAnnotationFileDirectory(String sessionID, DocVersion docVersion, int annotVersion, PageListPageDocVersionView pageListPageDocVersionView, boolean shouldSystemThrowException) throws WebCenterRemoteException;

}
