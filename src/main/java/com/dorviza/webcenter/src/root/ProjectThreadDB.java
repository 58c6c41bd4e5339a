/*
 * Maps ProjectThread objects to rows of Project_Threads by filling in the BaseObjectDB hooks:
 * tableName names the table, makeItem supplies an empty thread, loadData reads the project, title
 * and author columns after the base fields, and setupData lists the columns to write.
 * loadDataFromView fills a ProjectThreadView from one joined row whose column names carry PT_, U_,
 * PTM_ and UPTM_ prefixes. load, markAsDeleted and destroy each pass TABLENAME to the base method
 * of the same name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.ProjectThreadView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the discussion threads of projects (table Project_Threads, view Project_ThreadsQ).
 */
public class ProjectThreadDB extends BaseObjectDB<ProjectThread> implements IDestroy
{
	public static final String TABLENAME = "Project_Threads";

	/**
	 * Column names shared by loadData and setupData, so a renamed column needs changing only here.
	 */
	public class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
		public static final String TITLE = "Title";
		public static final String AUTHOR_ID = "Author_Id";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected ProjectThread makeItem()
	{
		return new ProjectThread();
	}

	@Override
	protected boolean loadData(ResultSet rs, ProjectThread thread) throws SQLException
	{
		// The thread's own columns are read only when the base loader returns true; on false the
		// thread keeps whatever the base loader set.
		boolean retval = super.loadData(rs, thread);
		if (retval) {
			thread.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			thread.setTitle(JdbcUtility.getString(rs, Columns.TITLE));
			thread.setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ProjectThread thread)
	{
		// Writes the same three columns that loadData reads, plus DELETED, so a new field has to
		// be added to both methods.
		formatter.addIdField(Columns.PROJECT_ID, thread.getProjectID());
		formatter.addStringField(Columns.TITLE, thread.getTitle(), false);
		formatter.addIdField(Columns.AUTHOR_ID, thread.getAuthorID());
		formatter.addBooleanField(DELETED, thread.isDeleted());
	}

	/**
	 * Fills view from a row of Project_ThreadsQ: the thread with its author and, when the thread has
	 * one, its latest message with that message's author.
	 */
	public boolean loadDataFromView(ResultSet rs, JdbcUtility jdbcUtil, ProjectThreadView view) throws SQLException
	{
		ProjectThread thread = view.getThread();
		// Fields are set one by one instead of through loadData because the view prefixes its
		// column names.
		thread.setObjectID(JdbcUtility.getID(rs, "PT_Id"));
		thread.setDeleted(JdbcUtility.getBoolean(rs, "PT_Deleted"));
		thread.setModTimeStamp(rs.getTimestamp("PT_Last_Modified"));
		thread.setProjectID(JdbcUtility.getID(rs, "PT_Project_Id"));
		thread.setTitle(JdbcUtility.getString(rs, "PT_Title"));
		thread.setAuthorID(JdbcUtility.getID(rs, "PT_Author_Id"));
		// Called only after the last setter on the thread; a setter called later would set
		// _Modified again.
		thread.successfulUpdate();
		User author = view.getAuthor();
		// Read from the same PT_Author_Id column as the thread's author ID, so the two always
		// match.
		author.setObjectID(JdbcUtility.getID(rs, "PT_Author_Id"));
		author.setName(JdbcUtility.getString(rs, "U_UserName"));
		author.setFirstName(JdbcUtility.getString(rs, "U_UserFirstName"));
		author.setLastName(JdbcUtility.getString(rs, "U_UserLastName"));
		author.successfulUpdate();
		// An empty PTM_Id means the row carries no message, as for a thread without messages, and
		// then setLastMessage is not called.
		String messageID = JdbcUtility.getID(rs, "PTM_Id");
		if (0 != messageID.length()) {
			ProjectThreadMessage message = new ProjectThreadMessage();
			message.setObjectID(messageID);
			message.setModTimeStamp(rs.getTimestamp("PTM_Last_Modified"));
			message.setAuthorID(JdbcUtility.getID(rs, "PTM_Author_Id"));
			message.setMessage(JdbcUtility.getString(rs, "PTM_Message"));
			// Project and thread IDs come from the thread just loaded, not from PTM_ columns, so
			// the message always points at this row's thread.
			message.setProjectID(thread.getProjectID());
			message.setThreadID(thread.getObjectID());
			message.successfulUpdate();
			User messageAuthor = new User();
			messageAuthor.setObjectID(message.getAuthorID());
			messageAuthor.setName(JdbcUtility.getString(rs, "UPTM_UserName"));
			messageAuthor.setFirstName(JdbcUtility.getString(rs, "UPTM_FirstName"));
			messageAuthor.setLastName(JdbcUtility.getString(rs, "UPTM_LastName"));
			messageAuthor.successfulUpdate();
			view.setLastMessage(message, messageAuthor);
		}
		// True only when PT_Id gave a non-empty ID; whether a message was found plays no part.
		return 0 != thread.getObjectID().length();
	}

	public boolean load(AppContext ctx, String Id, ProjectThread thread) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, thread);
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
