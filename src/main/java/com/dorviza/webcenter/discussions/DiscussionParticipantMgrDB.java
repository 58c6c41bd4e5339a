/*
 * Reads and writes thread participants. Writes go to Discussion_Participant through setupData,
 * which stores a user id or a group id depending on isGroup. Single rows are read back from the
 * table by loadData. The list methods read the view through loadFromView, which also fills in
 * names and the role flag. loadExistingParticipant matches on thread and user or group id rather
 * than on row id.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * The direct participants of threads (table Discussion_Participant); lists read the view
 * Discussion_ParticipantQ, which adds the user's or group's names and leaves the deleted rows out.
 */
public class DiscussionParticipantMgrDB extends BaseObjectDB<DiscussionParticipant> implements IDestroy {

	public static final String TABLENAME = "Discussion_Participant";
	public static final String VIEWNAME = "Discussion_ParticipantQ";

	public static class Columns {
		public static final String THREAD_ID = "Discussion_Thread_ID";
		public static final String USER_ID = "User_ID";
		public static final String GROUP_ID = "Group_ID";
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected DiscussionParticipant makeItem() {
		return new DiscussionParticipant();
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DiscussionParticipant participant) {
		// The deleted flag is written with the other fields, taken from the object's own
		// isDeleted.
		formatter.addBooleanField(DELETED, participant.isDeleted());
		formatter.addIdField(Columns.THREAD_ID, participant.getDiscussionThreadID());
		// Exactly one of User_ID and Group_ID gets a value, chosen by isGroup; the other id is
		// written as null even if the object holds it.
		formatter.addIdField(Columns.USER_ID, participant.isGroup() ? null : participant.getUserID());
		formatter.addIdField(Columns.GROUP_ID, participant.isGroup() ? participant.getGroupID() : null);
	}

	@Override
	protected boolean loadData(ResultSet rs, DiscussionParticipant participant) throws SQLException {
		boolean loaded = super.loadData(rs, participant);
		if (loaded) {
			participant.setDiscussionThreadID(JdbcUtility.getID(rs, Columns.THREAD_ID));
			participant.setUserID(JdbcUtility.getID(rs, Columns.USER_ID, true));
			participant.setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID, true));
			// Whether a row is a group is derived from a non-null group id, since the table has no
			// column for it; the role flag is not read here.
			participant.setIsGroup(participant.getGroupID() != null);
			participant.successfulUpdate();
		}
		return loaded;
	}

	/** A row of Discussion_ParticipantQ. */
	private DiscussionParticipant loadFromView(ResultSet rs) throws SQLException {
		DiscussionParticipant participant = new DiscussionParticipant();
		participant.setObjectID(JdbcUtility.getID(rs, "DP_ID"));
		participant.setModTimeStamp(rs.getTimestamp("DP_Last_Modified"));
		participant.setDiscussionThreadID(JdbcUtility.getID(rs, "DP_Discussion_Thread_ID"));
		participant.setUserID(JdbcUtility.getID(rs, "DP_User_ID", true));
		participant.setGroupID(JdbcUtility.getID(rs, "DP_Group_ID", true));
		// The view's G_ columns describe the group and its U_ columns the user, and only the set
		// matching the row's kind is read.
		if (participant.getGroupID() != null) {
			participant.setIsGroup(true);
			participant.setIsRole(JdbcUtility.getBoolean(rs, "G_IsRole"));
			participant.setName(JdbcUtility.getString(rs, "G_GroupName"));
		} else {
			participant.setName(JdbcUtility.getString(rs, "U_UserName"));
			participant.setFirstName(JdbcUtility.getString(rs, "U_First_Name"));
			participant.setLastName(JdbcUtility.getString(rs, "U_Last_Name"));
			participant.setEmail(JdbcUtility.getString(rs, "U_Email"));
		}
		participant.setLoaded(true);
		participant.successfulUpdate();
		return participant;
	}

	public List<DiscussionParticipant> loadDiscussionParticipants(AppContext ctx, String threadID) throws SQLException {
		List<DiscussionParticipant> result = new ArrayList<>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(
				"select * from " + VIEWNAME + " where DP_Discussion_Thread_ID = ?")) {
			pstmt.setString(1, threadID);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					result.add(loadFromView(rs));
				}
			}
		}
		return result;
	}

	/** The participants of each thread, by thread ID; threads without any have no entry. */
	public Hashtable<String, List<DiscussionParticipant>> loadParticipantsForThreadList(AppContext ctx, Set<String> threadIDs)
			throws SQLException {
		Hashtable<String, List<DiscussionParticipant>> result = new Hashtable<>();
		// Returning early avoids building the statement with an empty IN list.
		if (threadIDs.isEmpty()) {
			return result;
		}
		// One placeholder per thread id, for example "?,?,?" for three ids. Binding follows the
		// set's iteration order, which IN does not depend on.
		String marks = String.join(",", Collections.nCopies(threadIDs.size(), "?"));
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(
				"select * from " + VIEWNAME + " where DP_Discussion_Thread_ID in (" + marks + ")")) {
			int i = 1;
			for (String id : threadIDs) {
				pstmt.setString(i++, id);
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					DiscussionParticipant participant = loadFromView(rs);
					result.computeIfAbsent(participant.getDiscussionThreadID(), k -> new ArrayList<>()).add(participant);
				}
			}
		}
		return result;
	}

	/** The stored row, deleted or not, of the same user or group in the same thread; null when there is none. */
	public DiscussionParticipant loadExistingParticipant(AppContext ctx, DiscussionParticipant participant) throws SQLException {
		boolean group = participant.isGroup();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement("select * from " + TABLENAME + " where "
				+ Columns.THREAD_ID + " = ? and " + (group ? Columns.GROUP_ID : Columns.USER_ID) + " = ?")) {
			pstmt.setString(1, participant.getDiscussionThreadID());
			pstmt.setString(2, group ? participant.getGroupID() : participant.getUserID());
			try (ResultSet rs = pstmt.executeQuery()) {
				// Only the first matching row is used if more than one exists.
				if (rs.next()) {
					DiscussionParticipant existing = new DiscussionParticipant();
					if (loadData(rs, existing)) {
						// isRole is not a column, so it is copied from the participant being
						// looked up.
						existing.setIsRole(participant.isRole());
						return existing;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void destroy(AppContext ctx, String id) throws SQLException {
		// Destroys the row by id in this table, as the IDestroy implementation of this class.
		destroy(ctx, id, TABLENAME);
	}
}
