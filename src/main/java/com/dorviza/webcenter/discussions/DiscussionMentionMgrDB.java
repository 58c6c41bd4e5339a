/*
 * Stores and reads the mentions found in discussion messages. saveMentions parses a saved
 * message's HTML with Jsoup, turns each valid mention span into a DiscussionMention and inserts it
 * with a new id, so it must run after the message has its object id. loadMentionedObjects joins
 * the mentions with the messages to return those posted between two messages of a thread.
 * setupData and loadData map the six id columns both ways.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * The mentions in discussion messages (table Discussion_Mention). A mention is a span of class "mention" in
 * the message HTML whose data-mention-type (user, group, role, project or document) and data-mention-id name
 * the mentioned object.
 */
public class DiscussionMentionMgrDB extends BaseObjectDB<DiscussionMention> {

	public static final String TABLENAME = "Discussion_Mention";
	/**
	 * Name of the per-site counter from which each new mention id is drawn.
	 */
	private static final String ID_INDEX = "LastDiscussionMentionIndex";

	public static class Columns {
		public static final String MESSAGE_ID = "Discussion_Message_ID";
		public static final String THREAD_ID = "Discussion_Thread_ID";
		public static final String USER_ID = "User_ID";
		public static final String GROUP_ID = "Group_ID";
		public static final String PROJECT_ID = "Project_ID";
		public static final String DOCUMENT_ID = "Document_ID";
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected DiscussionMention makeItem() {
		return new DiscussionMention();
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DiscussionMention mention) {
		// All six id columns are written each time, so the unused target columns get the null ids.
		formatter.addIdField(Columns.MESSAGE_ID, mention.getMessageID());
		formatter.addIdField(Columns.THREAD_ID, mention.getThreadID());
		formatter.addIdField(Columns.USER_ID, mention.getUserID());
		formatter.addIdField(Columns.GROUP_ID, mention.getGroupID());
		formatter.addIdField(Columns.PROJECT_ID, mention.getProjectID());
		formatter.addIdField(Columns.DOCUMENT_ID, mention.getDocumentID());
	}

	@Override
	protected boolean loadData(ResultSet rs, DiscussionMention mention) throws SQLException {
		boolean loaded = super.loadData(rs, mention);
		if (loaded) {
			mention.setMessageID(JdbcUtility.getID(rs, Columns.MESSAGE_ID));
			mention.setThreadID(JdbcUtility.getID(rs, Columns.THREAD_ID));
			mention.setUserID(JdbcUtility.getID(rs, Columns.USER_ID, true));
			mention.setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID, true));
			mention.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID, true));
			mention.setDocumentID(JdbcUtility.getID(rs, Columns.DOCUMENT_ID, true));
			// Runs after the setters, since each of them raises _Modified.
			mention.successfulUpdate();
		}
		return loaded;
	}

	/** The mentions found in the saved message's HTML, each stored as a row of the message. */
	public List<DiscussionMention> saveMentions(AppContext ctx, DiscussionThreadMessage message) throws SQLException, Exception {
		List<DiscussionMention> mentions = new ArrayList<>();
		if (message.getMessage() == null) {
			return mentions;
		}
		// Only spans with class mention and a data-mention-id attribute are taken, and a span
		// whose id is not in id format is skipped.
		for (Element span : Jsoup.parse(message.getMessage()).select("span.mention[data-mention-id]")) {
			String id = span.attr("data-mention-id");
			if (!IdGenerator.isIDFormat(id)) {
				continue;
			}
			DiscussionMention mention = new DiscussionMention();
			// Locale.ROOT keeps the lower-casing independent of the server locale, so "USER" and
			// "User" both reach the user case. An unknown type continues the loop without
			// inserting anything.
			switch (span.attr("data-mention-type").toLowerCase(Locale.ROOT)) {
				case "user": mention.setUserID(id); break;
				case "group":
				case "role": mention.setGroupID(id); break;
				case "project": mention.setProjectID(id); break;
				case "document": mention.setDocumentID(id); break;
				default: continue;
			}
			mention.setMessageID(message.getObjectID());
			mention.setThreadID(message.getThreadID());
			// Every mention gets its own row, so a user named twice in one message gives two rows.
			insert(ctx, TABLENAME, IdGenerator.buildId(ctx.getSiteID(),
					ctx.getIdGenerator().getNextAvailableIndex(ctx.getSiteID(), ID_INDEX)), mention);
			mentions.add(mention);
		}
		return mentions;
	}

	/** The mentions of the thread's messages posted from the first to the last of the two messages. */
	public List<DiscussionMention> loadMentionedObjects(AppContext ctx, String threadID, String firstMessageID,
			String lastMessageID) throws SQLException {
		// The two ids may come in either order, since the min and max of their posted dates bound
		// the range, and both ends are included. If neither message exists, both subqueries yield
		// null and no row matches.
		String sql = "select M.* from " + TABLENAME + " M join " + DiscussionMessageDB.TABLENAME + " DM on M."
				+ Columns.MESSAGE_ID + " = DM.ID where M.Deleted = 0 and DM.Deleted = 0 and M." + Columns.THREAD_ID
				+ " = ? and DM.Posted_Date between (select min(Posted_Date) from " + DiscussionMessageDB.TABLENAME
				+ " where ID in (?, ?)) and (select max(Posted_Date) from " + DiscussionMessageDB.TABLENAME
				+ " where ID in (?, ?))";
		List<DiscussionMention> mentions = new ArrayList<>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(sql)) {
			pstmt.setString(1, threadID);
			// Each subquery has its own pair of placeholders, so the two ids are bound twice.
			pstmt.setString(2, firstMessageID);
			pstmt.setString(3, lastMessageID);
			pstmt.setString(4, firstMessageID);
			pstmt.setString(5, lastMessageID);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					DiscussionMention mention = new DiscussionMention();
					if (loadData(rs, mention)) {
						mentions.add(mention);
					}
				}
			}
		}
		return mentions;
	}
}
