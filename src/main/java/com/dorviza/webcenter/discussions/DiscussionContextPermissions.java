/*
 * Decides whether users, groups and roles may view one discussion context, a project with an
 * optional folder, and caches the answers per instance. Project-level questions go to the
 * ProjectPermissions taken from the DiscussionPermissionManager. Folder-level questions are
 * answered from folder permission records and document forward data. Each check has a batched form
 * that queues lookups on a FetchHandler and returns a pending FetchResult. Its blocking form
 * builds its own handler and calls loadAllAndGet, so many checks can share one handler and load
 * together.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.flexibleadmin.GroupFlexibleAdminRightDB;
import com.dorviza.webcenter.forwardaction.ForwardActionMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.FolderGroupPermissionMgrDB;
import com.dorviza.webcenter.src.root.FolderUserPermissionMgrDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProjectMembersTree;
import com.dorviza.webcenter.src.root.TemplateDB;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.view.FolderGroupPermissionView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** I store all relevant permission information for the pair project-folder. */

public class DiscussionContextPermissions {
    /**
     * Supplies the project, folder and document ids that every access check reads.
     */
    DiscussionThreadContext context;
    ProjectPermissions project;
    String folderId;
    /**
     * Holds the folder-filtered view set, built lazily by getUsersWithViewPermission and reused
     * for this instance's lifetime.
     */
    Set<String> usersWithViewPermissions;
    FolderGroupPermissionMgrDB folderGroupMgrDB = new FolderGroupPermissionMgrDB();
    DiscussionPermissionManager dPM;
    /**
     * Caches folder view results per group or role id, so repeated checks in one folder skip the
     * database.
     */
    private Map<String, Boolean> groupRoleAccess;
    /**
     * Caches folder view results per user id, but only for users whose effective folder permission
     * was found.
     */
    private Map<String, Boolean> userAccess;
    /**
     * Holds the users the context document was forwarded to. It is loaded at most once and only
     * when a folder permission lacks view.
     */
    private Set<String> docForwardedUserIDs;

    /**
     * Resolves the project permissions once, from the context's project id, so later checks reuse
     * that object.
     */
    public DiscussionContextPermissions(DiscussionPermissionManager dPM, DiscussionThreadContext context) {
        this.context = context;
        this.dPM = dPM;
        project = dPM.getProjectPermission(context.getProjectId());
        folderId = context.getFolderId();
    }

    public String getProjectId() {
        return context.getProjectId();
    }

    boolean isPM(String userId) throws WebCenterRemoteException, SQLException, Exception {
        return project.isPM(userId);
    }

    /**
     * Returns true only when the project exists, is a template, and the user holds the TEMPLATES
     * admin right.
     */
    boolean isAdminForProject(String userID) throws SQLException, Exception {
        return project.getProject() != null
                && project.getProject().isTemplate() && dPM.userHasAdminRight(userID, FlexibleAdminRight.TEMPLATES);
    }

    boolean isProjectTemplate() throws WebCenterRemoteException, SQLException, Exception {
        return project.getProject().isTemplate();
    }

    boolean isUserInvitedToGroupRole(String userId, String groupRoleId) throws SQLException {
        return project.isUserInvitedToGroupRole(userId, groupRoleId);
    }

    boolean isUserInvitedToGroupRoleIndirectly(String userId, String groupRoleId) throws SQLException, Exception {
        return project.isUserInvitedToGroupRoleIndirectly(userId, groupRoleId);
    }

    Set<String> getRolesForGroup(String groupId) throws SQLException {
        return project.getRolesForGroup(groupId);
    }

    /**
     * Runs the batched check on a private handler and blocks until the answer is loaded.
     */
    boolean canUserAccessContext(String userId) throws SQLException, Exception {
        FetchHandler fh = new FetchHandler();
        return fh.loadAllAndGet(canUserAccessContext(fh, userId));
    }
    
    /**
     * Without a project id, access is granted. Without a folder, access is decided at project
     * level. With a folder, the user's effective folder permission decides, plus document
     * forwarding. Lookup errors are bubbled into the returned result.
     */
    FetchResult<Boolean> canUserAccessContext(FetchHandler fh, String userId) {
        FetchResult<Boolean> returnValue = new FetchResult<>();
        if(context.getProjectId() != null) {
            if(folderId == null) {
                new UserDB()
                        // Projects can be viewed by admins!!!
                        .isAdmin(fh, dPM.getAppContext(), userId)
                        .errorsBubbleTo(returnValue)
                        .consume(isAdmin -> {
                            List<FetchResult<Boolean>> isAdminChecks = new ArrayList<>();
                            // Only non-admins queue the four lookups, and their order matters
                            // because indices 0 to 3 are read in pairs below.
                            if (Boolean.FALSE.equals(isAdmin)) {
                                isAdminChecks.add(
                                        new GroupFlexibleAdminRightDB()
                                                .userHasRight(fh, dPM.getAppContext(), userId, FlexibleAdminRight.TEMPLATES)
                                                .errorsBubbleTo(returnValue));
                                isAdminChecks.add(
                                        new TemplateDB()
                                                .isTemplateBulk(fh, dPM.getAppContext(), context.getProjectId())
                                                .errorsBubbleTo(returnValue));
                                
                                isAdminChecks.add(
                                        new GroupFlexibleAdminRightDB()
                                                .userHasRight(fh, dPM.getAppContext(), userId, FlexibleAdminRight.LISTS)
                                                .errorsBubbleTo(returnValue));
                                isAdminChecks.add(
                                        new TemplateDB()
                                                .isListManagerBulk(fh, dPM.getAppContext(), context.getProjectId())
                                                .errorsBubbleTo(returnValue));
                            }
                            // For an admin the list is empty, and the short-circuit on isAdmin
                            // keeps the empty checks list from being indexed.
                            fh.all(isAdminChecks)
                                    .errorsBubbleTo(returnValue)
                                    .consume(checks -> {
                                        // A template right counts only on a template project, and
                                        // a list right only on a list-manager project. For
                                        // example, a non-admin with TEMPLATES but a non-template
                                        // project gives [true, false, …], so that pair fails and
                                        // only the list pair can still grant access.
                                        boolean isAdminOrTemplateAdmin = isAdmin || 
                                                ((Boolean) checks.get(0) && (Boolean) checks.get(1)) ||
                                                ((Boolean) checks.get(2) && (Boolean) checks.get(3));
                                        // Without admin standing, the user needs to be the PM or
                                        // to appear in the project's view set, which here is the
                                        // unfiltered project set.
                                        boolean canAccess =
                                                isAdminOrTemplateAdmin ||
                                                        isPM(userId) ||
                                                        getUsersWithViewPermission().contains(userId);
                                        returnValue.resolve(canAccess);
                                    });
                        });
            } else {
                // Reuses an earlier answer for this user in this folder before querying the
                // database.
                if(userAccess == null)
                    userAccess = new HashMap<>();
                if(userAccess.containsKey(userId))
                    returnValue.resolve(
                            userAccess.get(userId));
                    else {
                        new FolderUserPermissionMgrDB()
                                .analyzeEffectiveUserFolderPermission(fh, dPM.getAppContext(), project.projectId, folderId, userId)
                                .errorsBubbleTo(returnValue)
                                .consume(permission -> {
                                    boolean canAccess = false;
                                    // When no effective permission is found, the result is false
                                    // and nothing is cached, so a later call queries again.
                                    if (permission != null) {
                                        canAccess = permission.isView();
                                        // A user without folder view still gets access if the
                                        // context has a document id in ID format and the document
                                        // was forwarded to them.
                                        if (!canAccess && IdGenerator.isIDFormat(context.getDocumentId())) {
                                            if (docForwardedUserIDs == null) {
                                                ForwardActionMgr forwardActionMgr = new ForwardActionMgr();
                                                docForwardedUserIDs =
                                                        forwardActionMgr.getDocForwardedUserIDs(dPM.getAppContext(),
                                                                context.getDocumentId(), true);
                                            }
                                            // return true if User is Shared User of document
                                            if (docForwardedUserIDs.contains(userId)) {
                                                canAccess = true;
                                            }
                                        }
                                        userAccess.put(userId, canAccess);
                                    }
                                    returnValue.resolve(canAccess);
                                });
                    }
            }
        } else {
            // A context with no project has no restrictions to check.
            returnValue.resolve(true);
        }
        return returnValue;
    }

    /**
     * Without a folder, this is the project's view set. With a folder, only those project viewers
     * who pass the folder check are kept.
     */
    Set<String> getUsersWithViewPermission() throws SQLException, Exception {
        if(folderId == null) {
            return project.getUsersWithViewPermission();
        }
        if(usersWithViewPermissions == null) {
            usersWithViewPermissions = new HashSet<>();
            FetchHandler fh = new FetchHandler();
            FetchResult<Void> fr = FetchResult.nop();
            // we need to check each user individually if has view access to folder/project
            for (String user : project.getUsersWithViewPermission()) {
                // Only queues each user's check on the shared handler; nothing runs until
                // loadAllAndGet below. The folder branch of canUserAccessContext never calls back
                // into this method.
                canUserAccessContext(fh, user)
                        .errorsBubbleTo(fr)
                        .consume(canAccess -> {
                            if(Boolean.TRUE.equals(canAccess)) {
                                usersWithViewPermissions.add(user);
                            }
                        });
            }
            // Loads all queued checks in one pass, filling the set through the callbacks, and
            // rethrows collected errors.
            fh.loadAllAndGet(fr);
        }
        return usersWithViewPermissions;
    }

    DiscussionParticipant getPMParticipant() throws SQLException, Exception {
        return project.getPMParticipant();
    }

    /**
     * Returns the participants that may view the context, along with members of visible groups who
     * may not. A participant not flagged as a group is checked as a user by its user id.
     */
    Pair<List<DiscussionParticipant>, Set<String>> getUsersAndGroupsForIndex() throws SQLException, Exception {
        List<DiscussionParticipant> participants = project.getUsersAndGroupsForIndex();
        List<DiscussionParticipant> participantsWithViewAccess = new ArrayList<>();
        Set<String> usersWithRevokedAccess = new HashSet<>();
        for (DiscussionParticipant participant : participants) {
            if (participant.isGroup()) {
                if(canGroupRoleAccessContext(participant.getGroupID())) {
                    participantsWithViewAccess.add(participant);
                    // A group can be visible while some of its members lack folder access. Those
                    // members are gathered so they can be told apart from the group.
                    usersWithRevokedAccess.addAll(expandGroupRoleToMember(participant).getRight());
                }
            } else {
                if (canUserAccessContext(participant.getUserID())) {
                    participantsWithViewAccess.add(participant);
                }
            }
        }

        return new Pair<>(participantsWithViewAccess, usersWithRevokedAccess);
    }

    /**
     * Blocking form of the group or role check, on a private handler.
     */
    boolean canGroupRoleAccessContext(String groupRoleId) throws Exception {
        FetchHandler fh = new FetchHandler();
        return fh.loadAllAndGet(canGroupRoleAccessContext(fh, groupRoleId));
    }

    FetchResult<Boolean> canGroupRoleAccessContext(FetchHandler fh, String groupRoleId) {
        FetchResult<Boolean> returnValue = new FetchResult<>();
        if(context.getProjectId() != null) {
            if (folderId == null) {
                try {
                    // Without a folder, the project answers directly. Its exceptions become a
                    // failed result instead of escaping.
                    returnValue.resolve(project.canGroupRoleAccess(groupRoleId));
                } catch (Exception e) {
                    returnValue.resolveWithException(e);
                }
            } else {
                // cache results to avoid multiple hits on the database
                if(groupRoleAccess == null)
                    groupRoleAccess = new HashMap<>();
                if (groupRoleAccess.containsKey(groupRoleId))
                    returnValue.resolve(groupRoleAccess.get(groupRoleId));
                else {
                    folderGroupMgrDB.findProjectFolderGroupPermission(fh, dPM.getAppContext(),
                            project.projectId, folderId, groupRoleId)
                            .errorsBubbleTo(returnValue)
                            .consume(permView -> {
                                // Grants view only when every level of the permission record is
                                // present and its permission allows view. Any missing level counts
                                // as no access.
                                boolean hasAccess =
                                        permView != null &&
                                        permView.getGroupPerm() != null &&
                                        permView.getGroupPerm().getPerm() != null &&
                                        permView.getGroupPerm().getPerm().isView();

                                groupRoleAccess.put(groupRoleId, hasAccess);
                                returnValue.resolve(hasAccess);
                            });
                }
            }
        } else {
            // With no project id, every group or role is allowed, as for users.
            returnValue.resolve(true);
        }
        return returnValue;
    }

    /**
     * Groups and roles are both checked through the group id, and only plain users through the
     * user id.
     */
    boolean canParticipantAccessContext(DiscussionParticipant participant) throws SQLException, Exception {
        if(!participant.isGroup() && !participant.isRole()) {
            return canUserAccessContext(participant.getUserID());
        } else {
            return canGroupRoleAccessContext(participant.getGroupID());
        }
    }

    /**
     * Expands the participant to user ids, checks them all in one batch, and splits them into
     * those with access and those without.
     */
    public Pair<Set<String>, Set<String>> expandGroupRoleToMember(DiscussionParticipant participant) throws Exception {
        Set<String> usersWithAccess = new HashSet<>();
        Set<String> usersWithRevokedAccess = new HashSet<>();
        Set<String> all = expandParticipant(participant);
        FetchHandler fh = new FetchHandler();
        FetchResult<Void> fr = FetchResult.nop();
        for (String user : all) {
            canUserAccessContext(fh, user)
                    .errorsBubbleTo(fr)
                    .consume(canAccess -> {
                        if (Boolean.TRUE.equals(canAccess)) {
                            usersWithAccess.add(user);
                        } else {
                            usersWithRevokedAccess.add(user);
                        }
                    });
        }
        // Every user ends up in exactly one of the two sets, unless loading throws first.
        fh.loadAllAndGet(fr);

        return new Pair<>(usersWithAccess, usersWithRevokedAccess);
    }

    /**
     * Roles always expand through the project. Groups use the manager's group membership only when
     * the project object is missing. A plain user expands to a set holding just their own id.
     */
    Set<String> expandParticipant(DiscussionParticipant participant) throws SQLException, Exception {
        if(participant.isRole()) {
            return project.expandParticipant(participant);
        } else if(participant.isGroup()) {
            if(project.getProject()  == null) {
                Set<String> members = new HashSet<>(dPM.getMembersForGroup(participant.getGroupID()));
                return members;
            } else {
                return project.expandParticipant(participant);
            }
        } else {
            Set<String> ids = new HashSet<>();
            ids.add(participant.getUserID());
            return ids;
        }
    }

    /**
     * Builds participants from the role's direct user assignees and its group assignees. None is
     * flagged as a role, so the result holds no nested roles.
     */
    public Set<DiscussionParticipant> expandRoleToUsersAndGroups(String roleId) throws SQLException {
        // Expand a role id into its assigned users and groups
        Set<DiscussionParticipant> participants = new HashSet<>();
        ProjectMembersTree.ProjectRoleMemberData roleData = project.getProjectMembersTree().getRoleMemberDataByID(roleId);
        for (String userId : roleData.getUserAssigneeUserIDs()) {
            DiscussionParticipant participant = new DiscussionParticipant();
            participant.setIsGroup(false);
            participant.setIsRole(false);
            participant.setUserID(userId);
            participants.add(participant);
        }

        // Each group assignee becomes a group participant, and its members are not expanded here.
        for (ProjectMembersTree.ProjectRoleMemberData.GroupRoleAssigneeData groupRole : roleData.getGroupAssigneeListData()) {
            DiscussionParticipant participant = new DiscussionParticipant();
            participant.setIsGroup(true);
            participant.setIsRole(false);
            participant.setGroupID(groupRole.getAssigneeGroupData().getGroupID());
            participants.add(participant);
        }

        return participants;
    }
}
