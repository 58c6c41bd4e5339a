/*
 * Remote contract for listing groups and roles, bound under the JNDI name below, filtered by
 * criteria, by what a given user can see, or by a since value.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public interface GroupMgrTM {

	public static final String JNDI_NAME = "webcenter/ejb/GroupMgrTM";
	
	Vector<Group> loadList(String sessionId, Vector<Criteria> criteria) throws WebCenterRemoteException;
	Vector<Group> loadRolesList(String userId, Vector<Criteria> criteria) throws WebCenterRemoteException;

	Vector<Group> loadGroupsVisByUser(String sessionId, String userId,Vector<Criteria> criteria) throws WebCenterRemoteException;
	/**
	 * Overload that adds an isRole flag to the three-argument visibility query above.
	 */
	Vector<Group> loadGroupsVisByUser(String sessionId, String userId, Vector<Criteria> criteria, boolean isRole) throws WebCenterRemoteException;
	/**
	 * Paged variant that uses plain Lists of group IDs and criteria strings, with a sort code,
	 * page index and page size; it declares no checked WebCenterRemoteException.
	 */
	List<Group> loadGroupsVisByUserByFilter(String sessionId, String userId, List<String> groupIds, List<String> criteria, int sort, int pageIndex, int pageSize);
	Vector<Group> loadRolesVisByUser(String sessionId, String userId,Vector<Criteria> criteria) throws WebCenterRemoteException;
	
	/**
	 * The result maps each String key to a vector of Strings for the users this group would
	 * uninvite.
	 */
	HashMap<String, Vector<String>> getUsersThatWouldGetUninvitedFromProject(String userId, String groupID) throws WebCenterRemoteException;
	Vector<ProjectView> getActiveProjectsForGroupMember(String userId, String groupID) throws WebCenterRemoteException;

	Vector<Group> loadListModifiedSince(String userId,long since) throws WebCenterRemoteException;
	
	Vector<Group> loadEmptyGroupsList(String sessionId,Vector<Criteria> criteria) throws WebCenterRemoteException;
}
