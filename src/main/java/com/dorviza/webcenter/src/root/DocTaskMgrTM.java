/*
 * Declares remote operations on document tasks: save, lookup by id, delete marking, a document's
 * task history and a version's task status, each taking the acting user's id first.
 */
package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;

public interface DocTaskMgrTM {
	
	public static final String JNDI_NAME = "webcenter/ejb/DocTaskMgrTM";
	
	/**
	 * Only this method declares plain Exception, so callers must catch more than
	 * WebCenterRemoteException.
	 */
	public DocTask updateAssetInfo(String loggedUserId, String docVersionID, DocTask docTask) throws Exception ; 

	DocTask save(String loggedUserId, DocTask docTaskDto) throws WebCenterRemoteException;

	DocTask findById(String loggedUserId, String docTaskId) throws WebCenterRemoteException;

	void markAsDeleted(String loggedUserId, String docTaskId) throws WebCenterRemoteException;
	
	public ArrayList<DocTask> loadDocTaskHistory(String loggedUserId,String docId) throws WebCenterRemoteException;

	DocTask loadDocVersionTaskStatus(String loggedUserId, String docVersionId) throws WebCenterRemoteException;
}
