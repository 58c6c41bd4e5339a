package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface DocThreadMessageTM {
	
	public static final String JNDI_NAME = "webcenter/ejb/DocThreadMessageTM";

	DocThreadMessage save(String loggedUserId, DocThreadMessage docThreadMessageDto) throws WebCenterRemoteException;

	DocThreadMessage findById(String loggedUserId, String threadMessageId) throws WebCenterRemoteException;

	void markAsDeleted(String loggedUserId, String threadMessageId) throws WebCenterRemoteException;
	
	/**
	 * This returns a raw Vector: the element type is unchecked, and a mismatch fails only at the
	 * caller's cast. The paged form takes int bounds, but the total is a long, so a thread with
	 * more than Integer.MAX_VALUE messages cannot be paged to its end.
	 */
	Vector loadMessages(String loggedUserId, String docId, String docVersionRevision) throws WebCenterRemoteException;

	//Paged version of loadMessages, returns selective records based on lowerBound and limit
	Vector loadMessagesByPage(String loggedUserId, String docId, String docVersionRevision, int lowerBound, int limit) throws WebCenterRemoteException;
		
	//Counts total number of messages for this thread
	long getMessagesTotal( String loggedUserId, String docId, String docVersionRevision ) throws WebCenterRemoteException;
}
