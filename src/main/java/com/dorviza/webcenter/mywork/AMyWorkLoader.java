/*
 * Finds the IDs of work items in a subclass-chosen source table that reach a user personally,
 * through a project role, or through groups, and turns the combined set into an optional CTE
 * string built by the subclass. Each find method clears the context's SqlSelectFormatter. It then
 * builds a query from fixed membership tables plus the subclass's table, column names and
 * extra-criteria hooks, and reads the SRC_ID column. The public methods union these sets. Their
 * CTE variants pass the union to getViewLoadingCTE, which records the uncapped count for
 * getAmountOfIDs.
 */
package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.from.Hint;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AMyWorkLoader {

    /**
     * Upper bound on the IDs put into a CTE, read from a system property with a default of 500;
     * larger sets are cut down in getViewLoadingCTE.
     */
    public static final int MAX_MYWORK_ITEMS = Integer.getInteger("com.dorviza.webcenter.mywork.max.count", 500);

    /**
     * Index hint for the Project_Group_Members scan in findWorkViaRoleGroupAssignee; setting the
     * property to a blank value drops the hint.
     */
    private static final String GROUP_ROLE_MEMBER_INDEX = System.getProperty("com.dorviza.webcenter.mywork.grouprolememberindex", "IX_141_PROJECTGROUPMEMBERS1_4");

    protected static final String SRC_ID = "src_id";
    protected static final String SRC_GROUP_ID = "src_group_id";

    /**
     * Size of the last set given to getViewLoadingCTE, taken before capping. It is overwritten on
     * each call and is zero before the first call.
     */
    private int totalWorkIDsLoaded;

    /**
     * Each CTE method runs the matching lookup and hands its set to getViewLoadingCTE, so an empty
     * result gives an empty Optional.
     */
    public final Optional<String> assignedToMeCTE(AppContext ctx, String userID) throws SQLException {
        return getViewLoadingCTE(ctx, assignedToMe(ctx, userID));
    }

    /**
     * The three lookups run one after another, and the set removes items found by more than one
     * path.
     */
    public final Set<String> assignedToMe(AppContext ctx, String userID) throws SQLException {
        Set<String> workIDs = new HashSet<>();
        // we also want following in the results:
        //   a ticket assigned personally
        workIDs.addAll(findWorkViaUser(ctx, userID));
        //   a ticket assigned to a role, that I have a personal assignment for
        workIDs.addAll(findWorkViaUserRoleMember(ctx, userID));
        //   a ticket assigned as group member (or takeover) to a group of which I am the personal assignee
        workIDs.addAll(findWorkViaRoleGroupAssignee(ctx, userID));

        return workIDs;
    }

    public final Optional<String> assignedToMyGroupsCTE(AppContext ctx, String userID) throws SQLException {
        return getViewLoadingCTE(ctx, assignedToMyGroups(ctx, userID));
    }

    /**
     * Covers tasks owned by a group the user belongs to, and tasks on a group role in a project
     * that the user's group joins without a personal assignee.
     */
    public final Set<String> assignedToMyGroups(AppContext ctx, String userID) throws SQLException {
        Set<String> workIDs = new HashSet<>();
        workIDs.addAll(findWorkViaGroups(ctx, userID));
        workIDs.addAll(findWorkViaGroupRoleMember(ctx, userID));
        return workIDs;
    }

    public final Optional<String> assignedToMeOrMyGroupsCTE(AppContext ctx, String userID) throws SQLException {
        return getViewLoadingCTE(ctx, assignedToMeOrMyGroups(ctx, userID));
    }

    /**
     * Builds on the fresh mutable set returned by assignedToMe, so the result equals combining
     * assignedToMe and assignedToMyGroups.
     */
    public final Set<String> assignedToMeOrMyGroups(AppContext ctx, String userID) throws SQLException {
        // personal work plus the work of my groups
        Set<String> workIDs = assignedToMe(ctx, userID);
        workIDs.addAll(findWorkViaGroups(ctx, userID));
        workIDs.addAll(findWorkViaGroupRoleMember(ctx, userID));
        return workIDs;
    }

    protected abstract String sourceTableName();

    protected abstract String sourceTableGroupRoleIDColumn();

    protected abstract String sourceTableProjectIDColumn();

    /**
     * Clearing first matters because the formatter comes from the context; without it, fields and
     * criteria from an earlier query would remain. Only the subclass hook decides which source
     * rows belong to the user personally.
     */
    protected final Set<String> findWorkViaUser(AppContext ctx, String userID) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(sourceTableName());

        setupGenericFields(formatter);

        addViaUserExtraCriteria(formatter, userID);

        return loadIDs(ctx, formatter);
    }

    protected abstract void addViaUserExtraCriteria(SqlSelectFormatter formatter, String userID);

    /**
     * Joins the user's non-deleted project role memberships to source rows on both role and
     * project, so a role held in a different project does not match.
     */
    protected final Set<String> findWorkViaUserRoleMember(AppContext ctx, String userID) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Project_User_Members");
        formatter.addJoin(sourceTableName(), sourceTableName(), (short) 0, Arrays.asList(
                new Pair<>("Project_User_Members.Role_ID", sourceTableName() + "." + sourceTableGroupRoleIDColumn()),
                new Pair<>("Project_User_Members.Project_Id", sourceTableName() + "." + sourceTableProjectIDColumn()) ));
        setupGenericFields(formatter);
        formatter.addBooleanWhereField(false, "Project_User_Members.Deleted");
        formatter.addIdWhereField(userID, "Project_User_Members.User_ID");

        addViaUserRoleMemberExtraCriteria(formatter, userID);

        return loadIDs(ctx, formatter);
    }

    protected abstract void addViaUserRoleMemberExtraCriteria(SqlSelectFormatter formatter, String userID);

    /**
     * Matches group role entries whose assignee is this user, joined to source rows on both
     * project and role.
     */
    protected final Set<String> findWorkViaRoleGroupAssignee(AppContext ctx, String userID) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        if (GROUP_ROLE_MEMBER_INDEX.isBlank()) {
            formatter.setView("Project_Group_Members");
        } else {
            formatter.setViewWithHint("Project_Group_Members", Collections.singletonList(Hint.index(GROUP_ROLE_MEMBER_INDEX)));
        }

        formatter.addJoin(sourceTableName(), sourceTableName(), (short) 0, Arrays.asList(
                new Pair<>("Project_Group_Members.Project_Id", sourceTableName() + "." + sourceTableProjectIDColumn()),
                new Pair<>("Project_Group_Members.Role_ID", sourceTableName() + "." + sourceTableGroupRoleIDColumn()) ));
        formatter.addIdWhereField(userID, "Project_Group_Members.Assignee_ID");

        addViaRoleGroupAssigneeExtraCriteria(formatter, userID);

        formatter.addBooleanWhereField( false, "Project_Group_Members.Deleted" );
        setupGenericFields(formatter);

        return loadIDs(ctx, formatter);
    }

    protected abstract void addViaRoleGroupAssigneeExtraCriteria(SqlSelectFormatter formatter, String userID);

    protected final Set<String> findWorkViaGroups(AppContext ctx, String userID) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        // make sure we return these columns
        formatter.addResultField(sourceTableName() + "." + sourceTableGroupRoleIDColumn(), SRC_GROUP_ID );
        // The manager columns let each row be checked below for an owning group that is also the
        // project's group manager.
        formatter.addResultField("Projects.Manager_Id", "P_Manager_Id");
        formatter.addResultField("Projects.Group_PM", "P_Group_PM");

        formatter.setView("Users_In_Group");
        // Unlike the role joins, this join matches on the group only, with no project column.
        formatter.addJoin(sourceTableName(), sourceTableName(), "Users_In_Group.Group_Id", sourceTableName() + "." + sourceTableGroupRoleIDColumn(), (short) 0);
        setupGenericFields(formatter);
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");

        addViaGroupExtraCriteria(formatter, userID);

        formatter.addIdWhereField(userID, "Users_In_Group.User_Id");

        try (Statement s  = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
            Set<String> result = new HashSet<>();
            Set<String> pmOnlyWork = new HashSet<>();
            while (rs.next()) {
                String taskID = JdbcUtility.getID(rs, SRC_ID);
                String ownerID = JdbcUtility.getID(rs, SRC_GROUP_ID);
                String projectManagerID = JdbcUtility.getID(rs, "P_Manager_Id");
                boolean pmIsGroup = JdbcUtility.getBoolean(rs, "P_Group_PM");

                // Example: a task owned by group G in a project whose Manager_Id is G and whose
                // Group_PM is true is deferred. The same task with Group_PM false, or a task owned
                // by another group, is kept at once.
                if (Objects.equals(ownerID, projectManagerID) && pmIsGroup) {
                    // the project manager is a group: this group might only be shown if we happen to be PM...
                    // handling this below
                    pmOnlyWork.add(taskID);
                } else {
                    result.add(taskID);
                }
            }
            if (!pmOnlyWork.isEmpty()) {
                // This runs only when something was deferred, which avoids the user checks and the
                // second query otherwise.
                result.addAll(handlePotentialPMOnlyWork(ctx, userID, pmOnlyWork));
            }
            return result;
        }
    }

    protected abstract void addViaGroupExtraCriteria(SqlSelectFormatter formatter, String userID);

    /**
     * Project managers and admins keep every deferred task; isProjectManager is asked with a null
     * third argument. For other users, a second query keeps the deferred tasks whose owning group
     * is a non-deleted Project_Group_Members entry for the task's project, and drops the rest.
     */
    protected final Set<String> handlePotentialPMOnlyWork(AppContext ctx, String userID, Set<String> potentialPMOnlyTasks) throws SQLException {
        UserDB userDB = new UserDB();
        if (userDB.isProjectManager(ctx, userID, null) || userDB.isAdmin(ctx, userID)) {
            return potentialPMOnlyTasks;
        }

        // otherwise keep only the work whose group is also a (non-deleted) member of the project
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField(sourceTableName() + ".ID", SRC_ID );

        formatter.setView(sourceTableName());
        formatter.addJoin("Project_Group_Members", "Project_Group_Members", (short) 0, Arrays.asList(
                new Pair<>(sourceTableName() + "." + sourceTableProjectIDColumn(), "Project_Group_Members.Project_Id" ),
                new Pair<>(sourceTableName() + "." + sourceTableGroupRoleIDColumn(), "Project_Group_Members.Group_ID")));

        // Restricts the query to the deferred IDs, so the result is always a subset of
        // potentialPMOnlyTasks.
        formatter.addIdSetWhereField( potentialPMOnlyTasks, sourceTableName() + ".ID" );
        formatter.addBooleanWhereField(false, "Project_Group_Members.Deleted");

        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
            Set<String> result = new HashSet<>();
            while (rs.next()) {
                result.add(JdbcUtility.getID(rs, SRC_ID));
            }
            return result;
        }
    }

    /**
     * Counts group role entries for groups the user is a non-deleted member of. The Assignee_ID
     * null check leaves personally assigned group roles to findWorkViaRoleGroupAssignee.
     */
    protected final Set<String> findWorkViaGroupRoleMember(AppContext ctx, String userID) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Project_Group_Members");

        formatter.addJoin("Users_In_Group", "Users_In_Group", "Users_In_Group.Group_Id", "Project_Group_Members.Group_ID", (short) 0);
        formatter.addJoin(sourceTableName(), sourceTableName(), (short) 0, Arrays.asList(
                new Pair<>("Project_Group_Members.Role_ID", sourceTableName() + "." + sourceTableGroupRoleIDColumn()),
                new Pair<>("Project_Group_Members.Project_Id", sourceTableName() + "." + sourceTableProjectIDColumn()) ));

        setupGenericFields(formatter);

        formatter.addBooleanWhereField(false, "Project_Group_Members.Deleted");
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
        formatter.addIdWhereField(userID, "Users_In_Group.User_Id");
        formatter.addIsNullWhereField("Project_Group_Members.Assignee_ID");

        addViaGroupRoleMemberExtraCriteria(formatter, userID);

        return loadIDs(ctx, formatter);
    }

    protected abstract void addViaGroupRoleMemberExtraCriteria(SqlSelectFormatter formatter, String userID);

    /**
     * Each findWork method calls this, so the subclass's generic filters apply to every one of
     * them. It also makes SRC_ID the column that loadIDs reads.
     */
    protected final void setupGenericFields(SqlSelectFormatter formatter) {
        // select only the IDs
        formatter.addResultField( sourceTableName() + ".ID", SRC_ID);
        addGenericFilteringCriteria(formatter);
    }

    protected abstract void addGenericFilteringCriteria(SqlSelectFormatter formatter);

    /**
     * Runs the built statement and collects the SRC_ID values. The statement and result set close
     * on exit, even when reading throws.
     */
    protected final Set<String> loadIDs(AppContext ctx, SqlSelectFormatter formatter) throws SQLException {

        try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())) {
            Set<String> result = new HashSet<>();
            while (rs.next()) {
                result.add(JdbcUtility.getID(rs, SRC_ID));
            }
            return result;
        }
    }

    /**
     * Example: 700 IDs store 700 for getAmountOfIDs, then 500 of them, picked by the set's
     * iteration order, go to constructCTE. With 0 IDs, constructCTE is skipped and the result is
     * empty.
     */
    protected final Optional<String> getViewLoadingCTE(AppContext ctx, Set<String> workIDs) {
        totalWorkIDsLoaded = workIDs.size();
        if ( totalWorkIDsLoaded == 0 ) {
            return Optional.empty();
        }
        if ( workIDs.size() > MAX_MYWORK_ITEMS ) {
            workIDs = workIDs.stream().limit(MAX_MYWORK_ITEMS).collect(Collectors.toSet());
        }
        return constructCTE(ctx, workIDs);
    }

    protected abstract Optional<String> constructCTE(AppContext ctx, Set<String> workIDs);

    /**
     * Active-only takes precedence: when both flags are set, only the first branch runs, and with
     * neither flag no join or filter is added. Both branches join Project_Statuses through
     * Projects.Status_id, so they expect Projects to be in the query already.
     */
    protected final void addProjectStatusFilter(SqlSelectFormatter formatter, boolean onlyActiveProjects, boolean excludeArchivedProjects) {
        if ( onlyActiveProjects ) {
            formatter.addJoin("Project_Statuses", "Project_Statuses", "Projects.Status_id", "Project_Statuses.ID", (short) 0);
            formatter.addIntWhereField(1, "Project_Statuses.IsActiveFlag", (short) 1, (short) -1);
        } else if ( excludeArchivedProjects ) {
            formatter.addJoin("Project_Statuses", "Project_Statuses", "Projects.Status_id", "Project_Statuses.ID", (short) 0);
            formatter.addIntWhereField(3, "Project_Statuses.IsActiveFlag", (short) 6, (short) -1);
        }
    }

    /**
     * Returns the uncapped count from the last getViewLoadingCTE call, so it can exceed
     * MAX_MYWORK_ITEMS.
     */
    public int getAmountOfIDs() {
        return totalWorkIDsLoaded;
    }
}
