/*
 * Builds SQL that loads the display rows of project tasks owned by one user, either directly or
 * through that user's roles and groups. Each public entry point runs several ID lookups and merges
 * the results in a HashSet, so a task reached by two routes counts once. It then passes the set to
 * getViewLoadingCTE, which returns the text of a wide select over those IDs without running it.
 * Every query is built on the formatter the AppContext hands out, and that formatter is cleared
 * before each build. Subclasses add filter conditions to the lookups through
 * applyExtraGenericCriteria.
 */
package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public abstract class UserOwnedTasksLoader {

    /**
     * Table aliases let Groups be joined twice, for the current and the previous owner, and Users
     * once, in one statement without name clashes.
     */
    private static final String OWNER_G = "ownerG";
    private static final String PREV_OWNER_U = "PrevOwnerU";
    private static final String PREV_OWNER_G = "PrevOwnerG";

    /**
     * Combines three routes: tasks the user owns directly, tasks owned by a role the user holds as
     * a project user member, and tasks owned by a role whose group member row names the user as
     * assignee.
     */
    public Optional<String> tasksAssignedToMeCTE(AppContext ctx, String userID) throws SQLException {
        final Set<String> taskIDs = new HashSet<>();
        taskIDs.addAll(this.findOwnedTaskIDsViaUser(ctx, userID));
        taskIDs.addAll(this.findOwnedTaskIDsViaUserRoleMember(ctx, userID));
        taskIDs.addAll(this.findOwnedTaskIDsViaRoleGroupAssignee(ctx, userID));
        return this.getViewLoadingCTE(ctx, taskIDs);
    }

    /**
     * Combines tasks owned by a group the user belongs to and tasks owned by a role given to one
     * of the user's groups with no assignee set.
     */
    public Optional<String> tasksAssignedToMyGroupsCTE(AppContext ctx, String userID) throws SQLException {
        final Set<String> taskIDs = new HashSet<>();
        taskIDs.addAll(this.findOwnedTaskIDsViaGroups(ctx, userID));
        taskIDs.addAll(this.findOwnedTaskIDsViaGroupRoleMember(ctx, userID));
        return this.getViewLoadingCTE(ctx, taskIDs);
    }

    /**
     * Runs the same five lookups as the two methods above, so its ID set is the union of theirs.
     * Each lookup is a separate database round trip, and the result is empty only when no route
     * matches.
     */
    public Optional<String> tasksAssignedCTE(AppContext ctx, String userID) throws SQLException {
        final Set<String> taskIDs = new HashSet<>();
        taskIDs.addAll(this.findOwnedTaskIDsViaUser(ctx, userID));
        taskIDs.addAll(this.findOwnedTaskIDsViaUserRoleMember(ctx, userID));
        taskIDs.addAll(this.findOwnedTaskIDsViaRoleGroupAssignee(ctx, userID));
        taskIDs.addAll(this.findOwnedTaskIDsViaGroups(ctx, userID));
        taskIDs.addAll(this.findOwnedTaskIDsViaGroupRoleMember(ctx, userID));
        return this.getViewLoadingCTE(ctx, taskIDs);
    }

    private Set<String> findOwnedTaskIDsViaUser(AppContext ctx, String userID) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // Clearing first makes the query start empty even when the context hands back a formatter
        // that already built another query.
        formatter.clear();

        formatter.setView("PROJECT_WCTASKS");
        this.addGenericFilteringCriteria(formatter);
        // With Group_Owner false, Task_Owner_ID holds a user ID, so it is compared with the user
        // directly. The other lookups compare it with role or group IDs under Group_Owner true.
        formatter.addBooleanWhereField(false, "Group_Owner");
        formatter.addIdWhereField(userID, "Task_Owner_ID");

        return this.loadData(ctx, formatter);
    }

    private Set<String> findOwnedTaskIDsViaRoleGroupAssignee(AppContext ctx, String userID) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView("Project_Group_Members");
        // Both pairs must match: the member row belongs to the task's project and its role owns
        // the task, so the same role held in another project does not count.
        formatter.addJoin(
                "PROJECT_WCTASKS",
                "PROJECT_WCTASKS",
                (short)0,
                Arrays.asList(
                        new Pair<String, String>("Project_Group_Members.Project_Id", "PROJECT_WCTASKS.Project_ID"),
                        new Pair<String, String>("Project_Group_Members.Role_ID", "PROJECT_WCTASKS.Task_Owner_ID")
                )
        );
        formatter.addIdWhereField(userID, "Project_Group_Members.Assignee_ID");
        formatter.addBooleanWhereField(true, "PROJECT_WCTASKS.Group_Owner");
        formatter.addBooleanWhereField(false, "Project_Group_Members.Deleted");
        // Adds the Projects and WC_Statuses joins and the WCT_Task_Id result column that loadData
        // reads.
        this.addGenericFilteringCriteria(formatter);

        return this.loadData(ctx, formatter);
    }

    private Set<String> findOwnedTaskIDsViaGroups(AppContext ctx, String userID) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        // The Projects columns rely on the Projects join that addGenericFilteringCriteria adds
        // below; they let group-owned tasks whose group is also the project manager be checked
        // again.
        formatter.addResultField("PROJECT_WCTASKS.Task_Owner_ID", "WCT_Task_Owner_ID");
        formatter.addResultField("Projects.Manager_Id", "P_Manager_Id");
        formatter.addResultField("Projects.Group_PM", "P_Group_PM");

        formatter.setView("Users_In_Group");
        formatter.addJoin(
                "PROJECT_WCTASKS",
                "PROJECT_WCTASKS",
                "Users_In_Group.Group_Id",
                "PROJECT_WCTASKS.Task_Owner_ID",
                (short)0
        );
        this.addGenericFilteringCriteria(formatter);
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
        formatter.addBooleanWhereField(true, "PROJECT_WCTASKS.Group_Owner");
        formatter.addIdWhereField(userID, "Users_In_Group.User_Id");

        try(Statement statement = ctx.getConnection().createStatement()) {
            try (ResultSet resultSet = statement.executeQuery(formatter.getStatement())) {
                Set<String> result = new HashSet<>();
                Set<String> potentialPMOnlyTasks = new HashSet<>();
                while (resultSet.next()) {
                    String taskID = JdbcUtility.getID(resultSet, "WCT_Task_Id");
                    String ownerID = JdbcUtility.getID(resultSet, "WCT_Task_Owner_ID");
                    String projectManagerID = JdbcUtility.getID(resultSet, "P_Manager_Id");
                    boolean pmIsGroup = JdbcUtility.getBoolean(resultSet, "P_Group_PM");
                    // A task is held back only when its owning group is also the project's manager
                    // and the project flags its manager as a group. Example: the user is in group
                    // G, and task T is owned by G in project P, whose Manager_Id is G with
                    // Group_PM true, so T is held back. A task owned by G in a project managed by
                    // a single user goes straight into the result.
                    if(Objects.equals(ownerID, projectManagerID) && pmIsGroup){
                        potentialPMOnlyTasks.add(taskID);
                    } else {
                        result.add(taskID);
                    }
                }
                // The outer query text was taken before iteration began, so the nested call can
                // clear and reuse the context's formatter while this result set is still open.
                if(!potentialPMOnlyTasks.isEmpty()){
                    result.addAll(this.handlePotentialPMOnlyTasks(ctx, userID, potentialPMOnlyTasks));
                }
                return result;
            }
        }

    }

    /**
     * Project managers and admins, as UserDB reports them, keep every held-back task, and the
     * passed set itself is returned. Anyone else keeps only tasks whose owning group also has a
     * non-deleted member row in the task's own project. Example: T is owned by G in P; it is kept
     * if a live row with Project_Id P and Group_ID G exists, and dropped otherwise.
     */
    private Set<String> handlePotentialPMOnlyTasks(AppContext ctx, String userID, Set<String> potentialPMOnlyTasks) throws SQLException {
        UserDB userDB = new UserDB();
        if(userDB.isProjectManager(ctx, userID, null) || userDB.isAdmin(ctx, userID)){
            return potentialPMOnlyTasks;
        }

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        // The ID column is added by hand because the generic criteria are not applied here. The
        // IDs already passed them in the calling query, and filtering by them keeps the result a
        // subset of the held-back set.
        formatter.addResultField("PROJECT_WCTASKS.ID", "WCT_Task_Id");

        formatter.setView("PROJECT_WCTASKS");
        formatter.addJoin(
                "Project_Group_Members",
                "Project_Group_Members",
                (short)0,
                Arrays.asList(
                        new Pair<String,String>("PROJECT_WCTASKS.Project_ID", "Project_Group_Members.Project_Id"),
                        new Pair<String,String>("PROJECT_WCTASKS.Task_Owner_ID", "Project_Group_Members.Group_ID")
                )
        );
        formatter.addIdSetWhereField(potentialPMOnlyTasks, "PROJECT_WCTASKS.ID");
        formatter.addBooleanWhereField(false, "Project_Group_Members.Deleted");
        try(Statement statement = ctx.getConnection().createStatement()) {
            try (ResultSet resultSet = statement.executeQuery(formatter.getStatement())) {
                Set<String> result = new HashSet<>();
                while (resultSet.next()) {
                    result.add(JdbcUtility.getID(resultSet, "WCT_Task_Id"));
                }
                return result;
            }
        }
    }

    /**
     * Project, role and membership must all match, and deleted member rows are skipped.
     */
    private Set<String> findOwnedTaskIDsViaUserRoleMember(AppContext ctx, String userID) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView("Project_User_Members");
        formatter.addJoin(
                "PROJECT_WCTASKS",
                "PROJECT_WCTASKS",
                (short)0,
                Arrays.asList(
                        new Pair<String,String>("Project_User_Members.Role_ID", "PROJECT_WCTASKS.Task_Owner_ID"),
                        new Pair<String,String>("Project_User_Members.Project_Id", "PROJECT_WCTASKS.Project_ID")
                )
        );
        this.addGenericFilteringCriteria(formatter);
        formatter.addBooleanWhereField(false, "Project_User_Members.Deleted");
        formatter.addBooleanWhereField(true, "PROJECT_WCTASKS.Group_Owner");
        formatter.addIdWhereField(userID, "Project_User_Members.User_ID");

        return this.loadData(ctx, formatter);
    }

    /**
     * Reaches the user through group membership: a group holds the role in the project, the user
     * is a live member of that group, and the role owns the task.
     */
    private Set<String> findOwnedTaskIDsViaGroupRoleMember(AppContext ctx, String userID) throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView("Project_Group_Members");
        formatter.addJoin(
                "Users_In_Group",
                "Users_In_Group",
                "Users_In_Group.Group_Id",
                "Project_Group_Members.Group_ID",
                (short)0
        );
        formatter.addJoin(
                "PROJECT_WCTASKS",
                "PROJECT_WCTASKS",
                (short)0,
                Arrays.asList(
                        new Pair<String,String>("Project_Group_Members.Role_ID", "PROJECT_WCTASKS.Task_Owner_ID"),
                        new Pair<String,String>("Project_Group_Members.Project_Id", "PROJECT_WCTASKS.Project_ID")
                )
        );
        this.addGenericFilteringCriteria(formatter);
        formatter.addBooleanWhereField(false, "Project_Group_Members.Deleted");
        formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
        formatter.addIdWhereField(userID, "Users_In_Group.User_Id");
        // Only member rows without an assignee count, so every member of the group qualifies. Rows
        // naming an assignee are left to findOwnedTaskIDsViaRoleGroupAssignee, which matches that
        // assignee alone.
        formatter.addIsNullWhereField("Project_Group_Members.Assignee_ID");

        return this.loadData(ctx, formatter);
    }

    /**
     * Holds what all five lookup queries share: the WCT_Task_Id column, the Projects and
     * WC_Statuses joins, and filters dropping deleted tasks, deleted or template projects, deleted
     * statuses, plus a condition on the status type.
     */
    private void addGenericFilteringCriteria(SqlSelectFormatter formatter) {
        formatter.addResultField("PROJECT_WCTASKS.ID", "WCT_Task_Id");

        formatter.addJoin("Projects", "Projects", "Projects.ID", "PROJECT_WCTASKS.Project_ID", (short)0);
        formatter.addJoin("WC_Statuses", "WC_Statuses", "WC_Statuses.ID", "PROJECT_WCTASKS.Task_Status_ID", (short)0);

        formatter.addBooleanWhereField(false, "PROJECT_WCTASKS.Deleted");
        formatter.addBooleanWhereField(false, "Projects.Deleted");
        formatter.addBooleanWhereField(false, "Projects.IsTemplate");
        formatter.addBooleanWhereField(false, "WC_Statuses.Deleted");
        formatter.addIntWhereField(3, "WC_Statuses.Status_Type", (short)2, (short)-1);

        // The subclass hook runs last, so it can refer to any table joined before it. It reaches
        // only the five lookup queries, never handlePotentialPMOnlyTasks or getViewLoadingCTE.
        this.applyExtraGenericCriteria(formatter);
    }

    protected abstract void applyExtraGenericCriteria(SqlSelectFormatter formatter);

    /**
     * The query must include the WCT_Task_Id result field. Try-with-resources closes the statement
     * and result set even on failure, while the context's connection is left open.
     */
    private Set<String> loadData(AppContext ctx, SqlSelectFormatter formatter) throws SQLException {
        try(Statement statement = ctx.getConnection().createStatement()) {
            try (ResultSet resultSet = statement.executeQuery(formatter.getStatement())) {
                Set<String> result = new HashSet<>();
                while (resultSet.next()) {
                    result.add(JdbcUtility.getID(resultSet, "WCT_Task_Id"));
                }
                return result;
            }
        }
    }

    /**
     * Returns select text that loads the given tasks with their project, task type, status and
     * owner details. An empty set yields empty, so no select over an empty ID list is ever built.
     */
    static Optional<String> getViewLoadingCTE(AppContext ctx, Set<String> taskIDs) {
        if(taskIDs.isEmpty()){
            return Optional.empty();
        }

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.addResultField("PROJECT_WCTASKS.ID", "WCT_Task_Id");
        formatter.addResultField("PROJECT_WCTASKS.Deleted", "WCT_Deleted");
        formatter.addResultField("PROJECT_WCTASKS.last_modified", "WCT_Last_Modified");
        formatter.addResultField("PROJECT_WCTASKS.Task_Name", "WCT_Task_Name");
        formatter.addResultField("PROJECT_WCTASKS.Task_Description", "WCT_Task_Description");

        formatter.addResultField("PROJECT_WCTASKS.Task_Status_ID", "WCT_Task_Status_ID");
        formatter.addResultField("PROJECT_WCTASKS.Task_Owner_ID", "WCT_Task_Owner_ID");
        formatter.addResultField("PROJECT_WCTASKS.Delegate_Id", "WCT_Task_Delegate_ID");
        formatter.addResultField("PROJECT_WCTASKS.Group_Owner", "WCT_Group_Owner");

        formatter.addResultField("PROJECT_WCTASKS.Task_Creator_ID", "WCT_Task_Creator_ID");
        formatter.addResultField("PROJECT_WCTASKS.Creator_Delegate_Id", "WCT_TASK_CREATOR_DELEGATE_ID");

        formatter.addResultField("PROJECT_WCTASKS.prev_owner_id", "WCT_Prev_Owner_ID");
        formatter.addResultField("PROJECT_WCTASKS.Previous_Owner_Group", "WCT_Previous_Owner_Group");

        formatter.addResultField("PROJECT_WCTASKS.Due_Date", "WCT_Due_Date");
        formatter.addResultField("PROJECT_WCTASKS.Started_Date", "WCT_Started_Date");
        formatter.addResultField("PROJECT_WCTASKS.Estimated_DAte", "WCT_Estimated_Date");
        formatter.addResultField("PROJECT_WCTASKS.Completed_DAte", "WCT_Completed_Date");
        formatter.addResultField("PROJECT_WCTASKS.Created_Date", "WCT_Created_Date");
        formatter.addResultField("PROJECT_WCTASKS.Lead_Time", "WCT_Lead_Time");

        formatter.addResultField("PROJECT_WCTASKS.OverDue_Notification_Sent", "WCT_OverDue_Notification_Sent");
        formatter.addResultField("PROJECT_WCTASKS.OverDue_Notification_Sent_At", "WCT_ODue_Notification_Sent_At");
        formatter.addResultField("PROJECT_WCTASKS.Allow_Manual_Start", "WCT_Allow_Manual_Start");
        formatter.addResultField("PROJECT_WCTASKS.New_Project_Status_ID", "WCT_New_Project_Status_ID");
        formatter.addResultField("PROJECT_WCTASKS.Master_ID", "WCT_Master_ID");
        formatter.addResultField("PROJECT_WCTASKS.Main_Assignee_ID", "WCT_Main_Assignee_ID");

        formatter.addResultField("PROJECT_WCTASKS.isWF", "WCT_isWF");
        formatter.addResultField("PROJECT_WCTASKS.DueDate_Attribute_ID", "WCT_DUEDATE_ATTRIBUTE_ID");
        formatter.addResultField("PROJECT_WCTASKS.DueDate_Offset", "WCT_DUEDATE_OFFSET");
        formatter.addResultField("PROJECT_WCTASKS.Signed_Task", "WCT_Signed_Task");

        formatter.addResultField("Projects.ID", "P_Id");
        formatter.addResultField("Projects.ProjectName", "P_ProjectName");
        formatter.addResultField("Projects.Status_id", "P_Status_id");
        formatter.addResultField("Projects.Group_PM", "P_Group_PM");
        formatter.addResultField("Projects.Manager_Id", "P_Manager_Id");
        formatter.addResultField("Projects.Thumbnail_Url", "P_Thumbnail_Url");
        formatter.addResultField("Projects.Thumbnail_FP_ID", "P_Thumbnail_FP_ID");
        formatter.addResultField("Project_Statuses.IsActiveFlag", "P_Is_project_status_active");

        formatter.addResultField("WCTask_type.ID", "WCTT_Id");
        formatter.addResultField("WCTask_type.Deleted", "WCTT_Deleted");
        formatter.addResultField("WCTask_type.last_modified", "WCTT_Last_Modified");
        formatter.addResultField("WCTask_type.Type_Name", "WCTT_type_Name");
        formatter.addResultField("WCTask_type.Description", "WCTT_Description");
        formatter.addResultField("WCTask_type.Creator_ID", "WCTT_Creator_ID");
        formatter.addResultField("WCTask_type.Finish_if_Compeleted", "WCTT_Finish_if_Compeleted");
        formatter.addResultField("WCTask_type.Approximate_Length", "WCTT_Approximate_Length");
        formatter.addResultField("WCTask_type.Approximate_Time", "WCTT_Approximate_Time");
        formatter.addResultField("WCTask_type.Properties", "WCTT_Properties");
        formatter.addResultField("WCTask_type.def_doc_attr_cat_id", "WCTT_def_doc_attr_cat_id");
        formatter.addResultField("WCTask_type.def_doc_folder_name", "WCTT_def_doc_folder_name");
        formatter.addResultField("WCTask_type.documents_prefs", "WCTT_documents_prefs");
        formatter.addResultField("WCTask_type.discussions_prefs", "WCTT_discussions_prefs");
        formatter.addResultField("WCTask_type.Discussion_Context", "WCTT_Discussion_Context");
        formatter.addResultField("WCTask_type.Show_Document_Discussions", "WCTT_Show_Document_Discussions");
        formatter.addResultField("WCTask_type.Restrict_Assignees", "WCTT_Restrict_Assignees");
        formatter.addResultField("WCTask_type.Main_Assignee_ID", "WCTT_Main_Assignee_ID");
        formatter.addResultField("WCTask_type.Empty_Spec_Clean_ProjAttr", "WCTT_Empty_Spec_Clean_ProjAttr");
        formatter.addResultField("WCTask_type.Automatically_Deleted", "WCTT_Automatically_Deleted");
        formatter.addResultField("WCTask_type.Deep_Validation", "WCTT_Deep_Validation");
        formatter.addResultField("WCTask_type.Icon_URL", "WCTT_Icon_URL");
        // Yields the string '0' or '1' rather than the XML, so telling whether a task type has a
        // workflow never loads the XML itself.
        formatter.addResultField("CASE WHEN WCTask_type.Workflow_XML IS NULL THEN '0' ELSE '1' END WCTT_HasWorkflow");
        formatter.addResultField("WCTask_type.DueDate_Attribute_ID", "WCTT_DueDate_Attribute_ID");
        formatter.addResultField("WCTask_type.DueDate_Offset", "WCTT_DueDate_Offset");
        formatter.addResultField("WCTask_type.DueDate_Editable", "WCTT_DueDate_Editable");
        formatter.addResultField("WCTask_type.Passwd_Req_On_Completion", "WCTT_Passwd_Req_On_Completion");
        formatter.addResultField("WCTask_type.Dashboard_ID", "WCTT_Dashboard_ID");
        formatter.addResultField("WCTask_type.Creation_Dashboard_ID", "WCTT_Creation_Dashboard_ID");
        formatter.addResultField("WCTask_type.Execution_Dashboard_ID", "WCTT_Execution_Dashboard_ID");

        formatter.addResultField("WC_Statuses.Status_Name", "WCT_Task_Status_Name");
        formatter.addResultField("WC_Statuses.Status_Type", "WCT_Task_Status_Type");
        formatter.addResultField("WC_Statuses.Translation_Tag", "WCT_Task_Status_Transl_Tag");

        // These come through the OWNER_G join, whose conditions require Group_Owner = 1, so a
        // user-owned task takes no group values from it.
        formatter.addResultField(OWNER_G + ".IsRole", "WCT_Owner_Is_Role");
        formatter.addResultField(OWNER_G + ".GroupName", "TODO_Owner_Group_Name");
        // Previous-owner columns are guarded by Previous_Owner_Group on top of the join
        // conditions. Example: prev_owner_id 42 with Previous_Owner_Group 0 gives '' as group name
        // and NULL as the is-role flag, with the names read from PrevOwnerU. With flag 1, the
        // names are '' and the group columns come from PrevOwnerG. With no previous owner, all
        // three names are '' and the flag is NULL.
        formatter.addResultField(
            String.format(
                    "CASE WHEN %s IS NULL THEN '' WHEN %s = 0 THEN '' ELSE %s END",
                    "PROJECT_WCTASKS.prev_owner_id","PROJECT_WCTASKS.Previous_Owner_Group", PREV_OWNER_G + ".GroupName"
            ),
            "TODO_Prev_Owner_Group_Name");
        formatter.addResultField(
            String.format(
                    "CASE WHEN %s IS NULL THEN NULL WHEN %s = 0 THEN NULL ELSE %s END",
                    "PROJECT_WCTASKS.prev_owner_id","PROJECT_WCTASKS.Previous_Owner_Group", PREV_OWNER_G + ".IsRole"
            ),
            "TODO_Prev_Owner_Is_Role");
        formatter.addResultField(
            String.format(
                    "CASE WHEN %s IS NULL THEN '' WHEN %s = 1 THEN '' ELSE %s END",
                    "PROJECT_WCTASKS.prev_owner_id","PROJECT_WCTASKS.Previous_Owner_Group", PREV_OWNER_U + ".FirstName"
            ),
            "TODO_Prev_Owner_User_FName");
        formatter.addResultField(
            String.format(
                    "CASE WHEN %s IS NULL THEN '' WHEN %s = 1 THEN '' ELSE %s END",
                    "PROJECT_WCTASKS.prev_owner_id","PROJECT_WCTASKS.Previous_Owner_Group", PREV_OWNER_U + ".LastName"
            ),
            "TODO_Prev_Owner_User_LName");

        formatter.setView("PROJECT_WCTASKS");
        formatter.addJoin("Projects", "Projects", "PROJECT_WCTASKS.Project_ID", "Projects.ID", (short)0);
        formatter.addJoin("Project_Statuses", "Project_Statuses", "Project_Statuses.ID", "Projects.Status_id", (short)0);
        formatter.addJoin("WCTask_type", "WCTask_type", "PROJECT_WCTASKS.Task_type_ID", "WCTask_type.ID", (short)0);
        formatter.addJoin("WC_Statuses", "WC_Statuses", "WC_Statuses.ID", "Task_Status_ID", (short)0);

        // Each of these joins puts the flag and deleted checks in its own conditions. A row
        // matches only when Group_Owner or Previous_Owner_Group points at that table and the
        // referenced row is not deleted.
        formatter.addJoin("Groups", OWNER_G, (short)1, Arrays.asList(
                new Pair<>("PROJECT_WCTASKS.Task_Owner_ID", OWNER_G + ".ID"),
                new Pair<>("PROJECT_WCTASKS.Group_Owner", "1"),
                new Pair<>(OWNER_G + ".Deleted", "0")
        ));
        formatter.addJoin("Users", PREV_OWNER_U, (short)1, Arrays.asList(
                new Pair<>("PROJECT_WCTASKS.prev_owner_id", PREV_OWNER_U + ".ID"),
                new Pair<>("PROJECT_WCTASKS.Previous_Owner_Group", "0"),
                new Pair<>(PREV_OWNER_U + ".Deleted", "0")
        ));
        formatter.addJoin("Groups", PREV_OWNER_G, (short)1, Arrays.asList(
                new Pair<>("PROJECT_WCTASKS.prev_owner_id", PREV_OWNER_G + ".ID"),
                new Pair<>("PROJECT_WCTASKS.Previous_Owner_Group", "1"),
                new Pair<>(PREV_OWNER_G + ".Deleted", "0")
        ));

        // The task IDs are written into the statement text itself.
        formatter.addIdSetWhereField(taskIDs, "PROJECT_WCTASKS.ID");

        return Optional.of(formatter.getStatement());
    }
}
