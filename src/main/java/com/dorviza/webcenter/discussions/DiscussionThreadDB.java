/*
 * Maps a DiscussionThread to and from a row of Discussion_Thread through the BaseObjectDB hooks:
 * setupData fills an update formatter, while loadData and loadDataFromView fill a thread from a
 * result set, both by way of readColumns. The thread's single context type and object ID are
 * spread over three ID columns on write and folded back into one type and ID on read, with
 * contextColumn as the only mapping between type and column. destroy removes the rows of other
 * tables that carry the thread's ID before it removes the thread row.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes discussion threads (table Discussion_Thread). The context is kept in one of the columns
 * Project_ID, Document_ID and Task_ID; a thread with none of them is GLOBAL.
 */
public class DiscussionThreadDB extends BaseObjectDB<DiscussionThread> implements IDestroy {

	public static final String TABLENAME = "Discussion_Thread";

	public static class Columns {
		public static final String LAST_MESSAGE_TIMESTAMP = "Last_Message_Timestamp";
		public static final String LAST_MESSAGE_ID = "Last_Message_Id";
		public static final String PROJECT_ID = "Project_ID";
		public static final String DOCUMENT_ID = "Document_ID";
		public static final String TASK_ID = "Task_ID";
		public static final String OWNER_USER_ID = "Owner_User_ID";
		public static final String SUBJECT = "Subject";
		public static final String OWNER_DELEGATE_ID = "Owner_Delegate_ID";
		public static final String READ_ONLY = "Read_Only";
		public static final String RESOLVED = "Resolved";
	}

	/** The column that holds the context object of the type, or null for a thread without one. */
	public static String contextColumn(DiscussionThread.ThreadContextType type) {
		// GLOBAL and NO_CONTEXT both fall to the default and give null, which callers read as "no
		// context column"; a null type makes the switch throw a NullPointerException.
		switch (type) {
			case PROJECT: return Columns.PROJECT_ID;
			case DOCUMENT: return Columns.DOCUMENT_ID;
			case TASK: return Columns.TASK_ID;
			default: return null;
		}
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected DiscussionThread makeItem() {
		return new DiscussionThread();
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DiscussionThread thread) {
		// DELETED is the inherited column name, written from the thread's own deleted flag.
		formatter.addBooleanField(DELETED, thread.isDeleted());
		// The last message timestamp is added to the update only when the thread has one.
		if (thread.getLastMessageTimestamp() != null) {
			formatter.addTimestampField(Columns.LAST_MESSAGE_TIMESTAMP, thread.getLastMessageTimestamp());
		}
		formatter.addIdField(Columns.LAST_MESSAGE_ID, thread.getLastMessageID());
		String contextColumn = contextColumn(thread.getThreadContextType());
		// All three context columns are written every time: the one matching the type gets the
		// context object ID and the other two get null, so moving a thread to another context
		// clears the old column. For a DOCUMENT thread, Document_ID gets its ID and Project_ID and
		// Task_ID get null; for a GLOBAL thread, contextColumn is null, no column equals it, and
		// all three get null.
		for (String column : new String[] { Columns.PROJECT_ID, Columns.DOCUMENT_ID, Columns.TASK_ID }) {
			formatter.addIdField(column, column.equals(contextColumn) ? thread.getContextObjID() : null);
		}
		formatter.addIdField(Columns.OWNER_USER_ID, thread.getOwnerID());
		formatter.addStringField(Columns.SUBJECT, thread.getSubject(), false);
		formatter.addIdField(Columns.OWNER_DELEGATE_ID, thread.getOwnerDelegateID());
		formatter.addBooleanField(Columns.READ_ONLY, thread.isReadOnly());
		formatter.addBooleanField(Columns.RESOLVED, thread.isResolved());
	}

	@Override
	protected boolean loadData(ResultSet rs, DiscussionThread thread) throws SQLException {
		// The base class decides whether the row is read; the thread's own columns are only read
		// when it succeeds, with an empty prefix because the table's own column names are used.
		boolean loaded = super.loadData(rs, thread);
		if (loaded) {
			readColumns(rs, thread, "");
		}
		return loaded;
	}

	/** Reads a thread from a view whose thread columns carry the prefix (DT_ in Discussion_Thread_ListQ). */
	protected boolean loadDataFromView(ResultSet rs, DiscussionThread thread, String prefix) throws SQLException {
		// View rows are not read by the base loadData, so the ID and modification time are read
		// here; a row without a thread ID gives false and the caller skips it.
		String id = JdbcUtility.getID(rs, prefix + "Id");
		if (null == id || id.isEmpty()) {
			return false;
		}
		thread.setObjectID(id);
		thread.setModTimeStamp(rs.getTimestamp(prefix + LAST_MODIFIED));
		readColumns(rs, thread, prefix);
		return true;
	}

	private void readColumns(ResultSet rs, DiscussionThread thread, String prefix) throws SQLException {
		thread.setLastMessageTimestamp(rs.getTimestamp(prefix + Columns.LAST_MESSAGE_TIMESTAMP));
		thread.setLastMessageID(JdbcUtility.getID(rs, prefix + Columns.LAST_MESSAGE_ID, true));
		// The context is reset to GLOBAL first, so a thread object that is read again does not
		// keep an old context when all three columns are empty.
		thread.setContextType(DiscussionThread.ThreadContextType.GLOBAL);
		thread.setContextObjID(null);
		// The columns are checked in the order PROJECT, DOCUMENT, TASK, and each non-empty one
		// overwrites the earlier result, so when a row has both Project_ID and Task_ID set the
		// thread is read as TASK.
		for (DiscussionThread.ThreadContextType type : new DiscussionThread.ThreadContextType[] {
				DiscussionThread.ThreadContextType.PROJECT, DiscussionThread.ThreadContextType.DOCUMENT,
				DiscussionThread.ThreadContextType.TASK }) {
			String contextId = JdbcUtility.getID(rs, prefix + contextColumn(type), true);
			if (contextId != null && !contextId.isEmpty()) {
				thread.setContextType(type);
				thread.setContextObjID(contextId);
			}
		}
		thread.setOwnerID(JdbcUtility.getID(rs, prefix + Columns.OWNER_USER_ID));
		thread.setSubject(JdbcUtility.getString(rs, prefix + Columns.SUBJECT));
		thread.setOwnerDelegateID(JdbcUtility.getID(rs, prefix + Columns.OWNER_DELEGATE_ID, true));
		thread.setReadOnly(JdbcUtility.getBoolean(rs, prefix + Columns.READ_ONLY));
		thread.setResolved(JdbcUtility.getBoolean(rs, prefix + Columns.RESOLVED));
		// These two calls come after every setter above has run.
		thread.setLoaded(true);
		thread.successfulUpdate();
	}

	public boolean load(AppContext ctx, String id, DiscussionThread thread) throws SQLException {
		return load(ctx, TABLENAME, id, thread);
	}

	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception {
		markAsDeleted(ctx, id, TABLENAME);
	}

	/** Removes the thread with its mentions, messages, participants and user settings. */
	@Override
	public void destroy(AppContext ctx, String id) throws SQLException {
		// Mentions, messages, participants and user settings that carry the thread's ID are
		// removed before the thread row itself.
		destroyByForeignKey(ctx, DiscussionMentionMgrDB.Columns.THREAD_ID, id, DiscussionMentionMgrDB.TABLENAME);
		destroyByForeignKey(ctx, DiscussionMessageDB.Columns.THREAD_ID, id, DiscussionMessageDB.TABLENAME);
		destroyByForeignKey(ctx, DiscussionParticipantMgrDB.Columns.THREAD_ID, id, DiscussionParticipantMgrDB.TABLENAME);
		destroyByForeignKey(ctx, DiscussionThreadUserSettingsMgrDB.Columns.THREAD_ID, id,
				DiscussionThreadUserSettingsMgrDB.TABLENAME);
		destroy(ctx, id, TABLENAME);
	}
}
