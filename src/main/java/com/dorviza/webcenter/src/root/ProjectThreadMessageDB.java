/*
 * Maps ProjectThreadMessage objects to rows of Project_Thread_Messages through the BaseObjectDB
 * hooks: tableName, makeItem, loadData for the project, thread, author and text columns, and
 * setupData for the columns to write. loadDataFromView fills a ProjectThreadMessageView from a row
 * whose column names carry PTM_ and UPTM_ prefixes. load, markAsDeleted and destroy each pass
 * TABLENAME to the base method of the same name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.ProjectThreadMessageView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the messages of project discussion threads (table Project_Thread_Messages, view
 * Project_Thread_MessagesQ).
 */
public class ProjectThreadMessageDB extends BaseObjectDB<ProjectThreadMessage> implements IDestroy
{
	public static final String TABLENAME = "Project_Thread_Messages";

	/**
	 * Column names shared by loadData and setupData, so a renamed column needs changing only here.
	 */
	public class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
		public static final String THREAD_ID = "Thread_Id";
		public static final String AUTHOR_ID = "Author_Id";
		public static final String MESSAGE = "Message";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected ProjectThreadMessage makeItem()
	{
		return new ProjectThreadMessage();
	}

	@Override
	protected boolean loadData(ResultSet rs, ProjectThreadMessage message) throws SQLException
	{
		boolean retval = super.loadData(rs, message);
		// The message columns are read only when the base loader returns true.
		if (retval) {
			message.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			message.setThreadID(JdbcUtility.getID(rs, Columns.THREAD_ID));
			message.setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
			message.setMessage(JdbcUtility.getString(rs, Columns.MESSAGE));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ProjectThreadMessage message)
	{
		// Writes the four columns that loadData reads, plus DELETED, so a new field has to be
		// added to both methods.
		formatter.addIdField(Columns.PROJECT_ID, message.getProjectID());
		formatter.addIdField(Columns.THREAD_ID, message.getThreadID());
		formatter.addIdField(Columns.AUTHOR_ID, message.getAuthorID());
		formatter.addStringField(Columns.MESSAGE, message.getMessage(), false);
		formatter.addBooleanField(DELETED, message.isDeleted());
	}

	/**
	 * Fills view from a row of Project_Thread_MessagesQ: the message and its author.
	 */
	public boolean loadDataFromView(ResultSet rs, JdbcUtility jdbcUtil, ProjectThreadMessageView view)
			throws SQLException
	{
		ProjectThreadMessage message = view.getMessage();
		// Set one by one instead of through loadData, because the view prefixes its column names
		// with PTM_ and UPTM_.
		message.setObjectID(JdbcUtility.getID(rs, "PTM_Id"));
		message.setDeleted(JdbcUtility.getBoolean(rs, "PTM_Deleted"));
		message.setModTimeStamp(rs.getTimestamp("PTM_Last_Modified"));
		message.setProjectID(JdbcUtility.getID(rs, "PTM_Project_Id"));
		message.setThreadID(JdbcUtility.getID(rs, "PTM_Thread_Id"));
		message.setAuthorID(JdbcUtility.getID(rs, "PTM_Author_Id"));
		message.setMessage(JdbcUtility.getString(rs, "PTM_Message"));
		// Called only after the last setter on the message; a setter called later would set
		// _Modified again.
		message.successfulUpdate();
		User author = view.getAuthor();
		// Taken from the message's PTM_Author_Id, so the view's author and the message's author
		// always match.
		author.setObjectID(message.getAuthorID());
		author.setName(JdbcUtility.getString(rs, "UPTM_UserName"));
		author.setFirstName(JdbcUtility.getString(rs, "UPTM_FirstName"));
		author.setLastName(JdbcUtility.getString(rs, "UPTM_LastName"));
		author.successfulUpdate();
		// True only when PTM_Id gave a non-empty ID; the author fields play no part.
		return 0 != message.getObjectID().length();
	}

	public boolean load(AppContext ctx, String Id, ProjectThreadMessage message) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, message);
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		super.markAsDeleted(ctx, Id, TABLENAME);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		destroy(ctx, Id, TABLENAME);
	}
}
