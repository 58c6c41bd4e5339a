package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

public interface DocThreadTM {
	
	public static final String JNDI_NAME = "webcenter/ejb/DocThreadTM";

	DocThread save(String loggedUserId, DocThread docThreadDto) throws WebCenterRemoteException;

	DocThread findById(String loggedUserId, String threadId) throws WebCenterRemoteException;

	/**
	 * This returns a raw Vector, so callers cast each element. The paged form takes int bounds,
	 * but getThreadsTotal returns a long, so a total past Integer.MAX_VALUE cannot be reached by
	 * paging.
	 */
	Vector loadThreads(String loggedUserId, String versionId) throws WebCenterRemoteException;

	//Paged version of loadThreads, returns selective records based on lowerBound and limit
	Vector loadThreadsByPage(String loggedUserId, String versionId, int lowerBound, int limit) throws WebCenterRemoteException;

	//Counts total number of threads for this doc
	long getThreadsTotal( String loggedUserId, String versionId ) throws WebCenterRemoteException;

	void markAsDeleted(String loggedUserId, String docThreadId) throws WebCenterRemoteException;

	/**
	 * The ids arrive in a raw Vector, so non-String elements are not caught at compile time.
	 * markAsDeleted is the single-id counterpart.
	 */
	void deleteThreads(String loggedUserId, Vector docThreadIds) throws WebCenterRemoteException;
}
