package com.dorviza.webcenter.src.search;

import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * exception thrown if a search method is invoked on the searcher and the
 * searcher is not initialized yet
 */
public class UninitializedSearcherRemoteException extends  WebCenterRemoteException {

	/**
	 * Keep this value unchanged so instances serialized across the remote boundary stay
	 * compatible.
	 */
	private final static long serialVersionUID = -6309233685369625871L;
	
	public UninitializedSearcherRemoteException() {
		// Fixed tag and message for the uninitialized-searcher case.
		super("SEARCHINITIALIZATION_TAG", "searcher is not initialized");
	}

	public UninitializedSearcherRemoteException(String userMessageTag, String userMessage) {
		super(userMessageTag, userMessage);
	}
}
