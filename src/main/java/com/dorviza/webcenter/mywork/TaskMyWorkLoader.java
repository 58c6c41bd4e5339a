package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.util.Optional;
import java.util.Set;

/**
 * The open tasks (PROJECT_WCTASKS) of undeleted projects that are owned by a user, found along the
 * paths of AMyWorkLoader, and loaded with the columns of UserOwnedTasksLoader. Callers narrow the
 * rows in applyExtraGenericCriteria, where Projects and WC_Statuses are joined.
 */
public abstract class TaskMyWorkLoader extends AMyWorkLoader {

    private static final String TASK_TABLE = "PROJECT_WCTASKS";

    /** Status of a task that is created and not yet started. */
    private static final String CREATED_STATUS_ID = "00001_0000000001";

    /** The caller's criteria, added to every query that finds task IDs. */
    protected abstract void applyExtraGenericCriteria(SqlSelectFormatter formatter);

    /** Without showCreatedTasks, tasks in the created status are left out. */
    protected final void addCreatedTasksFilter(SqlSelectFormatter formatter, boolean showCreatedTasks) {
        if (!showCreatedTasks)
            formatter.addStringWhereField(CREATED_STATUS_ID, TASK_TABLE + ".Task_Status_ID", (short) 11, (short) -1);
    }

    /** Without showWorkflowTasks, workflow tasks are left out. */
    protected final void addExcludeWorkflowFilter(SqlSelectFormatter formatter, boolean showWorkflowTasks) {
        if (!showWorkflowTasks)
            formatter.addBooleanWhereField(false, TASK_TABLE + ".isWF");
    }

    @Override
    protected String sourceTableName() {
        return TASK_TABLE;
    }

    @Override
    protected String sourceTableGroupRoleIDColumn() {
        return "Task_Owner_ID";
    }

    @Override
    protected String sourceTableProjectIDColumn() {
        return "Project_ID";
    }

    /** A task the user owns in person. */
    @Override
    protected void addViaUserExtraCriteria(SqlSelectFormatter formatter, String userID) {
        formatter.addBooleanWhereField(false, TASK_TABLE + ".Group_Owner");
        formatter.addIdWhereField(userID, TASK_TABLE + ".Task_Owner_ID");
    }

    @Override
    protected void addViaUserRoleMemberExtraCriteria(SqlSelectFormatter formatter, String userID) {
        formatter.addBooleanWhereField(true, TASK_TABLE + ".Group_Owner");
    }

    @Override
    protected void addViaRoleGroupAssigneeExtraCriteria(SqlSelectFormatter formatter, String userID) {
        formatter.addBooleanWhereField(true, TASK_TABLE + ".Group_Owner");
    }

    @Override
    protected void addViaGroupExtraCriteria(SqlSelectFormatter formatter, String userID) {
        formatter.addBooleanWhereField(true, TASK_TABLE + ".Group_Owner");
    }

    @Override
    protected void addViaGroupRoleMemberExtraCriteria(SqlSelectFormatter formatter, String userID) {
        formatter.addBooleanWhereField(true, TASK_TABLE + ".Group_Owner");
    }

    /** Undeleted tasks that are not completed, of undeleted projects that are no template. */
    @Override
    protected void addGenericFilteringCriteria(SqlSelectFormatter formatter) {
        formatter.addJoin("Projects", "Projects", "Projects.ID", TASK_TABLE + ".Project_ID", (short) 0);
        formatter.addJoin("WC_Statuses", "WC_Statuses", "WC_Statuses.ID", TASK_TABLE + ".Task_Status_ID", (short) 0);
        formatter.addBooleanWhereField(false, TASK_TABLE + ".Deleted");
        formatter.addBooleanWhereField(false, "Projects.Deleted");
        formatter.addBooleanWhereField(false, "Projects.IsTemplate");
        formatter.addBooleanWhereField(false, "WC_Statuses.Deleted");
        formatter.addIntWhereField(3, "WC_Statuses.Status_Type", (short) 2, (short) -1);
        applyExtraGenericCriteria(formatter);
    }

    @Override
    protected Optional<String> constructCTE(AppContext ctx, Set<String> workIDs) {
        return UserOwnedTasksLoader.getViewLoadingCTE(ctx, workIDs);
    }
}
