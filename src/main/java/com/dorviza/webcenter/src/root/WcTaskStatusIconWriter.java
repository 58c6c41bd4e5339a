package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

// intercept the calls to this interface with the NoCache interceptor
// so that we do not use the cache for these EJB calls
@NoCache
public interface WcTaskStatusIconWriter {
	final static String JNDI_NAME = "webcenter/ejb/WcTaskStatusIconWriter";
	
	public void open( String fileName, String dimensions, String profileJobId) throws WebCenterRemoteException;
	/**
	 * write and close take no file name, so they act on the file set up by the last open call.
	 */
	public void write(byte[] buffer, int length) throws WebCenterRemoteException;
	public String close() throws WebCenterRemoteException;
}
