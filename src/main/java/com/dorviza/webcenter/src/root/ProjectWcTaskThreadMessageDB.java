/*
 * Maps ProjectWcTaskThreadMessage objects to and from rows of project_wctask_thread_messages for
 * BaseObjectDB, which uses tableName, makeItem, loadData and setupData. loadData fills a message
 * from a table row once the base columns have loaded. setupData writes the same columns back and
 * gives a missing posted date the current time. loadDataFromView instead reads a joined row, where
 * message columns carry a PWCTTM_ prefix and author columns carry UPWCTTM_, and builds both the
 * view and its User.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadMessageView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Persists the messages of task discussion threads in project_wctask_thread_messages;
 * loadDataFromView reads a Project_WcTask_MessagesQ row with its author.
 */
public class ProjectWcTaskThreadMessageDB extends BaseObjectDB<ProjectWcTaskThreadMessage> {

    public static final String TABLENAME = "project_wctask_thread_messages";

    /**
     * Column names shared by loadData and setupData, so a rename here changes both reading and
     * writing.
     */
    public static class Columns {
        public static final String PROJECT_ID = "Project_Id";
        public static final String TASK_ID = "Task_Id";
        public static final String THREAD_ID = "Thread_Id";
        public static final String REPLY_ID = "Reply_Id";
        public static final String MESSAGE = "Message";
        public static final String QUOTED_MESSAGE = "Quoted_Message";
        public static final String AUTHOR_ID = "Author_Id";
        public static final String POSTED_DATE = "Posted_Date";
    }

    public ProjectWcTaskThreadMessageDB() {
    }

    @Override
    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected ProjectWcTaskThreadMessage makeItem() {
        return new ProjectWcTaskThreadMessage();
    }

    @Override
    protected boolean loadData(ResultSet rs, ProjectWcTaskThreadMessage message) throws SQLException {
        // The message columns are read only when the base columns loaded; on false the message is
        // left as the base load left it and false is returned.
        boolean retval = super.loadData(rs, message);
        if (retval) {
            message.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
            message.setWcTaskID(JdbcUtility.getID(rs, Columns.TASK_ID));
            message.setThreadID(JdbcUtility.getID(rs, Columns.THREAD_ID));
            message.setReplyID(JdbcUtility.getID(rs, Columns.REPLY_ID));
            message.setMessage(JdbcUtility.getString(rs, Columns.MESSAGE));
            message.setQuotedMessage(JdbcUtility.getString(rs, Columns.QUOTED_MESSAGE));
            message.setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
            // Under JDBC a SQL NULL posted date comes back as null here, which setupData replaces
            // with the current time when the message is saved.
            message.setPostedDate(rs.getTimestamp(Columns.POSTED_DATE));
            // Runs after all setters, since setters such as setProjectID set _Modified.
            message.successfulUpdate();
        }
        return retval;
    }

    /**
     * Every field is set even when the id column is empty. The result only reports whether an id
     * was found, so for an empty id the view still carries whatever the other columns held.
     */
    public boolean loadDataFromView(ResultSet rs, ProjectWcTaskThreadMessageView view) throws SQLException {
        String id = JdbcUtility.getID(rs, "PWCTTM_Id");
        view.setObjectID(id);
        view.setDeleted(JdbcUtility.getBoolean(rs, "PWCTTM_Deleted"));
        view.setModTimeStamp(rs.getTimestamp("PWCTTM_Last_Modified"));
        view.setProjectID(JdbcUtility.getID(rs, "PWCTTM_Project_Id"));
        view.setWcTaskID(JdbcUtility.getID(rs, "PWCTTM_Task_Id"));
        view.setThreadID(JdbcUtility.getID(rs, "PWCTTM_Thread_Id"));
        view.setReplyID(JdbcUtility.getID(rs, "PWCTTM_Reply_Id"));
        view.setMessage(JdbcUtility.getString(rs, "PWCTTM_Message"));
        view.setQuotedMessage(JdbcUtility.getString(rs, "PWCTTM_Quoted_Message"));
        view.setAuthorID(JdbcUtility.getID(rs, "PWCTTM_Author_Id"));
        view.setPostedDate(rs.getTimestamp("PWCTTM_Posted_Date"));
        User author = new User();
        // The author takes its id from the message's author id column rather than from a user id
        // column of its own.
        author.setObjectID(view.getAuthorID());
        author.setName(JdbcUtility.getString(rs, "UPWCTTM_UserName"));
        author.setFirstName(JdbcUtility.getString(rs, "UPWCTTM_FirstName"));
        author.setLastName(JdbcUtility.getString(rs, "UPWCTTM_LastName"));
        author.setActiveUntilTimestamp(rs.getTimestamp("UPWCTTM_Active_until"));
        author.successfulUpdate();
        view.setAuthor(author);
        view.successfulUpdate();
        // True only for a non-null, non-empty id; both null and an empty id yield false.
        return null != id && 0 != id.length();
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, ProjectWcTaskThreadMessage message) {
        formatter.addBooleanField(DELETED, message.isDeleted());
        formatter.addIdField(Columns.PROJECT_ID, message.getProjectID());
        formatter.addIdField(Columns.TASK_ID, message.getWcTaskID());
        formatter.addIdField(Columns.THREAD_ID, message.getThreadID());
        formatter.addIdField(Columns.REPLY_ID, message.getReplyID());
        formatter.addStringField(Columns.MESSAGE, message.getMessage(), false);
        formatter.addStringField(Columns.QUOTED_MESSAGE, message.getQuotedMessage(), false);
        formatter.addIdField(Columns.AUTHOR_ID, message.getAuthorID());
        // A message saved with no posted date is stamped with the time setupData runs, for example
        // a new message built without setPostedDate.
        formatter.addTimestampField(Columns.POSTED_DATE, null == message.getPostedDate()
                ? new Timestamp(System.currentTimeMillis()) : message.getPostedDate());
    }

    /**
     * Delegates to the base markAsDeleted with this table's name.
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
        super.markAsDeleted(ctx, Id, TABLENAME);
    }
}
