package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes discussion messages: table Discussion_Message, and the message list view
 * Discussion_Message_ListQ with the names of author and delegate.
 */
public class DiscussionMessageDB extends BaseObjectDB<DiscussionThreadMessage> {

	public static final String TABLENAME = "Discussion_Message";

	public static class Columns {
		public static final String THREAD_ID = "Discussion_Thread_ID";
		public static final String AUTHOR_USER_ID = "Author_User_ID";
		public static final String AUTHOR_DELEGATE_ID = "Author_Delegate_ID";
		public static final String MESSAGE_CONTENT = "Message_Content";
		public static final String POSTED_DATE = "Posted_Date";
		public static final String REPLY_MESSAGE_ID = "Reply_Message_ID";
		public static final String MESSAGE_TYPE = "Message_Type";
	}

	/** Prefix of the message columns in the list views. */
	public static final String VIEW_PREFIX = "DM_";

	/** The author and delegate columns of Discussion_Message_ListQ, kept in the view's value data. */
	public static final String[] AUTHOR_VIEW_COLUMNS = { "AU_Username", "AU_First_Name", "AU_Last_Name", "AU_Email",
			"ADU_Username", "ADU_First_Name", "ADU_Last_Name", "ADU_Email" };

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	/** Loads the message with the given id from its table. */
	public boolean load(AppContext ctx, String Id, DiscussionThreadMessage message) throws SQLException {
		return load(ctx, TABLENAME, Id, message);
	}

	/** Flags the message with the given id as deleted. */
	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception {
		markAsDeleted(ctx, id, TABLENAME);
	}

	@Override
	protected DiscussionThreadMessage makeItem() {
		return new DiscussionThreadMessage();
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DiscussionThreadMessage message) {
		formatter.addIdField(Columns.THREAD_ID, message.getThreadID());
		formatter.addIdField(Columns.AUTHOR_USER_ID, message.getAuthorID());
		formatter.addIdField(Columns.AUTHOR_DELEGATE_ID, message.getAuthorDelegateID());
		formatter.addPreparedByteArrayField(Columns.MESSAGE_CONTENT,
				null == message.getMessage() ? new byte[0] : message.getMessage().getBytes(StandardCharsets.UTF_8));
		if (message.getPostedDate() != null) {
			formatter.addTimestampField(Columns.POSTED_DATE, message.getPostedDate());
		} else {
			formatter.addTimestampField(Columns.POSTED_DATE);
		}
		formatter.addIdField(Columns.REPLY_MESSAGE_ID, message.getReplyMessageID());
		formatter.addStringField(Columns.MESSAGE_TYPE, message.getMessageType(), false);
	}

	@Override
	protected boolean loadData(ResultSet rs, DiscussionThreadMessage message) throws SQLException {
		boolean loaded = super.loadData(rs, message);
		if (loaded) {
			readColumns(rs, message, "", Columns.REPLY_MESSAGE_ID);
		}
		return loaded;
	}

	/** Reads a row of Discussion_Message_ListQ (or a view with its columns) into the message view. */
	protected boolean loadDataFromView(ResultSet rs, DiscussionThreadMessageView view) throws SQLException {
		DiscussionThreadMessage message = view.getMessage();
		String id = JdbcUtility.getID(rs, VIEW_PREFIX + ID);
		if (null == id || id.isEmpty()) {
			return false;
		}
		message.setObjectID(id);
		message.setModTimeStamp(rs.getTimestamp(VIEW_PREFIX + LAST_MODIFIED));
		readColumns(rs, message, VIEW_PREFIX, null);
		ValueData names = view.getSubItemsValueDataContainer();
		for (String column : AUTHOR_VIEW_COLUMNS) {
			names.setValue(column, JdbcUtility.getString(rs, column));
		}
		message.setLoaded(true);
		message.setModified(false);
		return true;
	}

	/** Removes the mentions of the message, as it is destroyed. */
	public void destroyMentions(AppContext ctx, String messageID) throws SQLException {
		destroyByForeignKey(ctx, DiscussionMentionMgrDB.Columns.MESSAGE_ID, messageID, DiscussionMentionMgrDB.TABLENAME);
	}

	/** The message columns; the reply column only where the query has it (the list views do not). */
	private void readColumns(ResultSet rs, DiscussionThreadMessage message, String prefix, String replyColumn)
			throws SQLException {
		message.setThreadID(JdbcUtility.getID(rs, prefix + Columns.THREAD_ID));
		message.setAuthorID(JdbcUtility.getID(rs, prefix + Columns.AUTHOR_USER_ID));
		message.setAuthorDelegateID(JdbcUtility.getID(rs, prefix + Columns.AUTHOR_DELEGATE_ID));
		byte[] content = JdbcUtility.getBytes(rs, prefix + Columns.MESSAGE_CONTENT);
		message.setMessage(null == content ? "" : new String(content, StandardCharsets.UTF_8));
		message.setPostedDate(rs.getTimestamp(prefix + Columns.POSTED_DATE));
		message.setMessageType(JdbcUtility.getString(rs, prefix + Columns.MESSAGE_TYPE));
		if (replyColumn != null) {
			message.setReplyMessageID(JdbcUtility.getID(rs, replyColumn));
		}
	}
}
