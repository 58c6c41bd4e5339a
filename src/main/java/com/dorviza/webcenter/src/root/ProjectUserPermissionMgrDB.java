/*
 * Reads project membership permissions from the database and combines them into the permission a
 * user actually has on a project. Most queries read the User_PermissionsQ view, where one user can
 * appear on several rows; those rows are merged by ORing their Permission values. Group-based
 * ("inherited") permissions are read separately from Project_Group_Permissions, using a sub-select
 * of the user's groups. Fetcher inner classes let a FetchHandler gather single-item requests into
 * one query. analyzeEffectiveUserPermission ties these together: admins and owners get admin
 * permission at once; otherwise role-less direct memberships are tried first, then the direct view
 * permission ORed with the inherited one, and finally the list-administration right is added on
 * the list manager project.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.flexibleadmin.GroupFlexibleAdminRightDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The unqualified loadData and loadDataFromView calls throughout, including those made from the
 * inner fetcher, resolve through ProjectUserPermissionDB; they fill the given permission (and
 * user) from the current row and return whether the row could be mapped.
 */
public class ProjectUserPermissionMgrDB extends ProjectUserPermissionDB {

    private static final Logger _logger
            = LogMgr.getLogger(ProjectUserPermissionMgrDB.class);

    /**
     * Passes age and the running flag through unchanged to BaseMgr.cleanup, naming the
     * Project_User_Permissions table and supplying a new ProjectUserPermissionDB for it to work
     * with.
     */
    public static void cleanup(AppContext ctx,
            int age,
            AtomicBoolean running)
            throws SQLException, Exception {
        BaseMgr.cleanup(ctx,
                age,
                running,
                "Project_User_Permissions",
                new ProjectUserPermissionDB());
    }

    /**
     * Fills the caller's vector with one view per mapped row, sorted by last name, and returns
     * true only if at least one row mapped. Rows are not merged here, so a user reached through
     * several groups is added once per row.
     */
    public boolean loadProjectPermissionsForAllMembers(AppContext ctx,
            String projectId,
            Vector<ProjectUserPermissionView> pumPermViewList)
            throws SQLException {
        boolean retval = false;
        User user = null;
        ProjectUserPermission userPerm = null;
        ProjectUserPermissionView userPermView = null;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            // clear() comes first so that only the conditions added below go into the statement,
            // whatever the formatter obtained from ctx held before.
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("User_PermissionsQ");
            formatter.addStringWhereField(projectId,
                    "PR_Project_id",
                    (short) 1,
                    (short) -1);
            formatter.addBooleanWhereField(false,
                    "PR_Deleted");
            formatter.addBooleanWhereField(false,
                    "U_Deleted");
            formatter.addOrderByField("U_LastName",
                    (short) 4);

            // The SQL text is kept in statementString before it runs so that the catch block can
            // log the exact statement that failed.
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // The list is emptied only after the query succeeds, so if executeQuery throws, the
            // caller's vector keeps its earlier contents.
            pumPermViewList.removeAllElements();
            while (rs.next()) {
                user = new User();
                userPerm = new ProjectUserPermission();
                userPermView = new ProjectUserPermissionView();

                // A row that does not map is skipped entirely, and successfulUpdate is called on
                // the permission and the user only for rows that mapped.
                if (loadDataFromView(rs, userPerm, user)) {
                    userPerm.successfulUpdate();
                    user.successfulUpdate();
                    userPermView.setUser(user);
                    userPermView.setUserPerm(userPerm);
                    // Any positive PR_isAdmin value counts as admin; zero or negative counts as
                    // non-admin.
                    boolean isAdmin = JdbcUtility.getInt(rs,
                            "PR_isAdmin") > 0;
                    userPermView.setAdmin(isAdmin);
                    pumPermViewList.add(userPermView);
                    retval = true;
                }
            }
        } catch (SQLException ex) {
            // The failure is logged together with the statement and then rethrown, so callers
            // still see the SQLException.
            LogMgr.getLogger(ProjectUserPermissionMgrDB.class).logp(Level.SEVERE,
                    null,
                    "loadProjectPermissionsForAllMembers",
                    statementString,
                    ex);
            throw ex;
        } finally {
            // Errors while closing are swallowed so that they cannot replace an SQLException
            // already in flight or the value about to be returned.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (Exception e) {
            }
        }

        return retval;
    }

    /**
     * Returns null when no row matches. The first row builds the view, and every further row for
     * the same project and user has its permission ORed into the first one. For example, if a user
     * is in two groups with rows for both, the result holds the union of both rows' rights.
     */
    public ProjectUserPermissionView findProjectUserPermission(AppContext ctx,
            String projectId,
            String userId)
            throws SQLException {
        User user = null;
        ProjectUserPermission userPerm = null;
        ProjectUserPermissionView userPermView = null;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("User_PermissionsQ");
            formatter.addStringWhereField(projectId,
                    "PR_Project_id",
                    (short) 1,
                    (short) -1);
            formatter.addStringWhereField(userId,
                    "PR_User_Id",
                    (short) 1,
                    (short) -1);

            formatter.addBooleanWhereField(false,
                    "PR_Deleted");
            formatter.addBooleanWhereField(false,
                    "U_Deleted");
            formatter.addOrderByField("U_UserName",
                    (short) 4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next()) {
                user = new User();
                userPerm = new ProjectUserPermission();
                userPermView = new ProjectUserPermissionView();

                // Unlike the list loader, the view is filled even when the first row fails to map;
                // only the successfulUpdate calls depend on the mapping result.
                if (loadDataFromView(rs, userPerm, user)) {
                    userPerm.successfulUpdate();
                    user.successfulUpdate();
                }
                userPermView.setUser(user);
                userPermView.setUserPerm(userPerm);
                boolean isAdmin = JdbcUtility.getInt(rs,
                        "PR_isAdmin") > 0;
                userPermView.setAdmin(isAdmin);
            }

            if (userPermView != null) {
                // One scratch permission is reused for every later row; it is cleared before each
                // load so values from the previous row cannot carry over into the OR.
                ProjectUserPermission aPerm = new ProjectUserPermission();

                // the user may be a member of multiple groups: OR the remaining rows together
                while (rs.next()) {

                    aPerm.clear();
                    // The user object already placed in the view is passed again, so its fields
                    // are reloaded from each later row.
                    if (loadDataFromView(rs, aPerm, user)) {
                        aPerm.successfulUpdate();
                    }
                    userPermView.getUserPerm().setPerm(
                            Permission.ORPermissions(userPermView.getUserPerm().
                                    getPerm(),
                                    aPerm.
                                    getPerm()));

                }
            }


        } catch (SQLException ex) {
            LogMgr.getLogger(ProjectUserPermissionMgrDB.class).logp(Level.SEVERE,
                    null,
                    "findProjectUserPermission",
                    statementString,
                    ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (Exception e) {
            }
        }

        return userPermView;
    }

    /**
     * Reads only the permission attached to the user's membership that has no role (Role_ID is
     * null), joining Project_User_Members on User_Member_Id and requiring both rows to be
     * undeleted. Only the first matching row is used; an empty Optional means no such membership
     * exists.
     */
    public Optional<ProjectUserPermission> findProjectUserMemberPermissionDirectOnly(AppContext ctx,
            String projectID,
            String userID)
            throws SQLException {
        ProjectUserPermission userProjPerm = null;
        // Both tables have a Deleted column, so every condition is written with a table or alias
        // prefix to keep the columns apart.
        String pumAlias = "pum";
        String pumAliasColumnPrefix = pumAlias + ".";
        String pupColumnPrefix = "Project_User_Permissions.";

        // permissions of the user's direct (role-less) project membership
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Project_User_Permissions");
        formatter.addJoin("Project_User_Members",
                pumAlias,
                pupColumnPrefix + "User_Member_Id",
                pumAliasColumnPrefix + "ID",
                (short) 1);
        formatter.addIsNullWhereField(pumAliasColumnPrefix + "Role_ID");
        formatter.addIdWhereField(projectID,
                pumAliasColumnPrefix + "Project_Id");
        formatter.addIdWhereField(userID,
                pumAliasColumnPrefix + "User_ID");
        formatter.addBooleanWhereField(false,
                pupColumnPrefix + "Deleted");
        formatter.addBooleanWhereField(false,
                pumAliasColumnPrefix + "Deleted");

        // try-with-resources closes the result set and then the statement, even when the query
        // fails.
        try (Statement s = ctx.getConnection().createStatement()) {
            try (ResultSet rs = s.executeQuery(formatter.getStatement())) {
                if (rs.next()) {
                    userProjPerm = new ProjectUserPermission();
                    if (loadData(rs, userProjPerm)) {
                        userProjPerm.successfulUpdate();
                    }
                }
            }
        } catch (SQLException e) {
            _logger.log(Level.SEVERE,
                    "ProjectUserPermissionMgrDB::findProjectUserMemberPermissionDirectOnly",
                    e);
            throw e;
        }
        // A row that exists but fails to map still yields a present Optional, holding a permission
        // on which successfulUpdate was never called.
        return Optional.ofNullable(userProjPerm);
    }

    /**
     * Asks fh for the view keyed by the (projectId, userId) pair. Every
     * FindProjectUserPermissionFetcher reports the same bulk identifier, so requests from
     * different callers share one identifier and can be answered by a single load call.
     */
    public FetchResult<ProjectUserPermissionView> findProjectUserPermission(FetchHandler fh,
            AppContext ctx,
            String projectId,
            String userId) {
        return fh.requestItem(ctx,
                new Pair<>(projectId,
                        userId),
                new FindProjectUserPermissionFetcher());
    }

    /**
     * Batch loader for views keyed by project/user pairs. Pairs without matching rows are simply
     * absent from the returned map.
     */
    private class FindProjectUserPermissionFetcher implements Fetcher<AppContext, Pair<String, String>, ProjectUserPermissionView> {

        @Override
        public String getBulkIdentifier() {
            return getClass().getName();
        }

        @Override
        public Map<Pair<String, String>, ProjectUserPermissionView> load(AppContext ctx,
                List<Pair<String, String>> ids) throws Exception {
            Map<Pair<String, String>, ProjectUserPermissionView> userPermViewMap = new HashMap<>();
            // An empty id list returns an empty map at once, so no statement is built with an
            // empty tuple filter.
            if (ids.size() == 0) {
                return userPermViewMap;
            }

            String statementString = "";

            try {
                SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                formatter.clear();
                formatter.setView("User_PermissionsQ");
                // Filters on (PR_Project_id, PR_User_Id) pairs so that all requested combinations
                // come back from one statement.
                formatter.addIdTupleSetWhereField(ids, "PR_Project_id", "PR_User_Id");
                formatter.addBooleanWhereField(false,
                        "PR_Deleted");
                formatter.addBooleanWhereField(false,
                        "U_Deleted");
                formatter.addOrderByField("U_UserName",
                        (short) 4);

                statementString = formatter.getStatement();

                try (Statement s = ctx.getConnection().createStatement()) {
                    try (ResultSet rs = s.executeQuery(statementString)) {
                        while (rs.next()) {
                            User user = new User();
                            ProjectUserPermission userPerm = new ProjectUserPermission();
                            ProjectUserPermissionView userPermView = new ProjectUserPermissionView();

                            // The map key is taken from the project and user ids that
                            // loadDataFromView put into the permission, not from the requested
                            // pair, so those fields must match the requested ids for the result to
                            // be found.
                            if (loadDataFromView(rs, userPerm, user)) {
                                userPerm.successfulUpdate();
                                user.successfulUpdate();
                            }

                            // If the user appears more than once when loading project permissions then we need to OR all the permissions together
                            // (note the user should probably only appear once, but we can't make that assumption.)
                            if (!userPermViewMap.containsKey(new Pair<>(
                                    userPerm.getProjectID(),
                                    userPerm.getUserID()))) {
                                // The first row seen for a pair supplies the stored user and the
                                // admin flag; later rows for that pair only add to its permission.
                                userPermView.setUser(user);
                                userPermView.setUserPerm(userPerm);
                                // for the admin info, we only need one row as user can't be admin and non-admin :-)
                                boolean isAdmin = JdbcUtility.getInt(rs,
                                        "PR_isAdmin") > 0;
                                userPermView.setAdmin(isAdmin);
                                userPermViewMap.put(new Pair<>(
                                        userPerm.getProjectID(),
                                        userPerm.getUserID()),
                                        userPermView);
                            } else {
                                // For a repeated pair, this row's user object and view are dropped
                                // and only its permission is ORed into the stored view's
                                // permission.
                                ProjectUserPermission aPerm = userPerm;
                                userPermView = userPermViewMap.get(new Pair<>(
                                        aPerm.
                                                getProjectID(),
                                        aPerm.getUserID()));
                                userPermView.getUserPerm().setPerm(Permission.ORPermissions(userPermView.getUserPerm().getPerm(),
                                        aPerm.getPerm()));
                            }
                        }
                    }
                }

            } catch (SQLException ex) {
                _logger.log(Level.SEVERE,
                        "Failed to load in FindProjectUserPermissionFetcher, statement: " + statementString,
                        ex);
                throw ex;
            }
            return userPermViewMap;
        }
    }

    /**
     * Returns the user's permission per project, ORing all rows that belong to the same project.
     * For example, rows A(group 1), A(group 2) and B give A = group 1 OR group 2 and B = its
     * single row. Projects without rows are absent from the map.
     */
    public Map<String, Permission> findProjectUserPermission(AppContext ctx,
            Vector<String> projectIds,
            String userId)
            throws SQLException {
        HashMap<String, Permission> retval = new HashMap<>();
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("User_PermissionsQ");
            formatter.addIdSetWhereField(projectIds,
                    "PR_Project_id");
            formatter.addStringWhereField(userId,
                    "PR_User_Id",
                    (short) 1,
                    (short) -1);
            formatter.addBooleanWhereField(false,
                    "PR_Deleted");
            formatter.addBooleanWhereField(false,
                    "U_Deleted");
            formatter.addOrderByField("U_UserName",
                    (short) 4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // The user object is only a target that loadDataFromView needs; it is created once,
            // refilled by each row, and never returned.
            User user = null;
            ProjectUserPermission aPerm = new ProjectUserPermission();
            while (rs.next()) {

                if (user == null) {
                    user = new User();
                }

                aPerm.clear();
                if (loadDataFromView(rs, aPerm, user)) {
                    aPerm.successfulUpdate();
                }

                // The map key is read straight from the row's PR_Project_id column rather than
                // from the mapped permission.
                String projectid = JdbcUtility.getID(rs,
                        "PR_Project_id");
                Permission perm = retval.get(projectid);
                if (perm == null) {
                    perm = new Permission();
                    // The first permission for a project is copied into a new object because aPerm
                    // is cleared and reloaded on the next row; the map must keep its own value.
                    perm.copy(aPerm.getPerm());
                } // now combine with any permissions that we have already looked at
                else {
                    perm = Permission.ORPermissions(
                            perm,
                            aPerm.getPerm());
                }

                retval.put(projectid,
                        perm);
            }


        } catch (SQLException ex) {
            LogMgr.getLogger(ProjectUserPermissionMgrDB.class).logp(Level.SEVERE,
                    null,
                    "findProjectUserPermission",
                    statementString,
                    ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (Exception e) {
            }
        }

        return retval;
    }

    /**
     * Looks up a single member id instead of a user id and uses only the first row, without ORing
     * further rows. Returns null when there is no row; if that row does not map, the view is
     * returned without user, permission or admin flag set.
     */
    public ProjectUserPermissionView loadProjectUserPermissionForMember(AppContext ctx,
            String projectId,
            String memberId) throws SQLException {
        User user = null;
        ProjectUserPermission userPerm = null;
        ProjectUserPermissionView userPermView = null;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("User_PermissionsQ");
            formatter.addStringWhereField(projectId,
                    "PR_Project_id",
                    (short) 1,
                    (short) -1);
            formatter.addStringWhereField(memberId,
                    "PR_Member_Id",
                    (short) 1,
                    (short) -1);
            formatter.addBooleanWhereField(false,
                    "PR_Deleted");
            formatter.addBooleanWhereField(false,
                    "U_Deleted");
            formatter.addOrderByField("U_UserName",
                    (short) 4);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next()) {
                user = new User();
                userPerm = new ProjectUserPermission();
                userPermView = new ProjectUserPermissionView();

                if (loadDataFromView(rs, userPerm, user)) {
                    userPerm.successfulUpdate();
                    user.successfulUpdate();
                    userPermView.setUser(user);
                    userPermView.setUserPerm(userPerm);
                    // for the admin info, we only need one row a as users can't be admin and non-admin :-)
                    boolean isAdmin = JdbcUtility.getInt(rs,
                            "PR_isAdmin") > 0;
                    userPermView.setAdmin(isAdmin);
                }
            }


        } catch (SQLException ex) {
            LogMgr.getLogger(ProjectUserPermissionMgrDB.class).logp(Level.SEVERE,
                    null,
                    "loadProjectUserPermissionForMember",
                    statementString,
                    ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (Exception e) {
            }
        }
        return userPermView;
    }

    /**
     * Single-project form of the map version below; returns null when none of the user's groups
     * has a permission row on the project.
     */
    public Permission findInheritedUserPermissions(AppContext ctx,
            String projectId,
            String userId)
            throws SQLException {
        Vector<String> projectIDs = new Vector<>(1);
        projectIDs.add(projectId);
        Map<String, Permission> result = findInheritedUserPermissions(ctx,
                projectIDs,
                userId);
        return result.get(projectId);
    }

    /**
     * Returns, for each requested project, the OR of the permissions of every group the user
     * belongs to. The user's groups are selected as SQL text and used as the Group_Id condition of
     * the main query, so only one statement is executed.
     */
    public Map<String, Permission> findInheritedUserPermissions(AppContext ctx,
            Vector<String> projectIds,
            String userId)
            throws SQLException {
        HashMap<String, Permission> retval = new HashMap<>();
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            // first get a list of user's groups
            SqlSelectFormatter formatterSelect = ctx.getSqlSelectFormatter();
            formatterSelect.clear();
            formatterSelect.setView("Users_In_Group");
            formatterSelect.addResultField("Group_Id");
            formatterSelect.addIdWhereField(userId,
                    "User_Id",
                    (short) 1);
            formatterSelect.addBooleanWhereField(false,
                    "Deleted");
            // The sub-select text is captured here, before the next formatter is obtained and
            // cleared, so it stays intact even if ctx hands back the same formatter both times.
            String subStatementString = formatterSelect.getStatement();

            // now use that statement as part of a filter
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Project_Group_Permissions");
            formatter.addIdSetWhereField(projectIds,
                    "Project_Id");
            formatter.addStringWhereField(subStatementString,
                    "Group_Id",
                    (short) 9,
                    (short) -1);
            formatter.addBooleanWhereField(false,
                    "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ProjectGroupPermissionDB groupPermDB = new ProjectGroupPermissionDB();

            // One group permission object is reused per row and cleared before each load; the copy
            // further down keeps the stored value separate from it.
            ProjectGroupPermission groupPerm = new ProjectGroupPermission();
            while (rs.next()) {
                groupPerm.clear();
                // Only rows that map contribute; an unmapped row adds nothing to its project's
                // entry.
                if (groupPermDB.loadData(rs,
                        groupPerm)) {
                    groupPerm.successfulUpdate();
                    String projectID = JdbcUtility.getID(rs,
                            "Project_Id");
                    Permission perm = retval.get(projectID);
                    if (perm == null) {
                        perm = new Permission();
                        perm.copy(groupPerm.getPerm());
                    } // now combine with any permissions that we have already looked at
                    else {
                        perm = Permission.ORPermissions(
                                perm,
                                groupPerm.getPerm());
                    }
                    retval.put(projectID,
                            perm);
                }
            }
        } catch (SQLException ex) {
            LogMgr.getLogger(ProjectUserPermissionMgrDB.class).logp(Level.SEVERE,
                    null,
                    "findInheritedUserPermissions",
                    statementString,
                    ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
        }
        return retval;
    }

    /**
     * Requests the inherited permission for one project through fh. The bulk identifier includes
     * userId, so requests for different users are never batched together and each load call sees
     * projects for one user only.
     */
    public FetchResult<Permission> findInheritedUserPermissions(FetchHandler fh,
            AppContext ctx,
            String projectId,
            String userId) {
        return fh.requestItem(ctx,
                projectId,
                new FindInheritedUserPermissionsFetcher(userId));
    }

    private class FindInheritedUserPermissionsFetcher implements Fetcher<AppContext, String, Permission> {

        private String userId;

        public FindInheritedUserPermissionsFetcher(String userId) {
            this.userId = userId;
        }

        @Override
        public String getBulkIdentifier() {
            return getClass().getName() + "#" + userId;
        }

        /**
         * The handler's id list is copied into a Vector to reuse the synchronous query; projects
         * without group rows are missing from the returned map.
         */
        @Override
        public Map<String, Permission> load(AppContext ctx, List<String> ids) throws Exception {
            Vector<String> idsVect = new Vector<>();
            idsVect.addAll(ids);
            return findInheritedUserPermissions(ctx,
                    idsVect,
                    userId);
        }
    }

    /**
     * Like findInheritedUserPermissions but for one project, and without ORing: each group's
     * permission row is kept separately, keyed by its member id. If two rows have the same member
     * id, the later row replaces the earlier one.
     */
    public Hashtable<String, ProjectGroupPermission> getUserInheritedPermissionsByGroupMembers(AppContext ctx,
            String userID, String projectID) throws SQLException {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        Hashtable<String, ProjectGroupPermission> inheritedPermTable = new Hashtable<>();
        try {
            // first get a list of user's groups
            SqlSelectFormatter formatterSelect = ctx.getSqlSelectFormatter();
            formatterSelect.clear();
            formatterSelect.setView("Users_In_Group");
            formatterSelect.addResultField("Group_Id");
            formatterSelect.addIdWhereField(userID,
                    "User_Id",
                    (short) 1);
            formatterSelect.addBooleanWhereField(false,
                    "Deleted");
            String subStatementString = formatterSelect.getStatement();

            // now use that statement as part of a filter
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Project_Group_Permissions");
            formatter.addIdWhereField(projectID,
                    "Project_Id",
                    (short) 1);
            formatter.addStringWhereField(subStatementString,
                    "Group_Id",
                    (short) 9,
                    (short) -1);
            formatter.addBooleanWhereField(false,
                    "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ProjectGroupPermissionDB groupPermDB = new ProjectGroupPermissionDB();

            while (rs.next()) {
                // A new object is created per row because each one is stored in the table rather
                // than merged.
                ProjectGroupPermission groupPerm = new ProjectGroupPermission();
                if (groupPermDB.loadData(rs, groupPerm)) {
                    groupPerm.successfulUpdate();
                    inheritedPermTable.put(groupPerm.getMemberID(), groupPerm);
                }
            }
        } catch (SQLException ex) {
            LogMgr.getLogger(ProjectUserPermissionMgrDB.class).logp(Level.SEVERE,
                    null,
                    "getUserInheritedPermissionsByGroupMembers",
                    statementString,
                    ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
            }
        }
        return inheritedPermTable;
    }

    /**
     * A user with the templates right counts as admin, but only when the project is a template.
     */
    private static boolean isAdmin(AppContext ctx, UserDB userDB, String projectId, String userId) throws SQLException {
        // The general admin check runs first and returns early; because of &&, the template lookup
        // only runs for users who hold the templates right.
        if (userDB.isAdmin(ctx,
                userId)) {
            return true;
        }
        return new GroupFlexibleAdminRightDB().userHasRight(ctx,
                userId,
                FlexibleAdminRight.TEMPLATES)
                && (new TemplateDB()).isTemplate(ctx,
                        projectId);
    }

    /**
     * Works out the admin and owner flags and then delegates.
     */
    public Permission analyzeEffectiveUserPermission(AppContext ctx,
            String projectId,
            String userId)
            throws SQLException {
        // Both flags are read with direct queries; the overload they go to creates its own
        // FetchHandler and waits for the result.
        UserDB userDB = new UserDB();
        boolean isAdmin = isAdmin(ctx, userDB, projectId, userId);

        boolean isProjectOwner = userDB.isUserOwnerOfProject(ctx,
                userId,
                projectId);

        return analyzeEffectiveUserPermission(ctx,
                projectId,
                userId,
                isAdmin,
                isProjectOwner);
    }

    /**
     * Works out the admin and owner flags as the synchronous form does and then requests the
     * permission through fh; a failing flag lookup resolves the result with its exception.
     */
    public FetchResult<Permission> analyzeEffectiveUserPermission(FetchHandler fh,
            AppContext ctx,
            String projectId,
            String userId) {
        // The admin and owner flags are looked up eagerly with direct queries, so only the later
        // permission lookups can be batched with other requests through fh.
        UserDB userDB = new UserDB();
        try {
            boolean isAdmin = isAdmin(ctx, userDB, projectId, userId);
            boolean isProjectOwner = userDB.isUserOwnerOfProject(ctx,
                    userId,
                    projectId);
            return analyzeEffectiveUserPermission(fh,
                    ctx,
                    projectId,
                    userId,
                    isAdmin,
                    isProjectOwner);
        } catch (Exception e) {
            FetchResult<Permission> failed = new FetchResult<Permission>();
            failed.resolveWithException(e);
            return failed;
        }
    }

    public Permission analyzeEffectiveUserPermission(AppContext ctx,
            String projectId,
            String userId,
            boolean isAdmin,
            boolean isProjectOwner)
            throws SQLException {
        // A fresh handler is created for this call alone, and loadAllAndGet drives it until the
        // requested result is available. SQLException and WebCenterRemoteException are rethrown as
        // they are; anything else is wrapped with the UNKNOWN_EXCEPTION tag.
        try {
            FetchHandler fh = new FetchHandler();
            return fh.loadAllAndGet(
                    analyzeEffectiveUserPermission(fh,
                            ctx,
                            projectId,
                            userId,
                            isAdmin,
                            isProjectOwner));
        } catch (SQLException sqle) {
            throw sqle;
        } catch (WebCenterRemoteException wcre) {
            throw wcre;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
                    e);
        }
    }

    public FetchResult<Permission> analyzeEffectiveUserPermission(FetchHandler fh,
            AppContext ctx,
            String projectId,
            String userId,
            boolean isAdmin,
            boolean isProjectOwner) {
        // Admins and owners get a full admin permission that is already resolved, with no queries.
        // This also returns before the list-administration step below, so that step never applies
        // to them.
        if (isAdmin || isProjectOwner) {
            Permission adminPerm = new Permission();
            adminPerm.setAdminPerm();
            FetchResult<Permission> adminPermission = new FetchResult<>();
            adminPermission.resolve(adminPerm);
            return adminPermission;
        } else {
            // fetchResult collects the membership-based permission; the result created after the
            // chain is the one returned, after the list-administration adjustment. Each sub-result
            // is passed through errorsBubbleTo(fetchResult) so that a failure at any step ends up
            // on the returned result.
            FetchResult<Permission> fetchResult = new FetchResult<>();
            // Return value: a permission object that is the result
            // ORing the direct user permission (if directly set)
            // with the inherited permission (if set from a group)
            FetchResult<Vector<ProjectUserMember>> directProjUserMembersRes
                    = new ProjectUserMemberDB().findProjectUserMembersOfUser(fh,
                            ctx,
                            userId,
                            projectId,
                            true).errorsBubbleTo(fetchResult);
            directProjUserMembersRes.consume(new FetchConsumer<Vector<ProjectUserMember>>() {
                @Override
                public void withResult(Vector<ProjectUserMember> directProjUserMembers) {
                    // Find direct user permissions (incl. any permissions for users groups)
                    List<FetchResult<Permission>> directInvitePermissions = new ArrayList<>();
                    for (ProjectUserMember pum : directProjUserMembers) {
                        // Only memberships without a role are considered here; memberships that
                        // carry a role ID add nothing at this step.
                        if (!StringUtils.checkForValue(pum.getRoleID())) {
                            FetchResult<ProjectUserPermission> pumPermRes = loadProjectMemberPermission(fh,
                                    ctx,
                                    pum.getObjectID(),
                                    true).errorsBubbleTo(fetchResult);
                            // A placeholder is added to the list before its lookup completes, so
                            // the list passed to fh.all keeps one entry per role-less membership,
                            // in membership order. A permission that did not load resolves its
                            // entry with null.
                            FetchResult<Permission> loopIterationReturnValue
                                    = new FetchResult<Permission>().errorsBubbleTo(fetchResult);
                            directInvitePermissions.add(loopIterationReturnValue);
                            pumPermRes.consume(new FetchConsumer<ProjectUserPermission>() {
                                @Override
                                public void withResult(ProjectUserPermission pumPerm) throws Exception {
                                    if (pumPerm.isLoaded()) {
                                        loopIterationReturnValue.resolve(pumPerm.getPerm());
                                    } else {
                                        loopIterationReturnValue.resolve((Permission) null);
                                    }
                                }
                            });
                        }
                    }

                    fh.all(directInvitePermissions).errorsBubbleTo(fetchResult).consume(new FetchConsumer<List<Permission>>() {
                        @Override
                        public void withResult(List<Permission> directInvitePermissions)
                                throws Exception {
                            // The first non-null permission in list order wins and is not ORed
                            // with the others. For example, with two role-less memberships that
                            // both loaded, only the first one's permission is returned. The
                            // fallback below runs only if every entry is null.
                            for (Permission perm : directInvitePermissions) {
                                if (perm != null) {
                                    fetchResult.resolve(perm);
                                    return;
                                }
                            }
                            // If we haven't found a direct permission in a group invite
                            // for this user, then search for the user member.
                            FetchResult<ProjectUserPermissionView> projUserPermViewRes = findProjectUserPermission(fh,
                                    ctx,
                                    projectId,
                                    userId).errorsBubbleTo(fetchResult);
                            projUserPermViewRes.consume(new FetchConsumer<ProjectUserPermissionView>() {
                                @Override
                                public void withResult(ProjectUserPermissionView projUserPermView) throws Exception {
                                    Permission directProjUserPerm;

                                    // With no view for the user, null is passed on as the direct
                                    // part of the OR below.
                                    if (projUserPermView != null) {
                                        directProjUserPerm = projUserPermView.getUserPerm().
                                                getPerm();
                                    } else {
                                        directProjUserPerm = null;
                                    }

                                    FetchResult<Permission> inheritedProjUserPermRes = findInheritedUserPermissions(fh,
                                            ctx,
                                            projectId,
                                            userId).errorsBubbleTo(fetchResult);
                                    inheritedProjUserPermRes.consume(new FetchConsumer<Permission>() {
                                        @Override
                                        public void withResult(Permission inheritedProjUserPerm)
                                                throws Exception {
                                            // The fallback result is the direct view permission
                                            // ORed with the OR of all the user's group permissions
                                            // on the project.
                                            fetchResult.resolve(Permission.ORPermissions(
                                                    directProjUserPerm,
                                                    inheritedProjUserPerm));
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });

            FetchResult<Permission> result = new FetchResult<Permission>();
            // Runs once the membership-based permission is known. Users holding the LISTS right
            // get the list-administration permission ORed in, but only when projectId is the list
            // manager project.
            fetchResult.errorsBubbleTo(result).consume((Permission perm) -> {
                // The list manager project should always gain the list administration right
                // for users with the right at part of their role.
                // If we are looking at a permission for the list manager project, and the
                // user has this right, apply it.
                    if ((new GroupFlexibleAdminRightDB()).userHasRight(ctx,
                            userId,
                            FlexibleAdminRight.LISTS)) {
                        // When no list manager exists the id becomes null, and Objects.equals then
                        // matches only a null projectId.
                        String listManagerID = new WcListMgrDB().getListManager(ctx)
                                .map(BaseObject::getObjectID)
                                .orElse(null);
                        if (Objects.equals(listManagerID,
                                projectId)) {
                            perm = Permission.ORPermissions(Permission.
                                    permissionForListAdminOnListManagerProject(),
                                    perm);
                        }
                    }
                    // Whether or not the list right was added, the permission is resolved on the
                    // returned result here.
                    result.resolve(perm);
                });

                return result;
        }
    }
}
