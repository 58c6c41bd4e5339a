package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashSet;

// intercept the calls to this interface with the NoCache interceptor
// so that we do not use the cache for these EJB calls
@NoCache
public interface WcStatusesIconsGalleryReader {
	final static String JNDI_NAME = "webcenter/ejb/WcStatusesIconsGalleryReader";
	
	public HashSet<String> getImagesFromFileStore() throws WebCenterRemoteException;
	public boolean openStreamForFile(String fileName) throws WebCenterRemoteException;
	/**
	 * read takes no file name, so it reads from the stream opened by openStreamForFile; call close
	 * once reading is done.
	 */
	public byte[] read(int size) throws WebCenterRemoteException;
	public void close() throws WebCenterRemoteException;
	/**
	 * Here dimensions is an int, while WcTaskStatusIconWriter.open takes dimensions as a String.
	 */
	public String getBase64EncodedIcon(String fileName, int dimensions) throws WebCenterRemoteException;
}
