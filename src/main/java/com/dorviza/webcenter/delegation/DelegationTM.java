/*
 * Remote service contract for delegation, looked up under the JNDI name below; every method can
 * fail with WebCenterRemoteException. It reads and saves a user's configured delegates, whether
 * the delegator still receives mails, and a show-delegated-work-upon-login flag. It also lists
 * delegated work, switches to another user's workspace and handles delegation types and
 * restrictions. Delegate lists travel as XML strings rather than typed objects.
 */
package com.dorviza.webcenter.delegation;

import com.dorviza.webcenter.src.root.Login;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface DelegationTM {
	
	String JNDI_NAME = "webcenter/ejb/DelegationTM";

	String getConfiguredDelegatesForUser(String farmId, String userId) throws WebCenterRemoteException;
	
	boolean getDelegatorReceivesMails(String farmId, String userId) throws WebCenterRemoteException;
	
	/**
	 * Saves the delegate XML and the mail flag in one call; the mail flag alone can be saved with
	 * saveDelegatorReceivesMails.
	 */
	void saveDelegatesForUser(String farmId, String userId, String delegatesXml, boolean delegatorReceivesMails) throws WebCenterRemoteException;
	
	void saveDelegatorReceivesMails(String farmId, String userId, boolean receivesMails) throws WebCenterRemoteException;
	
	/**
	 * Returns the list of delegations for a given delegate user.
	 * 
	 * @param userId - the id of the delegate
	 * @return A String XML with the delegators that haven't been answered yet
	 * @throws WebCenterRemoteException
	 */
	
	String getActiveDelegationsForUser(String userId) throws WebCenterRemoteException;
	
	/**
	 * Takes an array of delegator ids and returns the delegated work as a single string.
	 */
	String getDelegatedWorkForUsers(String userId, String[] delegators) throws WebCenterRemoteException;
	
	/**
	 * Returns nothing, so loaded work does not come back through this call.
	 */
	void loadDelegatedWorkAsync(String filter, int sortIndex, int maxResults, int inboxFlags) throws WebCenterRemoteException;
	
	String getDelegatedWorkCount(String filter) throws WebCenterRemoteException;
	
	void saveUserShowDelegatedWorkUponLoginFlag(String userId, boolean flagValue) throws WebCenterRemoteException;
	
	boolean getUserShowDelegatedWorkUponLoginFlag(String userId) throws WebCenterRemoteException;
	
	boolean isShowDelegatedWorkUponLogin(String forUser) throws WebCenterRemoteException;
	
	Login switchToWorkSpaceOfUser(String hostName, String farmId, String userId) throws WebCenterRemoteException;
	
	String getPossibleDelegatesXML(String farmId, String userId, String availableFilter) throws WebCenterRemoteException;
	
	/**
	 * The argument order here is userId, then farmId, the reverse of most other methods, so
	 * callers must not swap them.
	 */
	void saveDelegationType(String userId, String farmId, String delegationTypeId) throws WebCenterRemoteException;
	
	String loadCustomDelegationType(String userId) throws WebCenterRemoteException;
	
	/**
	 * Reading takes a project id and a user group id, but saving takes only the user group id.
	 */
	String getDelegationRestrictionsForUser(String projectId, String userGroupId) throws WebCenterRemoteException;
	
	void saveDelegationRestrictionsForUser(String userGroupId, String restrictions) throws WebCenterRemoteException;

}
