/*
 * Maps document discussion threads between the Doc_Threads table and DocThread objects, and fills
 * a DocThreadView from a row of a joined view. tableName, makeItem, loadData and setupData
 * override BaseObjectDB hooks, and loadData reads the three thread columns only after the
 * superclass read succeeds. loadDataFromView reads prefixed columns for the thread, its author and
 * an optional latest message instead.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.DocThreadView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the discussion threads of documents (table Doc_Threads, view Doc_ThreadsQ).
 */
public class DocThreadDB extends BaseObjectDB<DocThread> implements IDestroy
{
	public static final String TABLENAME = "Doc_Threads";

	public class Columns
	{
		public static final String DOC_ID = "Doc_ID";
		public static final String TITLE = "Title";
		public static final String AUTHOR_ID = "Author_Id";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected DocThread makeItem()
	{
		return new DocThread();
	}

	@Override
	protected boolean loadData(ResultSet rs, DocThread thread) throws SQLException
	{
		boolean retval = super.loadData(rs, thread);
		if (retval) {
			// This is written straight to the field rather than through setDocID, so this step
			// does not set _Modified.
			thread._DocID = JdbcUtility.getID(rs, Columns.DOC_ID);
			thread.setTitle(JdbcUtility.getString(rs, Columns.TITLE));
			thread.setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DocThread thread)
	{
		// Writes the same three columns that loadData reads, plus the inherited DELETED flag taken
		// from the thread.
		formatter.addIdField(Columns.DOC_ID, thread._DocID);
		formatter.addStringField(Columns.TITLE, thread.getTitle(), false);
		formatter.addIdField(Columns.AUTHOR_ID, thread.getAuthorID());
		formatter.addBooleanField(DELETED, thread.isDeleted());
	}

	/**
	 * Fills view from a row of Doc_ThreadsQ: the thread with its author and, when the thread has
	 * one, its latest message with that message's author.
	 */
	public boolean loadDataFromView(ResultSet rs, JdbcUtility jdbcUtil, DocThreadView view) throws SQLException
	{
		DocThread thread = view.getThread();
		// Every column here carries a prefix: DT_ for the thread, U_ for its author, DTM_ for the
		// latest message and UPTM_ for that message's author. This method therefore follows the
		// view's row layout, not the table's.
		thread.setObjectID(JdbcUtility.getID(rs, "DT_Id"));
		thread.setDeleted(JdbcUtility.getBoolean(rs, "DT_Deleted"));
		thread.setModTimeStamp(rs.getTimestamp("DT_Last_Modified"));
		thread._DocID = JdbcUtility.getID(rs, "DT_Doc_Id");
		thread.setTitle(JdbcUtility.getString(rs, "DT_Title"));
		thread.setAuthorID(JdbcUtility.getID(rs, "DT_Author_Id"));
		thread.successfulUpdate();
		User author = view.getAuthor();
		// The author's ID is read from DT_Author_Id, the same column as the thread's author ID, so
		// the two always match.
		author.setObjectID(JdbcUtility.getID(rs, "DT_Author_Id"));
		author.setName(JdbcUtility.getString(rs, "U_UserName"));
		author.setFirstName(JdbcUtility.getString(rs, "U_FirstName"));
		author.setLastName(JdbcUtility.getString(rs, "U_LastName"));
		author.successfulUpdate();
		String messageID = JdbcUtility.getID(rs, "DTM_Id");
		// An empty DTM_Id means the thread has no latest message; setLastMessage is then not
		// called, and the view's message stays as it was.
		if (0 != messageID.length()) {
			DocThreadMessage message = new DocThreadMessage();
			message.setObjectID(messageID);
			message.setModTimeStamp(rs.getTimestamp("DTM_Last_Modified"));
			message._AuthorID = JdbcUtility.getID(rs, "DTM_Author_Id");
			message._Message = JdbcUtility.getString(rs, "DTM_Message");
			// The document and thread IDs come from the thread just read, not from DTM_ columns.
			message._DocID = thread._DocID;
			message._ThreadID = thread.getObjectID();
			message.successfulUpdate();
			User messageAuthor = new User();
			messageAuthor.setObjectID(message._AuthorID);
			messageAuthor.setName(JdbcUtility.getString(rs, "UPTM_UserName"));
			messageAuthor.setFirstName(JdbcUtility.getString(rs, "UPTM_FirstName"));
			messageAuthor.setLastName(JdbcUtility.getString(rs, "UPTM_LastName"));
			messageAuthor.successfulUpdate();
			view.setLastMessage(message, messageAuthor);
		}
		// All fields are filled before this check; false only means that DT_Id gave an empty ID.
		return 0 != thread.getObjectID().length();
	}

	public boolean load(AppContext ctx, String Id, DocThread thread) throws SQLException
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
