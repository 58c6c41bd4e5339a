package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Session Bean Remote Interface.
 * 
 */
public interface UserMgrTM
{

/**
 * Lookup name for this bean. In the methods below, Criteria vectors are combined with AND, as
 * stated on loadUserListView.
 */
public static final String JNDI_NAME = "webcenter/ejb/UserMgrTM";

/**
 *  @param criteria contains the collection of Criteria that must be satisfied (in AND conjuction) 
 */
Vector<UserView> loadUserListView ( String sessionId, Vector<Criteria> criteria ) throws WebCenterRemoteException;

/**
 * Loads the list of users depending on the input criteria and only those users that the current user can see when managing others users (user management)
 *  @param criteria as above
 * @param userToAssignId Id of user for whom we want to see the list of users that can be assigned
 */
Vector<UserView> loadUserListViewForUserManagement(String sessionId, Vector<Criteria> criteria, String userToAssignId) throws WebCenterRemoteException;

/**
 * Loads the list of users depending on the input criteria
 *  @param criteria as above
 */
Vector<User> loadUserList (String sessionId, Vector<Criteria> criteria) throws WebCenterRemoteException;

/**
 *  Loads the list of users depending on the input criteria
 *  @param criteria as above
 *  @param maxRows maximum number of rows to be loaded
 */
Vector<User> loadUserList (String sessionId, Vector<Criteria> criteria, int maxRows) throws WebCenterRemoteException;

/**
 *  Loads the list of users depending on the input criteria
 *  @param criteria as above
 *  @param maxRows maximum number of rows to be loaded
 * 	@param includeDeleted true if to include the users marked as deleted
 */
Vector<User> loadUserList (String sessionId, Vector<Criteria> criteria, int maxRows, boolean includeDeleted) throws WebCenterRemoteException;

/**
 *  Loads a page of the list of users depending on the input criteria
 *  @param criteria as above
 *  @param startIndex index of the first row to be loaded
 *  @param limit maximum number of rows to be loaded
 */
public List<User> loadPagedUserList(String sessionId, Vector<Criteria> criteria, int startIndex, int limit);

/**
 *  Loads the list of users depending on the input criteria and the visible list type
 */
public Vector<User> loadVisibleUsers(String sessionId, String stationary, Vector<Criteria> criteria,
		int maxRows, boolean includeDeleted, UserMgrDB.UserListType userListType, int filterType) throws WebCenterRemoteException;

/**
 *  Loads the list of users depending on the input criteria
 * 	@param onlyActive true if to only select active/enabled users
 */
Vector<User> loadVisibleUsers (String sessionId, String stationary, Vector<Criteria> criteria, int maxRows, boolean includeDeleted, boolean onlyActive)
		throws WebCenterRemoteException;

/**
 *  Loads the list of users modified since the given date
 */
Vector<User> loadUserListModifiedSince (String sessionId, long lastModifiedOn) throws WebCenterRemoteException;

/**
 *  Loads the list of users specified
 *  @param userIds the list of Id of the users that are to be loaded; if emtpy or null, all users are loaded
 */
Vector<User> loadSpecifiedUserList (String sessionId, Vector<String> userIds) throws WebCenterRemoteException;
/**
 * Unlike loadSpecifiedUserList, this takes no session id.
 */
Vector<User> loadSpecifiedUserListAdmin (Vector<String> userIds) throws WebCenterRemoteException;

/**
 * Expires all passwords that will have expired after the execution of this method 
 * because of the new overrided individual password rule or the new collective
 * password rule attached to the new assigned set of usergroups    
 */
public void expireAllPasswords( String sessionId ) throws WebCenterRemoteException;

/**
 * Returns full Project objects, not views.
 */
public Vector<Project> loadActiveProjectsByUserMember(String sessionId, String userId) throws WebCenterRemoteException;

public Vector<User> loadFullPMList(String sessionId, Vector<Criteria> criteria) throws WebCenterRemoteException;

/**
 * The dependencies come back as a Properties table rather than a typed object.
 */
public Properties loadUserDependenciesInGroup(String sessionId, String userId, String groupId) throws WebCenterRemoteException;
public Vector<User> loadUsersThatUserCanExecuteWorkIndirectly(String sessionId, String performerId) throws WebCenterRemoteException;

/**
 * Returns a List rather than a Vector. maxRows caps the size, and userListType chooses which
 * visible list is read, as in loadVisibleUsers.
 */
List<User> loadAllVisibleUsers(String sessionId, String userId, boolean includeDeleted, boolean onlyActive, int maxRows, UserMgrDB.UserListType userListType) throws WebCenterRemoteException;

/**
 * Returns locations rather than users. filterString is passed separately from the criteria vector.
 */
public List<LocationView> loadVisibleLocationsWithUsers(String sessionId, String filterString, Vector<Criteria> criteria,
                                                        boolean onlyActive) throws WebCenterRemoteException;
}
