/*
 * Decides who may see, post in, delete from and manage the participants of discussion threads tied
 * to a project, a document or a task. A manager instance keeps plain maps of looked-up data:
 * projects, admin flags, group memberships, context lists and user participant objects. It builds
 * one DiscussionPermissions per thread from that thread's contexts, each a project plus an
 * optional folder. Every context is backed by a DiscussionContextPermissions, and contexts of the
 * same project share one ProjectPermissions. Checks first require access to at least one context.
 * Private threads then also need ownership, PM status, a direct listing, or membership through a
 * listed group or role. Participants load lazily through loadParticipants, which can batch many
 * threads in one query. The shown code only adds entries to the caches, so their contents live as
 * long as the manager.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.FolderGroupPermissionMgrDB;
import com.dorviza.webcenter.src.root.FolderUserPermissionMgrDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectGroupPermissionMgrDB;
import com.dorviza.webcenter.src.root.ProjectMembersTree;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.ProjectUserMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserInGroupDB;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.root.view.FolderGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.collect.Iterables;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Entry point for discussion permission checks; its caches are shared by all DiscussionPermissions
 * objects it creates, so repeated checks within one manager reuse earlier database lookups instead
 * of querying again.
 */
public class DiscussionPermissionManager {
    /**
     * Passed to every database helper call made by this class and its inner classes.
     */
    AppContext ctx;

    /**
     * Shared database helpers reused for project member trees, folder group permissions and
     * participant loading.
     */
    ProjectMgrDB projectMgrDB = new ProjectMgrDB();
    ProjectGroupPermissionMgrDB projGroupPermDB = new ProjectGroupPermissionMgrDB();
    FolderGroupPermissionMgrDB folderGroupMgrDB = new FolderGroupPermissionMgrDB();
    DiscussionParticipantMgrDB participantMgrDB = new DiscussionParticipantMgrDB();
    /**
     * Per-user admin flag, filled on first request by isAdmin and then read from this map.
     */
    Map<String, Boolean> isAdmin = new HashMap<>();
    /**
     * One ProjectPermissions per project id, created in getProjectPermission so that every context
     * of the same project shares one set of lazily loaded project data.
     */
    Map<String, ProjectPermissions> projectPermissionsObjects;
    /**
     * Thread id to the full, unfiltered context list for that thread; filtering by project id and
     * template status happens after the lookup, on every call.
     */
    Map<String, List<DiscussionThreadContext>> threadContextList;
    /**
     * One DiscussionContextPermissions per context object, so folder permission results cached
     * inside it are reused whenever the same context key comes back.
     */
    Map<DiscussionThreadContext, DiscussionContextPermissions> contextMapping;

    Map<String, DiscussionPermissions> discussionPermissions;

    public DiscussionPermissionManager( AppContext ctx ) {
        this.ctx = ctx;
    }

    /**
     * User id to the ids of every group the user belongs to, filled by getGroupsForUser; this is
     * membership across the system, not limited to one project.
     */
    Map<String, List<String>> groupsForUser;

    /**
     * Group id to member user ids, filled by getMembersForGroup; used when a PM group has no
     * member data in a project's members tree.
     */
    Map<String, List<String>> membersForGroup;

    /**
     * Lazily loaded permission data for one project; each getter loads its data on the first call,
     * keeps it in a field and returns that field afterwards.
     */
    class ProjectPermissions {
        String projectId;

        public ProjectPermissions( String projectId ) {
            this.projectId = projectId;
        }

        private Set<String> pmUserIds;

        /**
         * User id to the ids of the groups and roles that user holds in this project, as returned
         * by getUsersGroupAndRolesInProject.
         */
        private Map<String, List<String>> groupsAndRolesForUser;

        /**
         * Role id to the ids of the groups assigned to that role in this project.
         */
        private Map<String, List<String>> groupAssignmentsForRole;

        private ProjectMembersTree projectMembersTree;

        private Set<String> allUsersWithAccess;

        private DiscussionParticipant pmParticipant;

        /**
         * Served from the outer project cache, so it returns null when the load did not yield
         * exactly one project.
         */
        private Project getProject() throws SQLException, Exception {
            return getProjectData( projectId );
        }

        boolean isPM( String userId ) throws WebCenterRemoteException, SQLException, Exception {
            return getPMUserIds().contains( userId );
        }

        /**
         * True only when the project's manager is a group and that group's id equals the argument;
         * both getProject calls are answered from the same cache entry.
         */
        boolean isGroupPM( String groupId ) throws SQLException, Exception {
            return getProject().isGroupPM() && groupId.equals( getProject().getManagerID() );
        }

        /**
         * Loads the PM user ids once through ProjectTMBean, using its no-permission-check variant,
         * and keeps them in a set so that isPM becomes a set lookup.
         */
        Set<String> getPMUserIds() throws SQLException, Exception {
            if( pmUserIds == null ) {
                pmUserIds = new HashSet<>();
                ProjectTMBean projectBean = LocalBeanFinder.find( ProjectTMBean.class );
                pmUserIds.addAll( projectBean.loadPMUserIDsNoPermissionCheck( projectId ) );
            }
            return pmUserIds;
        }

        /**
         * Direct invitation: the id appears in the list of groups and roles the project holds for
         * this user.
         */
        boolean isUserInvitedToGroupRole( String userId, String groupRoleId ) throws SQLException {
            return getGroupsAndRolesForUser( userId ).contains( groupRoleId );
        }

        /**
         * Indirect invitation: true when any group assigned to the role is also among the user's
         * groups and roles in this project. For example, if role R has groups G1 and G2 assigned
         * and the user holds G2, the result is true. The groups assigned to each role are loaded
         * once and cached.
         */
        boolean isUserInvitedToGroupRoleIndirectly( String userId, String groupRoleId ) throws SQLException, Exception {
            if( groupAssignmentsForRole == null ) {
                groupAssignmentsForRole = new HashMap<>();
            }
            if( !groupAssignmentsForRole.containsKey( groupRoleId ) ) {
                List<String> groupAssignments = new ArrayList<>();
                ProjectGroupMemberMgrDB projectGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
                Vector<String> roleAssignments = new Vector<>();
                projectGroupMemberMgrDB.getProjectGroupIDsAssignedToRole( ctx, projectId, groupRoleId, roleAssignments );
                for( String roleAssignment : roleAssignments ) {
                    // Each assignment string is split on "_UA", and the text before the first
                    // occurrence is kept as the group id. A string without that marker is kept
                    // whole, while an empty string is skipped by the length check.
                    String[] roleAssignmentSplitted = roleAssignment.split( "_UA" );
                    String groupId = "";
                    if( roleAssignment.length() > 0 ) {
                        groupId = roleAssignmentSplitted[ 0 ];
                        groupAssignments.add( groupId );
                    }
                }
                groupAssignmentsForRole.put( groupRoleId, groupAssignments );
            }
            List<String> groupRoleIdsForUser = getGroupsAndRolesForUser( userId );
            for( String groupId : groupAssignmentsForRole.get( groupRoleId ) ) {
                if( groupRoleIdsForUser.contains( groupId ) ) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Caches whatever list the project-member query returns for each user, so each user costs
         * at most one query per project.
         */
        List<String> getGroupsAndRolesForUser( String userId ) throws SQLException {
            if( groupsAndRolesForUser == null ) {
                groupsAndRolesForUser = new HashMap<>();
            }
            if( !groupsAndRolesForUser.containsKey( userId ) ) {
                groupsAndRolesForUser.put( userId, new ProjectUserMemberMgrDB().getUsersGroupAndRolesInProject( ctx, projectId, userId ) );
            }
            return groupsAndRolesForUser.get( userId );
        }

        private ProjectMembersTree getProjectMembersTree() throws SQLException {
            if( projectMembersTree == null ) {
                projectMembersTree = projectMgrDB.loadProjectMembersTreeData( ctx, projectId );
            }
            return projectMembersTree;
        }

        /**
         * Taken from the members tree's flattened user id set; project folders are not considered
         * here, since that filtering is done in DiscussionContextPermissions.
         */
        Set<String> getUsersWithViewPermission() throws SQLException {
            if( allUsersWithAccess == null ) {
                allUsersWithAccess = getProjectMembersTree().getAllUserIDsFlattened();
            }
            return allUsersWithAccess;
        }

        List<DiscussionParticipant> getUsersAndGroupsForIndex() throws SQLException {
            // Returns the users who are direct project members or user assignees of a project role,
            // along with the groups that are project members or group assignees of a project role

            Set<String> userIds = new HashSet<>();

            Set<String> groupIds = new HashSet<>();

            // Direct user members come first; the roles loop below adds only each role's
            // assignees, never the role itself.
            userIds.addAll( getProjectMembersTree().getUserMembers() );

            for( ProjectMembersTree.ProjectRoleMemberData role : getProjectMembersTree().getRoleMembersData() ) {
                userIds.addAll( role.getUserAssigneeUserIDs() );
                for( ProjectMembersTree.ProjectRoleMemberData.GroupRoleAssigneeData group : role.getGroupAssigneeListData() ) {
                    groupIds.add( group.getAssigneeGroupData().getGroupID() );
                }
            }

            for( ProjectMembersTree.ProjectGroupMemberData group : getProjectMembersTree().getGroupMembersData() ) {
                groupIds.add( group.getGroupID() );
            }

            // Users are added before groups, and the sets above have already removed duplicate
            // ids, so a user who is both a member and a role assignee appears once.
            List<DiscussionParticipant> result = new ArrayList<>();

            for( String userId : userIds ) {
                DiscussionParticipant user = new DiscussionParticipant();
                user.setIsGroup( false );
                user.setIsRole( false );
                user.setUserID( userId );
                result.add( user );
            }

            for( String groupId : groupIds ) {
                DiscussionParticipant group = new DiscussionParticipant();
                group.setIsGroup( true );
                group.setIsRole( false );
                group.setGroupID( groupId );
                result.add( group );
            }
            return result;
        }

        /**
         * PMs pass even when they are absent from the members tree.
         */
        boolean canUserAccess( String userId ) throws WebCenterRemoteException, Exception {
            return isPM( userId ) || getUsersWithViewPermission().contains( userId );
        }

        /**
         * A group has access when it is a group member of the project or when it is the project's
         * PM group.
         */
        boolean canGroupAccess( String groupId ) throws Exception {
            return getProjectMembersTree().getGroupMemberDataByID( groupId ) != null || isGroupPM( groupId );
        }

        boolean canRoleAccess( String roleId ) throws SQLException {
            return getProjectMembersTree().getRoleMemberDataByID( roleId ) != null;
        }

        /**
         * A participant's group id may name either a role or a group, so both lookups are tried,
         * the role first.
         */
        boolean canGroupRoleAccess( String groupRoleId ) throws SQLException, Exception {
            return canRoleAccess( groupRoleId ) || canGroupAccess( groupRoleId );
        }

        /**
         * Turns a participant into user ids. A role, or a group whose id matches a role of this
         * project, becomes that role's assigned users. A group becomes its members from the tree.
         * A user becomes a one-element set.
         */
        Set<String> expandParticipant(DiscussionParticipant participant) throws SQLException, Exception {
            if( participant.isRole() || participant.isGroup() && getProjectMembersTree().getRoleMemberDataByID( participant.getGroupID() ) != null) {
                return getProjectMembersTree().getRoleAssignedUsersIDs( participant.getGroupID() );
            }

            if( participant.isGroup() ) {
                Set<String> members = getProjectMembersTree().getGroupMemberUsersIDs( participant.getGroupID() );
                // Falls back to full group membership only when the tree has no members for the
                // group and that group is the project's PM group; other groups keep the tree
                // result, which may be empty or null.
                if( (members == null || members.size() == 0) && isGroupPM( participant.getGroupID() ) ) {
                    members = new HashSet<>( getMembersForGroup( participant.getGroupID() ) );
                }
                return members;
            }
            Set<String> ids = new HashSet<>();
            ids.add( participant.getUserID() );
            return ids;
        }

        public Set<String> getRolesForGroup(String groupId) throws SQLException {
            return getProjectMembersTree().getRolesForGroup( groupId );
        }

        /**
         * Built once from the project's manager id, as a group participant when the project has a
         * group PM and as a user participant otherwise.
         */
        public DiscussionParticipant getPMParticipant() throws SQLException, Exception {
            if(pmParticipant == null) {
                pmParticipant = new DiscussionParticipant();
                pmParticipant.setIsGroup( getProject().isGroupPM() );
                pmParticipant.setIsRole( false );
                if( getProject().isGroupPM() ) {
                    pmParticipant.setGroupID( getProject().getManagerID() );
                } else {
                    pmParticipant.setUserID( getProject().getManagerID() );
                }
            }
            return pmParticipant;
        }
    }

    /**
     * Permissions for one context, a project plus an optional folder. Without a folder every check
     * goes to the shared ProjectPermissions; with a folder the checks use folder permission data,
     * cached per user or group id.
     */
    public class DiscussionContextPermissions {
        DiscussionThreadContext context;
        ProjectPermissions project;
        String folderId;

        /**
         * Filled only for folder contexts; project-only contexts return the project set directly.
         */
        Set<String> usersWithViewPermissions;
        private Map<String, Boolean> groupRoleAccess;

        private Map<String, Boolean> userAccess;

        /**
         * Gets the ProjectPermissions through the outer getProjectPermission, so all contexts of
         * one project share its caches.
         */
        DiscussionContextPermissions( DiscussionThreadContext context ) {
            this.context = context;
            this.project = getProjectPermission( context.projectId );
            this.folderId = context.folderId;
        }

        public String getProjectId() {
            return context.projectId;
        }

        boolean isPM( String userId ) throws WebCenterRemoteException, SQLException, Exception {
            return project.isPM( userId );
        }

        boolean isProjectTemplate() throws WebCenterRemoteException, SQLException, Exception {
            return project.getProject().isTemplate();
        }

        boolean isUserInvitedToGroupRole( String userId, String groupRoleId ) throws SQLException {
            return project.isUserInvitedToGroupRole( userId, groupRoleId );
        }

        boolean isUserInvitedToGroupRoleIndirectly( String userId, String groupRoleId ) throws SQLException, Exception {
            return project.isUserInvitedToGroupRoleIndirectly( userId, groupRoleId );
        }

        Set<String> getRolesForGroup( String groupId ) throws SQLException {
            return project.getRolesForGroup( groupId );
        }

        /**
         * With a folder, access means the effective folder permission of the user has the view
         * flag. A null permission counts as no access, and the result is cached per user.
         */
        boolean canUserAccessContext( String userId ) throws SQLException, Exception {
            if( folderId == null ) {
                return project.canUserAccess( userId );
            } else {
                if( userAccess == null ) {
                    userAccess = new HashMap<>();
                }

                if( !userAccess.containsKey( userId ) ) {
                    FolderUserPermissionMgrDB folderUserPermissionMgrDB = new FolderUserPermissionMgrDB();
                    Permission permission = folderUserPermissionMgrDB.analyzeEffectiveUserFolderPermission( ctx,
                            project.projectId, folderId, userId );

                    boolean canAccess = false;
                    if( permission != null ) {
                        canAccess = permission.isView();
                    }

                    userAccess.put( userId, canAccess );
                }

                return userAccess.get( userId ).booleanValue();
            }
        }

        /**
         * For a folder context, every project user is checked with canUserAccessContext, so the
         * first call makes one folder permission query per project user. Later calls return the
         * cached set.
         */
        Set<String> getUsersWithViewPermission() throws SQLException, Exception {
            if( folderId == null ) {
                return project.getUsersWithViewPermission();
            }

            if( usersWithViewPermissions == null ) {
                usersWithViewPermissions = new HashSet<>();

                for( String userId : project.getUsersWithViewPermission() ) {
                    if( canUserAccessContext( userId ) ) {
                        usersWithViewPermissions.add( userId );
                    }
                }
            }
            return usersWithViewPermissions;
        }

        DiscussionParticipant getPMParticipant() throws SQLException, Exception {
            return project.getPMParticipant();
        }

        Pair<List<DiscussionParticipant>, Set<String>> getUsersAndGroupsForIndex() throws SQLException, Exception {
            // The project's users + groups, filtered on access to this context;
            // for groups with access, the members without access are collected as revoked users
            List<DiscussionParticipant> participants = project.getUsersAndGroupsForIndex(); // A list of all Users + Groups
            List<DiscussionParticipant> participantsWithViewAccess = new ArrayList<>();
            Set<String> usersWithRevokedAccess = new HashSet<>();
            for(DiscussionParticipant participant : participants) {
                if(participant.isGroup()) {
                    // A group listed here also passes on those of its members who lack view on
                    // this context, so the index can exclude them. Users without access are simply
                    // dropped and are not listed as revoked.
                    if(canGroupRoleAccessContext( participant.getGroupID())) {
                        participantsWithViewAccess.add(participant);
                        usersWithRevokedAccess.addAll( expandGroupRoleToMember(participant).getRight() );
                    }
                } else {
                    if(canUserAccessContext( participant.getUserID() )) {
                        participantsWithViewAccess.add(participant);
                    }
                }
            }

            return new Pair<>(participantsWithViewAccess, usersWithRevokedAccess);
        }

        /**
         * Without a folder the project-level role or group check applies. With a folder, access
         * needs a non-null view, group permission and permission object, and a set view flag; any
         * null along that chain counts as no access.
         */
        boolean canGroupRoleAccessContext( String groupRoleId ) throws Exception {
            if( folderId == null ) {
                return project.canGroupRoleAccess( groupRoleId );
            }

            if( groupRoleAccess == null ) {
                groupRoleAccess = new HashMap<>();
            }

            if( !groupRoleAccess.containsKey( groupRoleId ) ) {
                FolderGroupPermissionView permView = folderGroupMgrDB.findProjectFolderGroupPermission( ctx,
                        project.projectId, this.folderId, groupRoleId );

                boolean hasAccess = permView != null && permView.getGroupPerm() != null
                        && permView.getGroupPerm().getPerm() != null && permView.getGroupPerm().getPerm().isView();
                groupRoleAccess.put( groupRoleId, hasAccess );
            }

            return groupRoleAccess.get( groupRoleId ).booleanValue();
        }

        /**
         * Groups and roles both use their group id field, so they share the group/role permission
         * path.
         */
        boolean canParticipantAccessContext( DiscussionParticipant participant ) throws SQLException, Exception {
            if( participant.isGroup() || participant.isRole() ) {
                return canGroupRoleAccessContext( participant.getGroupID() );
            }

            return canUserAccessContext( participant.getUserID() );
        }

        /**
         * Splits the users behind a participant into those who can view this context and those who
         * cannot. It applies only to this one context; merging across contexts happens in
         * DiscussionPermissions.expandGroupRoleToMember.
         */
        public Pair<Set<String>, Set<String>> expandGroupRoleToMember( DiscussionParticipant participant ) throws Exception {
            Set<String> usersWithAccess = new HashSet<>();

            Set<String> usersWithRevokedAccess = new HashSet<>();
            Set<String> all = project.expandParticipant( participant );
            for( String user : all ) {
                if( canUserAccessContext( user ) ) {
                    usersWithAccess.add( user );
                } else {
                    usersWithRevokedAccess.add( user );
                }
            }
            return new Pair<>( usersWithAccess, usersWithRevokedAccess );

        }

        public Set<DiscussionParticipant> expandRoleToUsersAndGroups( String roleId ) throws SQLException {
            // Roles can have User + Group assignees (not groupRole assignees)
            // This weird class/method loads the participants for a given role into an easily usable format
            Set<DiscussionParticipant> participants = new HashSet<>();
            // Only the role's direct assignees are returned; group assignees come back as group
            // participants without being expanded into users.
            ProjectMembersTree.ProjectRoleMemberData roleData = project.getProjectMembersTree().getRoleMemberDataByID( roleId );
            // User-assignees
            for(String userId : roleData.getUserAssigneeUserIDs()) {
                DiscussionParticipant participant = new DiscussionParticipant();
                participant.setIsGroup( false );
                participant.setIsRole( false );
                participant.setUserID( userId );
                participants.add(participant);
            }

            // Group-assignees
            for(ProjectMembersTree.ProjectRoleMemberData.GroupRoleAssigneeData groupRole : roleData.getGroupAssigneeListData()) {
                DiscussionParticipant participant = new DiscussionParticipant();
                participant.setIsGroup( true );
                participant.setIsRole( false );
                participant.setGroupID( groupRole.getAssigneeGroupData().getGroupID() );
                participants.add(participant);
            }

            return participants;
        }
    }

    /**
     * Permission view of one thread across its contexts: "any context" rules for PM status,
     * invitations and context access, plus the thread's participant list, which is loaded lazily
     * and decides whether the thread is private.
     */
    public class DiscussionPermissions {

        DiscussionThread thread;
        List<DiscussionContextPermissions> context;
        List<DiscussionParticipant> participants;
        /**
         * Stays true until participants are loaded; setParticipants then sets it from whether the
         * list is non-empty.
         */
        boolean isPrivate = true;
        boolean didLoadParticipants = false;
        boolean didLoadMetaData = false;

        /**
         * A null projectId keeps every context of the thread; otherwise only the contexts of that
         * project are used. Templates are always included. The contexts and their permission
         * objects come from the outer caches.
         */
        DiscussionPermissions( DiscussionThread thread, String projectId ) throws IllegalArgumentException, SQLException, Exception {
            this.thread = thread;

            List<DiscussionThreadContext> threadContext = getThreadContextList( thread, projectId );
            context = new ArrayList<>( threadContext.size() );

            for( DiscussionThreadContext ctx : threadContext ) {
                context.add( getPermissionsForContext( ctx ) );
            }
        }

        /**
         * A PM of any context's project counts as a PM of the thread.
         */
        boolean isPM( String userId ) throws WebCenterRemoteException, SQLException, Exception {
            for( DiscussionContextPermissions perm : context ) {
                if( perm.isPM( userId ) )
                    return true;
            }
            return false;
        }

        boolean isUserInvitedToGroupRole( String userId, String groupRoleId ) throws SQLException {
            for( DiscussionContextPermissions perm : context ) {
                if( perm.isUserInvitedToGroupRole( userId, groupRoleId ) )
                    return true;
            }
            return false;
        }

        boolean isUserInvitedToGroupRoleIndirectly( String userId, String groupRoleId ) throws SQLException, Exception {
            for( DiscussionContextPermissions perm : context ) {
                if( perm.isUserInvitedToGroupRoleIndirectly( userId, groupRoleId ) )
                    return true;
            }
            return false;
        }

        /**
         * Resolves the identity to a user id first. Admins and PMs may always modify participants;
         * the owner may do so only while still able to access some context.
         */
        boolean canModifyParticipants( String userIdentity ) throws WebCenterRemoteException, SQLException, Exception {
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate( userIdentity );
            String userId = aco.getUserId();
            return isAdmin( userId ) || isPM( userId ) || (userId.equals( thread.getOwnerID() ) && canUserAccessContext( userId ));
        }

        void validateContextAccess( EjbSetup ejbSetup, String userIdentity ) throws SQLException, Exception {
            // Checks the thread's own context object and type, not the context list of this
            // object, so a projectId filter has no effect here.
            validateThreadContextAccess(ejbSetup, userIdentity, thread.getContextObjID(), thread.getThreadContextType());
        }

        /**
         * Only admins and PMs may delete; the thread owner alone is not enough.
         */
        boolean canDelete( String userIdentity ) throws WebCenterRemoteException, SQLException, Exception {
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate( userIdentity );
            String userId = aco.getUserId();
            return isAdmin( userId ) || isPM( userId );
        }

        void validateDeletePermission( String userIdentity ) throws WebCenterRemoteException, SQLException, Exception {
            // The global option is checked first, so when deletion is switched off even admins and
            // PMs are refused.
            validateGlobalDeleteOption();

            if( !canDelete( userIdentity ) ) {
                throw new WebCenterRemoteException( GeneralErrorTags.PERMISSION_DENIED, "User is not allowed to delete threads or messages in thread: " + thread.getObjectID() );
            }
        }

        /**
         * Adding a message follows the same rule as viewing the thread; the task subclass adds a
         * task-state condition.
         */
        boolean canAddMessage( String userIdentity ) throws WebCenterRemoteException, SQLException, Exception {
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate( userIdentity );
            String userId = aco.getUserId();
            return canAccess( userId );
        }

        void validateAddMessagePermission( String userIdentity ) throws WebCenterRemoteException, SQLException, Exception {
            if( !canAddMessage( userIdentity ) ) {
                throw new WebCenterRemoteException( GeneralErrorTags.PERMISSION_DENIED, "User is not allowed to add messages in thread: " + thread.getObjectID() );
            }
        }

        /**
         * The next getParticipants call therefore asks loadParticipants to load again; until it
         * does, isPrivate returns to its default of true.
         */
        public void resetParticipantInfo() {
            participants = null;
            didLoadParticipants = false;
            didLoadMetaData = false;
            isPrivate = true;
        }

        public List<DiscussionThreadContext> getContext() {
            List<DiscussionThreadContext> result = new ArrayList<>( context.size() );
            for( DiscussionContextPermissions perm : context ) {
                result.add( perm.context );
            }
            return result;
        }

        public List<DiscussionContextPermissions> getContextPermissions() {
            return new ArrayList<>( context );
        }

        /**
         * Asks the outer loadParticipants to fill the list when it has not been loaded yet, or
         * when metadata is wanted but missing. Returns whatever the field holds afterwards, which
         * can be null when the batch query had no entry for the thread.
         */
        private List<DiscussionParticipant> getParticipants( boolean includeMetaData ) throws SQLException {
            if( !didLoadParticipants || (includeMetaData && !didLoadMetaData) ) {
                loadParticipants( this, includeMetaData );
            }
            return participants;
        }

        public boolean isPrivate() throws SQLException {
            // Private means that explicit participants have been given
            // (after which other users are filtered out)
            // If no participants were given -> everyone with access to the context can see
            // Side-effect: this method loads participants
            getParticipants( false ); // Load participants (if not yet loaded) + isPrivate
            return isPrivate;
        }

        /**
         * Loads with metadata, then keeps only the participants that can access at least one
         * context; the rest are dropped.
         */
        public List<DiscussionParticipant> getDirectParticipants() throws SQLException, Exception {
            return filterParticipantsWithAccessToSources( getParticipants( true ) ).getLeft();
        }

        public Set<String> getProjectIdsForParticipant( DiscussionParticipant participant, String userId,
                boolean includeTemplates ) throws SQLException, Exception {
            // Collects the project ids of the contexts that pass all three filters below; a null
            // userId skips the user filter.
            Set<String> projectIds = new HashSet<>();
            for( DiscussionContextPermissions perm : context ) {

                // Filter out the templates
                if( !includeTemplates && perm.isProjectTemplate() ) {
                    continue;
                }
                // Filter out projects where participant does not have access
                if( !perm.canParticipantAccessContext( participant ) ) {
                    continue;
                }

                // Filter out projects where user does not have access
                if( userId != null && !perm.canUserAccessContext( userId ) ) {
                    continue;
                }
                projectIds.add( perm.getProjectId() );
            }
            return projectIds;
        }

        /**
         * Checks run in this order: context access (admins and PMs pass), admin, public thread,
         * owner, PM, listed user, member of a listed group, then a user invited to a listed role.
         * For example, a non-admin with folder view whose group G is listed on a private thread
         * passes at the group loop if G can access some context.
         */
        public boolean canAccess( String userId ) throws WebCenterRemoteException, SQLException, Exception {
            if( !canUserAccessContext( userId ) ) {
                // Admin + PM can always see the threads, but they still need access to the
                // context (as triggered here)
                return false;
            }

            if( isAdmin( userId ) ) {
                return true;
            }
            // Side-effect: Loads the participants
            List<DiscussionParticipant> participantList = getParticipants( false );

            if( !isPrivate() ) {
                return true;
            }

            if( userId.equals( thread.getOwnerID() ) ) {
                return true;
            }

            if( isPM( userId ) ) {
                return true;
            }

            // A user participant matches on its user id.
            for( DiscussionParticipant participant : participantList ) {
                if( userId.equals( participant.getUserID() ) ) {
                    return true;
                }
            }

            // (Indirect group participants) - usersWithAccessToGroup
            for( DiscussionParticipant participant : participantList ) {
                // Group membership here comes from the user's groups system-wide
                // (getGroupsForUser), not from the project, but the group itself must still be
                // able to access some context.
                if( participant.isGroup() && getGroupsForUser( userId ).contains( participant.getGroupID() ) && canParticipantAccessContext( participant ) ) {
                    // Group participants have indirect access to all group-members
                    return true;
                }
            }


            // (Indirect role participants) - users invited to role
            for( DiscussionParticipant participant : participantList ) {
                if( participant.isGroup() || participant.isRole() ) {
                    // Group participants is ambiguous: need to check both if it is group role or
                    // group
                    if( isUserInvitedToGroupRole( userId, participant.getGroupID() )
                            || isUserInvitedToGroupRoleIndirectly( userId, participant.getGroupID() ) ) {
                        if( canParticipantAccessContext( participant ) ) {
                            return true;
                        }
                    }
                }

            }

            return false;
        }

        /**
         * A null or empty list makes the thread public; a non-empty list makes it private. For
         * example, a list with one group participant sets isPrivate to true.
         */
        void setParticipants( List<DiscussionParticipant> participantList, boolean includedMetaData ) {
            didLoadParticipants = true;
            didLoadMetaData = includedMetaData;
            participants = participantList;
            isPrivate = participants != null && participants.size() > 0;
        }

        public boolean canUserAccessContext( String userId ) throws WebCenterRemoteException, SQLException, Exception {
            // ! = admin + PM can always access the context
            if( !isAdmin( userId ) && !isPM( userId ) ) {
                // Otherwise the user needs view access in at least one context.
                for( DiscussionContextPermissions perm : context ) {
                    if( perm.canUserAccessContext( userId ) ) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * True when at least one context grants access; a group or role is checked through its
         * group id.
         */
        public boolean canParticipantAccessContext( DiscussionParticipant participant ) throws Exception {
            for( DiscussionContextPermissions perm : context ) {
                if( participant.isGroup() || participant.isRole() ) {
                    if( perm.canGroupRoleAccessContext( participant.getGroupID() ) ) {
                        return true;
                    }
                } else {
                    if( perm.canUserAccessContext( participant.getUserID() ) ) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * A user participant falls back to the full canAccess rules. A group or role needs context
         * access and then one of three things: the thread is public, the participant itself is
         * listed (matched by list equality), or the group holds a role whose id is listed.
         */
        public boolean canParticipantAccess( DiscussionParticipant participant ) throws Exception {
            if( !participant.isGroup() && !participant.isRole() ) {
                return canAccess( participant.getUserID() );
            }

            if( canParticipantAccessContext( participant ) ) {
                if( !isPrivate() ) {
                    return true;
                }
                // Check for explict permission
                if( getParticipants( false ).contains( participant ) ) {
                    return true;
                }

                // Check for indirect permission: if role is assigned to group,
                // and group is assigned to the thread -> participant can access !
                if( participant.isGroup() ) {
                    for( DiscussionContextPermissions perm : context ) {
                        // Roles are looked up per context, so a group that holds a listed role in
                        // any of the thread's projects qualifies.
                        for( String roleId : perm.getRolesForGroup( participant.getGroupID() ) ) {
                            for( DiscussionParticipant par : getParticipants( false ) ) {
                                // Not checking Contexts here - the GroupRole-Participants already had
                                // access checks against all contexts, so they should only be in the
                                // list if appropriate
                                if( (par.isGroup() || par.isRole()) && par.getGroupID().equals( roleId ) ) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }




        /**
         * Applies canAccess to each id; participants are loaded by the first call and reused, so
         * the cost grows with the permission lookups rather than with participant reloads.
         */
        public Set<String> filterUsersWithAccess( Set<String> users ) throws WebCenterRemoteException, SQLException, Exception {
            Set<String> filtered = new HashSet<>();
            for( String user : users ) {
                if( canAccess( user ) ) {
                    filtered.add( user );
                }
            }
            return filtered;
        }

        /**
         * Splits the given participants by whether they can access any context, keeping input
         * order. A null collection gives two empty lists.
         */
        public Pair<List<DiscussionParticipant>, List<DiscussionParticipant>> filterParticipantsWithAccessToSources( Collection<DiscussionParticipant> participants ) throws SQLException, Exception{
            List<DiscussionParticipant> participantsWithAccess = new ArrayList<>();
            List<DiscussionParticipant> participantsWithRevokedAccess = new ArrayList<>();
            if(participants != null) {
                for( DiscussionParticipant participant : participants) {
                    if(canParticipantAccessContext( participant )) {
                        participantsWithAccess.add(participant);
                    } else {
                        participantsWithRevokedAccess.add( participant );
                    }
                }
            }
            return new Pair<>(participantsWithAccess, participantsWithRevokedAccess);
        }

        /**
         * Merges the per-context splits, and access wins. For example, if user U is revoked in
         * context A but granted in context B, U ends up only in the access set.
         */
        public Pair<Set<String>, Set<String>> expandGroupRoleToMember( DiscussionParticipant participant ) throws Exception {
            Set<String> usersWithAccess = new HashSet<>();
            Set<String> usersWithRevokedAccess = new HashSet<>();

            for( DiscussionContextPermissions perm : context ) {
                Pair<Set<String>,Set<String>> res = perm.expandGroupRoleToMember( participant );
                usersWithAccess.addAll( res.getLeft() );
                // A user revoked in an earlier context but granted in a later one is taken back
                // out here. The reverse order, granted first and revoked later, is removed after
                // the loop.
                usersWithRevokedAccess.removeAll( res.getLeft() ); // Might be in here from another context...
                usersWithRevokedAccess.addAll(res.getRight());
            }

            // Covers the case where a user was granted in an earlier context and revoked in a
            // later one, so no user is ever in both returned sets.
            usersWithRevokedAccess.removeAll( usersWithAccess );

            return new Pair<>( usersWithAccess, usersWithRevokedAccess );
        }

        // Expands the participants with access to user IDs: users are kept,
        // groups and roles are replaced by their members who can access the contexts
        public Set<String> expandParticipantsToUserIDsWithAccess( List<DiscussionParticipant> participants ) throws Exception {
            // Each participant must pass canParticipantAccess first. Group and role members are
            // then limited to those who can view some context; users are added as they are.
            Set<String> users = new HashSet<>();
            for( DiscussionParticipant participant : participants ) {
                if (canParticipantAccess( participant )){
                	if(participant.isGroup() || participant.isRole()) {
                		users.addAll( expandGroupRoleToMember( participant ).getLeft() );
                	} else {
                		users.add(participant.getUserID());
                	}                    
                }
            }
            return users;
        }

        /**
         * Prepares participants for indexing. Users stay as they are. Roles are replaced by their
         * direct assignees from every context, with users kept and groups queued. Groups stay as
         * group entries, and their members without context view are returned as revoked user ids.
         */
        public Pair<Collection<DiscussionParticipant>, Collection<String>> expandParticipantsForIndex( List<DiscussionParticipant> participantsToExpand ) throws SQLException, Exception{
            Set<String> usersWithRevokedAccess = new HashSet<>();
            Set<DiscussionParticipant> participantsWithAccess = new HashSet<>();
            Set<DiscussionParticipant> groupsToExpand = new HashSet<>();

            for(DiscussionParticipant participant : participantsToExpand) {
                if(participant.isRole()) {
                    // Role expansion: completely change to list of users
                    // (don't care about rev. users, they will be added to group expansion later)
                    for(DiscussionContextPermissions perm : context) {
                        for( DiscussionParticipant part : perm.expandRoleToUsersAndGroups( participant.getGroupID() )) {
                            // Role user assignees are added without an access check here, while
                            // group assignees are collected so they can be expanded once together
                            // with directly listed groups.
                            if( part.isGroup() ) {
                                groupsToExpand.add( part );
                            } else {
                                participantsWithAccess.add( part );
                            }
                        }
                    }
                } else if(participant.isGroup()) {
                    groupsToExpand.add( participant );
                } else {
                    participantsWithAccess.add( participant );
                }
            }

            // Expand groups with access + add a rev. users + group-matching-revokeduser for each
            // group
            for(DiscussionParticipant group : groupsToExpand) {
                participantsWithAccess.add(group);
                usersWithRevokedAccess.addAll( expandGroupRoleToMember( group ).getRight() );
            }

            return new Pair<>(participantsWithAccess, usersWithRevokedAccess);
        }

        public void expandAndLoadGroupRole( DiscussionParticipant groupRole ) throws Exception {
            // expandGroupRoleToMember gives access priority: a user who can view any context is
            // never also listed as revoked.
            Pair<Set<String>,Set<String>> members = expandGroupRoleToMember( groupRole );

            // Both lists are built by getParticipantObjectsForUsers, so users already in userCache
            // are reused as the same objects.
            groupRole.setMembers( getParticipantObjectsForUsers( members.getLeft() ) );
            groupRole.setRevokedMembers( getParticipantObjectsForUsers( members.getRight() ) );
        }

        /**
         * Returns the participants to index and the users to exclude. The owner is added when they
         * can access the thread. Public threads take every project user and group with context
         * view; private threads take their filtered and expanded direct participants.
         */
        public Pair<Collection<DiscussionParticipant>, Collection<String>> getParticipantsForIndex() throws SQLException, Exception {
            Set<DiscussionParticipant> participantsWithAccess = new HashSet<>();
            Set<String> usersWithRevokedAccess = new HashSet<>();

            // load participants
            getParticipants( true ); // TODO use metadata !

            // add thread-owner
            if( thread.getOwnerID() != null && canAccess( thread.getOwnerID() ) ) {
                DiscussionParticipant owner = new DiscussionParticipant();
                owner.setUserID( thread.getOwnerID() );
                owner.setIsGroup( false );
                owner.setIsRole( false );
                participantsWithAccess.add( owner );
            }

            if(!isPrivate()) {
                for( DiscussionContextPermissions perm : context ) {
                    Pair<List<DiscussionParticipant>, Set<String>> usersAndGroups = perm.getUsersAndGroupsForIndex(); // A list of all Users + Groups
                    participantsWithAccess.addAll( usersAndGroups.getLeft() );

                    // A member of a group with access who lacks view on this context is revoked
                    // only when no other context grants view. For example, a user without folder
                    // view in A but with view in B is not revoked.
                    for(String userId : usersAndGroups.getRight()) {
                        // Check if user cannot access other contexts -> if so, add to revoked-users

                        boolean canAccess = false;

                        // Once another context grants access, later contexts are skipped because
                        // canAccess is already true.
                        for( DiscussionContextPermissions otherPerm : context ) {
                            if(otherPerm != perm) {
                                if(!canAccess) {
                                    canAccess = otherPerm.canUserAccessContext( userId );
                                }
                            }
                        }

                        if( !canAccess ) {
                            usersWithRevokedAccess.add( userId );
                        }
                    }
                }
            } else {
                // Participants != null
                List<DiscussionParticipant> directParticipants = filterParticipantsWithAccessToSources(getParticipants( true )).getLeft();
                Pair<Collection<DiscussionParticipant>, Collection<String>> expanded = expandParticipantsForIndex(directParticipants);

                participantsWithAccess.addAll( expanded.getLeft() );
                usersWithRevokedAccess.addAll( expanded.getRight() );
            }

            return new Pair<>( participantsWithAccess, usersWithRevokedAccess );
        }

        /**
         * Returns user PMs on the left and group PMs on the right, one per context; the sets
         * collapse contexts that share a PM.
         */
        public Pair<Set<String>, Set<String>> getPMIds() throws SQLException, Exception {
            Set<String> userIds = new HashSet<>();
            Set<String> groupIds = new HashSet<>();
            for( DiscussionContextPermissions perm : context ) {
                DiscussionParticipant participant = perm.getPMParticipant();
                if( participant.isGroup() ) {
                    groupIds.add( participant.getGroupID() );
                } else {
                    userIds.add( participant.getUserID() );
                }
            }

            return new Pair<>( userIds, groupIds );
        }

        /**
         * Set membership relies on DiscussionParticipant equality to merge PMs shared between
         * contexts.
         */
        public Collection<DiscussionParticipant> getPMs() throws SQLException, Exception {
            Set<DiscussionParticipant> pms = new HashSet<>();
            for( DiscussionContextPermissions perm : context ) {
                pms.add( perm.getPMParticipant() );
            }
            return pms;
        }

        /**
         * Builds the participant view of the thread. It includes the private flag, the direct
         * participants that can access some context, and optionally each group's or role's members
         * and revoked members. The thread owner is set when they can access the thread. Optionally
         * it adds the owner, all PMs and, for public threads, all users with context view as
         * indirect participants.
         */
        public DiscussionParticipantSet getParticipantSet( boolean expandGroupsAndRoles, boolean loadIndirectParticipants )
                throws SQLException, Exception {
            DiscussionParticipantSet participantSet = new DiscussionParticipantSet();

            getParticipants( true );
            participantSet.setPrivate( isPrivate() );

            participantSet.setThreadID( thread.getObjectID() );

            List<DiscussionParticipant> directParticipants = filterParticipantsWithAccessToSources(getParticipants( true )).getLeft();

            for(DiscussionParticipant participant : directParticipants) {
                if(!participant.isRole() && !participant.isGroup()) {
                    // Putting the direct user participants into userCache makes
                    // getParticipantObjectsForUsers return these same objects, so setPM below also
                    // flags them.
                    userCache.put(participant.getUserID(), participant);
                }
            }


            if( expandGroupsAndRoles ) {
                for( DiscussionParticipant participant : directParticipants ) {
                    if( participant.isRole() || participant.isGroup()) {
                        expandAndLoadGroupRole( participant );
                    }
                }
            }

            participantSet.setDirectParticipants( directParticipants );


            // thread owner
            if( thread.getOwnerID() != null && canAccess( thread.getOwnerID() ) ) {
                participantSet.setThreadOwnerID( thread.getOwnerID() );
            }

            if(loadIndirectParticipants) {
                Set<String> usersToAdd = new HashSet<>();
                if(participantSet.getThreadOwnerID() != null) {
                    usersToAdd.add(participantSet.getThreadOwnerID());
                }

                // Get all the PMs of the contexts
                Set<String> projectManagers = new HashSet<>();
                for( DiscussionContextPermissions perm : context ) {
                    // PM ids are taken for every context, whether or not the thread is private.
                    projectManagers.addAll( perm.project.getPMUserIds() );
                }

                usersToAdd.addAll( projectManagers );

                // Users with view permission for all the contexts
                if(!isPrivate()) {
                    for( DiscussionContextPermissions perm : context ) {
                        usersToAdd.addAll( perm.getUsersWithViewPermission() );
                    }
                }

                // All project managers are in usersToAdd, so every PM that the loader returns is
                // now in userCache and can be flagged below.
                participantSet.setIndirectParticipants( getParticipantObjectsForUsers( usersToAdd ) );

                for(String pmId : projectManagers) {
                    if(userCache.containsKey( pmId )) {
                        userCache.get( pmId ).setPM(true);
                    }
                }
            }


            return participantSet;
        }
    }

    /**
     * Project threads use the base rules unchanged.
     */
    class DiscussionPermissionsProject extends DiscussionPermissions {

        public DiscussionPermissionsProject( DiscussionThread thread, String projectId ) throws IllegalArgumentException, SQLException, Exception {
            super( thread, projectId );
        }

    }

    /**
     * Document threads keep the document id; the document's project and folder pairs form the
     * contexts.
     */
    class DiscussionPermissionsDocument extends DiscussionPermissions {
        String documentId;

        public DiscussionPermissionsDocument( DiscussionThread thread, String projectId ) throws IllegalArgumentException, Exception {
            super( thread, projectId );

            this.documentId = thread.getContextObjID();
        }

    }

    /**
     * Task threads add a task-state condition: messages and participant changes need a task that
     * is not completed and a project whose status is active.
     */
    class DiscussionPermissionsTask extends DiscussionPermissions {
        /**
         * Set on the first call and then returned for later calls on this object.
         */
        Boolean currentUserCanAddMessage = null;
        Boolean currentUserCanModifyParticipants = null;

        DiscussionPermissionsTask( DiscussionThread thread, String projectId ) throws IllegalArgumentException, Exception {
            super( thread, projectId );
        }

        @Override
        boolean canModifyParticipants( String userIdentity ) throws WebCenterRemoteException, SQLException, Exception {
            if( currentUserCanModifyParticipants == null ) {
                currentUserCanModifyParticipants = canModifyTaskDiscussions( thread.getContextObjID() )
                        && super.canModifyParticipants( userIdentity );
            }

            return currentUserCanModifyParticipants;
        }

        @Override
        boolean canAddMessage( String userIdentity ) throws WebCenterRemoteException, SQLException, Exception {
            if( currentUserCanAddMessage == null ) {
                currentUserCanAddMessage = canModifyTaskDiscussions( thread.getContextObjID() )
                        && super.canAddMessage( userIdentity );
            }

            return currentUserCanAddMessage;
        }
    }

    /**
     * Creates the context permission object on first use and afterwards returns the same instance
     * for an equal context key.
     */
    private DiscussionContextPermissions getPermissionsForContext( DiscussionThreadContext context ) {
        if( contextMapping == null ) {
            contextMapping = new HashMap<>();
        }

        if( !contextMapping.containsKey( context ) ) {
            contextMapping.put( context, new DiscussionContextPermissions( context ) );
        }
        return contextMapping.get( context );
    }

    /**
     * Loads the user's groups with a null filter and stores only their object ids; later calls for
     * that user read from the map.
     */
    Collection<String> getGroupsForUser( String userId ) throws SQLException {
        if( groupsForUser == null ) {
            groupsForUser = new HashMap<>();
        }

        if( !groupsForUser.containsKey( userId ) ) {
            Vector<Group> groupList = new Vector<>();
            new UserDB().loadFilteredGroupList( ctx, userId, null, groupList );
            List<String> groupIds = new ArrayList<>( groupList.size() );
            for( Group group : groupList ) {
                groupIds.add( group.getObjectID() );
            }
            groupsForUser.put( userId, groupIds );
        }
        return groupsForUser.get( userId );
    }

    /**
     * Stores the member user ids of the group; an empty result is cached too, so it is not queried
     * again.
     */
    Collection<String> getMembersForGroup( String groupId ) throws SQLException {
        if( membersForGroup == null ) {
            membersForGroup = new HashMap<>();
        }

        if( !membersForGroup.containsKey( groupId ) ) {
            Vector<UserInGroup> usersInGroup = new Vector<>();
            List<String> memberIds = new ArrayList<>();

            new UserInGroupDB().loadByGroupID( ctx, groupId, usersInGroup, null, false, false, false );

            if( usersInGroup != null ) {
                for( UserInGroup uig : usersInGroup ) {
                    memberIds.add( uig.getUserID() );
                }
            }
            membersForGroup.put( groupId, memberIds );
        }
        return membersForGroup.get( groupId );
    }

    /**
     * Creates at most one ProjectPermissions per project id for this manager.
     */
    private ProjectPermissions getProjectPermission( String projectId ) {
        if( projectPermissionsObjects == null ) {
            projectPermissionsObjects = new HashMap<>();
        }

        if( !projectPermissionsObjects.containsKey( projectId ) ) {
            projectPermissionsObjects.put( projectId, new ProjectPermissions( projectId ) );
        }
        return projectPermissionsObjects.get( projectId );
    }


    /** Object details for the context of a thread. 1 DiscussionThread = Many Context-Pairs (Project + Folder) */
    public List<DiscussionThreadContext> getThreadContextList( DiscussionThread thread, String projectId )
            throws IllegalArgumentException, SQLException, Exception {
        /**
         * 1 - no folder-context (PROJECT discussion/document was shared in project) 2 - a project-folder context.
         * (document was shared in project-folder) 3 - more than 1 project-folder context if document was shared in : -
         * one or more project-folders - one or more projects
         */

        return getThreadContextListImpl( thread, projectId, true );

    }


    /**
     * Same as the two-argument overload, but includeTemplates chooses whether contexts in template
     * projects are kept.
     */
    public List<DiscussionThreadContext> getThreadContextList( DiscussionThread thread, String projectId, boolean includeTemplates )
            throws IllegalArgumentException, SQLException, Exception {
        /**
         * 1 - no folder-context (PROJECT discussion/document was shared in project) 2 - a project-folder context.
         * (document was shared in project-folder) 3 - more than 1 project-folder context if document was shared in : -
         * one or more project-folders - one or more projects
         */

        return getThreadContextListImpl( thread, projectId, includeTemplates);

    }

    /**
     * Builds the full context list once per thread id, then filters it on every call. PROJECT
     * gives one context without a folder, with an empty name when the project cannot be loaded.
     * DOCUMENT gives one context per project using the document. TASK gives one context for the
     * task's project, or none.
     */
    private List<DiscussionThreadContext> getThreadContextListImpl( DiscussionThread thread, String projectId, boolean includeTemplates )
            throws IllegalArgumentException, SQLException, Exception {
        if( threadContextList == null ) {
            threadContextList = new HashMap<>();
        }

        if( !threadContextList.containsKey( thread.getObjectID() ) ) {
            List<DiscussionThreadContext> contextList = new ArrayList<>( 1 );

            if( thread.getThreadContextType() == DiscussionThread.ThreadContextType.PROJECT ) {
                Project project = getProjectData( thread.getContextObjID() );
                String projectName = "";
                boolean isTemplate = false;
                if( project != null ) {
                    projectName = project.getName();
                    isTemplate = project.isTemplate();
                }
                // PROJECT discussion threads have no "Folder" context
                contextList.add( new DiscussionThreadContext( thread, thread.getContextObjID(), projectName, isTemplate,
                        null, null ) );
            } else if( thread.getThreadContextType() == DiscussionThread.ThreadContextType.DOCUMENT ) {
                List<Pair<Project, String>> projectsAndFolders = getProjectsForDocument( thread.getContextObjID() );
                for( Pair<Project, String> projAndFolder : projectsAndFolders ) {
                    contextList.add(
                            new DiscussionThreadContext( thread, projAndFolder.getLeft().getObjectID(),
                                    projAndFolder.getLeft().getName(), projAndFolder.getLeft().isTemplate(), thread.getContextObjID(),
                                    projAndFolder.getRight() ) );
                }

            } else if( thread.getThreadContextType() == DiscussionThread.ThreadContextType.TASK ) {
                Project proj = getProjectForTask( thread.getContextObjID() );
                if( proj != null ) {
                    contextList.add( new DiscussionThreadContext( thread, proj.getObjectID(), proj.getName(),
                            proj.isTemplate(), null, null ) );
                }
            }

            threadContextList.put( thread.getObjectID(), contextList );
        }

        // A null projectId keeps all projects; templates are dropped only when includeTemplates is
        // false.
        List<DiscussionThreadContext> result = new ArrayList<>();
        List<DiscussionThreadContext> all = threadContextList.get( thread.getObjectID() );

        for( DiscussionThreadContext curContext : all ) {
            if(projectId != null && !projectId.equals( curContext.getProjectId() )) {
                continue;
            }

            // Filter out the templates
            if( !includeTemplates && curContext.isProjTemplate() ) {
                continue;
            }
            result.add( curContext );
        }
        return result;
    }
    /**
     * Each context is checked by a new DiscussionPermissions limited to that context's project, so
     * admins and PMs of that project see it through canUserAccessContext.
     */
    public List<DiscussionThreadContext> getThreadContextListFilteredOnVisibility( DiscussionThread thread, String projectId, boolean includeTemplates, String userId )
            throws IllegalArgumentException, SQLException, Exception {
        List<DiscussionThreadContext> contexts = getThreadContextListImpl( thread, projectId, includeTemplates );
        List<DiscussionThreadContext> visibleContexts = new ArrayList<>();
        for (DiscussionThreadContext context:contexts){
            DiscussionPermissions permissions = getDiscussionPermissions(thread, context.getProjectId());
            if (permissions.canUserAccessContext(userId)){
                visibleContexts.add(context);
            }
        }
        return visibleContexts;
    }

    /**
     * Loads the thread by id and throws IllegalArgumentException when no thread was loaded, before
     * any permission object is built.
     */
    public DiscussionPermissions getDiscussionPermissions( String threadId, String projectId ) throws Exception {
        DiscussionThread thread = new DiscussionThread();
        new DiscussionThreadDB().load( ctx, threadId, thread );
        if(!thread.isLoaded()) {
            throw new IllegalArgumentException( "Thread does not exist" );
        }
        return getDiscussionPermissions( thread, projectId );
    }

    public DiscussionPermissions getDiscussionPermissions( DiscussionThread thread, String projectId )
            throws IllegalArgumentException, Exception {
        // Each call builds a new object, but its contexts, project data and other lookups come
        // from this manager's shared caches.
        DiscussionPermissions permissions;
        switch( thread.getThreadContextType() ) {
        case PROJECT:
            permissions = new DiscussionPermissionsProject( thread, projectId );
            break;
        case DOCUMENT:
            permissions = new DiscussionPermissionsDocument( thread, projectId );
            break;
        case TASK:
            permissions = new DiscussionPermissionsTask( thread, projectId );
            break;
        default:
            permissions = new DiscussionPermissions( thread, projectId );
            break;
        }

        return permissions;
    }

    /**
     * Asks the user store once per user id and caches the boolean.
     */
    public boolean isAdmin( String userId ) throws SQLException {
        if( !isAdmin.containsKey( userId ) ) {
            isAdmin.put( userId, (new UserDB()).isAdmin( ctx, userId ) );
        }
        return isAdmin.get( userId ).booleanValue();
    }

    public void validateThreadContextAccess( EjbSetup ejbSetup, String userIdentity, String contextObjID, DiscussionThread.ThreadContextType contextType )
            throws SQLException, Exception {
        // Checks the user's view rights on the context object. A task context also needs the task
        // management license, and its check is made on the task's project.
        switch( contextType ) {
            case PROJECT:
                ejbSetup.validateProjectViewPermissions( userIdentity, contextObjID );
                break;
            case DOCUMENT:
                ejbSetup.validateDocCombined( userIdentity, contextObjID, (short) 1 );
                break;
            case TASK:
                ejbSetup.validateTaskManagementLicense();
                ProjectWcTaskView task = new ProjectWcTaskDB().loadTask( ctx, contextObjID );
                if( task != null ) {
                    ejbSetup.validateProjectViewPermissions( userIdentity, task.getProjectID() );
                } else {
                    // A task that cannot be loaded is reported as an SQLException carrying the
                    // task id.
                    throw new SQLException( "Could not find Task with ID: " + contextObjID );
                }
                break;
        }
    }

    public void validateCreateThreadInContext( EjbSetup ejbSetup, String userIdentity, String contextObjID, DiscussionThread.ThreadContextType contextType )
            throws WebCenterRemoteException, Exception {
        validateThreadContextAccess( ejbSetup, userIdentity, contextObjID, contextType );

        // Beyond view access, a task thread can only be created while canModifyTaskDiscussions
        // allows it.
        if(contextType == DiscussionThread.ThreadContextType.TASK){
            if(!canModifyTaskDiscussions( contextObjID )){
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Cannot create thread on completed/readonly task");
            }
        }
    }

    /**
     * A null projectId makes every context of the thread count.
     */
    public boolean canModifyParticipants( DiscussionThread thread, String userIdentity )
            throws SQLException, Exception {
        return getDiscussionPermissions( thread, null ).canModifyParticipants( userIdentity );
    }
    public boolean canModifyParticipants(String discussionThreadID, String userIdentity) throws SQLException, Exception {
        return getDiscussionPermissions( discussionThreadID, null ).canModifyParticipants( userIdentity );
    }

    /**
     * A completed task always blocks changes; otherwise the result is the active flag of its
     * project's status.
     */
    public boolean canModifyTaskDiscussions( String taskId ) throws WebCenterRemoteException, Exception {
        ProjectWcTask task = new ProjectWcTask();
        new ProjectWcTaskDB().load( ctx, taskId, task );

        ProjectWcTaskMgrDB projectWcTaskMgrDB = new ProjectWcTaskMgrDB();
        if(projectWcTaskMgrDB.isTaskCompleted(ctx, task)){
            return false;
        } else {
            return isProjectActive( task.getProjectID() );
        }
    }

    /**
     * Loads the project, then its custom status, and returns that status's active flag.
     */
    private boolean isProjectActive( String projID ) throws Exception {
        Project project = new Project();
        new ProjectDB().load( ctx, projID, project );
        CustomProjectStatus projectStatus = new CustomProjectStatus();
        new ProjectStatusesDB().load( ctx, project.getStatusID(), projectStatus );
        return projectStatus.isIsActive();
    }

    public void validateModifyParticipants( String userIdentity, String discussionThreadId ) throws SQLException, Exception {
        if( !canModifyParticipants( discussionThreadId, userIdentity ) ) {
            throw new WebCenterRemoteException( GeneralErrorTags.PERMISSION_DENIED,
                    "Only Discussion Owner, PM or Admin can modify Participants" );
        }
    }

    // (Facade-like function)
    public void validateThreadAccess( String userIdentity, String threadId ) throws WebCenterRemoteException, SQLException, Exception {
        // Resolves the identity to a user id, then applies canAccess across all contexts of the
        // loaded thread.
        String userId = EjbSetup.getAccessControlObject( userIdentity ).getUserId();
        if( !getDiscussionPermissions( threadId, null ).canAccess( userId ) ) {
            throw new WebCenterRemoteException( GeneralErrorTags.PERMISSION_DENIED );
        }
    }

    public void validateThreadAccess( String userIdentity, DiscussionThread thread ) throws WebCenterRemoteException, SQLException, Exception {
        String userId = EjbSetup.getAccessControlObject( userIdentity ).getUserId();
        if( !getDiscussionPermissions( thread, null ).canAccess( userId ) ) {
            throw new WebCenterRemoteException( GeneralErrorTags.PERMISSION_DENIED );
        }
    }

    public void validateCanAddMessage( String userIdentity, DiscussionThread thread ) throws WebCenterRemoteException, SQLException, Exception {
        // Checks across all contexts, including the task-state rule for task threads.
        getDiscussionPermissions( thread, null ).validateAddMessagePermission( userIdentity );
    }

    public boolean canAccessThread( DiscussionThread thread, String userId ) throws WebCenterRemoteException, SQLException, Exception {
        return getDiscussionPermissions( thread, null ).canAccess( userId );
    }

    public void validateModifyParticipants( String userIdentity, DiscussionThread thread ) throws SQLException, Exception {
        if( !canModifyParticipants( thread, userIdentity ) ) {
            throw new WebCenterRemoteException( GeneralErrorTags.PERMISSION_DENIED,
                    "Only Discussion Owner, PM or Admin can modify Participants" );
        }
    }

    /**
     * Wraps a single object in a list so that both paths share the batch loader.
     */
    void loadParticipants( DiscussionPermissions discussionPermissions, boolean includeMetaData ) throws SQLException {
        ArrayList<DiscussionPermissions> list = new ArrayList<>();
        list.add( discussionPermissions );
        loadParticipants( list, includeMetaData );
    }

    /**
     * Only objects that have not loaded participants yet are counted; when there are none, nothing
     * happens. With metadata, each object is loaded by its own query. Without it, one query covers
     * all thread ids, and a thread missing from the result gets a null list, which makes it
     * public.
     */
    void loadParticipants( Collection<DiscussionPermissions> permObjs, boolean includeMetaData ) throws SQLException {
        Set<String> threadIds = new HashSet<>();
        for( DiscussionPermissions perm : permObjs ) {
            if( !perm.didLoadParticipants ) {
                threadIds.add( perm.thread.getObjectID() );
            }
        }

        if( threadIds.size() > 0 ) {
            if( includeMetaData ) {
                // Load one-by-one
                for( DiscussionPermissions perm : permObjs ) {
                    perm.setParticipants(
                            participantMgrDB.loadDiscussionParticipants( ctx, perm.thread.getObjectID() ),
                            includeMetaData );
                }
            } else {
                // More efficient list-loading
                Hashtable<String, List<DiscussionParticipant>> participantList = participantMgrDB
                        .loadParticipantsForThreadList( ctx, threadIds );

                for( DiscussionPermissions perm : permObjs ) {
                    perm.setParticipants( participantList.get( perm.thread.getObjectID() ), includeMetaData );
                }
            }
        }
    }

    private Map<DiscussionThreadView, DiscussionPermissions> linkToPermissions(List<DiscussionThreadView> threads, String projectId) throws IllegalArgumentException, Exception {
        Map<DiscussionThreadView, DiscussionPermissions> result = new HashMap<>();
        for(DiscussionThreadView threadview : threads){
            result.put( threadview, getDiscussionPermissions( threadview.getDiscussionThread(), projectId ) );
        }
        return result;
    }

    /**
     * Admins and empty lists get the input back unchanged. Otherwise participants of all listed
     * threads are loaded in one batch, then each thread is kept, in input order, only when
     * canAccess allows it.
     */
    public List<DiscussionThreadView> filterOnVisibility(List<DiscussionThreadView> sourceList, String projectId, String userId) throws WebCenterRemoteException, Exception {
        if( sourceList.size() != 0 && !isAdmin( userId ) ) {
            Map<DiscussionThreadView, DiscussionPermissions> list = linkToPermissions( sourceList, projectId );

            loadParticipants( list.values(), false );
            List<DiscussionThreadView> result = new ArrayList<>();
            for( DiscussionThreadView thread : sourceList ) {
                if( list.get(thread).canAccess( userId ) ) {
                    result.add( thread );
                }
            }
            return result;
        }
        return sourceList;
    }

    /**
     * User id to participant object, shared by getParticipantSet and getParticipantObjectsForUsers
     * so that later PM flagging reaches the same instances.
     */
    Map<String, DiscussionParticipant> userCache = new HashMap<>();

    /**
     * Cached participants come first in the result, followed by newly loaded ones, so the order
     * does not follow the input. Ids that the loader does not return are left out.
     */
    public List<DiscussionParticipant> getParticipantObjectsForUsers(Collection<String> userIds){
        List<DiscussionParticipant> participants = new ArrayList<>(userIds.size());

        // Load ones not in cache
        Set<String> userIdsToLoad = new HashSet<>();

        for(String userId : userIds) {
            DiscussionParticipant participant = userCache.get( userId );
            if( participant != null ) {
                participants.add(participant);
            } else {
                userIdsToLoad.add(userId);
            }
        }

        if(userIdsToLoad.size() > 0) {
            UserTMBean userTMBean = LocalBeanFinder.find( UserTMBean.class );
            // Missing ids are loaded in batches of at most 999 ids per call; for example, 2000 ids
            // make three calls of 999, 999 and 2.
            for(List<String> ids : Iterables.partition(userIdsToLoad, 999)) {
                Set<User> users = userTMBean.loadUsersByIDsImpl( new HashSet<>(ids) );
                for( User user : users ) {
                    DiscussionParticipant participant = DiscussionParticipant.fromUser( user );
                    participants.add( participant );
                    userCache.put( participant.getUserID(), participant );
                }
            }
        }

        return participants;
    }

   public void validateGlobalDeleteOption() throws SQLException {
        ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
        ProfileDefault profileDefault = new ProfileDefault();
        profileDefaultDB.load( ctx, profileDefault );
        // When the profile setting equals "1", every delete is refused, whoever the user is.
        if( "1".equals( profileDefault.getPharmaNoRemoveDiscussionMessagesThreads() ) ) {
            throw new WebCenterRemoteException( GeneralErrorTags.PERMISSION_DENIED,
                    "You do not have permission to delete messages or threads" );
        }
    }

    // Simple Maps to start using caches - none of these are time sensitive
    Map<String, Project> projectCache = new HashMap<>();

    /**
     * Document id to one (project, folder id) pair per project using the document; the folder is
     * null when the document sits at the project documents level.
     */
    Map<String, List<Pair<Project, String>>> documentToProjectAndFolders = new HashMap<>();

    /**
     * Task id to project; read by getProjectForTask.
     */
    Map<String, Project> tasktOProject = new HashMap<>();

    /**
     * Loads a single project by id and caches it only when exactly one project comes back;
     * otherwise it returns null, and the next call queries again.
     */
    protected Project getProjectData( String projectId ) throws SQLException, Exception {
        if( !projectCache.containsKey( projectId ) ) {
            Vector<Project> projectList = new Vector<>();
            Vector<String> ids = new Vector<>();
            ids.add( projectId );
            projectMgrDB.loadProjectsWithIds( ctx, ids, projectList );
            if( projectList.size() == 1 ) {
                projectCache.put( projectId, projectList.get( 0 ) );
            }
        }

        return projectCache.get( projectId );
    }

    /**
     * Loads the projects using the document and the document's folder rows, then pairs each
     * project with the folder id of a row for that project, or with null when there is none; the
     * result is cached per document id.
     */
    public List<Pair<Project, String>> getProjectsForDocument( String documentId ) throws SQLException, Exception {
        if( !documentToProjectAndFolders.containsKey( documentId ) ) {
            ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();

            ProjectMgrDB pdm = new ProjectMgrDB();
            Vector<Project> projects = new Vector<>();

            pdm.loadProjectsUsingDocument( ctx, documentId, projects, null, true );

            Vector<ProjectDoc> projDocList = new Vector<>();
            projectDocMgrDB.loadFoldersByDocument( ctx, documentId, null, projDocList );

            List<Pair<Project, String>> result = new ArrayList<>();

            // Combine the 2 lists: project + folder info
            for( Project project : projects ) {
                Pair<Project, String> projFolderCombo = null;
                for( ProjectDoc projDoc : projDocList ) {
                    if( projDoc.getProjectID().equals( project.getObjectID() ) ) {
                        projFolderCombo = new Pair<>( project, projDoc.getFolderID() );
                    }
                }
                // Document could also be shared on the Project "Documents" level -> empty folder
                if( projFolderCombo == null ) {
                    projFolderCombo = new Pair<>( project, null );
                }
                result.add( projFolderCombo );
            }
            documentToProjectAndFolders.put( documentId, result );
        }
        return documentToProjectAndFolders.get( documentId );

    }

    /**
     * When the task loads, returns its project through getProjectData, which may be null; when it
     * does not load, the result comes from the task map.
     */
    protected Project getProjectForTask( String taskId ) throws SQLException, Exception {
        if( !tasktOProject.containsKey( taskId ) ) {
            ProjectWcTask task = new ProjectWcTask();
            if( new ProjectWcTaskDB().load( ctx, taskId, task ) ) {
                return getProjectData( task.getProjectID() );
            }
        }
        return tasktOProject.get( taskId );
    }


}
