/*
 * Answers permission questions about one project's members for the discussion code: who the
 * project manager is, which groups and roles a user holds, who can view the project, and how a
 * participant expands to user ids. Most data is loaded lazily from the database layer and cached
 * in fields for the life of the instance, so answers reflect the project as first read. The
 * members tree backs most lookups, while per-user and per-role maps cache keyed results
 * separately.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.forwardaction.ForwardActionMgr;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectMembersTree;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.ProjectUserMemberMgrDB;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ProjectPermissions {
    String projectId;
    private Set<String> pmUserIds;
    /**
     * User id to the group and role ids returned for that user in this project, filled one user at
     * a time.
     */
    private Map<String, List<String>> groupsAndRolesForUser;
    /**
     * Role id to the group ids assigned to that role, filled one role at a time.
     */
    private Map<String, List<String>> groupAssignmentsForRole;
    private ProjectMembersTree projectMembersTree;
    /**
     * Flattened member ids plus users the project was forwarded to, built on the first call.
     */
    private Set<String> allUsersWithAccess;
    private ProjectMgrDB projectMgrDB = new ProjectMgrDB();
    private ForwardActionMgr forwardActionMgr = new ForwardActionMgr();
    private DiscussionPermissionManager dPM;
    private DiscussionParticipant pmParticipant;

    public ProjectPermissions(DiscussionPermissionManager dPM, String projectId) {
        this.projectId = projectId;
        this.dPM = dPM;
    }

    /**
     * Not cached here; each call asks the permission manager again.
     */
    public Project getProject() throws SQLException, Exception {
        return dPM.getProjectData(projectId);
    }

    boolean isPM(String userId) throws WebCenterRemoteException, SQLException, Exception {
        return getPMUserIds().contains(userId);
    }

    boolean isGroupPM(String groupId) throws SQLException, Exception {
        // A group counts as manager only when the project's manager is a group and its manager id
        // equals the given id.
        return getProject().isGroupPM() && groupId.equals(getProject().getManagerID());
    }

    Set<String> getPMUserIds() throws SQLException, Exception {
        // Loaded once per instance, through the bean's load method that skips the permission
        // check.
        if (pmUserIds == null) {
            pmUserIds = new HashSet<String>();
            ProjectTMBean projectBean = LocalBeanFinder.find(ProjectTMBean.class);
            pmUserIds.addAll(projectBean.loadPMUserIDsNoPermissionCheck(projectId));
        }
        return pmUserIds;
    }

    boolean isUserInvitedToGroupRole(String userId, String groupRoleId) throws SQLException {
        return getGroupsAndRolesForUser(userId).contains(groupRoleId);
    }

    /**
     * Two-step test: find the groups assigned to the role, then check whether the user belongs to
     * any of them.
     */
    boolean isUserInvitedToGroupRoleIndirectly(String userId, String groupRoleId) throws SQLException, Exception {
        if (groupAssignmentsForRole == null) {
            groupAssignmentsForRole = new HashMap<String, List<String>>();
        }
        if (!groupAssignmentsForRole.containsKey(groupRoleId)) {
            List<String> groupAssignments = new ArrayList<String>();
            ProjectGroupMemberMgrDB projectGroupMemberMgrDB = new ProjectGroupMemberMgrDB();

            Vector<String> roleAssignments = new Vector<String>();
            projectGroupMemberMgrDB.getProjectGroupIDsAssignedToRole(dPM.getAppContext(), projectId, groupRoleId,
                    roleAssignments);
            for (String roleAssignment : roleAssignments) {
                // Assignment strings carry the group id before "_UA". For example, "G7_UA3" splits
                // to "G7", and a string without "_UA" is kept whole.
                String[] roleAssignmentSplitted = roleAssignment.split("_UA");
                String groupId = "";
                // Empty assignment strings are skipped rather than adding an empty group id.
                if (roleAssignment.length() > 0) {
                    groupId = roleAssignmentSplitted[0];
                    groupAssignments.add(groupId);
                }

            }
            // Stored even when empty, so a role with no groups is not queried again.
            groupAssignmentsForRole.put(groupRoleId, groupAssignments);
        }
        List<String> groupRoleIdsForUser = getGroupsAndRolesForUser(userId);
        // Returns true on the first assigned group found among the user's group and role ids.
        for (String groupId : groupAssignmentsForRole.get(groupRoleId)) {
            if (groupRoleIdsForUser.contains(groupId))
                return true;
        }
        return false;
    }

    List<String> getGroupsAndRolesForUser(String userId) throws SQLException {
        if (groupsAndRolesForUser == null) {
            groupsAndRolesForUser = new HashMap<String, List<String>>();
        }
        // One database query per distinct user id; later calls reuse the cached list.
        if (!groupsAndRolesForUser.containsKey(userId)) {
            groupsAndRolesForUser.put(userId,
                    new ProjectUserMemberMgrDB().getUsersGroupAndRolesInProject(dPM.getAppContext(),
                            this.projectId, userId));
        }
        return groupsAndRolesForUser.get(userId);
    }

    ProjectMembersTree getProjectMembersTree() throws SQLException {
        if (projectMembersTree == null) {
            projectMembersTree = projectMgrDB.loadProjectMembersTreeData(dPM.getAppContext(), this.projectId);
        }
        return projectMembersTree;
    }

    Set<String> getUsersWithViewPermission() throws Exception {
        if (allUsersWithAccess == null) {
            allUsersWithAccess = getProjectMembersTree().getAllUserIDsFlattened();
            // Forwarded users are added to the set taken from the members tree.
            allUsersWithAccess.addAll(forwardActionMgr.getForwardedUserIDs(dPM.getAppContext(),
                    this.projectId));
        }
        return allUsersWithAccess;
    }

    /**
     * Rebuilt on every call. Users come from direct membership and role user assignees, and groups
     * from role group assignees and direct group members. The sets remove duplicates, and roles
     * themselves are not emitted.
     */
    List<DiscussionParticipant> getUsersAndGroupsForIndex() throws SQLException {
        Set<String> userIds = new HashSet<String>();
        Set<String> groupIds = new HashSet<String>();

        userIds.addAll(getProjectMembersTree().getUserMembers());

        for (ProjectMembersTree.ProjectRoleMemberData role : getProjectMembersTree().getRoleMembersData()) {
            userIds.addAll(role.getUserAssigneeUserIDs());
            for (ProjectMembersTree.ProjectRoleMemberData.GroupRoleAssigneeData group : role.getGroupAssigneeListData()) {
                groupIds.add(group.getAssigneeGroupData().getGroupID());
            }
        }
        for (ProjectMembersTree.ProjectGroupMemberData group : getProjectMembersTree().getGroupMembersData()) {
            groupIds.add(group.getGroupID());
        }

        // Users are added before groups; order within each kind follows HashSet iteration.
        List<DiscussionParticipant> result = new ArrayList<DiscussionParticipant>();

        for (String userId : userIds) {
            DiscussionParticipant user = new DiscussionParticipant();
            user.setIsGroup(false);
            user.setIsRole(false);
            user.setUserID(userId);
            result.add(user);
        }
        for (String groupId : groupIds) {
            DiscussionParticipant group = new DiscussionParticipant();
            group.setIsGroup(true);
            group.setIsRole(false);
            group.setGroupID(groupId);
            result.add(group);
        }

        return result;
    }

    boolean canGroupAccess(String groupId) throws Exception {
        // Test if the group has permission via the project, or because he is
        // manager
        return getProjectMembersTree().getGroupMemberDataByID(groupId) != null || isGroupPM(groupId);
    }

    boolean canRoleAccess(String roleId) throws SQLException {
        return getProjectMembersTree().getRoleMemberDataByID(roleId) != null;
    }

    boolean canGroupRoleAccess(String groupRoleId) throws SQLException, Exception {
        // The id is tried as a role first, then as a group.
        return canRoleAccess(groupRoleId) || canGroupAccess(groupRoleId);
    }

    Set<String> expandParticipant(DiscussionParticipant participant) throws SQLException, Exception {
        // && binds tighter than ||, so this branch covers role participants and group participants
        // whose id is found among the tree's role members; both expand to the role's assigned
        // users.
        if (participant.isRole() || participant.isGroup() && getProjectMembersTree().getRoleMemberDataByID(participant.getGroupID()) != null) {
            return getProjectMembersTree().getRoleAssignedUsersIDs(participant.getGroupID());
        }
        if (participant.isGroup()) {
            Set<String> members = getProjectMembersTree().getGroupMemberUsersIDs(participant.getGroupID());
            // A manager group with no members in the tree falls back to the permission manager's
            // group membership, copied into a new set.
            if ((members == null || members.size() == 0) && isGroupPM(participant.getGroupID())) {
                members = new HashSet<String>(dPM.getMembersForGroup(participant.getGroupID()));
            }
            // May be null when the tree has no entry for the group and it is not the manager
            // group.
            return members;
        }
        // A plain user participant expands to a one-element set holding its own id.
        Set<String> ids = new HashSet<String>();
        ids.add(participant.getUserID());
        return ids;
    }

    public Set<String> getRolesForGroup(String groupId) throws SQLException {
        return getProjectMembersTree().getRolesForGroup(groupId);
    }

    public DiscussionParticipant getPMParticipant() throws SQLException, Exception {
        // With no project, null is returned and nothing is cached, so the check repeats on every
        // call.
        if (getProject() == null) {
            return null;
        }
        if (pmParticipant == null) {
            pmParticipant = new DiscussionParticipant();
            Project project = getProject();
            pmParticipant.setIsGroup(project == null ? false : project.isGroupPM());
            pmParticipant.setIsRole(false);
            // The manager id goes into the group id or the user id field, depending on whether the
            // manager is a group.
            if (getProject().isGroupPM()) {
                pmParticipant.setGroupID(getProject().getManagerID());
            } else {
                pmParticipant.setUserID(getProject().getManagerID());
            }
        }
        return pmParticipant;
    }
}
