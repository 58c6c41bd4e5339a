/*
 * A NoCache file reader for transcoded video addressed by URL: open it, read bytes in maxRows
 * steps, or query its size as a long.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Retrieves transcoded video
 *
 */
@NoCache
public interface VideoTranscodingReader extends GenericFileReader{

	public static final String JNDI_NAME = "VideoTranscodingReader";

    public void open(String url) throws WebCenterRemoteException;
    public byte[] openAndRead(String url, int maxRows) throws WebCenterRemoteException;
    /**
     * Takes no URL, so it continues from the reader's earlier open.
     */
    public byte[] continuesRead(int maxRows) throws WebCenterRemoteException;

	long getSize(String url) throws WebCenterRemoteException;
}
