/*
 * Builds thread lists and lookups on top of the row mapping of DiscussionThreadDB. Every list goes
 * through queryViews, which reads Discussion_Thread_ListQ with a where clause and its bound
 * values, and then through page. page attaches the reader's user settings, applies the filter and
 * the reference point, cuts out the page, and adds the direct participants of the returned
 * threads. Context lists build their where clause from contextColumn, or from globalCondition when
 * the type has no column. cleanup and the ID queries read the tables directly.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Thread lists and lookups. Lists read the view Discussion_Thread_ListQ (threads not deleted, with the names
 * of their project, document, task, owner and delegate), newest last message first; a list is narrowed by its
 * context, the filter and a reference point (from, fromId: only threads after it in that order), then paged.
 */
public class DiscussionThreadMgrDB extends DiscussionThreadDB {

	public static final String LIST_VIEW = "Discussion_Thread_ListQ";
	/**
	 * Prefix of the thread columns in the list view, used both by loadDataFromView and in where
	 * clauses.
	 */
	private static final String PREFIX = "DT_";

	/** Removes the deleted messages (with their mentions) and then the deleted threads older than age. */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
		// Deleted messages are cleaned first, each losing its mentions before its own row.
		DiscussionMessageDB messageDB = new DiscussionMessageDB();
		BaseMgr.cleanup(ctx, age, running, DiscussionMessageDB.TABLENAME, (c, id) -> {
			messageDB.destroyMentions(c, id);
			destroy(c, id, DiscussionMessageDB.TABLENAME);
		});
		// The thread pass runs only when there is no running flag or it is still set, so a cleanup
		// that was stopped during the message pass skips threads.
		if (running == null || running.get()) {
			// A DiscussionThreadDB is passed as the destroyer, so each old thread goes through
			// destroy and takes its dependent rows with it.
			BaseMgr.cleanup(ctx, age, running, TABLENAME, new DiscussionThreadDB());
		}
	}

	public boolean existsThreadInContextBySubject(AppContext ctx, String contextObjID, String subject,
			DiscussionThread.ThreadContextType type) throws SQLException {
		// With a context column, the subject is bound as parameter 1 and the context ID as
		// parameter 2. Without one (GLOBAL, NO_CONTEXT), only the subject is bound and the thread
		// must have all three context columns null, so contextObjID is ignored.
		String column = contextColumn(type);
		String sql = "select count(*) from " + TABLENAME + " where Deleted = 0 and " + Columns.SUBJECT + " = ? and "
				+ (column != null ? column + " = ?" : globalCondition(""));
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, subject);
			if (column != null) {
				pstmt.setString(2, contextObjID);
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		}
	}

	/** The threads, not deleted, held on the context object. */
	public List<DiscussionThread> loadDiscussionThreadsForContext(AppContext ctx, String contextObjID,
			DiscussionThread.ThreadContextType type) throws SQLException {
		// The type is matched the same way as in existsThreadInContextBySubject: by its column, or
		// by all context columns being null.
		String column = contextColumn(type);
		String sql = "select * from " + TABLENAME + " where Deleted = 0 and "
				+ (column != null ? column + " = ?" : globalCondition(""));
		List<DiscussionThread> threads = new ArrayList<>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			if (column != null) {
				pstmt.setString(1, contextObjID);
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					DiscussionThread thread = new DiscussionThread();
					// Rows the base loadData rejects are left out of the list.
					if (loadData(rs, thread)) {
						threads.add(thread);
					}
				}
			}
		}
		return threads;
	}

	/** The IDs of the threads on the project, on its documents and on its tasks. */
	public List<String> loadDiscussionThreadIDsForProject(AppContext ctx, String projectID, boolean includeDeleted)
			throws SQLException {
		// The left joins let a thread match through any of its three context columns. distinct is
		// needed because one thread can join to several Project_Docs rows. The PD.Deleted test
		// sits in the join, so a removed document link stops that match without dropping the
		// thread. includeDeleted affects only the thread's own Deleted flag.
		String sql = "select distinct DT.Id from " + TABLENAME + " DT left join PROJECT_WCTasks T on DT.Task_ID = T.Id"
				+ " left join Project_Docs PD on DT.Document_ID = PD.Doc_Id and PD.Deleted = 0"
				+ " where (DT.Project_ID = ? or T.Project_ID = ? or PD.Project_Id = ?)"
				+ (includeDeleted ? "" : " and DT.Deleted = 0");
		List<String> ids = new ArrayList<>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			// The three placeholders all take the same project ID.
			for (int i = 1; i <= 3; i++) {
				pstmt.setString(i, projectID);
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					ids.add(JdbcUtility.getID(rs, "Id"));
				}
			}
		}
		return ids;
	}

	/** All thread IDs not deleted, or those modified in the window (deleted ones too when asked). */
	public Collection<String> getDiscussionThreadsForIndex(AppContext ctx, boolean modifiedOnly, long modifiedFrom,
			long modifiedTo, boolean includeDeleted) throws SQLException {
		// Without modifiedOnly, the window and includeDeleted are ignored.
		if (!modifiedOnly) {
			return listNonDeletedIDs(ctx, false);
		}
		return listIDsForIndexRebuild(ctx, false, modifiedFrom, modifiedTo, includeDeleted);
	}

	/** The view of one thread with its direct participants; null when it is deleted or does not exist. */
	public DiscussionThreadView loadDiscussionThreadView(AppContext ctx, String threadID) throws SQLException {
		// The ID is bound as the only parameter; the view holds no deleted threads, so a deleted
		// ID gives an empty list and null.
		List<DiscussionThreadView> views = queryViews(ctx, PREFIX + "Id = ?", Collections.singletonList(threadID));
		if (views.isEmpty()) {
			return null;
		}
		addParticipants(ctx, views);
		return views.get(0);
	}

	public Pair<List<DiscussionThreadView>, Integer> loadDiscussionThreadViewsForContext(AppContext ctx, String contextObjID,
			DiscussionThread.ThreadContextType type, int page, DiscussionThreadFilter filter, Timestamp from, String fromId,
			String userID, String delegateID, boolean allowMultiContextForProject, List<String> linkedDocuments)
			throws SQLException {
		// The default page size is 25.
		return loadDiscussionThreadViewsForContext(ctx, contextObjID, type, page, 25, filter, from, fromId, userID,
				delegateID, allowMultiContextForProject, linkedDocuments);
	}

	/**
	 * The threads of the context: with allowMultiContextForProject a project's list also holds the threads of
	 * its documents and tasks; the linked documents' threads are added. A negative page returns all.
	 * The count is that of all threads that pass, before paging.
	 */
	public Pair<List<DiscussionThreadView>, Integer> loadDiscussionThreadViewsForContext(AppContext ctx, String contextObjID,
			DiscussionThread.ThreadContextType type, int page, int pageSize, DiscussionThreadFilter filter, Timestamp from,
			String fromId, String userID, String delegateID, boolean allowMultiContextForProject, List<String> linkedDocuments)
			throws SQLException {
		List<String> values = new ArrayList<>();
		StringBuilder where = new StringBuilder("(");
		String column = contextColumn(type);
		// For a multi-context project list, the match is on the view's P_Id column rather than on
		// DT_Project_ID, which is how document and task threads of the project enter. Otherwise
		// the match is on the type's column, or on globalCondition for a type without one.
		if (type == DiscussionThread.ThreadContextType.PROJECT && allowMultiContextForProject) {
			where.append("P_Id = ?");
			values.add(contextObjID);
		} else if (column != null) {
			where.append(PREFIX).append(column).append(" = ?");
			values.add(contextObjID);
		} else {
			where.append(globalCondition(PREFIX));
		}
		// Linked documents are joined with "or", with one placeholder each. For a task with ID t
		// and documents d1 and d2, this gives "(DT_Task_ID = ? or DT_Document_ID in (?,?))" with
		// the values t, d1, d2 in that order.
		if (linkedDocuments != null && !linkedDocuments.isEmpty()) {
			where.append(" or ").append(PREFIX).append(Columns.DOCUMENT_ID).append(" in (")
					.append(String.join(",", Collections.nCopies(linkedDocuments.size(), "?"))).append(')');
			values.addAll(linkedDocuments);
		}
		where.append(')');
		return page(ctx, queryViews(ctx, where.toString(), values), page, pageSize, filter, from, fromId, userID, delegateID);
	}

	/** The threads of every context, narrowed and paged as the context lists are. */
	public Pair<List<DiscussionThreadView>, Integer> loadDiscussionThreadViewsNoContext(AppContext ctx, int page, int pageSize,
			DiscussionThreadFilter filter, Timestamp from, String fromId, String userID, String delegateID) throws SQLException {
		// "1 = 1" gives queryViews a valid where clause with nothing to bind.
		return page(ctx, queryViews(ctx, "1 = 1", Collections.emptyList()), page, pageSize, filter, from, fromId, userID,
				delegateID);
	}

	private Pair<List<DiscussionThreadView>, Integer> page(AppContext ctx, List<DiscussionThreadView> views, int page,
			int pageSize, DiscussionThreadFilter filter, Timestamp from, String fromId, String userID, String delegateID)
			throws SQLException {
		// Unread and watch state are judged for the delegate when delegateID has the ID format,
		// otherwise for the user.
		String readerID = IdGenerator.isIDFormat(delegateID) ? delegateID : userID;
		Map<String, DiscussionThreadUserSettings> settings = loadUserSettings(ctx, readerID);
		List<DiscussionThreadView> passed = new ArrayList<>();
		for (DiscussionThreadView view : views) {
			DiscussionThread thread = view.getDiscussionThread();
			DiscussionThreadUserSettings userSettings = settings.get(thread.getObjectID());
			// A thread without settings for the reader gets null settings and counts as not
			// watched.
			view.setUserSettings(userSettings);
			// A null filter lets every thread pass.
			if (filter != null && !filter.accepts(thread.getThreadContextType(), DiscussionUtils.isThreadUnread(thread, userSettings),
					userSettings != null && userSettings.isWatching())) {
				continue;
			}
			if (from != null && !isAfter(thread, from, fromId)) {
				continue;
			}
			passed.add(view);
		}
		List<DiscussionThreadView> result = passed;
		// Pages count from 0 and both ends are clamped. With pageSize 25, page 2 takes items 50 to
		// 74; a page past the end gives an empty list, and a negative page keeps everything that
		// passed. The page is copied out of the subList into its own ArrayList.
		if (page >= 0) {
			int start = Math.min(passed.size(), page * pageSize);
			result = new ArrayList<>(passed.subList(start, Math.min(passed.size(), start + pageSize)));
		}
		// Participants are loaded only for the threads returned, while the count is that of every
		// thread that passed the filter and the reference point.
		addParticipants(ctx, result);
		return new Pair<>(result, passed.size());
	}

	/** Whether the thread comes after the reference point in the list's order (newest last message first). */
	private static boolean isAfter(DiscussionThread thread, Timestamp from, String fromId) {
		Timestamp ts = thread.getLastMessageTimestamp();
		// A thread without a last message timestamp never comes after a reference point, so it
		// drops out of any list given a from value.
		if (ts == null) {
			return false;
		}
		int cmp = ts.compareTo(from);
		// An older timestamp passes. An equal one passes only with a smaller ID, matching the "Id
		// desc" order of queryViews. With from at 10:00 and fromId "B", a 10:00 thread with ID "A"
		// passes and one with ID "C" does not; with a null fromId, equal timestamps never pass.
		return cmp < 0 || (cmp == 0 && fromId != null && thread.getObjectID().compareTo(fromId) < 0);
	}

	private static String globalCondition(String prefix) {
		// With the prefix DT_, this gives "DT_Project_ID is null and DT_Document_ID is null and
		// DT_Task_ID is null".
		return prefix + Columns.PROJECT_ID + " is null and " + prefix + Columns.DOCUMENT_ID + " is null and " + prefix
				+ Columns.TASK_ID + " is null";
	}

	private Map<String, DiscussionThreadUserSettings> loadUserSettings(AppContext ctx, String userID) throws SQLException {
		Map<String, DiscussionThreadUserSettings> byThread = new HashMap<>();
		// Without a reader, the map stays empty and every thread gets null settings.
		if (userID == null) {
			return byThread;
		}
		DiscussionThreadUserSettingsMgrDB settingsDB = new DiscussionThreadUserSettingsMgrDB();
		for (DiscussionThreadUserSettings settings : settingsDB.loadUserSettingsOfUser(ctx, userID)) {
			// The map is keyed by thread ID; if two settings share a thread, the later one
			// replaces the earlier.
			byThread.put(settings.getDiscussionThreadID(), settings);
		}
		return byThread;
	}

	private void addParticipants(AppContext ctx, List<DiscussionThreadView> views) throws SQLException {
		if (views.isEmpty()) {
			return;
		}
		// Thread IDs go into a set before the participants are loaded.
		Set<String> ids = new HashSet<>(DiscussionUtils.getThreadIDsFromThreadViewList(views));
		Hashtable<String, List<DiscussionParticipant>> participants = new DiscussionParticipantMgrDB()
				.loadParticipantsForThreadList(ctx, ids);
		for (DiscussionThreadView view : views) {
			DiscussionThread thread = view.getDiscussionThread();
			// A thread with no participant rows gets an empty list and is not private; having any
			// direct participant is what makes it private.
			List<DiscussionParticipant> direct = participants.getOrDefault(thread.getObjectID(), new ArrayList<>());
			DiscussionParticipantSet set = view.getParticipantSet();
			set.setThreadID(thread.getObjectID());
			set.setThreadOwnerID(thread.getOwnerID());
			set.setPrivate(!direct.isEmpty());
			set.setDirectParticipants(direct);
		}
	}

	private List<DiscussionThreadView> queryViews(AppContext ctx, String where, List<String> values) throws SQLException {
		// The order, newest last message first with ties broken by ID descending, is the one
		// isAfter relies on.
		String sql = "select * from " + LIST_VIEW + " where " + where + " order by " + PREFIX
				+ Columns.LAST_MESSAGE_TIMESTAMP + " desc, " + PREFIX + "Id desc";
		List<DiscussionThreadView> views = new ArrayList<>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.size(); i++) {
				pstmt.setString(i + 1, values.get(i));
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					DiscussionThread thread = new DiscussionThread();
					// Rows without a thread ID are skipped.
					if (loadDataFromView(rs, thread, PREFIX)) {
						DiscussionThreadView view = new DiscussionThreadView();
						view.setDiscussionThread(thread);
						loadSubItems(rs, view.getSubItemsValueDataContainer());
						views.add(view);
					}
				}
			}
		}
		return views;
	}

	/** The names of the thread's project, document, task, owner and delegate under the view's keys. */
	private static void loadSubItems(ResultSet rs, ValueData data) throws SQLException {
		// Each pair is a ValueData key and the view column copied into it.
		String[][] columns = {
				{ DiscussionThreadView.PROJECTID, "P_Id" }, { DiscussionThreadView.PROJECTNAME, "P_ProjectName" },
				{ DiscussionThreadView.PROJECTTHUMBNAIL, "P_Thumbnail_Url" }, { DiscussionThreadView.DOCUMENTNAME, "D_DocName" },
				{ DiscussionThreadView.DOCUMENTTHUMBNAIL, "D_Thumbnail_Url" },
				{ DiscussionThreadView.DOCUMENTDOCTYPEID, "D_upload_doc_type_id" },
				{ DiscussionThreadView.TASKNAME, "T_Task_Name" }, { DiscussionThreadView.TASKTHUMBNAIL, "T_Icon_URL" },
				{ DiscussionThreadView.OWNERUSERNAME, "OU_UserName" }, { DiscussionThreadView.OWNERFIRSTNAME, "OU_FirstName" },
				{ DiscussionThreadView.OWNERLASTNAME, "OU_LastName" }, { DiscussionThreadView.OWNEREMAIL, "OU_Email" },
				{ DiscussionThreadView.DELEGATEUSERNAME, "ODU_UserName" },
				{ DiscussionThreadView.DELEGATEFIRSTNAME, "ODU_FirstName" },
				{ DiscussionThreadView.DELEGATELASTNAME, "ODU_LastName" }, { DiscussionThreadView.DELEGATEMAIL, "ODU_Email" } };
		for (String[] column : columns) {
			data.setValue(column[0], JdbcUtility.getString(rs, column[1]));
		}
		// Flags are stored as the strings "true" or "false".
		data.setValue(DiscussionThreadView.OWNERISACTIVE, String.valueOf(isActive(rs.getTimestamp("OU_Active_Until"))));
		data.setValue(DiscussionThreadView.OWNERISREGISTEREDUSER, String.valueOf(JdbcUtility.getBoolean(rs, "OU_Registered_User")));
		// The delegate's active flag is set only when the row has a delegate user name, so threads
		// without a delegate have no such value.
		if (JdbcUtility.getString(rs, "ODU_UserName").length() > 0) {
			data.setValue(DiscussionThreadView.DELEGATEISACTIVE, String.valueOf(isActive(rs.getTimestamp("ODU_Active_Until"))));
		}
	}

	/** A user is active without an end date, or until it. */
	private static boolean isActive(Timestamp activeUntil) {
		// A missing end date means the user stays active; otherwise the user is active only while
		// the end date is later than the current time.
		return activeUntil == null || activeUntil.after(new Timestamp(System.currentTimeMillis()));
	}
}
