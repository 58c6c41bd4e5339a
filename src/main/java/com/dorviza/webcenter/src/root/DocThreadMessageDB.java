/*
 * Maps document thread messages between the Doc_Thread_Messages table and DocThreadMessage
 * objects, and fills a DocThreadMessageView from a view row. loadData reads the four message
 * columns only after the superclass read succeeds, and setupData writes the same four plus the
 * inherited DELETED flag. loadDataFromView reads DTM_-prefixed message columns and UPTM_-prefixed
 * author columns instead.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.DocThreadMessageView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads and saves the messages of document discussion threads (table Doc_Thread_Messages, view
 * Doc_Thread_MessagesQ).
 */
public class DocThreadMessageDB extends BaseObjectDB<DocThreadMessage> implements IDestroy
{
	public static final String TABLENAME = "Doc_Thread_Messages";

	public class Columns
	{
		public static final String DOC_ID = "Doc_Id";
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
	protected DocThreadMessage makeItem()
	{
		return new DocThreadMessage();
	}

	@Override
	protected boolean loadData(ResultSet rs, DocThreadMessage message) throws SQLException
	{
		boolean retval = super.loadData(rs, message);
		if (retval) {
			// The fields are set directly, bypassing the setters, so these lines do not set
			// _Modified.
			message._DocID = JdbcUtility.getID(rs, Columns.DOC_ID);
			message._ThreadID = JdbcUtility.getID(rs, Columns.THREAD_ID);
			message._AuthorID = JdbcUtility.getID(rs, Columns.AUTHOR_ID);
			message._Message = JdbcUtility.getString(rs, Columns.MESSAGE);
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DocThreadMessage message)
	{
		formatter.addIdField(Columns.DOC_ID, message._DocID);
		formatter.addIdField(Columns.THREAD_ID, message._ThreadID);
		formatter.addIdField(Columns.AUTHOR_ID, message._AuthorID);
		formatter.addStringField(Columns.MESSAGE, message._Message, false);
		formatter.addBooleanField(DELETED, message.isDeleted());
	}

	/**
	 * Fills view from a row of Doc_Thread_MessagesQ: the message and its author.
	 */
	public boolean loadDataFromView(ResultSet rs, JdbcUtility jdbcUtil, DocThreadMessageView view)
			throws SQLException
	{
		DocThreadMessage message = view.getMessage();
		// Unlike loadData, this does not go through the superclass, so the ID, deleted flag and
		// timestamp are read here from the prefixed columns.
		message.setObjectID(JdbcUtility.getID(rs, "DTM_Id"));
		message.setDeleted(JdbcUtility.getBoolean(rs, "DTM_Deleted"));
		message.setModTimeStamp(rs.getTimestamp("DTM_Last_Modified"));
		message._DocID = JdbcUtility.getID(rs, "DTM_Doc_Id");
		message._ThreadID = JdbcUtility.getID(rs, "DTM_Thread_Id");
		message._AuthorID = JdbcUtility.getID(rs, "DTM_Author_Id");
		message._Message = JdbcUtility.getString(rs, "DTM_Message");
		message.successfulUpdate();
		User author = view.getAuthor();
		// The author's ID is the message's author ID taken from DTM_Author_Id, so the two always
		// agree.
		author.setObjectID(message._AuthorID);
		author.setName(JdbcUtility.getString(rs, "UPTM_UserName"));
		author.setFirstName(JdbcUtility.getString(rs, "UPTM_FirstName"));
		author.setLastName(JdbcUtility.getString(rs, "UPTM_LastName"));
		author.successfulUpdate();
		// The view is filled even when DTM_Id is empty; the result only tells the caller whether a
		// message ID was found.
		return 0 != message.getObjectID().length();
	}

	public boolean load(AppContext ctx, String Id, DocThreadMessage message) throws SQLException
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
