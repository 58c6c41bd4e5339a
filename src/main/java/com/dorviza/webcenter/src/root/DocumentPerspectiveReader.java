/*
 * Declares a stream reader for document perspectives: open takes document, format, version and
 * account ids and returns a String, and read returns bytes for a requested size.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * A stream object to read the perspectives.
 */
public interface DocumentPerspectiveReader {

	String open(String docId, String format, String docVersionId,String accountId) throws WebCenterRemoteException;
	
	void close() throws WebCenterRemoteException;

	byte[] read(int givenSize) throws WebCenterRemoteException;
}
