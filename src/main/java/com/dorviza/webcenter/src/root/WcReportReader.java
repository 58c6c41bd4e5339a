package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The reader keeps state between calls: open first, then read repeatedly, then close. close may
 * also unlock the report, depending on its flag.
 */
@NoCache
public interface WcReportReader
{
public static final String JNDI_NAME = "webcenter/ejb/WcReportReader";

/**
 *	Requests opening of report data for reading
 */
public void open( String sessionId, String reportId, boolean openInReadOnly ) throws WebCenterRemoteException;

/**
 *	Reads up to the given number of bytes from the current read position
 */
public byte[] read( int size )  throws WebCenterRemoteException;

/**
 *	Closes the report data, optionally unlocking the report
 */
public void close( boolean unlockReport ) throws WebCenterRemoteException;
}
