/*
 * Base reader contract: read bytes by count, then close.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Closeable;
import java.util.logging.Logger;

public interface GenericFileReader extends Closeable {
	static final Logger log = LogMgr.getLogger(GenericFileReader.class);

	public byte[] read(int nbBytes);

	/**
	 * Declaring no IOException lets callers of this type skip the checked exception that
	 * Closeable.close has.
	 */
	@Override
	public void close() throws WebCenterRemoteException;
}
