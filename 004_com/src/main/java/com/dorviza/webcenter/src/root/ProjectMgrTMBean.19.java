package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberInvitedEvent;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * With bean-managed transactions the container begins no transaction around these methods. If a
 * later step throws, earlier inserts and updates made in the same call are not rolled back by the
 * container.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote(ProjectMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {

    protected GroupMgrDB _groupMgrDB = new GroupMgrDB();

    @EJB
    private EventBusBean eventBusBean;

    /**
     * The member ID is resolved and the work delegated. An empty ID gives
     * IllegalArgumentException, and an ID that does not load gives IllegalStateException.
     */
    private void updateUserInPersonPermissions(AppContext ctx, String memberID, Permission perm) throws java.lang.IllegalArgumentException, java.sql.SQLException, java.lang.Exception {
        if (!StringUtils.checkForValue(memberID))
            throw new IllegalArgumentException("Invalid member ID parameter");

        ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
        ProjectUserMember member = new ProjectUserMember();
        if (!memberDB.load(ctx, memberID, member))
            throw new java.lang.IllegalStateException("Project member cannot be loaded");

        updateUserInPersonPermissions(ctx, member, perm);
    }

    /**
     * For a member holding a role, perm is ORed into the permission of the same user's role-less
     * in-person membership in the project, so that membership ends up with at least perm. If the
     * user has no such membership, nothing changes.
     */
    private void updateUserInPersonPermissions(AppContext ctx, ProjectUserMember member, Permission perm)
            throws java.lang.IllegalArgumentException, java.sql.SQLException, java.lang.Exception {
        if (member == null)
            throw new java.lang.IllegalArgumentException("Not initialized project user member parameter");

        //Check if specified project user member plays role in project
        boolean hasRole = StringUtils.checkForValue(member.getRoleID());
        // This return also ends the mutual recursion with saveUserPermissionsForMember. That
        // method calls back here for the in-person member found below with a null role ID. If that
        // member carried a role ID, the two methods would keep calling each other.
        if (!hasRole)
            return;

        //Load user-in-person of the user
        ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
        ProjectUserMember userInPerson = memberDB.findUserMemberWithRole(ctx, member.getProjectID(), member.getUserMemberID(), null, true);
        if (userInPerson != null && userInPerson.isLoaded()) {
            ProjectUserPermissionDB userPermDB = new ProjectUserPermissionDB();
            ProjectUserPermission userInPersonPerm = userPermDB.loadProjectMemberPermission(ctx, userInPerson.getObjectID(), true);
            if (!userInPersonPerm.isLoaded())
                throw new java.lang.IllegalStateException("Project user member permissions cannot be loaded");

            //Construct OR combination of permissions
            userInPersonPerm.setPerm(Permission.ORPermissions(userInPersonPerm.getPerm(), perm));
            //Save updated permissions to DB
            saveUserPermissionsForMember(ctx, userInPerson.getObjectID(), userInPersonPerm.getPerm());
        }
    }

    /**
     * The group member ID is resolved and the work delegated. The same exceptions as the user
     * variant apply.
     */
    private void updateUserInPersonPermissionsForGroup(AppContext ctx, String memberID, Permission perm) throws java.lang.IllegalArgumentException, java.sql.SQLException, java.lang.Exception {
        if (!StringUtils.checkForValue(memberID))
            throw new IllegalArgumentException("Invalid member ID parameter");

        ProjectGroupMemberDB memberDB = new ProjectGroupMemberDB();
        ProjectGroupMember member = new ProjectGroupMember();
        if (!memberDB.load(ctx, memberID, member))
            throw new java.lang.IllegalStateException("Project member cannot be loaded");

        updateUserInPersonPermissionsForGroup(ctx, member, perm);
    }

    /**
     * Finds all users as members of group
     * Gathers the user-in-person project members among these users (only if the group member plays a role)
     * Adds the given permissions to the effective permission of each such user-in-person
     *
     * @param ctx    - application context
     * @param member - specified project group member to check
     * @param perm   - permissions for member
     * @throws java.lang.IllegalArgumentException when parameters are incorrect
     * @throws java.sql.SQLException              when database failure arises
     * @throws java.lang.Exception                when something else is going wrong
     */
    private void updateUserInPersonPermissionsForGroup(AppContext ctx, ProjectGroupMember member, Permission perm)
            throws java.lang.IllegalArgumentException, java.sql.SQLException, java.lang.Exception {
        if (member == null)
            throw new java.lang.IllegalArgumentException("Not initialized project group member parameter");

        //Check if specified project group member plays role in project
        boolean hasRole = StringUtils.checkForValue(member.getRoleID());
        if (!hasRole)
            return; //If not - nothing to do

        // These are the group's users. Only in-person members whose user appears here get the OR.
        Vector<UserInGroup> userList = new Vector<UserInGroup>();
        UserInGroupDB uigDB = new UserInGroupDB();
        //Load all real users from this group member
        uigDB.loadByGroupID(ctx, member.getGroupMemberID(), userList, null, false);
        Vector<String> groupMemberIDs = UserInGroup.getUserIDsFromVector(userList);

        //Load list of user-in-persons within the project
        Vector<ProjectUserMember> projUserInPersonList = new Vector<ProjectUserMember>();
        ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
        memberMgrDB.getProjectUserMemberInPersonListByProject(ctx, member.getProjectID(), projUserInPersonList);

        ProjectUserPermission userInPersonPerm;
        ProjectUserPermissionDB userPermDB = new ProjectUserPermissionDB();
        //Find all user-in-persons that are members of this group (conjunction with list of actual user members)
        for (ProjectUserMember memberInPerson : projUserInPersonList) {
            // Vector.contains scans linearly, so this costs in-person members times group users.
            // An unloadable permission throws after earlier members in the loop were already
            // saved.
            if (groupMemberIDs.contains(memberInPerson.getUserMemberID())) {
                userInPersonPerm = userPermDB.loadProjectMemberPermission(ctx, memberInPerson.getObjectID(), true);
                if (userInPersonPerm.isLoaded()) {
                    userInPersonPerm.setPerm(Permission.ORPermissions(userInPersonPerm.getPerm(), perm));
                    //Save updated permissions to DB
                    saveUserPermissionsForMember(ctx, memberInPerson.getObjectID(), userInPersonPerm.getPerm());
                } else {
                    throw new java.lang.IllegalStateException("Project user member permissions cannot be loaded");
                }
            }
        }

    }

    /**
     * The member must already have a permission row, otherwise ObjectDoesNotExistException is
     * thrown. A soft-deleted row is revived before the write. The stored value is replaced, not
     * ORed, and then pushed on to the same user's in-person membership.
     */
    private void saveUserPermissionsForMember(AppContext ctx, String memberId, Permission perm) throws java.sql.SQLException, java.lang.Exception {
        ProjectUserPermissionDB userPermDB = new ProjectUserPermissionDB();
        ProjectUserPermission userPerm = userPermDB.loadProjectMemberPermission(ctx, memberId, false);
        if (!userPerm.isLoaded()) {
            throw new ObjectDoesNotExistException();
        } else {
            if (userPerm.isDeleted()) {
                userPermDB.unmarkAsDeleted(ctx, userPerm.getObjectID(), "Project_User_Permissions");
            }
            userPerm.setPerm(perm);
            userPermDB.update(ctx, userPerm);
            updateUserInPersonPermissions(ctx, memberId, userPerm.getPerm());
        }
    }

    /**
     * This follows the same pattern for a group member. The stored value is then ORed into the
     * in-person memberships of every user in the group.
     */
    private void saveGroupPermissionsForMember(AppContext ctx, String projectId, String memberId, Permission perm) throws java.sql.SQLException, java.lang.Exception {
        ProjectGroupPermissionDB groupPermDB = new ProjectGroupPermissionDB();
        ProjectGroupPermission groupPerm = groupPermDB.loadProjectMemberPermission(ctx, memberId, false);
        if (!groupPerm.isLoaded()) {
            throw new ObjectDoesNotExistException();
        } else {
            if (groupPerm.isDeleted()) {
                groupPermDB.unmarkAsDeleted(ctx, groupPerm.getObjectID(), "Project_Group_Permissions");
            }
            groupPerm.setPerm(perm);
            groupPermDB.update(ctx, groupPerm);
            updateUserInPersonPermissionsForGroup(ctx, memberId, groupPerm.getPerm());
        }
    }

    /**
     * Invites a group or a user to project and assigns it to a defined role within the project
     *
     * @param ctx                           - application context
     * @param operator                      - user information of User who performs invitation
     * @param projectID                     - project ID
     * @param roleID                        - role ID
     * @param roleAssigneeID                - ID of the group or user assigned to the role
     * @param isAssigneeGroup               - (true - if we have a group specified in roleAssigneID parameter)
     * @param groupRepresentativeUserID - the ID specify what is a new group representative user ID (or null value if none)
     * @param perms                         - permissions for the project and folders (or null value if none)
     * @return boolean - (true - in case of new member, false - if it was already a member)
     * @throws java.sql.SQLException                                         when database failure arises
     * @throws com.dorviza.webcenter.src.util.InvalidParameterException when incorrect parameter supplied into method
     * @throws java.lang.Exception                                       when something else is going wrong
     */
    private boolean doAssignRoleInProjectImpl(AppContext ctx, Operator operator, String projectID, String roleID, String roleAssigneeID,
                                              boolean isAssigneeGroup, String groupRepresentativeUserID, HashMap<String, Permission> perms)
            throws java.sql.SQLException, com.dorviza.webcenter.src.util.InvalidParameterException, java.lang.Exception {

        //Check parameters for validity
        if (!StringUtils.checkForValue(roleID) || !StringUtils.checkForValue(roleAssigneeID))
            throw new com.dorviza.webcenter.src.util.InvalidParameterException();

        //Invite group or user
        boolean newMemberInvited = false;

        ProjectDB projectDB = new ProjectDB();
        GroupDB groupDB = new GroupDB();
        UserDB userDB = new UserDB();
        String invitedGroupName = null, invitedUserName = null;
        Group invitedGroup = null;
        User representativeUser = null, invitedUser = null;

        // Only a newly inserted membership updates the project's modified date, loads names and
        // fires events. An existing member, or a role refused as a group, returns false with no
        // event.
        if (isAssigneeGroup) {
            if (inviteGroupAssignedToRoleImpl(ctx, projectID, roleID, roleAssigneeID, groupRepresentativeUserID, perms)) {
                projectDB.updateModifiedDate(ctx, projectID);
                invitedGroup = new Group();
                // If the group does not load, its name stays null and the event block below is
                // skipped, although the method still returns true.
                if (groupDB.load(ctx, roleAssigneeID, invitedGroup)) {
                    invitedGroupName = invitedGroup.getName();
                }
                if (StringUtils.checkForValue(groupRepresentativeUserID)) {
                    representativeUser = new User();
                    userDB.load(ctx, groupRepresentativeUserID, representativeUser);
                }
                newMemberInvited = true;
            }
        } else {
            if (inviteUserAssignedToRoleImpl(ctx, projectID, roleID, roleAssigneeID, perms)) {
                projectDB.updateModifiedDate(ctx, projectID);
                invitedUser = new User();
                if (userDB.load(ctx, roleAssigneeID, invitedUser)) {
                    invitedUserName = invitedUser.getName();
                }
                newMemberInvited = true;
            }
        }

        Group aRole = null;
        // Events fire only when a name was obtained for a newly invited group or user.
        if (StringUtils.checkForValue(invitedGroupName) || StringUtils.checkForValue(invitedUserName)) {

            //Get information to submit
            aRole = new Group();
            groupDB.load(ctx, roleID, aRole);

            //Construct permission rights set for specified role
            HashMap<String, Permission> rolePermSet = new HashMap<String, Permission>();
            ProjectGroupPermissionMgrDB pgpMgrDB = new ProjectGroupPermissionMgrDB();
            FolderGroupPermissionMgrDB fgpMgrDB = new FolderGroupPermissionMgrDB();

            //Get project permissions of the role
            ProjectGroupPermission projGroupPerm = pgpMgrDB.findGroupPermission(ctx, roleID, projectID);
            rolePermSet.put("project", projGroupPerm.getPerm());

            //Get list of effective permissions for all folders
            Vector<FolderGroupPermission> fgpObjList = fgpMgrDB.loadAllFoldersEffectiveGroupPermissions(ctx, projectID, roleID);
            for (FolderGroupPermission fgpObj : fgpObjList) {
                rolePermSet.put(fgpObj.getFolderID(), fgpObj.getPerm());
            }

            //Prepare permission list for single method parameter
            Vector<HashMap<String, Permission>> permList = null;
            // A single perms map is wrapped in a one-element list. Null perms stay null rather
            // than becoming an empty list.
            if (perms != null) {
                permList = new Vector<HashMap<String, Permission>>(1);
                permList.add(perms);
            }

            //Submit event and notify clients
            if (isAssigneeGroup && StringUtils.checkForValue(invitedGroupName)) {

                Vector<ProjectGroupMemberView> groupMemberViews = new Vector<ProjectGroupMemberView>();

                //Get object representing all group member information for invitation event
                ProjectGroupMemberMgrDB groupMemberDB = new ProjectGroupMemberMgrDB();
                // This is looked up after the insert, so the view carries the stored membership
                // with its generated ID.
                ProjectGroupMember groupMember = groupMemberDB.findGroupProjectMemberWithRole(ctx, projectID, roleAssigneeID, roleID, true);

                //Create project member view
                ProjectGroupMemberView groupMemberView = new ProjectGroupMemberView();
                groupMemberView.setProjectGroupMember(groupMember);
                groupMemberView.setRoleGroup(aRole);
                groupMemberView.setGroup(invitedGroup);
                // The representative is attached only when its ID passes isIDFormat. A non-empty
                // ID in another format was loaded above but is left out of the view.
                if (IdGenerator.isIDFormat(groupRepresentativeUserID)) {
                    groupMemberView.setAssigneeUser(representativeUser);
                }
                groupMemberViews.add(groupMemberView);

                //Create invitation event
                ProjectMemberInvitedEvent event = new ProjectMemberInvitedEvent(ctx, operator, projectID);
                //Write added to the project groups list in role
                event.setInvitedGroupsInRoles(groupMemberViews);
                //Submit event
                eventBusBean.submitEvent(event);

                // The raw List cast gives the group and the user call the same static argument
                // types, so both resolve to the same submitPermissionsChangedEvent overload. It is
                // submitted after the invitation event.
                submitPermissionsChangedEvent(ctx, operator, projectID, roleID, (List) groupMemberViews, permList);

            } else if (!isAssigneeGroup && StringUtils.checkForValue(invitedUserName)) {

                Vector<ProjectUserMemberView> userMemberViews = new Vector<ProjectUserMemberView>();

                //Prepare information about player for notification message
                //Get object representing all user member information for invitation event
                ProjectUserMemberMgrDB userMemberDB = new ProjectUserMemberMgrDB();
                ProjectUserMember userMember = userMemberDB.findUserMemberWithRole(ctx, projectID, roleAssigneeID, roleID, true);

                //Create project user member view
                UserView userView = userDB.loadUserView(ctx, roleAssigneeID);
                ProjectUserMemberView userMemberView = new ProjectUserMemberView();
                userMemberView.setProjectUserMember(userMember);
                userMemberView.setUserView(userView);
                userMemberView.setRoleGroup(aRole);
                userMemberViews.add(userMemberView);

                //Create invitation event
                ProjectMemberInvitedEvent event = new ProjectMemberInvitedEvent(ctx, operator, projectID);
                //Write added to the project users list in role
                event.setInvitedUsersInRoles(userMemberViews);
                //Submit event
                eventBusBean.submitEvent(event);

                submitPermissionsChangedEvent(ctx, operator, projectID, roleID, (List) userMemberViews, permList);
            }
        }

        return newMemberInvited;
    }

    private boolean inviteGroupAssignedToRoleImpl(AppContext ctx, String projectId, String roleId, String groupId,
                                                  String assigneeId, HashMap<String, Permission> permList) throws java.sql.SQLException, com.dorviza.webcenter.src.util.InvalidParameterException, java.lang.Exception {
        boolean groupWasInvitedToProject = false;
        GroupDB groupDB = new GroupDB();
        if (!StringUtils.checkForValue(roleId))
            throw new com.dorviza.webcenter.src.util.InvalidParameterException("'roleId' parameter cannot be null");
        if (!StringUtils.checkForValue(projectId))
            throw new com.dorviza.webcenter.src.util.InvalidParameterException("'projectId' parameter cannot be null");
        if (!StringUtils.checkForValue(groupId))
            throw new com.dorviza.webcenter.src.util.InvalidParameterException("'groupId' parameter cannot be null");

        // A representative, when given, must already belong to the group. An empty ID skips this
        // check and is stored as the assignee unchanged.
        if (StringUtils.checkForValue(assigneeId) && !groupDB.isUserGroupMember(ctx, groupId, assigneeId)) {
            throw new com.dorviza.webcenter.src.util.InvalidParameterException("Cannot assign a non member as Group Representative");
        }

        ProjectGroupMemberDB memberDB = new ProjectGroupMemberDB();
        ProjectGroupMember member = memberDB.findGroupProjectMemberWithRole(ctx, projectId, groupId, roleId, true);

        if (member == null) {
            Vector<ProjectGroupMember> groupMembers = memberDB.findProjectGroupMembersOfGroup(ctx, groupId, projectId, true);
            if (groupMembers.size() == 0) {
                Group aRole = new Group();
                groupDB.loadRole(ctx, groupId, aRole);
                // With no membership of this group in the project, an ID that loads as a role is
                // refused. The method returns false before any insert, permission write or cache
                // cleanup.
                if (aRole.isLoaded() && groupId.equals(aRole.getObjectID())) {
                    return false;
                }
            }
            member = new ProjectGroupMember();
            member.setProjectID(projectId);
            member.setGroupMemberID(groupId);
            member.setRoleID(roleId);
            member.setAssigneeID(assigneeId);
            String Id = ctx.getIdGenerator().getNextProjectGroupMemberID(ctx.getSiteID());
            memberDB.insert(ctx, Id, member);
            groupWasInvitedToProject = true;
        } else if (member != null && member.isLoaded()) {
            member.setAssigneeID(assigneeId);
            if (member.isModified()) {
                memberDB.update(ctx, member);
            }
        }

        ProjectGroupPermission projGroupPermObj = null;

        // A map without a "project" key yields null, just as a null map does, and
        // saveAddGroupMemberPermissions then derives the permission from the role.
        if (permList == null) {
            projGroupPermObj = saveAddGroupMemberPermissions(ctx, member, null);
        } else {
            projGroupPermObj = saveAddGroupMemberPermissions(ctx, member, permList.get("project"));
        }

        FolderMgrDB fMgrDB = new FolderMgrDB();
        //Apply folder permissions for the group member
        fMgrDB.processFolderGroupPermissions(ctx, member, projGroupPermObj.getPerm(), permList);

        //Just for invalidation of user permission repository
        Vector<UserInGroup> userList = new Vector<UserInGroup>();
        // This runs whether or not the member is new, so every user of the group has cached
        // permissions cleared once the assignment gets this far.
        groupDB.loadUserList(ctx, member.getGroupMemberID(), userList, null, false);
        for (UserInGroup user : userList) {
            AccessControlMgr.getInstance().cleanupUserPermissions(user.getUserID());
        }
        return groupWasInvitedToProject;
    }

    private boolean inviteUserAssignedToRoleImpl(AppContext ctx, String projectId, String roleId, String userId, HashMap<String, Permission> permList)
            throws java.sql.SQLException, java.lang.Exception {
        boolean userWasInvitedToProject = false;
        if (!StringUtils.checkForValue(roleId))
            throw new com.dorviza.webcenter.src.util.InvalidParameterException("'roleId' parameter cannot be null");
        if (!StringUtils.checkForValue(projectId))
            throw new com.dorviza.webcenter.src.util.InvalidParameterException("'projectId' parameter cannot be null");
        if (!StringUtils.checkForValue(userId))
            throw new com.dorviza.webcenter.src.util.InvalidParameterException("'userId' parameter cannot be null");

        ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
        ProjectUserMember member = null;
        member = memberDB.findUserMemberWithRole(ctx, projectId, userId, roleId, true);

        // Unlike the group case, an existing user member is left unchanged. Its project and folder
        // permissions are still re-applied and its cache cleared, and the method returns false.
        if (member == null) {
            member = new ProjectUserMember();
            member.setProjectID(projectId);
            member.setUserMemberID(userId);
            member.setRoleID(roleId);
            String Id = ctx.getIdGenerator().getNextProjectUserMemberID(ctx.getSiteID());
            memberDB.insert(ctx, Id, member);
            userWasInvitedToProject = true;
        }

        ProjectUserPermission projUserPermObj = null;

        if (permList == null) {
            projUserPermObj = saveAddUserMemberPermissions(ctx, member, null);
        } else {
            projUserPermObj = saveAddUserMemberPermissions(ctx, member, permList.get("project"));
        }

        FolderMgrDB fMgrDB = new FolderMgrDB();
        //Apply folder permissions for the user member
        fMgrDB.processFolderUserPermissions(ctx, member, projUserPermObj.getPerm(), permList);

        // The user's cached permissions are cleared so the role membership takes effect.
        AccessControlMgr.getInstance().cleanupUserPermissions(userId);

        return userWasInvitedToProject;
    }

    /**
     * This saves and returns a group member's project permission. With perm null, the value comes
     * from the member's role in the project, or from Permission.getDefault() for a member without
     * a role. A non-null perm is stored as given. Every path propagates the result to the
     * in-person memberships of the group's users.
     */
    public ProjectGroupPermission saveAddGroupMemberPermissions(AppContext ctx, ProjectGroupMember member, Permission perm) throws java.sql.SQLException, java.lang.Exception {
        ProjectGroupPermissionDB groupPermDB = new ProjectGroupPermissionDB();

        Permission rolePerm = null;
        Permission defaultPerm = null;

        if (perm == null) {
            String roleId = member.getRoleID();
            if (StringUtils.checkForValue(roleId)) {
                //Determine permissions of specified role in specified project
                ProjectGroupPermission rolePermObj = groupPermDB.findGroupPermission(ctx, roleId, member.getProjectID());
                rolePerm = rolePermObj.getPerm();
            } else {
                //Determine default permissions
                defaultPerm = Permission.getDefault();
            }
        }

        //Load existing project group member permissions
        ProjectGroupPermission memberPerm = groupPermDB.loadProjectMemberPermission(ctx, member.getObjectID(), false);
        // With no row yet, a new one is inserted under a fresh ID for this site.
        if (!memberPerm.isLoaded()) {
            memberPerm = new ProjectGroupPermission();
            memberPerm.setMemberID(member.getObjectID());
            memberPerm.setProjectID(member.getProjectID());
            memberPerm.setGroupID(member.getGroupMemberID());
            //Construct OR combination of permissions
            if (perm == null) {
                // When perm is null, exactly one of rolePerm and defaultPerm was assigned above,
                // so this OR gets one null operand.
                memberPerm.setPerm(Permission.ORPermissions(rolePerm, defaultPerm));
            } else {
                memberPerm.setPerm(perm);
            }
            String Id = ctx.getIdGenerator().getNextProjectGroupPermissionID(ctx.getSiteID());
            groupPermDB.insert(ctx, Id, memberPerm);
            //Dependency for user-in-person
            updateUserInPersonPermissionsForGroup(ctx, member, memberPerm.getPerm());
        } else {
            // A soft-deleted row is revived and then overwritten rather than ORed, so what it held
            // before deletion does not come back.
            if (memberPerm.isDeleted()) {
                groupPermDB.unmarkAsDeleted(ctx, memberPerm.getObjectID(), "Project_Group_Permissions");
                //Do not construct OR permission combination in case of deleted permission,
                //cause it must be removed and new permission applied
                if (perm == null) {
                    memberPerm.setPerm(Permission.ORPermissions(rolePerm, defaultPerm));
                } else {
                    memberPerm.setPerm(perm);
                }
            } else { //Other cases
                //Construct OR combination of permissions
                if (perm == null) {
                    // A live row with no explicit perm keeps what it had and gains the role's
                    // project permission. For a member without a role, rolePerm is null and the
                    // default permission is not added here. In every branch an explicit perm
                    // replaces the stored value.
                    memberPerm.setPerm(Permission.ORPermissions(memberPerm.getPerm(), rolePerm));
                } else {
                    memberPerm.setPerm(perm);
                }
            }
            groupPermDB.update(ctx, memberPerm);
            //Dependency for user-in-person
            updateUserInPersonPermissionsForGroup(ctx, member, memberPerm.getPerm());
        }

        return memberPerm;
    }

    /**
     * This adds role-less group memberships to a project. It returns only members that were
     * inserted or revived, and groups already present are skipped. If the project does not load,
     * it returns an empty vector and does nothing else.
     */
    public Vector<ProjectGroupMember> inviteGroupsToProject(AppContext ctx, Operator operator, String projectId, Vector<String> groupIdList,
                                                            Vector<HashMap<String, Permission>> groupsPermList) throws java.sql.SQLException, java.lang.Exception {
        Vector<ProjectGroupMember> newProjectMembers = new Vector<ProjectGroupMember>();
        ProjectDB projDB = new ProjectDB();

        Project parentProj = new Project();
        if (!projDB.load(ctx, projectId, parentProj)) {
            return newProjectMembers;
        }

        ProjectGroupMemberDB memberDB = new ProjectGroupMemberDB();
        GroupDB groupDB = new GroupDB();

        for (int i = 0; i < groupIdList.size(); i++) {

            String groupId = groupIdList.elementAt(i);
            HashMap<String, Permission> actPermList = null;

            if (groupsPermList != null) {
                // groupsPermList is read by position, so entry i belongs to groupIdList entry i. A
                // shorter list makes get throw ArrayIndexOutOfBoundsException.
                actPermList = groupsPermList.get(i);
            }

            ProjectGroupMember member =
                    memberDB.findGroupProjectMemberWithRole(ctx, projectId, groupId,
                            null, false);

            //Only a new or a deleted member is (re)added to the project
            if (member == null || member.isDeleted()) {

                if (member == null) {
                    member = new ProjectGroupMember();
                    member.setProjectID(projectId);
                    member.setGroupMemberID(groupId);
                    String Id = ctx.getIdGenerator().getNextProjectGroupMemberID(ctx.getSiteID());
                    memberDB.insert(ctx, Id, member);
                } else {
                    // The member is reloaded after reviving, so it reflects the revived row before
                    // its permissions are saved.
                    memberDB.unmarkAsDeleted(ctx, member.getObjectID(), "Project_Group_Members");
                    memberDB.load(ctx, member.getObjectID(), member);
                }

                //Set project permissions of the group member
                ProjectGroupPermission projGroupPermObj = null;

                if (actPermList == null) {
                    projGroupPermObj = saveAddGroupMemberPermissions(ctx, member, null);
                } else {
                    projGroupPermObj = saveAddGroupMemberPermissions(ctx, member, actPermList.get("project"));
                }

                FolderMgrDB fMgrDB = new FolderMgrDB();
                //Apply folder permissions for the group member
                fMgrDB.processFolderGroupPermissions(ctx, member, projGroupPermObj.getPerm(), actPermList);

                Group curGroup = new Group();
                groupDB.load(ctx, groupId, curGroup);

                //Remember new project member
                newProjectMembers.add(member);
            }
        }
        //Just for invalidation of user permissions repository
        for (ProjectGroupMember curMember : newProjectMembers) {
            Vector<UserInGroup> userList = new Vector<UserInGroup>();
            groupDB.loadUserList(ctx, curMember.getGroupMemberID(), userList, null, false);
            for (UserInGroup user : userList) {
                AccessControlMgr.getInstance().cleanupUserPermissions(user.getUserID());
            }
        }

        // The modified date and the events are touched only when at least one group was added.
        if (!VectorUtils.isEmptyOrNull(newProjectMembers)) {
            //Submit notification event
            projDB.updateModifiedDate(ctx, parentProj.getObjectID());

            Set<String> groupIDs = new HashSet<String>();
            for (ProjectGroupMember groupMember : newProjectMembers) {
                groupIDs.add(groupMember.getGroupMemberID());
            }

            Vector<Group> groups = new Vector<Group>();
            _groupMgrDB.loadSpecifiedGroupList(ctx, new Vector<String>(groupIdList), groups);

            ProjectMemberInvitedEvent event = new ProjectMemberInvitedEvent(ctx, operator, projectId);
            event.setInvitedGroups(groups);
            eventBusBean.submitEvent(event);

            submitPermissionsChangedEvent(ctx, operator, projectId, groups, null, groupsPermList, null);
        }

        return newProjectMembers;
    }

}
