/*
 * Reads and writes task discussion threads through BaseObjectDB. loadData maps a table row to a
 * thread, setupData builds the column values for a save, and saveSubitems then inserts the
 * thread's unsaved messages under its ID. The private find runs a parameterized query and keeps
 * each row that loadData accepts; the plain lookup and loadAllNotEmptyTaskThreads build on it.
 * findProjWcTaskThreadView instead reads the joined view column by column into a thread, its
 * author and its last message. Destroying a thread deletes its message rows before the thread row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadMessageView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Persists the discussion thread of a project task (ProjectWcTaskThread) in
 * project_wctask_Threads; a thread's new messages are saved with it. Project_WCTask_ThreadsQ
 * gives a thread with its author and its last message.
 */
public class ProjectWcTaskThreadDB extends BaseObjectDB<ProjectWcTaskThread> implements IDestroy {

    private static final Logger _logger = LogMgr.getLogger(ProjectWcTaskThreadDB.class);

    public static final String TABLENAME = "project_wctask_Threads";
    public static final String VIEWNAME = "Project_WCTask_ThreadsQ";

    public static class Columns {
        public static final String PROJECT_ID = "Project_Id";
        public static final String TASK_ID = "Task_Id";
        public static final String TITLE = "Title";
        public static final String AUTHOR_ID = "Author_Id";
        public static final String TOTAL_MESSAGES = "Total_Messages";
        public static final String CREATED_DATE = "Created_Date";
        public static final String LAST_UPDATED_DATE = "Last_Updated_Date";
    }

    public ProjectWcTaskThreadDB() {
    }

    @Override
    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected ProjectWcTaskThread makeItem() {
        return new ProjectWcTaskThread();
    }

    @Override
    protected boolean loadData(ResultSet rs, ProjectWcTaskThread thread) throws SQLException {
        // The thread columns are read only if the base loader accepted the row; successfulUpdate
        // is called after all the setters, each of which marks the thread modified.
        boolean retval = super.loadData(rs, thread);
        if (retval) {
            thread.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
            thread.setWcTaskID(JdbcUtility.getID(rs, Columns.TASK_ID));
            thread.setTitle(JdbcUtility.getString(rs, Columns.TITLE));
            thread.setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
            thread.setTotalMessages(JdbcUtility.getInt(rs, Columns.TOTAL_MESSAGES));
            thread.setCreatedDate(rs.getTimestamp(Columns.CREATED_DATE));
            thread.setLastUpdatedDate(rs.getTimestamp(Columns.LAST_UPDATED_DATE));
            thread.successfulUpdate();
        }
        return retval;
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, ProjectWcTaskThread thread) {
        // One timestamp is taken per save. Last_Updated_Date always gets it, and Created_Date gets
        // it only when the thread has no created date yet, so a first save stamps both with the
        // same time while a thread loaded with its created date keeps it.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        formatter.addBooleanField(DELETED, thread.isDeleted());
        formatter.addIdField(Columns.PROJECT_ID, thread.getProjectID());
        formatter.addIdField(Columns.TASK_ID, thread.getWcTaskID());
        formatter.addStringField(Columns.TITLE, thread.getTitle(), false);
        formatter.addIdField(Columns.AUTHOR_ID, thread.getAuthorID());
        formatter.addIntField(Columns.TOTAL_MESSAGES, thread.getTotalMessages());
        formatter.addTimestampField(Columns.CREATED_DATE, null == thread.getCreatedDate() ? now : thread.getCreatedDate());
        formatter.addTimestampField(Columns.LAST_UPDATED_DATE, now);
    }

    /**
     * Inserts the thread's messages that are not saved yet, as messages of this thread.
     */
    @Override
    protected void saveSubitems(AppContext ctx, ProjectWcTaskThread thread) throws SQLException, Exception {
        // A null message list means there are no messages to save.
        if (null == thread.getMessageList())
            return;
        ProjectWcTaskThreadMessageDB messageDB = new ProjectWcTaskThreadMessageDB();
        for (ProjectWcTaskThreadMessage message : thread.getMessageList()) {
            // A message whose object ID already has the generator's ID format counts as saved and
            // is skipped; any other gets the thread's project, task and thread IDs and a newly
            // generated message ID, so the thread's own ID must be set by this point.
            if (IdGenerator.isIDFormat(message.getObjectID()))
                continue;
            message.setProjectID(thread.getProjectID());
            message.setWcTaskID(thread.getWcTaskID());
            message.setThreadID(thread.getObjectID());
            messageDB.insert(ctx, ctx.getIdGenerator().getProjWcTaskThreadMessageID(ctx.getSiteID()), message);
        }
    }

    private List<ProjectWcTaskThread> find(AppContext ctx, String sql, Object... values) throws SQLException {
        List<ProjectWcTaskThread> threads = new ArrayList<>();
        // Values bind in order to the placeholders via setObject, starting at index 1, so their
        // count must match the ? marks in the SQL; the statement and result set are closed by
        // try-with-resources.
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ProjectWcTaskThread thread = new ProjectWcTaskThread();
                    // A fresh thread is made for each row, and rows that loadData rejects are
                    // dropped.
                    if (loadData(rs, thread))
                        threads.add(thread);
                }
            }
        }
        catch (SQLException ex) {
            // The failing SQL text is logged at SEVERE and the same exception is rethrown.
            _logger.logp(Level.SEVERE, "ProjectWcTaskThreadDB", "find", sql, ex);
            throw ex;
        }
        return threads;
    }

    /**
     * The thread of the project's task, or null; with applyDeletedFlag only a non-deleted one.
     */
    public ProjectWcTaskThread findProjWcTaskThread(AppContext ctx, String projectID, String taskID,
            boolean applyDeletedFlag) throws SQLException {
        String sql = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.TASK_ID + " = ?";
        // With applyDeletedFlag a third placeholder binds false to the deleted column; without it,
        // deleted threads are included. Ordering by ID means that, when several rows match, the
        // one returned is the thread that sorts first by ID.
        List<ProjectWcTaskThread> threads = applyDeletedFlag
                ? find(ctx, sql + " AND " + DELETED + " = ? ORDER BY " + ID, projectID, taskID, false)
                : find(ctx, sql + " ORDER BY " + ID, projectID, taskID);
        return threads.isEmpty() ? null : threads.get(0);
    }

    /**
     * The thread of the project's task with its author and last message, or null; with
     * applyDeletedFlag only a non-deleted one.
     */
    public ProjectWcTaskThreadView findProjWcTaskThreadView(AppContext ctx, String projectID, String taskID,
            boolean applyDeletedFlag) throws SQLException {
        // View columns carry prefixes, PWCTT_ for the thread, U_ for the author and PWCTTM_ for
        // the message; only the first row in thread ID order is read.
        String sql = "SELECT * FROM " + VIEWNAME + " WHERE PWCTT_Project_Id = ? AND PWCTT_Task_Id = ?"
                + (applyDeletedFlag ? " AND PWCTT_Deleted = ?" : "") + " ORDER BY PWCTT_Id";
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
            ps.setString(1, projectID);
            ps.setString(2, taskID);
            if (applyDeletedFlag)
                ps.setBoolean(3, false);
            try (ResultSet rs = ps.executeQuery()) {
                // No matching row gives null rather than an empty view.
                if (!rs.next())
                    return null;
                ProjectWcTaskThread thread = new ProjectWcTaskThread();
                thread.setObjectID(JdbcUtility.getID(rs, "PWCTT_Id"));
                thread.setDeleted(JdbcUtility.getBoolean(rs, "PWCTT_Deleted"));
                thread.setModTimeStamp(rs.getTimestamp("PWCTT_Last_Modified"));
                thread.setProjectID(JdbcUtility.getID(rs, "PWCTT_Project_Id"));
                thread.setWcTaskID(JdbcUtility.getID(rs, "PWCTT_Task_Id"));
                thread.setTitle(JdbcUtility.getString(rs, "PWCTT_Title"));
                thread.setAuthorID(JdbcUtility.getID(rs, "PWCTT_Author_Id"));
                thread.setTotalMessages(JdbcUtility.getInt(rs, "PWCTT_Total_Messages"));
                thread.setCreatedDate(rs.getTimestamp("PWCTT_Created_Date"));
                thread.setLastUpdatedDate(rs.getTimestamp("PWCTT_Last_Updated_Date"));
                thread.successfulUpdate();

                // The author's ID is copied from the thread's author column rather than read from
                // a U_ column.
                User author = new User();
                author.setObjectID(thread.getAuthorID());
                author.setDeleted(JdbcUtility.getBoolean(rs, "U_Deleted"));
                author.setName(JdbcUtility.getString(rs, "U_UserName"));
                author.setFirstName(JdbcUtility.getString(rs, "U_FirstName"));
                author.setLastName(JdbcUtility.getString(rs, "U_LastName"));
                author.setActiveUntilTimestamp(rs.getTimestamp("U_Active_Until"));
                author.successfulUpdate();

                // The message's own fields come from PWCTTM_ columns, while its project, task and
                // thread IDs are copied from the thread just built.
                ProjectWcTaskThreadMessageView last = new ProjectWcTaskThreadMessageView();
                last.setObjectID(JdbcUtility.getID(rs, "PWCTTM_Id"));
                last.setDeleted(JdbcUtility.getBoolean(rs, "PWCTTM_Deleted"));
                last.setModTimeStamp(rs.getTimestamp("PWCTTM_Last_Modified"));
                last.setProjectID(thread.getProjectID());
                last.setWcTaskID(thread.getWcTaskID());
                last.setThreadID(thread.getObjectID());
                last.setMessage(JdbcUtility.getString(rs, "PWCTTM_Message"));
                last.setAuthorID(JdbcUtility.getID(rs, "PWCTTM_Author_Id"));
                last.setPostedDate(rs.getTimestamp("PWCTTM_Posted_Date"));
                last.successfulUpdate();

                ProjectWcTaskThreadView view = new ProjectWcTaskThreadView();
                view.setThread(thread);
                view.setAuthor(author);
                view.setLastMessage(last);
                return view;
            }
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectWcTaskThreadDB", "findProjWcTaskThreadView", sql, ex);
            throw ex;
        }
    }

    /**
     * The non-deleted threads that have at least one non-deleted message.
     */
    public List<ProjectWcTaskThread> loadAllNotEmptyTaskThreads(AppContext ctx) throws SQLException {
        // Both placeholders bind false: the outer one keeps non-deleted threads, and the inner one
        // counts only non-deleted messages whose Thread_Id equals the thread's ID.
        return find(ctx, "SELECT * FROM " + TABLENAME + " t WHERE t." + DELETED + " = ? AND EXISTS (SELECT 1 FROM "
                + ProjectWcTaskThreadMessageDB.TABLENAME + " m WHERE m.Thread_Id = t." + ID + " AND m." + DELETED
                + " = ?) ORDER BY t." + ID, false, false);
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException {
        // Messages are removed first, matched by Thread_Id, so no message row is left pointing at
        // a removed thread.
        destroyByForeignKey(ctx, "Thread_Id", Id, ProjectWcTaskThreadMessageDB.TABLENAME);
        destroy(ctx, Id, TABLENAME);
    }

    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
        // Delegates to BaseMgr.cleanup with this table name and a new instance of this class; age
        // and running are passed on unchanged.
        BaseMgr.cleanup(ctx, age, running, TABLENAME, new ProjectWcTaskThreadDB());
    }
}
