/*
 * Remote contract for a single group or role and its members, bound under the JNDI name below. It
 * saves, finds and deletes groups, adds and removes user members, reads project and folder
 * permission views for a group or a member, and counts or pages the projects linked to a group.
 * Groups and roles share the Group type and have separate lookups by name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.FolderGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Vector;

public interface GroupTM {

    public static final String JNDI_NAME = "webcenter/ejb/GroupTM";

    Group save(String userId, Group group) throws WebCenterRemoteException;

    Group findById(String userId, String id) throws WebCenterRemoteException;

    Group findRoleByName(String userId, String name) throws WebCenterRemoteException;

    Group findGroupByName(String userId, String groupName) throws WebCenterRemoteException;

    void markAsDeleted(String userId, String id) throws WebCenterRemoteException;

    void markAsDeletedForce(String userId, String id) throws WebCenterRemoteException;

    Vector<UserInGroup> loadUserList(String userId, String id, Vector<Criteria> criteria, boolean activeUsersOnly, boolean checkGroupManager) throws WebCenterRemoteException;
    
    Vector<String> loadUserMembersForGroupsList(String userId, Vector<String> groupIds) throws WebCenterRemoteException;

    Vector<User>  loadPotentialUserList(String userId, String id, String projectID) throws WebCenterRemoteException;

    /**
     * sortDir and start give the sort direction and the first row, so results arrive one slice at
     * a time; getTotalProjectsByMember below takes the same group ID and criteria and returns the
     * total.
     */
    Vector<ProjectView>  loadProjectsByGroupMember(String userId, String id, Vector<Criteria> criteria, int sortDir, int start) throws WebCenterRemoteException;
    
    void addUsersToGroup(String userId, String groupId, Vector<String> vUsers) throws WebCenterRemoteException;

    void forceRemoveUserMemberFromGroup(String userId, String memberId, String groupId) throws WebCenterRemoteException;
    
    ProjectGroupPermissionView loadProjectPermissions(String userId, String projectId, String groupId) throws WebCenterRemoteException;
    
    ProjectGroupPermissionView loadProjectPermissionsForMember(String userId, String projectId, String memberId) throws WebCenterRemoteException;

    Vector<FolderGroupPermissionView> loadAllFoldersPermissionsForMember(String userId, String projectID, String memberID) throws WebCenterRemoteException;

    Vector<ProjectView> loadAssignedRoleProjectList(String userId, String roleId) throws WebCenterRemoteException;

    FolderGroupPermissionView loadProjectFolderPermissions(String userId, String projectID, String folderID, String groupID) throws WebCenterRemoteException;
    
    FolderGroupPermissionView loadProjectFolderPermissionsForMember(String userId, String projectId, String folderId, String memberId) throws WebCenterRemoteException;
    
    Vector<GroupRole> loadSystemRoleList(String userId, String groupId) throws WebCenterRemoteException;

	/**
	 * Count for loadPotentialGroupProjects, which takes the same group ID and criteria plus a
	 * start offset; this count is an int, while the member total below is a long.
	 */
	int countPotentialGroupProjects(String userId, String grouId, Vector<Criteria> criteria) throws WebCenterRemoteException;
    
    long getTotalProjectsByMember(String userId, String grouId, Vector<Criteria> criteria) throws WebCenterRemoteException;
	
    Vector<ProjectView> loadPotentialGroupProjects(String userId, String grouId, Vector<Criteria> criteria, int start)
									                            throws WebCenterRemoteException;
	/**
	 * These three take only the session, group ID and activeUsersOnly; the first returns
	 * UserInGroup links, and the other two return plain User records.
	 */
	Vector<UserInGroup> loadNestedUserMembers(String sessionId, String groupId, boolean activeUsersOnly) throws WebCenterRemoteException;
    
    Vector<User>  loadNestedUsers(String sessionId, String groupId, boolean activeUsersOnly) throws WebCenterRemoteException;
    Vector<User>  loadNestedPMUsers(String sessionId, String groupId, boolean activeUsersOnly) throws WebCenterRemoteException;
	
	/**
	 * @param id alpha-numeric userInGroup ID
	 * @return the queried object
	 * @throws WebCenterRemoteException
	 */
	UserInGroup loadUserInGroup(String id) throws WebCenterRemoteException;
	
	/**
	 * @param userInGroup instance to be saved
	 * @throws WebCenterRemoteException
	 */
	void updateUserInGroup(UserInGroup userInGroup) throws WebCenterRemoteException;
	
	// returns non-migrated group IDs
	Vector<String> migrateEmptyGroupsToRoles(String userId, Vector<String> groupsToMigrate) throws WebCenterRemoteException;

	/**
	 * Stores the role IDs that roleId may manage and reports success as a boolean;
	 * loadManageableRolesByRoleId reads them back as Group objects.
	 */
	boolean saveManageableRoles(String userId, String roleId, Vector<String> vRolesIds) throws WebCenterRemoteException;

	Vector<Group> loadManageableRolesByRoleId(String userId, String roleId) throws WebCenterRemoteException;
	
	/**
	 * Applies one status to each listed user member in a single call, and declares no checked
	 * WebCenterRemoteException.
	 */
	void setUserMembersGroupManagers(String sessionId, String groupId, Vector<String> userIds, boolean status);

	/**
	 * Paged form of loadUserList that adds string sorters, a sort code and a start index, and
	 * declares no checked exception; getTotalUserMemberCountForGroupID supplies the matching
	 * total.
	 */
	Vector<UserInGroup> loadUserListByGroupID(String userId, String id, Vector<Criteria> criteria, List<String> sorters,
			boolean activeUsersOnly, boolean checkGroupManager,  int sort, int startIndex) ;
	
	int getTotalUserMemberCountForGroupID(String userID, String groupID);

}
