package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.flexibleadmin.GroupFlexibleAdminRightDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.FolderGroupPermissionView;
import com.dorviza.webcenter.src.root.view.FolderUserPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Database queries over the User_Folder_PermissionsQ view, plus the rules that combine folder,
 * project member and group permissions into one effective folder permission for a user.
 */
public class FolderUserPermissionMgrDB extends FolderUserPermissionDB {
    public FolderUserPermissionMgrDB() {
    }
    // --------------------------------------------------------------------
    /**
     * Loads user assigned permissions at the specified project folder for
     * every user in the project.
     * @param ctx
     * @param projectId project's id
     * @param folderId folder's id
     * @param pumPermViewList Vector of FolderUserPermissionView objects filled
     *    with the assigned user permissions of the specified folder.
     * @return boolean True if at least one pum user is found
     *         false if no user is found in the project
     * @exception SQLException
     */
    public boolean loadFolderPermissionsForAllMembers(AppContext ctx,
        String projectId, String folderId,
        Vector<FolderUserPermissionView> pumPermViewList) throws SQLException {
        boolean retval = false;
        User user = null;
        Folder folder = null;
        FolderUserPermission userPerm = null;
        FolderUserPermissionView userPermView = null;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("User_Folder_PermissionsQ");
            formatter.addStringWhereField(projectId, "PR_Project_id",
                (short)1, (short)-1);
            formatter.addStringWhereField(folderId, "PR_Folder_id",
                (short)1, (short)-1);
            formatter.addBooleanWhereField(false,"PR_Deleted");
            formatter.addBooleanWhereField(false,"U_Deleted");
            formatter.addBooleanWhereField(false,"F_Deleted");
            formatter.addOrderByField("U_LastName", (short)4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // The caller's vector is cleared only after the query succeeds, so on an SQLException
            // it keeps its previous contents.
            pumPermViewList.removeAllElements();
            while (rs.next()) {
                user = new User();
                userPerm = new FolderUserPermission();
                // This is not membership but an assigned user permission for
                //    folder
                userPermView = new FolderUserPermissionView();
                folder = new Folder();
                // Rows that fail to load are skipped. The return value stays false if every row is
                // skipped.
                if (loadDataFromView(rs,userPerm, user, folder)) {
                    userPerm.successfulUpdate();
                    user.successfulUpdate();
                    folder.successfulUpdate();
                    userPermView.setUser(user);
                    userPermView.setUserPerm(userPerm);
                    userPermView.setFolder(folder);

                    // Any positive PR_isAdmin value marks the member as admin.
                    boolean isAdmin = JdbcUtility.getInt(rs, "PR_isAdmin")>0;
                    userPermView.setAdmin(isAdmin);

                    pumPermViewList.add(userPermView);
                    retval = true;
                }
            }
        } catch (java.sql.SQLException ex) {
            LogMgr.getLogger(FolderUserPermissionMgrDB.class).logp(Level.SEVERE,
                null, "loadFolderPermissionsForAllMembers",statementString,ex);
            // rethrow the exception:
            throw ex;
        } finally {
            // Close failures are swallowed so they cannot replace the result or the exception
            // being rethrown. The result set is closed before its statement.
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (Exception ex0) {}
        }
        return retval;
    }
    // --------------------------------------------------------------------------
    /**
     * Finds the user effective permission for the specified project folder using
     *   the Hierarchical Role Model: User Group, Permission and Membership.
     * @param ctx
     * @param projectID The parent project ID
     * @param folderID The folder ID
     * @param userID The user for which to find permissions
     * @return FolderUserPermissionView object containing user object and
     *   permission object. Returns null if the user has no project user
     *   membership.
     * @throws java.sql.SQLException
     * @throws java.lang.Exception
     */
    public FolderUserPermissionView findProjectFolderUserPermission(
        AppContext ctx, String projectID, String folderID, String userID)
        throws SQLException, Exception {
        FolderUserPermissionView retVal = null;
        SubTransaction subTransaction =
            SubTransaction.getSubTransaction(ctx.getConnection());
        try {
            // Get the team members corresponding to the expanded userID
            Vector<ProjectUserMember> projUserMembers =
                new ProjectUserMemberDB().
                    findProjectUserMembersOfUser(ctx, userID, projectID, true);
            // No folder is passed, so the folder is loaded by ID if any member falls back to
            // project permissions. The result is null when the user has no project user
            // membership.
            retVal = getSelectiveFolderUserPermissionView(ctx, projectID, folderID,
                null, projUserMembers);
            // Both reads share one sub-transaction. Any exception rolls it back and is rethrown,
            // and the sub-transaction is closed on every path.
            subTransaction.commit();
        } catch (java.sql.SQLException ex) {
            subTransaction.rollback();
            // Rethrow the exception
            throw ex;
        }  catch (Exception ex) {
            subTransaction.rollback();
            // Rethrow the exception
            throw ex;
        } finally {
            subTransaction.close();
        }
        return retVal;
    }
    // --------------------------------------------------------------------------
    /**
     * Gets the user's effective permission for the specified folder, using
     *   the Hierarchical Role Model: User Group, Permission and Membership.
     *   This function is not saved to the database but finds the user's
     *   cumulative inheritance permission.  In case no permission can be
     *   found from any membership then will reuse the corresponding
     *   project user permission value.
     */
    public FolderUserPermissionView getSelectiveFolderUserPermissionView(
        AppContext ctx, String projectID, String folderID,
        Folder folder, Vector<ProjectUserMember> projUserMembers)
        throws java.sql.SQLException, Exception {
        FolderUserPermissionView folderUserPermView = null;
        // Take the folder ID from the loaded folder if none is given
        if ((folder != null) && (folder.isLoaded()) &&
            (!StringUtils.checkForValue(folderID))) {
            folderID = folder.getObjectID();
        }
        ProjectUserPermissionMgrDB projUserPermMgrDB =
            new ProjectUserPermissionMgrDB();
        FolderDB folderDB = new FolderDB();

        // The permission assigned to every folder member user is:
        // 1) If the folder user member has permissions assigned then use
        //    the OR of these permissions
        // 2) Else use the corresponding project user member permissions
        for (ProjectUserMember member : projUserMembers) {
            FolderUserPermissionView memberFolderPermView =
                loadProjectFolderUserPermissionForMember(ctx, folderID,
                    member.getObjectID());
            if (memberFolderPermView == null) {
                // The member was never assigned custom permissions
                // Load from the project member permissions
                // Could be the team member of a project or folder
                ProjectUserPermissionView memberProjPermView =
                    projUserPermMgrDB.loadProjectUserPermissionForMember(ctx,
                        projectID, member.getObjectID());
                if (memberProjPermView == null) {
                    throw new Exception("No project permissions found for " +
                        "project user member (ID: " + member.getObjectID() + ")");
                }
                // The folder is loaded at most once, and only on the first fallback to project
                // permissions. A view taken from a folder permission already carries its folder.
                if (folderUserPermView == null) {
                    // First to be assigned ...
                    folderUserPermView = new FolderUserPermissionView();
                    folderUserPermView.copy(memberProjPermView);
                    if ((folder == null) || (!folder.isLoaded())) {
                        folder = new Folder();
                        folderDB.load(ctx, folderID, folder);
                    }
                    if (!folder.isLoaded()) {
                        throw new Exception("Folder with ID " + folderID +
                            " cannot be found");
                    }
                    folderUserPermView.setFolder(folder);
                }
                // Get the OR of both permissions: set the permission value
                Permission newPerms = Permission.ORPermissions(
                    folderUserPermView.getUserPerm().getPerm(),
                    memberProjPermView.getUserPerm().getPerm());
                folderUserPermView.getUserPerm().setPerm(newPerms);
            } else {
                if (folderUserPermView == null) {
                    // The loaded view itself becomes the result and later ORs change it in place.
                    // loadProjectFolderUserPermissionForMember creates a new view on each call, so
                    // no other caller sees these changes.
                    folderUserPermView = memberFolderPermView;
                } else {
                // Get the OR of both permissions: set the permission value
                    Permission newPerms = Permission.ORPermissions(
                        folderUserPermView.getUserPerm().getPerm(),
                        memberFolderPermView.getUserPerm().getPerm());
                    folderUserPermView.getUserPerm().setPerm(newPerms);
                }
            }
        }
        // Stays null when the member list was empty.
        if (folderUserPermView != null) {
            // To allow saving to the database
            folderUserPermView.getUserPerm().successfulUpdate();
        }
        return folderUserPermView;
    }
    // --------------------------------------------------------------------------
    /**
     * Loads all user folder permission assigned to the specified project folder
     *   member and sets the result in a Vector object.
     * @param ctx
     * @param projectId String representing the parent project object ID
     * @param memberId String representing the member's object ID
     * @param folderPermList Vector to be filled with the project folder
     *   user permission.
     * @return boolean True if at least one permission is found otherwise false
     * @throws Exception
     */
    public boolean loadAllFoldersUserPermissionsForMember(
        AppContext ctx,
        String projectId,
        String memberId,
        Vector<FolderUserPermissionView> folderPermList) throws Exception {
        boolean retval = false;
        User user = null;
        FolderUserPermission userPerm = null;
        Folder folder = null;
        FolderUserPermissionView userPermView = null;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("User_Folder_PermissionsQ");
            formatter.addStringWhereField(projectId, "PR_Project_id",
                (short)1, (short)-1);
            formatter.addStringWhereField(memberId, "PR_Member_Id",
                (short)1, (short)-1);
            formatter.addBooleanWhereField(false,"PR_Deleted");
            formatter.addBooleanWhereField(false,"U_Deleted");
            formatter.addBooleanWhereField(false,"F_Deleted");
            formatter.addOrderByField("U_UserName", (short)4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Cleared only after the query has run, so on failure the vector keeps its old
            // contents.
            folderPermList.removeAllElements();
            while (rs.next()) {
                user = new User();
                userPerm = new FolderUserPermission();
                folder = new Folder();
                userPermView = new FolderUserPermissionView();
                // Unlike the other loaders, this ignores the result of loadDataFromView, so every
                // row is added. Neither the admin flag nor successfulUpdate is set on these views.
                loadDataFromView(rs, userPerm, user, folder);
                userPermView.setUser(user);
                userPermView.setUserPerm(userPerm);
                userPermView.setFolder(folder);

                folderPermList.addElement(userPermView);
            }
            // The vector was emptied above, so its size counts only rows of this query.
            if (folderPermList.size() > 0) {
                retval = true;
            } else {
                retval = false;
            }
        } catch (Exception ex) {
            LogMgr.getLogger(FolderUserPermissionMgrDB.class).logp(Level.SEVERE,
                null, "loadAllFoldersUserPermissionsForMember",statementString,ex);
            // rethrow the exception:
            throw ex;
        } finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (Exception ex0) {}
        }
        return retval;
    }
    // --------------------------------------------------------------------------
    /**
     * Gets the folder member permission for the specified folder member user
     * ((Team Member)).
     * @param ctx
     * @param folderId folder's id
     * @param memberId member's id
     * @return FolderUserPermissionView representing the permission value
     *      assigned to the folder user member. This function may return NULL
     *      if the participating team members decides to keep the inherited
     *      permission assigned to each team user member (Team Members).
     */
    public FolderUserPermissionView loadProjectFolderUserPermissionForMember(
        AppContext ctx, String folderId, String memberId) throws SQLException {
        User user = null;
        Folder folder = null;
        FolderUserPermission userPerm = null;
        FolderUserPermissionView userPermView = null;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("User_Folder_PermissionsQ");
            formatter.addStringWhereField(folderId, "PR_Folder_id",
                (short)1, (short)-1);
            formatter.addStringWhereField(memberId, "PR_Member_Id",
                (short)1, (short)-1);
            formatter.addBooleanWhereField(false,"PR_Deleted");
            formatter.addBooleanWhereField(false,"U_Deleted");
            formatter.addBooleanWhereField(false,"F_Deleted");
            formatter.addOrderByField("U_LastName", (short)4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Only the first row is read. With several matches, the first one in last-name order
            // is used. When there is no row, null is returned.
            if (rs.next()) {
                user = new User();
                folder = new Folder();
                userPerm = new FolderUserPermission();
                userPermView = new FolderUserPermissionView();
                if (loadDataFromView(rs, userPerm, user, folder)) {
                    userPermView.setUser(user);
                    userPermView.setUserPerm(userPerm);
                    userPermView.setFolder(folder);

                    boolean isAdmin = JdbcUtility.getInt(rs, "PR_isAdmin")>0;
                    userPermView.setAdmin(isAdmin);
                }
            }
        } catch (SQLException ex) {
            LogMgr.getLogger(FolderUserPermissionMgrDB.class).logp(Level.SEVERE,
                null, "loadProjectFolderUserPermissionForMember",statementString,ex);
            // rethrow the exception:
            throw ex;
        } finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (Exception ex0) {}
        }
        return userPermView;
    }
    // --------------------------------------------------------------------------
    /**
     * Loads all effective user folder permission assigned to all folders
     *   inside of the specified project. Errors must be handled by the
     *   calling functions
     * @param ctx
     * @param projectID String Representing the project object which the
     *   folders belong to.
     * @param userID String representing the user's object ID
     * @throws java.sql.SQLException
     * @throws java.lang.Exception
     * @return Vector with the folder permissions for every folder of the
     *   specified project for which the user has a permission
     */
    public Vector<FolderUserPermission> loadAllFoldersEffectiveUserPermissions(
        AppContext ctx, String projectID, String userID)
        throws java.sql.SQLException, Exception {
        // Check if the user is an ADMIN
        UserDB userDB = new UserDB();
        // Admin and owner status are worked out once for all folders. This calls the six-argument
        // overload, so the TEMPLATES right checked by the four-argument overload plays no part
        // here.
        boolean isAdmin = userDB.isAdmin(ctx, userID);
        boolean isProjectOwner =
            userDB.isUserOwnerOfProject(ctx, userID, projectID);
        Vector<FolderUserPermission> list = new Vector<FolderUserPermission>();
        // Need to get all folders within the project
        FolderMgrDB folderDB = new FolderMgrDB();
        Vector<Folder> folderList = new Vector<Folder>();
        // A project without folders yields an empty vector, not null.
        if (!folderDB.loadList(ctx, projectID, folderList)) {
            // There are no folders in the project
            return list;
        }
        // For each folder in the list, calculate user's effective permission
        //   for the current folder and add to the Vector object
        for (int i=0; i < folderList.size(); i++) {
            // Every folder runs its own handler and lookup chain, so the number of queries grows
            // with the number of folders.
            Folder folder = folderList.get(i);
            String folderID = folder.getObjectID();

            // Calculate the user's effective permission based on Hierarchical
            //   Permission Model: see functions in the bottom of this file
            Permission aPerm =
                analyzeEffectiveUserFolderPermission(ctx, projectID, folderID,
                    userID,isAdmin,isProjectOwner);
            if (aPerm == null) {
                // The user has no permission for the current folder
                continue;
            }
            // Add the user's effective permission of the current folder
            //   to the Vector object
            FolderUserPermission folderPerm = new FolderUserPermission();
            folderPerm.setProjectID(projectID);
            folderPerm.setFolderID(folderID);
            folderPerm.setUserID(userID);
            folderPerm.setPerm(aPerm);
            list.addElement(folderPerm);
        }
        return list;
    }
    // ----------------------------------------------------------------------
    /**
     * Finds all project group membership of the user, then
     *   uses these project group memberships to find the folder group
     *   memberships generating an effective folder group permission view.
     * @param fh
     * @param ctx
     * @param projectId
     * @param folderId
     * @param userId
     * @return FetchResult of the FolderGroupPermissionView
     * @throws java.sql.SQLException
     * @throws java.lang.Exception
     */
    public FetchResult<FolderGroupPermissionView> findInheritedGroupPermissionsForUser(FetchHandler fh, AppContext ctx,
                                                                        final String projectId, final String folderId,
                                                                        String userId) throws SQLException, Exception {
        final FetchResult<FolderGroupPermissionView> returnValue = new FetchResult<FolderGroupPermissionView>();
        final FetchHandler fhref = fh;
        FetchResult<Vector<ProjectGroupMember>> projGroupMembersOfUserRes =
                new ProjectGroupMemberDB().
                        findProjectGroupMembersOfUser(fh, ctx, userId, projectId, true).errorsBubbleTo(returnValue);
        // Errors from either lookup are passed on to returnValue. returnValue resolves with the
        // outcome of the folder group permission chain.
        projGroupMembersOfUserRes.consume(new FetchConsumer<Vector<ProjectGroupMember>>() {
            @Override
            public void withResult(Vector<ProjectGroupMember> projGroupMembersOfUser) throws Exception {
                FetchResult<FolderGroupPermissionView> folderGroupPermView =
                        new FolderGroupPermissionMgrDB().
                                getSelectiveFolderGroupPermissionsView(fhref, ctx, projectId, folderId,
                                        null, projGroupMembersOfUser).errorsBubbleTo(returnValue);
                returnValue.resolve(folderGroupPermView);
            }
        });

        return returnValue;
    }
    // ----------------------------------------------------------------------
    public Permission analyzeEffectiveUserFolderPermission(
            AppContext ctx, String projectId, String folderId, String userId)
            throws SQLException, Exception {
        // Check if the user is an ADMIN
        UserDB userDB = new UserDB();
        boolean isAdmin = userDB.isAdmin(ctx, userId);

        if (!isAdmin) {
            // The TEMPLATES right counts as admin only on template projects. The && keeps
            // isTemplate from being queried for users without that right.
            isAdmin = new GroupFlexibleAdminRightDB().userHasRight(ctx, userId, FlexibleAdminRight.TEMPLATES) &&
                      new TemplateDB().isTemplate(ctx, projectId);
        }

        boolean isProjectOwner =
                    userDB.isUserOwnerOfProject(ctx, userId, projectId);
        return analyzeEffectiveUserFolderPermission(ctx, projectId, folderId,
                    userId, isAdmin, isProjectOwner);
    }
    // ----------------------------------------------------------------------
    /**
     * Calculates the effective project folder permission of the specified
     *   user using a hierarchical model.
     *   Note that a user belonging to multiple teams or directly assigned
     *   to the project may have different permissions.  All permissions
     *   must be considered when calculating his effective permission,
     *   following the user hierarchy permission model:
     *   User Member, Team Membersip and User Groups.
     * @param ctx
     * @param projectId
     * @param folderId
     * @param userId
     * @param isAdmin
     * @param isProjectOwner
     * @return Permission Object representing the user's effective permission
     * @throws java.sql.SQLException
     * @throws java.lang.Exception
     */
    public Permission analyzeEffectiveUserFolderPermission(
        AppContext ctx, String projectId, String folderId, String userId,
        boolean isAdmin, boolean isProjectOwner)
        throws SQLException, Exception {
        FetchHandler fh = new FetchHandler();
        // Each call gets its own handler, which runs the deferred lookups and returns the resolved
        // value. This overload therefore waits for the whole chain.
        return fh.loadAllAndGet(analyzeEffectiveUserFolderPermission(fh, ctx, projectId, folderId, userId, isAdmin, isProjectOwner));
    }

    public FetchResult<Permission> analyzeEffectiveUserFolderPermission(
            final FetchHandler fh, final AppContext ctx, final String projectId, final String folderId, final String userId,
            boolean isAdmin, boolean isProjectOwner) {
        // Admins and project owners skip every lookup and get the full admin permission at once.
        // The list-manager addition below is never applied on this branch.
        if (!isAdmin && !isProjectOwner) {
            final FetchResult<Permission> fetchResult = new FetchResult<Permission>();
            FetchResult<Vector<ProjectUserMember>> directProjUserMembersRes =
                    new ProjectUserMemberDB().findProjectUserMembersOfUser(fh, ctx, userId, projectId, true)
                            .errorsBubbleTo(fetchResult);

            directProjUserMembersRes.consume(new FetchConsumer<Vector<ProjectUserMember>>() {
                @Override
                public void withResult(Vector<ProjectUserMember> directProjUserMembers) {
                    List<FetchResult<Permission>> directInvitePermissions = new ArrayList<FetchResult<Permission>>();
                    for (final ProjectUserMember pum : directProjUserMembers) {

                        if (!StringUtils.checkForValue(pum.getRoleID())) {          // not a LM
                                                                                    // check if there are direct invites to the folder
                            FetchResult<FolderUserPermission> pumFolderPermRes =
                                    loadFolderMemberPermission(fh, ctx, pum.getObjectID(), folderId, true).errorsBubbleTo(fetchResult);

                            // One entry per qualifying member, added in member order, so fh.all
                            // hands the results back in that same order.
                            final FetchResult<Permission> loopIterationReturnValue = new FetchResult<Permission>().errorsBubbleTo(fetchResult);
                            directInvitePermissions.add(loopIterationReturnValue);

                            pumFolderPermRes.consume(new FetchConsumer<FolderUserPermission>() {       // there are no direct Invites to the folder, rollup the ProjectUserMember permissions
                                @Override
                                public void withResult(FolderUserPermission pumFolderPerm) {
                                    // A folder-level invite for the member takes priority. The
                                    // project member permission is looked up only when no folder
                                    // permission is loaded.
                                    if (pumFolderPerm.isLoaded()) {
                                        loopIterationReturnValue.resolve(pumFolderPerm.getPerm());
                                    } else {
                                        ProjectUserPermissionDB projUserPermDB = new ProjectUserPermissionDB();

                                        FetchResult<ProjectUserPermission> pumPermRes = projUserPermDB.
                                                loadProjectMemberPermission(fh, ctx, pum.getObjectID(), true).errorsBubbleTo(fetchResult);

                                        pumPermRes.consume(new FetchConsumer<ProjectUserPermission>() {
                                            @Override
                                            public void withResult(ProjectUserPermission pumPerm) throws Exception {
                                                // If the project member permission is not loaded
                                                // either, nothing resolves this member's entry.
                                                if (pumPerm.isLoaded()) {
                                                    loopIterationReturnValue.resolve(pumPerm.getPerm());
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }

                    // Only the first non-null entry counts, in the order the members came back.
                    // Other direct memberships are not ORed in here, unlike
                    // getSelectiveFolderUserPermissionView. Members that carry a role ID added no
                    // entry to this list at all.
                    fh.all(directInvitePermissions).
                            errorsBubbleTo(fetchResult).consume(new FetchConsumer<List<Permission>>() {
                        @Override
                        public void withResult(List<Permission> directInvitePermissions) throws Exception {
                            for (Permission perm : directInvitePermissions) {
                                if (perm != null) {
                                    fetchResult.resolve(perm);
                                    return;
                                }
                            }

                            // there are no direct invites rollup direct folder user permission and group permission
                            FetchResult<FolderUserPermission> userDirectFolderPermRes =
                                    findFolderUserPermission(fh, ctx, userId, folderId).errorsBubbleTo(fetchResult);

                            userDirectFolderPermRes.consume(new FetchConsumer<FolderUserPermission>() {
                                @Override
                                public void withResult( FolderUserPermission userDirectFolderPerm) throws Exception {
                                    Permission directFolderUserPerm;

                                    if (userDirectFolderPerm.isLoaded()) {
                                        directFolderUserPerm = userDirectFolderPerm.getPerm();
                                    } else {
                                        directFolderUserPerm = null;
                                    }

                                    FetchResult<FolderGroupPermissionView> inheritedUserPermViewRes =
                                            findInheritedGroupPermissionsForUser(fh, ctx, projectId, folderId, userId)
                                                    .errorsBubbleTo(fetchResult);

                                    inheritedUserPermViewRes.consume(new FetchConsumer<FolderGroupPermissionView>() {
                                        @Override
                                        public void withResult(FolderGroupPermissionView inheritedUserPermView) {
                                            Permission inheritedFolderUserPerm = null;

                                            if (inheritedUserPermView != null) {
                                                inheritedFolderUserPerm = inheritedUserPermView.getGroupPerm().getPerm();
                                            }

                                            fetchResult.resolve(Permission.ORPermissions(directFolderUserPerm, inheritedFolderUserPerm));
                                        }
                                    });
                                }
                            });
                        }
                    });

                }
            });

            // The list-manager check is chained onto the finished permission, so it runs only
            // after every other lookup has resolved. Callers get this wrapper, never fetchResult
            // itself.
            FetchResult<Permission> result = new  FetchResult<Permission>();
            fetchResult.consume(perm -> {
                if (new GroupFlexibleAdminRightDB().userHasRight(ctx, userId, FlexibleAdminRight.LISTS)) {
                    // When there is no list manager the ID is null, so the match below holds only
                    // for a null projectId.
                    String listManagerID = new WcListMgrDB().getListManager(ctx).map(BaseObject::getObjectID).orElse(null);
                    if (Objects.equals(listManagerID, projectId)) {
                        perm = Permission.ORPermissions(Permission.permissionForListAdminOnListManagerProject(), perm);
                    }
                }
                result.resolve(perm);
            });
            return result;
        } else {
            //Calculate admin permission
            Permission adminPerm = new Permission();
            adminPerm.setAdminPerm();
            FetchResult<Permission> adminPermission = new FetchResult<Permission>();
            adminPermission.resolve(adminPerm);
            return adminPermission;
        }
    }
}
