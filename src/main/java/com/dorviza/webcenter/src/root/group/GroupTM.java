package com.dorviza.webcenter.src.root.group;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupRole;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.root.view.FolderGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import com.dorviza.webcenter.shared.util.Pair;

/**
 * Remote contract for group and role management. Apart from a few late additions, every method
 * takes the caller's session ID first.
 */
public interface GroupTM
{
  /**
   * Interface constant; callers inline this value at compile time.
   */
  public final static String JNDI_NAME = "GroupTM";

  /**
   * Save group entry.
   *
   * @param sessionID HTTP Session Id
   * @param grp Group object to save
   * @return Saved group object.
   */
  public Group save(String sessionID, Group grp) throws WebCenterRemoteException;

  /**
   *@param sessionID HTTP Session Id
   * @param groupURI Group URI
   * @return group entry represented by groupURI.
   */
  public Group findById(String sessionID, String groupURI) throws WebCenterRemoteException;

  /**
   * @param sessionID HTTP Session Id
   * @param name Role name
   * @return Role entry represented by name.
   **/
  public Group findRoleByName(String sessionID, String name) throws WebCenterRemoteException;

  /**
   * Batch form of findRoleByName that returns a Map rather than a single Group. Callers should
   * look up each requested name in the result instead of assuming the map holds one entry per
   * name.
   */
  public Map<String, Group> findRolesByNames(String sessionID, List<String> names) throws WebCenterRemoteException;
  
  /**
   * @param sessionID HTTP Session Id
   * @param name Group name
   * @return Group entry represented by name.
   **/
  public Group findGroupByName(String sessionID, String name) throws WebCenterRemoteException;

  /**
   * Mark the group for deletion
   *
   * @param sessionID HTTP Session Id
   * @param groupURI Group URI
   */
  public void markAsDeleted(String sessionID, String groupURI) throws WebCenterRemoteException;

  /**
   * Mark the group for deletion, and remove any project role or permission
   *
   * @param sessionID HTTP Session Id
   * @param groupURI Group URI
   */
  public void markAsDeletedForce(String sessionID, String groupURI) throws WebCenterRemoteException;

  /**
   * Load user in group list for a given group URI.
   *
   * @param sessionID HTTP Session Id
   * @param groupURI Group URI
   * @param criteria Vector with filter criteria or null if not available.
   * @param includeAll Used to specify if other than ACTIVE entries should be included.
   * @param resultsLimited boolean set if results count should be limited
   * @return Vector of #UserInGroup objects for all user group members in group identified by groupURI and
   * satisfying given criteria.
   */
  public Vector<UserInGroup> loadUserList(String sessionID, String groupURI,
                                          Vector<Criteria> criteria, boolean includeAll, boolean resultsLimited)
    throws WebCenterRemoteException;

  /**
   * Load user in group list for a given group URI.
   *
   * @param sessionID HTTP Session Id
   * @param groupURI Group URI
   * @param criteria Vector with filter criteria or null if not available.
   * @param resultsLimited boolean set if results count should be limited
   * @return Vector of #UserInGroup objects for all user group members in group identified by groupURI and
   * satisfying given criteria.
   */
  public Vector<UserInGroup> loadUserListFlexAdmin(String sessionID, String groupURI,
                                          Vector<Criteria> criteria, boolean resultsLimited)
    throws WebCenterRemoteException;

  /**
   * @param sessionID HTTP Session Id
   * @param groupURIList group uri list
   * @result List of all users in group separated by "/" (name not uri)
   */
  public Vector<String> loadUserMembersForGroupsList(String sessionID, Vector<String> groupURIList) throws WebCenterRemoteException;

  /**
   * Load potential user list.
   *
   * @param sessionID HTTP Session Id
   * @param groupURI Group URI. If parameter is null ALL users, even users with SUPERUSER role are searched.
   * @param searchClause part of the user name for filtering
   * @param maxResults max results
   * @param userListType user list type
   * @return List of #UserView objects for the users that can be added to the group
   * identified by groupURI.
   */
  public List<UserView> loadPotentialUserList(String sessionID, String groupURI, String searchClause, int maxResults, UserMgrDB.UserListType userListType)
    throws WebCenterRemoteException;

  /**
   * Load projects for the member user identified
   * by userId.
   *
   * @param sessionID HTTP Session Id
   * @param userID User ID for which we need project list.
   * @param critList Vector with criteria for the search.
   * @return Vector of #ProjectView objects for all projects to which the
   * specified user is invited to, satisfying given criteria.
   */
  public Vector<ProjectView> loadProjectsByGroupMember(String sessionID,
                                                       String userID,
                                                       Vector<Criteria> critList, int startFrom, int maxResults) throws WebCenterRemoteException;

  /**
   * Validates that the users from the groups only being imported have no user-id conflicts with the users in the
   * database. If such conflicts exist, the import is canceled. If not, the import continues
   *
   * @param sessionID HTTP Session Id
   * @param groupIDs List of groups being imported
   * @throws WebCenterRemoteException thrown if the import can not go on
   */
  public void validateCanTransferUsersToGroups(String sessionID, List<String> groupIDs) throws WebCenterRemoteException;

  /**
   * Transfer the users in the user vector to the group represented by the group uri
   *
   * @param sessionID HTTP Session Id
   * @param groupID group uri
   * @param userIDs users in the group
   * @throws WebCenterRemoteException
   */
  public void addUsersToGroup(String sessionID, String groupID, Vector<String> userIDs) throws WebCenterRemoteException;

  /**
   * Force remove user from group. This method ignores the restriction for deleting a member
   * if there are active projects in which he/she belongs.
   *
   * @param sessionID HTTP Session Id
   * @param groupURI Group URI
   * @param userURI User related URI
   */
  public void forceRemoveUserMemberFromGroup(String sessionID, String groupURI, String userURI)
    throws WebCenterRemoteException;

  /**
   * Loads the rights that a group has on a project
   *
   * @param sessionID HTTP Session Id
   * @param projectID project URI for which to retrieve information.
   * @param groupID group URI for which to retrieve information.
   * @return ProjectGroupPermissionView the "group" rights on this project
   */
  public ProjectGroupPermissionView loadProjectPermissions(String sessionID, String projectID, String groupID) throws WebCenterRemoteException;

  /**
   * Loads the rights that a group has on a project (computed based on the permissions of the group)
   *
   * @param sessionID HTTP Session Id
   * @param projectID project URI for which to retrieve information.
   * @param userURI
   * @return ProjectGroupPermissionView the group rights on this project
   */
  public ProjectGroupPermissionView loadProjectPermissionsForMember(String sessionID, String projectID, String userURI) throws WebCenterRemoteException;

  /**
   * Loads the rights that the user has on all folders under a project (computed based on the permissions of the group)
   *
   * @param sessionID HTTP Session Id
   * @param projectURI project URI for which to retrieve information.
   * @param userURI
   * @return Vector of FolderGroupPermissionView with the rights on the folders of this project
   */
  public Vector<FolderGroupPermissionView> loadAllFoldersPermissionsForMember(String sessionID, String projectURI, String userURI) throws WebCenterRemoteException;

  /**
   * Loads the projects to which a user is assigned a role. In Super Role view
   *
   * @param sessionID HTTP Session Id
   * @param roleId role URI.
   * @return Vector of ProjectView
   */
  public Vector<ProjectView> loadAssignedRoleProjectList(String sessionID, String roleId)
    throws WebCenterRemoteException;

  /**
   * Loads the rights that a group has on a folder under a project
   *
   * @param sessionID HTTP Session Id
   * @param projectURI project URI
   * @param userURI user URI
   * @param folderURI folder URI
   * @return FolderGroupPermissionView the rights for the group
   */
  public FolderGroupPermissionView loadProjectFolderPermissions(String sessionID, String projectURI, String userURI,
                                                                String folderURI) throws WebCenterRemoteException;

  /**
   * Loads the rights that a user has on a folder under a project (computed based on the permissions of the user)
   *
   * @param sessionID HTTP Session Id
   * @param projectURI project URI
   * @param userURI user URI
   * @param folderURI folder URI
   * @return FolderGroupPermissionView the rights for the group
   */
  public FolderGroupPermissionView loadProjectFolderPermissionsForMember(String sessionID, String projectURI, String userURI,
                                                                String folderURI) throws WebCenterRemoteException;


  /**
   *System view for roles
   */
  public Vector<GroupRole> loadSystemRoleList(String sessionId, String groupId) throws WebCenterRemoteException;

  /**
   * The count comes back as an int here, while getTotalProjectsByMember returns a long. Code that
   * adds or compares the two must widen the int first.
   */
  public int countPotentialGroupProjects(String sessionID, String groupId, Vector<Criteria> criteria) throws WebCenterRemoteException;
  public long getTotalProjectsByMember (String sessionID, String groupId, Vector<Criteria> criteria) throws WebCenterRemoteException;

  /**
   * maxResults caps the result size. Pair it with countPotentialGroupProjects when the caller
   * needs to know whether the list was truncated.
   */
  public Vector<ProjectView> loadPotentialGroupProjects(String sessionID, String groupId, Vector<Criteria> criteria, int maxResults) throws WebCenterRemoteException;

  /**
   * @param sessionID
   * @param groupId
   * @return a list of Webcenter Users that are members of the group
   * @throws WebCenterRemoteException
   */
  public Vector<UserInGroup> loadNestedUserMembers(String sessionID, String groupId, boolean deepLoad) throws WebCenterRemoteException;

  /**
   * Same parameters as loadNestedUserMembers, but returns User objects instead of UserInGroup
   * entries.
   */
  public Vector<User> loadNestedUsers(String sessionID, String groupId, boolean deepLoad) throws WebCenterRemoteException;

  /**
   * Same signature shape as loadNestedUsers. Keep the deepLoad parameter consistent between the
   * two when changing either.
   */
  public Vector<User> loadNestedPMUsers(String sessionID, String groupId, boolean deepLoad) throws WebCenterRemoteException;

  /**
   * @param userRelatedURI
   * @return UserInGroup object representing the given URI
   */
  public UserInGroup loadUserInGroup(String userRelatedURI) throws WebCenterRemoteException;
  /**
   * Input and output are both Vectors of IDs. Callers must not assume the returned Vector has the
   * same size or order as the input.
   */
  public Vector<String> migrateEmptyGroupsToRoles(String sessionID, Vector<String> groupIds) throws WebCenterRemoteException;
  
  /**
   * Returns a boolean as well as declaring WebCenterRemoteException, so callers have to handle
   * both a false result and an exception.
   */
  public boolean saveManageableRoles(String sessionID, String roleId, Vector<String> manageableRoleIds) throws WebCenterRemoteException;
  /**
   * Overloaded. This form returns the roles directly, while the FetchHandler form below wraps them
   * in a FetchResult. Changes to one usually need to be mirrored in the other.
   */
  public Vector<Group> loadManageableRolesByRoleId(String sessionID, String roleId) throws WebCenterRemoteException;
  /**
   * Takes a FetchHandler and AppContext but no different lookup key, so both overloads are keyed
   * by the same sessionID and roleId.
   */
  public FetchResult<Vector<Group>> loadManageableRolesByRoleId(FetchHandler fetchHandler, AppContext appCtx, String sessionID, String roleId) throws WebCenterRemoteException;

  /**
   * Declares no checked exception. Failures here surface only as unchecked exceptions, unlike the
   * older methods of this interface.
   */
  void setUserMembersGroupManagers(String sessionID, String groupID, List<String> memberUserIDs, boolean makeMgrFlag);

  /**
   * Single-argument counterpart of setUserMembersGroupManagers. It takes no group list, so it
   * cannot be used to limit the change to particular groups.
   */
  void setUserMemberAsGroupManager(String sessionID, String userId, boolean manager);

  /**
   * Paged through the start and limit ints, and declares no checked exception. Callers must handle
   * failures themselves.
   */
  public Vector<UserInGroup> loadUserListByGroupID(String sessionID, String groupURI, Vector<Criteria> criteria, List<String> groupManagerVisibility, boolean includeAll, boolean canManageMembership, int start, int limit);

  /**
   * Returns an int total and declares no checked exception. It is meant as the count companion to
   * the paged loadUserListByGroupID.
   */
  int getTotalUserMemberCountForGroupID(String sessionID, String groupURI);

  Group findByIdLocal(String objectId) throws WebCenterRemoteException;

  Group findRoleByNameLocal(String roleName) throws WebCenterRemoteException;

  Group findGroupByNameLocal(String groupName) throws WebCenterRemoteException;

  Pair<List<Group>, Boolean> getGroupsInRoleForAnUser(String projectID, Group role, String userID);
}
