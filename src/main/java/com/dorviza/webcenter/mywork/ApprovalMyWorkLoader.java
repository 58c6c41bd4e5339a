package com.dorviza.webcenter.mywork;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;

/**
 * The approvals waiting for a user: the to-do rows (User_ToDo_List) of ongoing approval stages,
 * found along the paths of AMyWorkLoader, and loaded through the User_ToDo_ListQ view. Callers
 * narrow the rows in addExtraFilteringCriteria, where Doc_Version, Documents and Projects are
 * joined.
 */
public abstract class ApprovalMyWorkLoader extends AMyWorkLoader {

    private static final String TODO_TABLE = "User_ToDo_List";
    private static final String TODO_VIEW = "User_ToDo_ListQ";

    private final boolean onlyActiveProjects;

    /**
     * @param onlyActiveProjects whether the loaded view keeps only the to-dos of active projects
     */
    public ApprovalMyWorkLoader(boolean onlyActiveProjects) {
        this.onlyActiveProjects = onlyActiveProjects;
    }

    /** The caller's criteria, added to every query that finds to-do IDs. */
    protected abstract void addExtraFilteringCriteria(SqlSelectFormatter formatter);

    public final Optional<String> assignedToMeOrForwardedCTE(AppContext ctx, String userID) throws SQLException {
        Set<String> workIDs = assignedToMe(ctx, userID);
        workIDs.addAll(findWorkForwardedByUser(ctx, userID));
        return getViewLoadingCTE(ctx, workIDs);
    }

    public final Optional<String> assignedToMyGroupsOrForwardedCTE(AppContext ctx, String userID) throws SQLException {
        Set<String> workIDs = assignedToMyGroups(ctx, userID);
        workIDs.addAll(findWorkForwardedByUser(ctx, userID));
        return getViewLoadingCTE(ctx, workIDs);
    }

    public final Optional<String> assignedToMeOrMyGroupsOrForwardedCTE(AppContext ctx, String userID) throws SQLException {
        Set<String> workIDs = assignedToMeOrMyGroups(ctx, userID);
        workIDs.addAll(findWorkForwardedByUser(ctx, userID));
        return getViewLoadingCTE(ctx, workIDs);
    }

    /**
     * The to-dos of a role that is personally assigned to someone else in the project, while the
     * user is in a group that holds the role: the user can approve them indirectly. Limited to
     * the given document (ID or name) and project (ID or name) where they are given.
     */
    public final Optional<String> loadIndirectApprovalCTE(AppContext ctx, String userID, String docID, String docName,
            String projectID, String projectName) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField(TODO_TABLE + ".ID", SRC_ID);
        formatter.setView(TODO_TABLE);
        formatter.addJoin("Indirect_Role_AssignmentsQ", "Indirect_Role_AssignmentsQ", (short) 0, Arrays.asList(
                new Pair<>("Indirect_Role_AssignmentsQ.RG_Id", TODO_TABLE + ".Group_ID"),
                new Pair<>("Indirect_Role_AssignmentsQ.P_Id", TODO_TABLE + ".Project_ID")));
        addTodoJoins(formatter);
        formatter.addIdWhereField(userID, "Indirect_Role_AssignmentsQ.Indirect_Assignee_User_Id");
        if (IdGenerator.isIDFormat(docID))
            formatter.addIdWhereField(docID, "Documents.ID");
        if (StringUtils.checkForValue(docName))
            formatter.addStringWhereField(docName, "Documents.DocName", (short) 1, (short) 4);
        if (IdGenerator.isIDFormat(projectID))
            formatter.addIdWhereField(projectID, "Projects.ID");
        if (StringUtils.checkForValue(projectName))
            formatter.addStringWhereField(projectName, "Projects.ProjectName", (short) 1, (short) 4);
        return getViewLoadingCTE(ctx, loadIDs(ctx, formatter));
    }

    /** The to-dos the user forwarded to someone else. */
    private Set<String> findWorkForwardedByUser(AppContext ctx, String userID) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TODO_TABLE);
        formatter.addJoin("Forwarded_Actions", "Forwarded_Actions", "Forwarded_Actions.ID", TODO_TABLE + ".Forwarded_Approver_ID", (short) 0);
        setupGenericFields(formatter);
        formatter.addIdWhereField(userID, "Forwarded_Actions.Forwarded_By_ID");
        formatter.addBooleanWhereField(false, "Forwarded_Actions.Deleted");
        return loadIDs(ctx, formatter);
    }

    @Override
    protected String sourceTableName() {
        return TODO_TABLE;
    }

    @Override
    protected String sourceTableGroupRoleIDColumn() {
        return "Group_ID";
    }

    @Override
    protected String sourceTableProjectIDColumn() {
        return "Project_ID";
    }

    /** A personal to-do: the user's own and no group's. */
    @Override
    protected void addViaUserExtraCriteria(SqlSelectFormatter formatter, String userID) {
        formatter.addIdWhereField(userID, TODO_TABLE + ".User_ID");
        formatter.addIsNullWhereField(TODO_TABLE + ".Group_ID");
    }

    @Override
    protected void addViaUserRoleMemberExtraCriteria(SqlSelectFormatter formatter, String userID) {
    }

    @Override
    protected void addViaRoleGroupAssigneeExtraCriteria(SqlSelectFormatter formatter, String userID) {
    }

    @Override
    protected void addViaGroupExtraCriteria(SqlSelectFormatter formatter, String userID) {
    }

    @Override
    protected void addViaGroupRoleMemberExtraCriteria(SqlSelectFormatter formatter, String userID) {
    }

    @Override
    protected void addGenericFilteringCriteria(SqlSelectFormatter formatter) {
        addTodoJoins(formatter);
        addExtraFilteringCriteria(formatter);
    }

    /** The version, its document and project of a to-do, none of them deleted, and the to-do itself not deleted. */
    private void addTodoJoins(SqlSelectFormatter formatter) {
        formatter.addJoin("Doc_Version", "Doc_Version", "Doc_Version.ID", TODO_TABLE + ".Doc_Version_ID", (short) 0);
        formatter.addJoin("Documents", "Documents", "Documents.ID", "Doc_Version.Doc_Id", (short) 0);
        formatter.addJoin("Projects", "Projects", "Projects.ID", TODO_TABLE + ".Project_ID", (short) 0);
        formatter.addBooleanWhereField(false, TODO_TABLE + ".Deleted");
        formatter.addBooleanWhereField(false, "Doc_Version.Deleted");
        formatter.addBooleanWhereField(false, "Documents.Deleted");
        formatter.addBooleanWhereField(false, "Projects.Deleted");
    }

    /** The view rows of the to-dos, of active projects only when the loader was made so. */
    @Override
    protected Optional<String> constructCTE(AppContext ctx, Set<String> workIDs) {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TODO_VIEW);
        formatter.addIdSetWhereField(workIDs, "UTD_Id");
        if (onlyActiveProjects)
            formatter.addIntWhereField(1, "UTD_Is_Project_status_active", (short) 1, (short) -1);
        return Optional.of(formatter.getStatement());
    }
}
