/*
 * Stores task-to-predecessor relations in WcTasks_Relations through the base class's table readers
 * and writers. It assigns new IDs from a site counter and finds the non-deleted relations for one
 * or many tasks with a single IN query. It also reads full task records from rows of the
 * WcTasks_RelationsQ view. Those rows carry both tasks, so one positional reader serves both sides
 * by taking a column-name array, successor or predecessor.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Persists WcTaskRelation objects (a task and one of its predecessors) in WcTasks_Relations, and
 * reads the successor (WCT_) and predecessor (PRED_) tasks of a WcTasks_RelationsQ row.
 */
public class WcTasksRelationsDB extends BaseObjectDB<WcTaskRelation> implements IDestroy {

    private static final Logger _logger = LogMgr.getLogger(WcTasksRelationsDB.class);

    public static final String TABLENAME = "WcTasks_Relations";
    public static final String VIEWNAME = "WcTasks_RelationsQ";
    /**
     * Name of the counter that save draws new relation indexes from.
     */
    private static final String ID_INDEX = "LastWcTasksRelationsIndex";

    public static class Columns {
        public static final String TASK_ID = "WcTask_Id";
        public static final String PREDECESSOR_ID = "Predecessor_Id";
    }

    /**
     * Task columns of WcTasks_RelationsQ, in the order readTask takes them: id, deleted, last
     * modified, project, type, name, description, status, owner, delegate, group owner, creator,
     * creator delegate, previous owner, previous owner group, due date, due date attribute, due
     * date offset, started, estimated, completed, created, overdue sent, overdue sent at, lead
     * time, start condition, manual start, new project status, signed.
     */
    private static final String[] SUCCESSOR_COLUMNS = { "WCT_Id", "WCT_Deleted", "WCT_Last_Modified", "WCT_Project_ID",
            "WCT_Task_type_ID", "WCT_Task_Name", "WCT_Task_Description", "WCT_Task_Status_ID", "WCT_Task_Owner_ID",
            "WCT_Task_Delegate_ID", "WCT_Group_Owner", "WCT_Task_creator_ID", "WCT_Task_Creator_Delegate_ID",
            "WCT_Prev_Owner_ID", "WCT_Previous_Owner_Group", "WCT_Due_Date", "WCT_DueDate_Attribute_ID",
            "WCT_DueDate_Offset", "WCT_Started_Date", "WCT_Estimated_DAte", "WCT_Completed_DAte", "WCT_Created_Date",
            "WCT_OverDue_Notification_Sent", "WCT_ODue_Notification_Sent_At", "WCT_Lead_Time",
            "WCT_Start_Task_Condition", "WCT_Allow_Manual_Start", "WCT_New_Project_Status_ID", "WCT_Signed_Task" };

    /**
     * Must stay in the same order as SUCCESSOR_COLUMNS. readTask uses one position for the same
     * field in both arrays, so reordering one array without the other assigns values to the wrong
     * fields.
     */
    private static final String[] PREDECESSOR_COLUMNS = { "PRED_Id", "PRED_Deleted", "PRED_Last_Modified",
            "PRED_Project_ID", "PRED_Task_type_ID", "PRED_Task_Name", "PRED_Task_Description", "PRED_Task_Status_ID",
            "PRED_Task_Owner_ID", "PRED_Delegate_Id", "PRED_Group_Owner", "PRED_Task_Creator_ID",
            "PRED_Creator_Delegate_Id", "PRED_prev_owner_id", "PRED_Previous_Owner_Group", "PRED_Due_Date",
            "PRED_DueDate_Attribute_ID", "PRED_DueDate_Offset", "PRED_Started_Date", "PRED_Estimated_DAte",
            "PRED_Completed_DAte", "PRED_created_date", "PRED_OverDue_Notification_Sent",
            "PRED_OverDue_Notification_Sent_At", "PRED_Lead_Time", "PRED_Start_Task_Condition",
            "PRED_Allow_Manual_Start", "PRED_New_Project_Status_ID", "PRED_Signed_Task" };

    public WcTasksRelationsDB() {
    }

    @Override
    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected WcTaskRelation makeItem() {
        return new WcTaskRelation();
    }

    @Override
    protected boolean loadData(ResultSet rs, WcTaskRelation rel) throws SQLException {
        // The base class reads the shared columns first. The two task IDs are read only when it
        // accepts the row.
        boolean retval = super.loadData(rs, rel);
        if (retval) {
            rel.setTaskID(JdbcUtility.getID(rs, Columns.TASK_ID));
            rel.setPredecessorID(JdbcUtility.getID(rs, Columns.PREDECESSOR_ID));
            // Comes after the setters, each of which marks the relation modified.
            rel.successfulUpdate();
        }
        return retval;
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, WcTaskRelation rel) {
        formatter.addBooleanField(DELETED, rel.isDeleted());
        formatter.addIdField(Columns.TASK_ID, rel.getTaskID());
        formatter.addIdField(Columns.PREDECESSOR_ID, rel.getPredecessorID());
    }

    /**
     * Updates the relation's row, or inserts it under a new ID when it has none yet.
     */
    public void save(AppContext ctx, WcTaskRelation rel) throws SQLException, Exception {
        // An object ID already in ID format means the row exists, so it is updated. Otherwise a
        // new ID is built from the site ID and the next index of ID_INDEX, and the row is inserted
        // under it.
        if (IdGenerator.isIDFormat(rel.getObjectID()))
            update(ctx, TABLENAME, rel);
        else
            insert(ctx, TABLENAME,
                    IdGenerator.buildId(ctx.getSiteID(), ctx.getIdGenerator().getNextAvailableIndex(ctx.getSiteID(), ID_INDEX)),
                    rel);
    }

    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
        // Passes this class's table name to the base implementation.
        super.markAsDeleted(ctx, Id, TABLENAME);
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException {
        destroy(ctx, Id, TABLENAME);
    }

    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
        // Delegates to the shared cleanup with this table and a fresh instance as the row handler.
        // The age and running flag are passed through unchanged.
        BaseMgr.cleanup(ctx, age, running, TABLENAME, new WcTasksRelationsDB());
    }

    private Vector<WcTaskRelation> findRelations(AppContext ctx, String column, List<String> ids) throws SQLException {
        Vector<WcTaskRelation> result = new Vector<>();
        // An empty list returns an empty result without a query and avoids an invalid "IN ()".
        if (ids.isEmpty())
            return result;
        // One placeholder per ID, followed by one for the deleted flag. For example, two IDs give
        // "IN (?, ?) AND Deleted = ?".
        String sql = "SELECT * FROM " + TABLENAME + " WHERE " + column + " IN ("
                + String.join(", ", Collections.nCopies(ids.size(), "?")) + ") AND " + DELETED + " = ? ORDER BY " + ID;
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            int i = 1;
            for (String id : ids)
                ps.setString(i++, id);
            // After the loop, i is ids.size() + 1, which is the deleted placeholder. With two IDs,
            // parameters 1 and 2 are the IDs and parameter 3 is false.
            ps.setBoolean(i, false);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    WcTaskRelation rel = new WcTaskRelation();
                    // Only rows that loadData accepts are returned.
                    if (loadData(rs, rel))
                        result.add(rel);
                }
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "WcTasksRelationsDB", "findRelations", sql, ex);
            throw ex;
        }
        return result;
    }

    /** The non-deleted relations in which taskID is the successor, i.e. its predecessors. */
    public Vector<WcTaskRelation> findTaskRelationsBySuccessorID(AppContext ctx, String taskID) throws SQLException {
        // A one-element list reuses the IN query. The successor side is the WcTask_Id column.
        return findRelations(ctx, Columns.TASK_ID, Collections.singletonList(taskID));
    }

    /** The non-deleted relations in which taskID is the predecessor, i.e. its successors. */
    public Vector<WcTaskRelation> findTaskRelationsByPredecessorID(AppContext ctx, String taskID) throws SQLException {
        return findRelations(ctx, Columns.PREDECESSOR_ID, Collections.singletonList(taskID));
    }

    /**
     * The non-deleted relations whose successor (bySuccessorID) or predecessor is one of the
     * tasks.
     */
    public Vector<WcTaskRelation> findTaskRelationsForTaskList(AppContext ctx, Vector<String> taskIDs, boolean bySuccessorID)
            throws SQLException {
        // The flag picks the column to match. True matches the successor column and false the
        // predecessor column.
        return findRelations(ctx, bySuccessorID ? Columns.TASK_ID : Columns.PREDECESSOR_ID, taskIDs);
    }

    /** Reads the successor task of a WcTasks_RelationsQ row. */
    public boolean loadParentTaskDataFromView(ResultSet rs, ProjectWcTask task) throws SQLException {
        return readTask(rs, task, SUCCESSOR_COLUMNS);
    }

    /** Reads the predecessor task of a WcTasks_RelationsQ row. */
    public boolean loadPredecessorDataFromView(ResultSet rs, ProjectWcTask task) throws SQLException {
        return readTask(rs, task, PREDECESSOR_COLUMNS);
    }

    /**
     * Reads by position in c, so both column arrays must follow the order listed for
     * SUCCESSOR_COLUMNS.
     */
    private static boolean readTask(ResultSet rs, ProjectWcTask task, String[] c) throws SQLException {
        try {
            String id = JdbcUtility.getID(rs, c[0]);
            task.setObjectID(id);
            task.setDeleted(JdbcUtility.getBoolean(rs, c[1]));
            task.setModTimeStamp(rs.getTimestamp(c[2]));
            task.setProjectID(JdbcUtility.getID(rs, c[3]));
            task.setTaskTypeID(JdbcUtility.getID(rs, c[4]));
            task.setName(JdbcUtility.getString(rs, c[5]));
            task.setDescription(JdbcUtility.getString(rs, c[6]));
            task.setStatusID(JdbcUtility.getID(rs, c[7]));
            // The owner is set together with its group flag from position 10, which is read ahead
            // of the delegate at position 9.
            task.setOwner(JdbcUtility.getID(rs, c[8]), JdbcUtility.getBoolean(rs, c[10]));
            task.setDelegateID(JdbcUtility.getID(rs, c[9]));
            task.setCreatorID(JdbcUtility.getID(rs, c[11]));
            task.setCreatorDelegateID(JdbcUtility.getID(rs, c[12]));
            // The previous owner is likewise set together with its group flag.
            task.setPreviousOwner(JdbcUtility.getID(rs, c[13]), JdbcUtility.getBoolean(rs, c[14]));
            task.setDueDate(rs.getTimestamp(c[15]));
            task.setDueDateAttributeID(JdbcUtility.getString(rs, c[16]));
            // The stored value is scaled by 1000 when read. For example, a stored 3600 becomes
            // 3600000.
            task.setDueDateOffset(rs.getLong(c[17]) * 1000L);
            task.setStartedDate(rs.getTimestamp(c[18]));
            task.setEstimatedDate(rs.getTimestamp(c[19]));
            task.setActualCompletedDate(rs.getTimestamp(c[20]));
            task.setCreatedDate(rs.getTimestamp(c[21]));
            task.setOverdueNotificationSent(JdbcUtility.getBoolean(rs, c[22]));
            task.setOverdueNotificationSentAt(rs.getTimestamp(c[23]));
            // The lead time is scaled by 1000 the same way as the due date offset.
            task.setLeadTime(rs.getLong(c[24]) * 1000L);
            task.setStartTaskOption(JdbcUtility.getShort(rs, c[25]));
            task.setAllowManualStart(JdbcUtility.getBoolean(rs, c[26]));
            task.setNewProjectStatus(JdbcUtility.getID(rs, c[27]));
            task.setIsSigned(JdbcUtility.getBoolean(rs, c[28]));
            task.successfulUpdate();
            // As with the view readers, every field is set regardless of the result, and true
            // means only that the task ID was non-empty.
            return null != id && 0 != id.length();
        }
        catch (SQLException | RuntimeException ex) {
            // Only the message is logged. The same exception is rethrown, so callers see the
            // original type.
            _logger.logp(Level.SEVERE, "WcTasksRelationsDB", "readTask", ex.getMessage());
            throw ex;
        }
    }
}
