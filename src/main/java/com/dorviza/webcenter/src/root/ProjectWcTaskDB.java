/*
 * Moves project tasks between the PROJECT_WCTASKS table and ProjectWcTask objects, and reads them
 * with their project fields and task type from rows of the task views. loadData reads the table
 * columns listed in RESULT_COLUMNS, and loadDataFromView reads the prefixed view columns, which
 * the view-object readers extend with project and task type data. setupData supplies the column
 * values for writing, and saveSubitems then stores the lists the task carries. Deletion is either
 * a flag, carried down to sub-tasks through Master_ID, or destroy, which removes the dependent
 * rows of other tables before the task row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Persists ProjectWcTask objects in PROJECT_WCTASKS and reads them back from the table and from
 * the task views (project_wctasksQ, project_wctask_documentsQ, Project_WCtask_TodoQ), whose
 * columns carry the WCT_, WCTT_ and P_ prefixes. Durations (lead time, due date offset) are kept
 * in seconds in the database and in milliseconds in the object. A task's specifications,
 * checklist and predecessors are saved with it.
 */
public class ProjectWcTaskDB extends BaseObjectDB<ProjectWcTask> implements IDestroy {

    private static final Logger _logger = LogMgr.getLogger(ProjectWcTaskDB.class);

    /**
     * The table that every write and every plain-table query of this class uses.
     */
    public static final String TABLENAME = "PROJECT_WCTASKS";
    public static final String VIEWNAME = "project_wctasksQ";

    /**
     * Column names as written in PROJECT_WCTASKS, mixed case and spellings such as Estimated_DAte
     * included, so they must stay as they are.
     */
    public static class Columns {
        public static final String PROJECT_ID = "Project_ID";
        public static final String TASK_TYPE_ID = "Task_type_ID";
        public static final String NAME = "Task_Name";
        public static final String DESCRIPTION = "Task_Description";
        public static final String STATUS_ID = "Task_Status_ID";
        public static final String OWNER_ID = "Task_Owner_ID";
        public static final String CREATOR_ID = "Task_Creator_ID";
        public static final String DUE_DATE = "Due_Date";
        public static final String STARTED_DATE = "Started_Date";
        public static final String ESTIMATED_DATE = "Estimated_DAte";
        public static final String COMPLETED_DATE = "Completed_DAte";
        public static final String PREV_OWNER_ID = "prev_owner_id";
        public static final String CREATED_DATE = "created_date";
        public static final String OVERDUE_NOTIFICATION_SENT = "OverDue_Notification_Sent";
        public static final String GROUP_OWNER = "Group_Owner";
        public static final String PREVIOUS_OWNER_GROUP = "Previous_Owner_Group";
        public static final String START_TASK_CONDITION = "Start_Task_Condition";
        public static final String ALLOW_MANUAL_START = "Allow_Manual_Start";
        public static final String NEW_PROJECT_STATUS_ID = "New_Project_Status_ID";
        public static final String LEAD_TIME = "Lead_Time";
        public static final String LINK_PREDECESSORS_DOCS = "Link_Predecessors_Docs";
        public static final String WORKFLOW_XML = "Workflow_XML";
        public static final String WF_REPORT_XML = "Wf_Report_XML";
        public static final String MASTER_ID = "Master_ID";
        public static final String OVERDUE_NOTIFICATION_SENT_AT = "OverDue_Notification_Sent_At";
        public static final String MAIN_ASSIGNEE_ID = "Main_Assignee_ID";
        public static final String IS_WF = "ISWF";
        public static final String DUEDATE_ATTRIBUTE_ID = "DueDate_Attribute_ID";
        public static final String DUEDATE_OFFSET = "DueDate_Offset";
        public static final String DELEGATE_ID = "Delegate_Id";
        public static final String CREATOR_DELEGATE_ID = "Creator_Delegate_Id";
        public static final String SIGNED_TASK = "Signed_Task";
        public static final String WORKFLOW_SIGNATURE = "Workflow_Signature";
    }

    /** The non-blob columns, read by loadData. */
    private static final String[] RESULT_COLUMNS = { ID, DELETED, LAST_MODIFIED, Columns.PROJECT_ID,
            Columns.TASK_TYPE_ID, Columns.NAME, Columns.DESCRIPTION, Columns.STATUS_ID, Columns.OWNER_ID,
            Columns.CREATOR_ID, Columns.DUE_DATE, Columns.STARTED_DATE, Columns.ESTIMATED_DATE, Columns.COMPLETED_DATE,
            Columns.PREV_OWNER_ID, Columns.CREATED_DATE, Columns.OVERDUE_NOTIFICATION_SENT, Columns.GROUP_OWNER,
            Columns.PREVIOUS_OWNER_GROUP, Columns.START_TASK_CONDITION, Columns.ALLOW_MANUAL_START,
            Columns.NEW_PROJECT_STATUS_ID, Columns.LEAD_TIME, Columns.LINK_PREDECESSORS_DOCS, Columns.MASTER_ID,
            Columns.OVERDUE_NOTIFICATION_SENT_AT, Columns.MAIN_ASSIGNEE_ID, Columns.IS_WF,
            Columns.DUEDATE_ATTRIBUTE_ID, Columns.DUEDATE_OFFSET, Columns.DELEGATE_ID, Columns.CREATOR_DELEGATE_ID,
            Columns.SIGNED_TASK, Columns.WORKFLOW_SIGNATURE };

    /** The task columns of the task views. */
    public static class ViewColumns {
        /**
         * The task's own columns carry the WCT_ prefix, and the overdue timestamp is shortened to
         * WCT_ODue_. The project key and the task type key are taken from P_ID and WCTT_Id of the
         * joined rows.
         */
        public static final String ID = "WCT_Task_Id";
        public static final String DELETED = "WCT_Deleted";
        public static final String LAST_MODIFIED = "WCT_Last_Modified";
        public static final String PROJECT_ID = "P_ID";
        public static final String TASK_TYPE_ID = "WCTT_Id";
        public static final String NAME = "WCT_Task_Name";
        public static final String DESCRIPTION = "WCT_Task_Description";
        public static final String STATUS_ID = "WCT_Task_Status_ID";
        public static final String OWNER_ID = "WCT_Task_Owner_ID";
        public static final String DELEGATE_ID = "WCT_Task_Delegate_ID";
        public static final String GROUP_OWNER = "WCT_Group_Owner";
        public static final String CREATOR_ID = "WCT_Task_creator_ID";
        public static final String CREATOR_DELEGATE_ID = "WCT_Task_Creator_Delegate_ID";
        public static final String PREV_OWNER_ID = "WCT_Prev_Owner_ID";
        public static final String PREVIOUS_OWNER_GROUP = "WCT_Previous_Owner_Group";
        public static final String DUE_DATE = "WCT_Due_Date";
        public static final String STARTED_DATE = "WCT_Started_Date";
        public static final String ESTIMATED_DATE = "WCT_Estimated_DAte";
        public static final String COMPLETED_DATE = "WCT_Completed_DAte";
        public static final String CREATED_DATE = "WCT_Created_Date";
        public static final String LEAD_TIME = "WCT_Lead_Time";
        public static final String OVERDUE_NOTIFICATION_SENT = "WCT_OverDue_Notification_Sent";
        public static final String OVERDUE_NOTIFICATION_SENT_AT = "WCT_ODue_Notification_Sent_At";
        public static final String LINK_PREDECESSORS_DOCS = "WCT_Link_Predecessors_Docs";
        public static final String START_TASK_CONDITION = "WCT_Start_Task_Condition";
        public static final String ALLOW_MANUAL_START = "WCT_Allow_Manual_Start";
        public static final String NEW_PROJECT_STATUS_ID = "WCT_New_Project_Status_ID";
        public static final String MASTER_ID = "WCT_Master_ID";
        public static final String MAIN_ASSIGNEE_ID = "WCT_Main_Assignee_ID";
        public static final String IS_WF = "WCT_ISWF";
        public static final String DUEDATE_ATTRIBUTE_ID = "WCT_DueDate_Attribute_ID";
        public static final String DUEDATE_OFFSET = "WCT_DueDate_Offset";
        public static final String SIGNED_TASK = "WCT_Signed_Task";
        /**
         * These project columns are read by loadProjectPart and, with extendedProjectData, by
         * loadDataWithIconFromView. A view that lacks one of them makes the matching getter throw
         * SQLException.
         */
        public static final String PROJECT_NAME = "P_ProjectName";
        public static final String PROJECT_STATUS_ID = "P_Status_id";
        public static final String PROJECT_MANAGER_ID = "P_Manager_Id";
        public static final String PROJECT_GROUP_PM = "P_Group_PM";
        public static final String PROJECT_DESCRIPTION = "P_Description";
        public static final String PROJECT_THUMBNAIL_URL = "P_Thumbnail_Url";
        public static final String PROJECT_CREATED_DATE = "P_Created_Date";
        public static final String PROJECT_MODIFIED_DATE = "P_Modified_date";
        public static final String PROJECT_DUE_DATE = "P_Due_date";
        public static final String PROJECT_SALESPERSON_ID = "P_Salesperson_Id";
        public static final String PROJECT_CUSTOMER_ID = "P_Customer_Id";
        public static final String PROJECT_LOCATION_ID = "P_Location_Id";
    }

    public ProjectWcTaskDB() {
    }

    @Override
    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected ProjectWcTask makeItem() {
        // Every task this class builds comes from here: loadById, loadTasks and the deferred
        // fetcher all use it.
        return new ProjectWcTask();
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
        // Only the non-blob columns are selected. The two XML columns are read separately through
        // loadImage or loadBlobAndString.
        for (String column : RESULT_COLUMNS)
            formatter.addResultField(column);
    }

    /**
     * Selects the same columns as setupResultFields, qualified with prefix (a table name or
     * alias) and named as in the table, so that loadData reads them from a joined query.
     */
    public void setupResultFieldsWithPrefix(SqlSelectFormatter formatter, String prefix) {
        for (String column : RESULT_COLUMNS)
            formatter.addResultField(prefix + "." + column, column);
    }

    @Override
    public boolean loadData(ResultSet rs, ProjectWcTask task) throws SQLException {
        // The task columns are read only when the base load accepts the row. ID, DELETED and
        // LAST_MODIFIED are listed in RESULT_COLUMNS but are not read in this method.
        boolean retval = super.loadData(rs, task);
        if (retval) {
            try {
                task.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
                task.setTaskTypeID(JdbcUtility.getID(rs, Columns.TASK_TYPE_ID));
                task.setName(JdbcUtility.getString(rs, Columns.NAME));
                task.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
                task.setStatusID(JdbcUtility.getID(rs, Columns.STATUS_ID));
                // The owner ID and the group flag are set as one pair, and the previous owner
                // below is handled the same way.
                task.setOwner(JdbcUtility.getID(rs, Columns.OWNER_ID), JdbcUtility.getBoolean(rs, Columns.GROUP_OWNER));
                task.setDelegateID(JdbcUtility.getID(rs, Columns.DELEGATE_ID));
                task.setCreatorID(JdbcUtility.getID(rs, Columns.CREATOR_ID));
                task.setCreatorDelegateID(JdbcUtility.getID(rs, Columns.CREATOR_DELEGATE_ID));
                task.setPreviousOwner(JdbcUtility.getID(rs, Columns.PREV_OWNER_ID),
                        JdbcUtility.getBoolean(rs, Columns.PREVIOUS_OWNER_GROUP));
                task.setDueDate(rs.getTimestamp(Columns.DUE_DATE));
                task.setStartedDate(rs.getTimestamp(Columns.STARTED_DATE));
                task.setEstimatedDate(rs.getTimestamp(Columns.ESTIMATED_DATE));
                task.setActualCompletedDate(rs.getTimestamp(Columns.COMPLETED_DATE));
                task.setCreatedDate(rs.getTimestamp(Columns.CREATED_DATE));
                task.setOverdueNotificationSent(JdbcUtility.getBoolean(rs, Columns.OVERDUE_NOTIFICATION_SENT));
                task.setOverdueNotificationSentAt(rs.getTimestamp(Columns.OVERDUE_NOTIFICATION_SENT_AT));
                task.setStartTaskOption(JdbcUtility.getShort(rs, Columns.START_TASK_CONDITION));
                task.setAllowManualStart(JdbcUtility.getBoolean(rs, Columns.ALLOW_MANUAL_START));
                task.setNewProjectStatus(JdbcUtility.getID(rs, Columns.NEW_PROJECT_STATUS_ID));
                // The column holds seconds, and the object holds milliseconds. For example, 3600
                // stored gives 3,600,000. A NULL column reads as 0 through getLong.
                task.setLeadTime(rs.getLong(Columns.LEAD_TIME) * 1000L);
                task.setLinkPredecsDocs(JdbcUtility.getBoolean(rs, Columns.LINK_PREDECESSORS_DOCS));
                task.setMasterID(JdbcUtility.getID(rs, Columns.MASTER_ID));
                task.setMainAssigneeID(JdbcUtility.getID(rs, Columns.MAIN_ASSIGNEE_ID));
                task.setIsWorkflowTask(JdbcUtility.getBoolean(rs, Columns.IS_WF));
                task.setDueDateAttributeID(JdbcUtility.getString(rs, Columns.DUEDATE_ATTRIBUTE_ID));
                // Converted in the same way as the lead time, so a stored 86400 becomes 86,400,000
                // ms.
                task.setDueDateOffset(rs.getLong(Columns.DUEDATE_OFFSET) * 1000L);
                task.setIsSigned(JdbcUtility.getBoolean(rs, Columns.SIGNED_TASK));
                task.setWorkflowSignature(JdbcUtility.getString(rs, Columns.WORKFLOW_SIGNATURE));
                // Called only after every field has been set.
                task.successfulUpdate();
            }
            catch (SQLException | RuntimeException ex) {
                // Only the message is logged here. The exception is rethrown unchanged, so callers
                // still see the failure.
                _logger.logp(Level.SEVERE, "ProjectWcTaskDB", "loadData", ex.getMessage());
                throw ex;
            }
        }
        return retval;
    }

    /**
     * Reads the task columns of a task view row (project_wctasksQ and the views built like it).
     */
    public boolean loadDataFromView(ResultSet rs, ProjectWcTask task) throws SQLException {
        try {
            // The row counts as loaded only if this ID is non-empty. All other fields are still
            // filled, so a rejected row leaves its data in task.
            String id = JdbcUtility.getID(rs, ViewColumns.ID);
            task.setObjectID(id);
            task.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
            // The view supplies the modification time, which this method sets itself, unlike
            // loadData.
            task.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
            task.setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
            task.setTaskTypeID(JdbcUtility.getID(rs, ViewColumns.TASK_TYPE_ID));
            task.setName(JdbcUtility.getString(rs, ViewColumns.NAME));
            task.setDescription(JdbcUtility.getString(rs, ViewColumns.DESCRIPTION));
            task.setStatusID(JdbcUtility.getID(rs, ViewColumns.STATUS_ID));
            task.setOwner(JdbcUtility.getID(rs, ViewColumns.OWNER_ID), JdbcUtility.getBoolean(rs, ViewColumns.GROUP_OWNER));
            task.setDelegateID(JdbcUtility.getID(rs, ViewColumns.DELEGATE_ID));
            task.setCreatorID(JdbcUtility.getID(rs, ViewColumns.CREATOR_ID));
            task.setCreatorDelegateID(JdbcUtility.getID(rs, ViewColumns.CREATOR_DELEGATE_ID));
            task.setPreviousOwner(JdbcUtility.getID(rs, ViewColumns.PREV_OWNER_ID),
                    JdbcUtility.getBoolean(rs, ViewColumns.PREVIOUS_OWNER_GROUP));
            task.setDueDate(rs.getTimestamp(ViewColumns.DUE_DATE));
            task.setStartedDate(rs.getTimestamp(ViewColumns.STARTED_DATE));
            task.setEstimatedDate(rs.getTimestamp(ViewColumns.ESTIMATED_DATE));
            task.setActualCompletedDate(rs.getTimestamp(ViewColumns.COMPLETED_DATE));
            task.setCreatedDate(rs.getTimestamp(ViewColumns.CREATED_DATE));
            // The view value is in seconds as well and is scaled by 1000, as in loadData.
            task.setLeadTime(rs.getLong(ViewColumns.LEAD_TIME) * 1000L);
            task.setOverdueNotificationSent(JdbcUtility.getBoolean(rs, ViewColumns.OVERDUE_NOTIFICATION_SENT));
            task.setOverdueNotificationSentAt(rs.getTimestamp(ViewColumns.OVERDUE_NOTIFICATION_SENT_AT));
            task.setLinkPredecsDocs(JdbcUtility.getBoolean(rs, ViewColumns.LINK_PREDECESSORS_DOCS));
            task.setStartTaskOption(JdbcUtility.getShort(rs, ViewColumns.START_TASK_CONDITION));
            task.setAllowManualStart(JdbcUtility.getBoolean(rs, ViewColumns.ALLOW_MANUAL_START));
            task.setNewProjectStatus(JdbcUtility.getID(rs, ViewColumns.NEW_PROJECT_STATUS_ID));
            task.setMasterID(JdbcUtility.getID(rs, ViewColumns.MASTER_ID));
            task.setMainAssigneeID(JdbcUtility.getID(rs, ViewColumns.MAIN_ASSIGNEE_ID));
            task.setIsWorkflowTask(JdbcUtility.getBoolean(rs, ViewColumns.IS_WF));
            task.setDueDateAttributeID(JdbcUtility.getString(rs, ViewColumns.DUEDATE_ATTRIBUTE_ID));
            task.setDueDateOffset(rs.getLong(ViewColumns.DUEDATE_OFFSET) * 1000L);
            // The view carries no workflow signature, so this method does not set it and the
            // object keeps whatever value it held.
            task.setIsSigned(JdbcUtility.getBoolean(rs, ViewColumns.SIGNED_TASK));
            task.successfulUpdate();
            return null != id && 0 != id.length();
        }
        catch (SQLException | RuntimeException ex) {
            _logger.logp(Level.SEVERE, "ProjectWcTaskDB", "loadDataFromView", ex.getMessage());
            throw ex;
        }
    }

    /**
     * Reads the task and its project's name, status and manager from a task view row; with
     * loadTaskType also the task type (WCTT_ columns), without its icon.
     */
    public boolean loadDataFromView(ResultSet rs, ProjectWcTaskView view, boolean loadTaskType) throws SQLException {
        // The cast selects the single-argument overload. The project fields and the task type are
        // added only for a row with an ID, and successfulUpdate runs only then.
        boolean retval = loadDataFromView(rs, (ProjectWcTask) view);
        if (retval) {
            loadProjectPart(rs, view);
            if (loadTaskType) {
                WcTaskType taskType = new WcTaskType();
                // The task type is read from the same row through WcTaskTypeDB's own view columns,
                // so the view must join the task type.
                new WcTaskTypeDB().loadDataFromView(rs, taskType);
                view.setTaskType(taskType);
            }
            view.successfulUpdate();
        }
        return retval;
    }

    public boolean loadDataWithIconFromView(ResultSet rs, ProjectWcTaskView view) throws SQLException {
        return loadDataWithIconFromView(rs, view, false);
    }

    /**
     * Reads the task, its project part and its task type with the type's icon URL from a task
     * view row; with extendedProjectData also the project's description, thumbnail, dates,
     * salesperson, customer and location (columns of project_wctasksQ).
     */
    public boolean loadDataWithIconFromView(ResultSet rs, ProjectWcTaskView view, boolean extendedProjectData)
            throws SQLException {
        // Unlike loadDataFromView, this method always reads the task type, here through the reader
        // that also takes the icon.
        boolean retval = loadDataFromView(rs, (ProjectWcTask) view);
        if (retval) {
            loadProjectPart(rs, view);
            // Without this flag only the project name, status and manager are read, which lets
            // views without the extended project columns be used.
            if (extendedProjectData) {
                view.setProjectDescription(JdbcUtility.getString(rs, ViewColumns.PROJECT_DESCRIPTION));
                view.setProjectThumbnailURL(JdbcUtility.getString(rs, ViewColumns.PROJECT_THUMBNAIL_URL));
                view.setProjectCreatedDate(rs.getTimestamp(ViewColumns.PROJECT_CREATED_DATE));
                view.setProjectModifiedDate(rs.getTimestamp(ViewColumns.PROJECT_MODIFIED_DATE));
                view.setProjectDueDate(rs.getTimestamp(ViewColumns.PROJECT_DUE_DATE));
                view.setProjectSalesPersonId(JdbcUtility.getID(rs, ViewColumns.PROJECT_SALESPERSON_ID));
                view.setProjectCustomerId(JdbcUtility.getID(rs, ViewColumns.PROJECT_CUSTOMER_ID));
                view.setProjectLocationId(JdbcUtility.getID(rs, ViewColumns.PROJECT_LOCATION_ID));
            }
            // A new type object is built for each row, so views never share a task type instance.
            WcTaskType taskType = new WcTaskType();
            new WcTaskTypeDB().loadDataAndIconFromView(rs, taskType, true, false);
            view.setTaskType(taskType);
            view.successfulUpdate();
        }
        return retval;
    }

    /**
     * Shared by both view readers, so they fill the same project fields from the same columns.
     */
    private static void loadProjectPart(ResultSet rs, ProjectWcTaskView view) throws SQLException {
        view.setProjectName(JdbcUtility.getString(rs, ViewColumns.PROJECT_NAME));
        view.setProjectStatus(JdbcUtility.getID(rs, ViewColumns.PROJECT_STATUS_ID));
        view.setProjectManagerID(JdbcUtility.getID(rs, ViewColumns.PROJECT_MANAGER_ID));
        view.setProjectManagerIsGroup(JdbcUtility.getBoolean(rs, ViewColumns.PROJECT_GROUP_PM));
    }

    /**
     * Loads row Id of PROJECT_WCTASKS, deleted or not. False when there is none.
     */
    public boolean load(AppContext ctx, String Id, ProjectWcTask task) throws SQLException {
        return super.load(ctx, TABLENAME, Id, task);
    }

    /**
     * Deferred load through the fetch handler; the task is made by makeItem.
     */
    public FetchResult<ProjectWcTask> load(FetchHandler fh, AppContext ctx, String Id) {
        // Returns a pending result from the fetch handler instead of querying at once. The fetcher
        // supplies the table name and the way items are made.
        return fh.requestItem(ctx, Id, new ProjectWcTaskFetcher());
    }

    /**
     * Declared as an inner class so that its makeItem can delegate to the makeItem of the
     * enclosing instance.
     */
    private class ProjectWcTaskFetcher extends BaseObjectDBFetcher<ProjectWcTask> {
        public ProjectWcTaskFetcher() {
            super(TABLENAME);
        }

        @Override
        protected ProjectWcTask makeItem() {
            return ProjectWcTaskDB.this.makeItem();
        }
    }

    /**
     * The task with ID Id, deleted or not, or null when there is none.
     */
    public ProjectWcTask loadById(AppContext ctx, String Id) throws SQLException {
        ProjectWcTask task = makeItem();
        // A task is returned only when load succeeds, so a failed load yields null rather than a
        // partly filled object.
        return load(ctx, Id, task) ? task : null;
    }

    /**
     * Loads the task Id into view together with its task type, status and its project's name,
     * status and manager. A deleted task counts only with deletedAlso. False when not loaded.
     */
    public boolean loadView(AppContext ctx, String Id, boolean deletedAlso, ProjectWcTaskView view)
            throws SQLException {
        // view is itself a ProjectWcTask, so the table row is loaded straight into it.
        if (!load(ctx, Id, view))
            return false;
        if (view.isDeleted() && !deletedAlso) {
            // The view is cleared so that a caller ignoring the false result does not hold the
            // deleted task's data.
            view.clear();
            return false;
        }
        WcTaskType taskType = new WcTaskType();
        // The result of the type load is not checked, and the type object is set on the view
        // either way.
        new WcTaskTypeDB().load(ctx, view.getTaskTypeID(), taskType);
        view.setTaskType(taskType);
        WcStatus status = new WcStatus();
        // Any exception from the status load that is not an SQLException is wrapped, so this
        // method throws only SQLException.
        try {
            new WcStatusDB().load(ctx, view.getStatusID(), status);
        }
        catch (SQLException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new SQLException(ex);
        }
        view.setTaskStatus(status);
        // A direct query on Projects fetches only the four fields that the view needs.
        String sql = "SELECT ProjectName, Status_id, Manager_Id, Group_PM FROM Projects WHERE ID = ?";
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            ps.setString(1, view.getProjectID());
            try (ResultSet rs = ps.executeQuery()) {
                // With no matching project the project fields stay unset, and the method still
                // returns true.
                if (rs.next()) {
                    view.setProjectName(JdbcUtility.getString(rs, "ProjectName"));
                    view.setProjectStatus(JdbcUtility.getID(rs, "Status_id"));
                    view.setProjectManagerID(JdbcUtility.getID(rs, "Manager_Id"));
                    view.setProjectManagerIsGroup(JdbcUtility.getBoolean(rs, "Group_PM"));
                }
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectWcTaskDB", "loadView", sql, ex);
            throw ex;
        }
        view.successfulUpdate();
        return true;
    }

    /**
     * The non-deleted task taskID from project_wctasksQ with its task type and icon, or null.
     */
    public ProjectWcTaskView loadTask(AppContext ctx, String taskID) throws SQLException {
        // All view columns are selected because loadDataWithIconFromView reads the task, project
        // and task type columns. Only the first row is used.
        String sql = "SELECT * FROM " + VIEWNAME + " WHERE " + ViewColumns.ID + " = ?";
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            ps.setString(1, taskID);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    ProjectWcTaskView view = new ProjectWcTaskView();
                    // Returns null both when no row matches and when the row has no task ID.
                    if (loadDataWithIconFromView(rs, view))
                        return view;
                }
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectWcTaskDB", "loadTask", sql, ex);
            throw ex;
        }
        return null;
    }

    /** Runs sql with values and reads each row with loadData. */
    private List<ProjectWcTask> loadTasks(AppContext ctx, String sql, Object... values) throws SQLException {
        List<ProjectWcTask> tasks = new ArrayList<>();
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            // The values are bound in order with setObject, so they must match the ? markers one
            // to one. Booleans and Timestamps are passed as such and converted by the driver.
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ProjectWcTask task = makeItem();
                    // A row that loadData rejects is dropped instead of being added empty.
                    if (loadData(rs, task))
                        tasks.add(task);
                }
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectWcTaskDB", "loadTasks", sql, ex);
            throw ex;
        }
        return tasks;
    }

    /** Runs sql with values and returns the first column of each row. */
    private static List<String> loadStrings(AppContext ctx, String sql, Object... values) throws SQLException {
        List<String> ids = new ArrayList<>();
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            try (ResultSet rs = ps.executeQuery()) {
                // The first column is read by position and as a string, so the query must select
                // the wanted value first. This is also how COUNT results reach their callers.
                while (rs.next())
                    ids.add(rs.getString(1));
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectWcTaskDB", "loadStrings", sql, ex);
            throw ex;
        }
        return ids;
    }

    private static String selectColumns() {
        // A plain table select whose columns are exactly the ones loadData reads, without the XML
        // blobs.
        return "SELECT " + String.join(", ", RESULT_COLUMNS) + " FROM " + TABLENAME;
    }

    /**
     * The non-deleted task of the project with exactly that name, or null.
     */
    public ProjectWcTask findTaskByProjectAndName(AppContext ctx, String projectID, String name) throws SQLException {
        // The name match is exact and left to the database.
        List<ProjectWcTask> tasks = loadTasks(ctx, selectColumns() + " WHERE " + Columns.PROJECT_ID + " = ? AND "
                + Columns.NAME + " = ? AND " + DELETED + " = ?", projectID, name, false);
        // Only the first match is returned. If the project has several undeleted tasks of that
        // name, the database's row order decides which one.
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * The non-deleted tasks of the project.
     */
    public Vector<ProjectWcTask> findTasksByProject(AppContext ctx, String projectID) throws SQLException {
        // The list is copied into a Vector, ordered by task ID.
        return new Vector<>(loadTasks(ctx, selectColumns() + " WHERE " + Columns.PROJECT_ID + " = ? AND " + DELETED
                + " = ? ORDER BY " + ID, projectID, false));
    }

    /**
     * The tasks of the project that are not started (still in the created status); with
     * applyDeletedFlag only the undeleted ones.
     */
    public List<ProjectWcTask> findNonStartedTasksByProject(AppContext ctx, String projectID, boolean applyDeletedFlag)
            throws SQLException {
        // A task counts as not started while its status is CREATED_STATUS_ID.
        String sql = selectColumns() + " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.STATUS_ID + " = ?";
        // The two branches bind different parameter lists. With applyDeletedFlag a third value,
        // false, is bound for DELETED, and without it deleted tasks are included.
        return applyDeletedFlag
                ? loadTasks(ctx, sql + " AND " + DELETED + " = ? ORDER BY " + ID, projectID, ProjectWcTask.CREATED_STATUS_ID, false)
                : loadTasks(ctx, sql + " ORDER BY " + ID, projectID, ProjectWcTask.CREATED_STATUS_ID);
    }

    /**
     * Writes the workflow XML of the task; null clears it.
     */
    public void updateWorkflowXML(AppContext ctx, ProjectWcTask task) throws SQLException {
        byte[] xml = task.getWorkflowXML();
        // The bytes are wrapped in a stream for updateImage, and null is passed on as a null
        // stream.
        updateImage(ctx, TABLENAME, Columns.WORKFLOW_XML, task.getObjectID(), xml == null ? null : new ByteArrayInputStream(xml));
    }

    /**
     * True when the task is flagged deleted or does not exist.
     */
    public boolean isTaskDeleted(AppContext ctx, String taskID) throws SQLException {
        // Reads the flag of the task row as text.
        List<String> flags = loadStrings(ctx, "SELECT " + DELETED + " FROM " + TABLENAME + " WHERE " + ID + " = ?", taskID);
        // Any text other than "0" counts as deleted, and so does a missing row. A task ID that
        // does not exist is therefore reported as deleted.
        return flags.isEmpty() || !"0".equals(flags.get(0));
    }

    /**
     * The number of the project's tasks created in the last interval minutes.
     */
    public int getAmountOfTasksCreatedInLastInterval(AppContext ctx, String projectID, int interval) throws SQLException {
        // interval is in minutes, and the 60L makes the product long arithmetic. For example,
        // interval 30 sets the cutoff 1,800,000 ms before the current time.
        Timestamp since = new Timestamp(System.currentTimeMillis() - interval * 60L * 1000L);
        List<String> count = loadStrings(ctx, "SELECT COUNT(" + ID + ") FROM " + TABLENAME + " WHERE "
                + Columns.PROJECT_ID + " = ? AND " + Columns.CREATED_DATE + " >= ?", projectID, since);
        // COUNT returns its number as the single row's first column, which is parsed from the
        // string.
        return count.isEmpty() ? 0 : Integer.parseInt(count.get(0));
    }

    public Collection<String> listNonDeletedIDsForTaskType(AppContext ctx, String taskTypeID) throws SQLException {
        // The IDs of the undeleted tasks of the task type, in ascending order.
        return loadStrings(ctx, "SELECT " + ID + " FROM " + TABLENAME + " WHERE " + Columns.TASK_TYPE_ID + " = ? AND "
                + DELETED + " = ? ORDER BY " + ID, taskTypeID, false);
    }

    /**
     * The non-deleted tasks owned by ownerID (a group when isGroup, else a user) or, for a user,
     * created by or delegated to that user.
     */
    public Collection<String> listNonDeletedIDsOwnedOrCreated(AppContext ctx, String ownerID, boolean isGroup)
            throws SQLException {
        String owned = "(" + Columns.OWNER_ID + " = ? AND " + Columns.GROUP_OWNER + " = ?)";
        // A group matches only as an owner with the group flag set. A user also matches as
        // creator, delegate or creator delegate, but as an owner only with the group flag cleared.
        if (isGroup)
            return loadStrings(ctx, "SELECT " + ID + " FROM " + TABLENAME + " WHERE " + owned + " AND " + DELETED
                    + " = ? ORDER BY " + ID, ownerID, true, false);
        // The values follow the markers: owner, group flag false, the same user ID three times,
        // then the deleted flag false.
        return loadStrings(ctx, "SELECT " + ID + " FROM " + TABLENAME + " WHERE (" + owned + " OR "
                + Columns.CREATOR_ID + " = ? OR " + Columns.DELEGATE_ID + " = ? OR " + Columns.CREATOR_DELEGATE_ID
                + " = ?) AND " + DELETED + " = ? ORDER BY " + ID, ownerID, false, ownerID, ownerID, ownerID, false);
    }

    /**
     * The non-deleted tasks owned by a project role that the group holds in the task's project.
     */
    public Collection<String> listIDsOfTasksAssignedToRoleWithGroupAsMember(AppContext ctx, String groupID)
            throws SQLException {
        // Tasks are matched to the group memberships whose role is the task owner in the same
        // project. DISTINCT keeps a task once when the group holds several matching membership
        // rows. The membership and the task must both be undeleted, and the task must have its
        // group-owner flag set.
        return loadStrings(ctx, "SELECT DISTINCT t." + ID + " FROM " + TABLENAME + " t JOIN Project_Group_Members m ON m.Project_Id = t."
                + Columns.PROJECT_ID + " AND m.Role_ID = t." + Columns.OWNER_ID + " WHERE m.Group_Id = ? AND m."
                + DELETED + " = ? AND t." + Columns.GROUP_OWNER + " = ? AND t." + DELETED + " = ? ORDER BY t." + ID,
                groupID, false, true, false);
    }

    /**
     * The ids of the tasks that are not workflow tasks, for indexing without them; with
     * filterModified only those modified from modifiedStart to modifiedEnd, deleted ones too when
     * includeDeleted.
     */
    public Collection<String> listNonDeletedWorkflowTaskIDs(AppContext ctx, boolean descending, boolean filterModified,
            long modifiedStart, long modifiedEnd, boolean includeDeleted) throws SQLException {
        // Only tasks whose workflow flag is false are listed, and the first bound value is that
        // false.
        StringBuilder sql = new StringBuilder("SELECT " + ID + " FROM " + TABLENAME + " WHERE " + Columns.IS_WF + " = ?");
        List<Object> values = new ArrayList<>();
        values.add(false);
        if (filterModified) {
            sql.append(" AND " + LAST_MODIFIED + " >= ? AND " + LAST_MODIFIED + " <= ?");
            values.add(new Timestamp(modifiedStart));
            values.add(new Timestamp(modifiedEnd));
        }
        // The deleted filter is dropped only when filterModified and includeDeleted are both set,
        // so includeDeleted alone has no effect.
        if (!filterModified || !includeDeleted) {
            sql.append(" AND " + DELETED + " = ?");
            values.add(false);
        }
        // For example, with descending and filterModified set and includeDeleted clear, the values
        // are false, start, end and false, and the order is by ID DESC.
        sql.append(" ORDER BY " + ID + (descending ? " DESC" : ""));
        return loadStrings(ctx, sql.toString(), values.toArray());
    }

    /**
     * The due-date attribute IDs used by tasks.
     */
    public Collection<String> loadMilestoneAttributeIds(AppContext ctx) throws SQLException {
        // Distinct values of the due-date attribute column, obtained through the base helper.
        return loadDestinctColumnValues(ctx, TABLENAME, Columns.DUEDATE_ATTRIBUTE_ID, true, false);
    }

    /**
     * The non-deleted sub-tasks of the workflow task workflowID in the project whose names are
     * taskName or start with it, as (name, id) pairs.
     */
    public List<Pair<String, String>> loadPotentialSubTasksWithName(AppContext ctx, String projectID, String workflowID,
            String taskName) throws SQLException {
        List<Pair<String, String>> result = new ArrayList<>();
        String sql = "SELECT " + Columns.NAME + ", " + ID + " FROM " + TABLENAME + " WHERE " + Columns.PROJECT_ID
                + " = ? AND " + Columns.MASTER_ID + " = ? AND " + DELETED + " = ?";
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            ps.setString(1, projectID);
            ps.setString(2, workflowID);
            ps.setBoolean(3, false);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String name = JdbcUtility.getString(rs, Columns.NAME);
                    // The prefix test is done here rather than in SQL. With taskName "Proof", the
                    // names "Proof" and "Proof 2" match, while "Pro" and "Draft" do not.
                    if (name.equals(taskName) || (name.length() > taskName.length() && name.startsWith(taskName)))
                        result.add(new Pair<>(name, JdbcUtility.getID(rs, ID)));
                }
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectWcTaskDB", "loadPotentialSubTasksWithName", sql, ex);
            throw ex;
        }
        return result;
    }

    public byte[] loadWorkflowXML(AppContext ctx, ProjectWcTask task) throws SQLException {
        return loadWorkflowXML(ctx, task.getObjectID());
    }

    public byte[] loadWorkflowXML(AppContext ctx, String taskID) throws SQLException {
        // The blob is read by its own query, since the table selects of this class never include
        // it.
        return loadImage(ctx, TABLENAME, Columns.WORKFLOW_XML, taskID);
    }

    public byte[] loadWfReportXML(AppContext ctx, String taskID) throws SQLException {
        return loadImage(ctx, TABLENAME, Columns.WF_REPORT_XML, taskID);
    }

    /**
     * The task's workflow XML and workflow signature.
     */
    public Pair<byte[], String> loadWorkflowInfo(AppContext ctx, ProjectWcTask task) throws SQLException {
        // The XML and the signature come from the task's row in a single helper call.
        return loadBlobAndString(ctx, TABLENAME, Columns.WORKFLOW_XML, Columns.WORKFLOW_SIGNATURE, task.getObjectID());
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, ProjectWcTask task) {
        // The written columns mirror those read by loadData. A column added to one method without
        // the other is either never written or never read back.
        formatter.addBooleanField(DELETED, task.isDeleted());
        formatter.addIdField(Columns.PROJECT_ID, task.getProjectID());
        formatter.addIdField(Columns.TASK_TYPE_ID, task.getTaskTypeID());
        formatter.addStringField(Columns.NAME, task.getName(), false);
        formatter.addStringField(Columns.DESCRIPTION, task.getDescription(), false);
        formatter.addIdField(Columns.STATUS_ID, task.getStatusID());
        formatter.addIdField(Columns.OWNER_ID, task.getOwnerID());
        formatter.addBooleanField(Columns.GROUP_OWNER, task.isOwnerGroup());
        formatter.addIdField(Columns.DELEGATE_ID, task.getDelegateID());
        formatter.addIdField(Columns.CREATOR_ID, task.getCreatorID());
        formatter.addIdField(Columns.CREATOR_DELEGATE_ID, task.getCreatorDelegateID());
        formatter.addIdField(Columns.PREV_OWNER_ID, task.getPreviousOwnerID());
        formatter.addBooleanField(Columns.PREVIOUS_OWNER_GROUP, task.isPreviousOwnerGroup());
        addTimestamp(formatter, Columns.DUE_DATE, task.getDueDate());
        addTimestamp(formatter, Columns.STARTED_DATE, task.getStartedDate());
        addTimestamp(formatter, Columns.ESTIMATED_DATE, task.getEstimatedDate());
        addTimestamp(formatter, Columns.COMPLETED_DATE, task.getActualCompletedDate());
        // A new task without a creation date is created now.
        formatter.addTimestampField(Columns.CREATED_DATE,
                null == task.getCreatedDate() ? new Timestamp(System.currentTimeMillis()) : task.getCreatedDate());
        formatter.addBooleanField(Columns.OVERDUE_NOTIFICATION_SENT, task.isOverdueNotificationSent());
        addTimestamp(formatter, Columns.OVERDUE_NOTIFICATION_SENT_AT, task.getOverdueNotificationSentAt());
        formatter.addShortField(Columns.START_TASK_CONDITION, task.getStartTaskOption());
        formatter.addBooleanField(Columns.ALLOW_MANUAL_START, task.getAllowManualStart());
        formatter.addIdField(Columns.NEW_PROJECT_STATUS_ID, task.getNewProjectStatusID());
        // Milliseconds are converted back to whole seconds by integer division, so 90,500 ms is
        // stored as 90, and the result is narrowed to int.
        formatter.addIntField(Columns.LEAD_TIME, (int) (task.getLeadTime() / 1000L));
        formatter.addBooleanField(Columns.LINK_PREDECESSORS_DOCS, task.getLinkPredecsDocs());
        formatter.addIdField(Columns.MASTER_ID, task.getMasterID());
        formatter.addIdField(Columns.MAIN_ASSIGNEE_ID, task.getMainAssigneeID());
        formatter.addBooleanField(Columns.IS_WF, task.isWorkflowTask());
        formatter.addIdField(Columns.DUEDATE_ATTRIBUTE_ID, task.getDueDateAttributeID());
        // Same conversion as the lead time: 172,800,000 ms is stored as 172800.
        formatter.addIntField(Columns.DUEDATE_OFFSET, (int) (task.getDueDateOffset() / 1000L));
        formatter.addBooleanField(Columns.SIGNED_TASK, task.isSigned());
        formatter.addStringField(Columns.WORKFLOW_SIGNATURE, task.getWorkflowSignature(), false);
        // The XML columns are written only when the object holds new content.
        if (task.isModifiedWorkflowXML())
            formatter.addPreparedByteArrayField(Columns.WORKFLOW_XML, task.getWorkflowXML());
        // The report XML is written whenever the object holds one, changed or not. A null value
        // leaves the stored report as it is.
        if (null != task.getWfReportXML())
            formatter.addPreparedByteArrayField(Columns.WF_REPORT_XML, task.getWfReportXML());
    }

    private static void addTimestamp(SqlUpdateFormatter formatter, String column, Timestamp value) {
        // A null date is written as SQL NULL rather than skipped, so clearing a date on the object
        // also clears it in the table.
        if (null == value)
            formatter.nullifyTimestampField(column);
        else
            formatter.addTimestampField(column, value);
    }

    /**
     * Saves the task's specifications, checklist and predecessors, where the task holds them.
     */
    @Override
    protected void saveSubitems(AppContext ctx, ProjectWcTask task) throws SQLException, Exception {
        // Each part is saved only when the task holds it. A task loaded without its lists
        // therefore leaves the stored rows of those lists unchanged.
        if (null != task.getSpecifications())
            saveTaskSpecifications(ctx, task.getProjectID(), task.getObjectID(), task.getSpecifications());
        if (null != task.getChecklist()) {
            ProjectWcTaskChecklistItemDB checklistDB = new ProjectWcTaskChecklistItemDB();
            for (ProjectWcTaskChecklistItem item : task.getChecklist()) {
                // Each item is stamped with the task's project and ID first, so the items of a
                // task that has just been inserted point at it.
                item.setProjectID(task.getProjectID());
                item.setTaskID(task.getObjectID());
                // An item whose ID has the generated format is treated as stored and updated. Any
                // other item gets a new checklist ID for the site and is inserted.
                if (IdGenerator.isIDFormat(item.getObjectID()))
                    checklistDB.update(ctx, item);
                else
                    checklistDB.insert(ctx, ctx.getIdGenerator().getProjWcTaskCheckID(ctx.getSiteID()), item);
            }
        }
        if (null != task.getPredecessors())
            replaceWcTaskRelations(ctx, task, task.getPredecessors());
    }

    /**
     * Makes the task's stored predecessor relations those of predecessors (none when null).
     */
    public void replaceWcTaskRelations(AppContext ctx, ProjectWcTask task, List<WcTaskRelation> predecessors)
            throws SQLException, Exception {
        // Null is treated as an empty list, which flags every stored relation of the task as
        // deleted.
        if (predecessors == null)
            predecessors = List.of();
        WcTasksRelationsDB relDB = new WcTasksRelationsDB();
        Set<String> wanted = new HashSet<>();
        for (WcTaskRelation rel : predecessors)
            wanted.add(rel.getPredecessorID());
        Set<String> stored = new HashSet<>();
        // Stored relations whose predecessor is no longer wanted are flagged as deleted. The kept
        // ones are remembered so they are not inserted a second time.
        for (WcTaskRelation rel : relDB.findTaskRelationsBySuccessorID(ctx, task.getObjectID())) {
            if (wanted.contains(rel.getPredecessorID()))
                stored.add(rel.getPredecessorID());
            else
                relDB.markAsDeleted(ctx, rel.getObjectID());
        }
        // Only predecessors that are not yet stored get a new relation.
        for (WcTaskRelation rel : predecessors) {
            if (!stored.contains(rel.getPredecessorID())) {
                WcTaskRelation newRel = new WcTaskRelation();
                newRel.setTaskID(task.getObjectID());
                newRel.setPredecessorID(rel.getPredecessorID());
                relDB.save(ctx, newRel);
                // Adding the ID here also keeps a predecessor listed twice in predecessors from
                // getting two relations.
                stored.add(rel.getPredecessorID());
            }
        }
    }

    /**
     * Writes the given specification values of the task: each replaces the stored value of its
     * attribute, or is added.
     */
    public void saveTaskSpecifications(AppContext ctx, String projectID, String taskID,
            List<ProjectWcTaskSpecification> specifications) throws SQLException, Exception {
        ProjectWcTaskSpecificationDB specDB = new ProjectWcTaskSpecificationDB();
        // Each specification is stamped with the project and task, passed to insert whatever its
        // state, and then marked as saved.
        for (ProjectWcTaskSpecification spec : specifications) {
            spec.setProjectID(projectID);
            spec.setTaskID(taskID);
            specDB.insert(ctx, spec);
            spec.successfulUpdate();
        }
    }

    /**
     * Flags the task deleted together with its sub-tasks (the tasks whose master it is), whose
     * IDs are added to subTaskList.
     */
    public void markAsDeleted(AppContext ctx, String taskID, List<String> subTaskList) throws SQLException, Exception {
        // Only undeleted sub-tasks are followed, and each one is handled depth-first before its
        // master is flagged.
        List<String> subTasks = loadStrings(ctx, "SELECT " + ID + " FROM " + TABLENAME + " WHERE " + Columns.MASTER_ID
                + " = ? AND " + DELETED + " = ?", taskID, false);
        for (String subTaskID : subTasks)
            markAsDeleted(ctx, subTaskID, subTaskList);
        // The list receives the deepest tasks first. For example, if task A has sub-task B and B
        // has sub-task C, deleting A adds C and then B, and flags C, B and A in that order.
        subTaskList.addAll(subTasks);
        // The task itself is flagged last, after all of its sub-tasks.
        super.markAsDeleted(ctx, taskID, TABLENAME);
    }

    /**
     * Flags the project's task taskID deleted.
     */
    @Override
    public void markAsDeleted(AppContext ctx, String taskID, String projectID) throws SQLException, Exception {
        Map<String, String> key = new HashMap<>();
        key.put(ID, taskID);
        key.put(Columns.PROJECT_ID, projectID);
        // Both the task ID and the project ID are given as key columns, so the row is matched on
        // the pair.
        markAsDeletedByForeignKey(ctx, key, TABLENAME, null, false);
    }

    /**
     * Removes the task with its checklist, documents, specifications, discussion threads and
     * relations.
     */
    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        // The task row is removed last, after each table that refers to it by task ID.
        destroyByForeignKey(ctx, "Task_ID", Id, ProjectWcTaskChecklistItemDB.TABLENAME);
        destroyByForeignKey(ctx, "task_Id", Id, "Project_WCTask_Documents");
        ProjectWcTaskSpecificationDB specDB = new ProjectWcTaskSpecificationDB();
        // Specifications are destroyed one by one through their own DB class instead of by foreign
        // key.
        for (String specID : loadStrings(ctx, "SELECT " + ID + " FROM Project_WCTask_Specifications WHERE Task_ID = ?", Id))
            specDB.destroy(ctx, specID);
        // Thread messages are removed before the threads they belong to.
        destroyByForeignKey(ctx, "Task_Id", Id, "project_wctask_thread_messages");
        destroyByForeignKey(ctx, "Task_Id", Id, "project_wctask_Threads");
        // Relations are removed on both sides: where the task is the successor and where it is the
        // predecessor.
        destroyByForeignKey(ctx, "WcTask_Id", Id, WcTasksRelationsDB.TABLENAME);
        destroyByForeignKey(ctx, "Predecessor_Id", Id, WcTasksRelationsDB.TABLENAME);
        // Removes the PROJECT_WCTASKS row itself through the base helper.
        destroy(ctx, Id, TABLENAME);
    }
}
