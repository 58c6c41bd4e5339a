/*
 * Keeps one settings row per user and thread, holding the watch flag and the last-read time. Every
 * read goes through query, which binds string values to the placeholders in order and turns each
 * accepted row into an item through loadData. Every write goes through loadOrMake and then save.
 * The item's loaded flag decides between the two: a loaded item is updated, and a new one is
 * inserted under a freshly generated ID.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The users' settings on threads (table Discussion_User_Settings): watching and last read. A user has at most
 * one row per thread; it is made on his first change.
 */
public class DiscussionThreadUserSettingsMgrDB extends BaseObjectDB<DiscussionThreadUserSettings> {

	public static final String TABLENAME = "Discussion_User_Settings";
	/**
	 * Counter name passed with the site ID to getNextAvailableIndex when a new row needs an ID.
	 */
	private static final String ID_INDEX = "LastDiscussionSettingsIndex";

	public static class Columns {
		public static final String THREAD_ID = "Discussion_Thread_ID";
		public static final String USER_ID = "User_ID";
		public static final String WATCHING = "Watching";
		public static final String LAST_READ = "Last_Read";
	}

	/**
	 * Ends with the thread placeholder, so callers append further " and column = ?" conditions
	 * whose values follow threadID in the same order; rows with Deleted set are never returned.
	 */
	private static final String SELECT = "select * from " + TABLENAME + " where Deleted = 0 and "
			+ Columns.THREAD_ID + " = ?";

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected DiscussionThreadUserSettings makeItem() {
		return new DiscussionThreadUserSettings();
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DiscussionThreadUserSettings settings) {
		formatter.addIdField(Columns.THREAD_ID, settings.getDiscussionThreadID());
		formatter.addIdField(Columns.USER_ID, settings.getUserID());
		formatter.addBooleanField(Columns.WATCHING, settings.isWatching());
		// A null last-read time leaves the column out of the statement instead of writing a null.
		if (settings.getLastRead() != null) {
			formatter.addTimestampField(Columns.LAST_READ, settings.getLastRead());
		}
	}

	@Override
	protected boolean loadData(ResultSet rs, DiscussionThreadUserSettings settings) throws SQLException {
		// The setters below mark the item modified, so successfulUpdate runs after them;
		// setLoaded(true) makes a later save update this row rather than insert one.
		boolean loaded = super.loadData(rs, settings);
		if (loaded) {
			settings.setDiscussionThreadID(JdbcUtility.getID(rs, Columns.THREAD_ID));
			settings.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
			settings.setWatching(JdbcUtility.getBoolean(rs, Columns.WATCHING));
			settings.setLastRead(rs.getTimestamp(Columns.LAST_READ));
			settings.setLoaded(true);
			settings.successfulUpdate();
		}
		return loaded;
	}

	/** The user's settings on the thread, or null when he has none. */
	public DiscussionThreadUserSettings loadDiscussionThreadUserSettings(AppContext ctx, String userID, String threadID)
			throws SQLException {
		// threadID binds to the first placeholder and userID to the appended one; when several
		// rows match, the first is taken.
		List<DiscussionThreadUserSettings> found = query(ctx, SELECT + " and " + Columns.USER_ID + " = ?", threadID, userID);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The settings of the delegate when one acts for the user (the read state is his), else the user's. */
	public DiscussionThreadUserSettings loadDiscussionThreadUserSettings(AppContext ctx, String userID, String delegateID,
			String threadID) throws SQLException {
		// A delegate ID in ID format wins, so for a delegate the user's own row is not consulted
		// at all.
		return loadDiscussionThreadUserSettings(ctx, IdGenerator.isIDFormat(delegateID) ? delegateID : userID, threadID);
	}

	public Collection<DiscussionThreadUserSettings> getAllUserSettingsForThread(AppContext ctx, String threadID)
			throws SQLException {
		return query(ctx, SELECT, threadID);
	}

	/** The user's settings on all threads. */
	public List<DiscussionThreadUserSettings> loadUserSettingsOfUser(AppContext ctx, String userID) throws SQLException {
		return query(ctx, "select * from " + TABLENAME + " where Deleted = 0 and " + Columns.USER_ID + " = ?", userID);
	}

	/** The IDs of the users who watch the thread. */
	public List<String> loadWatchingUsers(AppContext ctx, String threadID) throws SQLException {
		List<String> users = new ArrayList<>();
		// Only rows whose Watching column is 1 are returned, so unwatched rows and users with no
		// row are both absent.
		for (DiscussionThreadUserSettings settings : query(ctx, SELECT + " and " + Columns.WATCHING + " = 1", threadID)) {
			users.add(settings.getUserID());
		}
		return users;
	}

	public void watchUnwatchDiscussionThread(AppContext ctx, String userID, String threadID, boolean watching)
			throws SQLException, Exception {
		// With no row yet this is a new, unloaded item, so save inserts it.
		DiscussionThreadUserSettings settings = loadOrMake(ctx, userID, threadID);
		settings.setWatching(watching);
		save(ctx, settings);
	}

	public void watchUnwatchDiscussionThread(AppContext ctx, Collection<String> userIDs, String threadID, boolean watching)
			throws SQLException, Exception {
		// Each user is saved on his own; an exception stops the loop with the earlier users
		// already changed.
		for (String userID : userIDs) {
			watchUnwatchDiscussionThread(ctx, userID, threadID, watching);
		}
	}

	public void setLastReadMessageTimestamp(AppContext ctx, String userID, String threadID, Timestamp timestamp)
			throws SQLException, Exception {
		DiscussionThreadUserSettings settings = loadOrMake(ctx, userID, threadID);
		settings.setLastRead(timestamp);
		save(ctx, settings);
	}

	/**
	 * A new item keeps Watching false and LastRead null, so setting only the last-read time
	 * inserts an unwatched row, and watching first inserts without a last-read time.
	 */
	private DiscussionThreadUserSettings loadOrMake(AppContext ctx, String userID, String threadID) throws SQLException {
		DiscussionThreadUserSettings settings = loadDiscussionThreadUserSettings(ctx, userID, threadID);
		if (settings == null) {
			settings = new DiscussionThreadUserSettings();
			settings.setUserID(userID);
			settings.setDiscussionThreadID(threadID);
		}
		return settings;
	}

	private void save(AppContext ctx, DiscussionThreadUserSettings settings) throws SQLException, Exception {
		// After an insert the item is marked loaded, so saving the same object again updates
		// instead of inserting a second row.
		if (settings.isLoaded()) {
			update(ctx, TABLENAME, settings);
		} else {
			insert(ctx, TABLENAME, IdGenerator.buildId(ctx.getSiteID(),
					ctx.getIdGenerator().getNextAvailableIndex(ctx.getSiteID(), ID_INDEX)), settings);
			settings.setLoaded(true);
		}
	}

	private List<DiscussionThreadUserSettings> query(AppContext ctx, String sql, String... values) throws SQLException {
		List<DiscussionThreadUserSettings> result = new ArrayList<>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			// JDBC placeholders count from 1, so values[0] fills the first one.
			for (int i = 0; i < values.length; i++) {
				pstmt.setString(i + 1, values[i]);
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					DiscussionThreadUserSettings settings = new DiscussionThreadUserSettings();
					// Rows that loadData rejects are skipped rather than added as empty items.
					if (loadData(rs, settings)) {
						result.add(settings);
					}
				}
			}
		}
		return result;
	}
}
