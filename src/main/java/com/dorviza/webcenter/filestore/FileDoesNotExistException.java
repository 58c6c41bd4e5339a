package com.dorviza.webcenter.filestore;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Thrown when a file pointer, or the stored file it names, cannot be found. It is no IOException:
 * callers catch the two side by side.
 */
public class FileDoesNotExistException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileDoesNotExistException() {
		super();
	}

	public FileDoesNotExistException(String message) {
		super(message);
	}

	/** This exception as the unchecked file-not-found error of the remote interfaces. */
	public WebCenterRemoteException getAsWCRRemote() {
		return new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, this);
	}
}
