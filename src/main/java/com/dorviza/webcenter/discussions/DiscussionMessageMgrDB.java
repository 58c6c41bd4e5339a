/*
 * Reads discussion messages, their counts and each thread's latest message from the database.
 * Every method takes the SqlSelectFormatter from the AppContext, clears it, fills in the view,
 * filters and result fields, and runs the built SQL on the context's connection. Rows are turned
 * into message objects by the inherited loadDataFromView or loadData. Thread-message loading
 * either returns the whole thread or one page of it, optionally relative to a reference message.
 * Failed queries are logged at SEVERE level with their SQL and then rethrown.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.HTMLSanitizer;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscussionMessageMgrDB extends DiscussionMessageDB {

    private static final Logger _logger=LogMgr.getLogger( DiscussionMessageMgrDB.class );
    /**
     * Number of rows per page, passed to getPagedStatement for paged loads.
     */
    private static final int PAGE_SIZE = 25;

	/**
	 * Returns the DiscussionThreadMessageView objects for a specific thread together with the total count.
	 * If page > -1 only that page is included in the result, otherwise all messages are loaded.
	 * @throws SQLException
     */
	public Pair< List<DiscussionThreadMessageView>, Integer> loadDiscussionThreadMessageView(AppContext ctx, String discussionThreadID,
																								int page )
																								throws SQLException {
		return loadDiscussionThreadMessageView(ctx,discussionThreadID,null,null,false, page);
	}

	/**
	 * Returns the DiscussionThreadMessageView objects for a specific thread together with the total count.
	 * If page > -1 only that page is included in the result, calculated in relation to the reference timestamp and message.
	 * @param referenceTimestamp Could be NULL
	 * @param referenceMsgId Could be NULL
	 * @throws SQLException
     */
	public Pair< List<DiscussionThreadMessageView>, Integer > loadDiscussionThreadMessageView(AppContext ctx, String discussionThreadID,
																						Timestamp referenceTimestamp, String referenceMsgId,
																						boolean loadOlderThanReference,
																						int page)
																						throws SQLException {
		// Any negative page loads the whole thread. The reference timestamp, reference message ID
		// and direction are ignored in that case.
		if( page < 0 ) {
			return loadAllDiscussions( ctx, discussionThreadID );
		} else {
			return loadDiscussionsPaged( ctx, discussionThreadID, referenceTimestamp, referenceMsgId,
				loadOlderThanReference, page );
		}
	}

	private Pair< List<DiscussionThreadMessageView>, Integer > loadAllDiscussions( AppContext ctx, String discussionThreadID )
																							throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// Clearing first resets whatever view, filters or ordering the context's formatter still
		// holds from an earlier query.
		formatter.clear();
		formatter.setView( "Discussion_Message_ListQ" );
		formatter.addIdWhereField( discussionThreadID, "DM_Discussion_Thread_ID", (short) 1 );
		formatter.addOrderByField( "DM_Posted_Date", (short) -1, (short) 0 );
		try (Statement s = ctx.getConnection().createStatement() ){
			try (ResultSet rs = s.executeQuery( formatter.getStatement() ) ) {
				List<DiscussionThreadMessageView> resultList = new ArrayList<>();
				while( rs.next() ) {
					DiscussionThreadMessageView threadView = new DiscussionThreadMessageView();
					if( loadDataFromView( rs, threadView ) ) {
						resultList.add( threadView );
					}
				}
				// The count is the size of the returned list, so rows rejected by loadDataFromView
				// are not counted. The paged variant instead counts rows in the database.
				return new Pair<>( resultList, resultList.size() );
			}
		}
	}

	private Pair< List<DiscussionThreadMessageView>, Integer > loadDiscussionsPaged( AppContext ctx, String discussionThreadID,
                                                                                          Timestamp referenceTimestamp, String referenceMsgId,
                                                                                          boolean loadOlderThanReference, int page )
                                                                                          throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView( "Discussion_Message_ListQ" );
		formatter.addIdWhereField( discussionThreadID, "DM_Discussion_Thread_ID", (short) 1 );
		// Without a reference timestamp, only the thread filter applies and pages are counted from
		// the start of the thread.
		if( referenceTimestamp != null ) {
			formatter.addGroupingWhereField( (short) 1, 1 );
			// With a message ID, two DM_Posted_Date conditions and a DM_ID condition are combined
			// between the grouping calls. This lets messages posted at the same timestamp as the
			// reference be told apart by ID. The comparison code of the first condition depends on
			// the loading direction.
			if( referenceMsgId != null ) {
				formatter.addTimestampWhereField( referenceTimestamp, "DM_Posted_Date",
					(loadOlderThanReference) ? (short) 2 : (short) 3,
					2, (short) 0 );
				formatter.addTimestampWhereField( referenceTimestamp, "DM_Posted_Date", (short) 1,
					1, (short) 1 );
				formatter.addStringWhereField( referenceMsgId, "DM_ID", (short) 5, (short) -1, 1,
					(short) 2 );
			} else {
				formatter.addTimestampWhereField( referenceTimestamp, "DM_Posted_Date",
					(loadOlderThanReference) ? (short) 5 : (short) 4 );
			}
			formatter.addGroupingWhereField( (short) 2, 1 );
		}
		try (Statement s = ctx.getConnection().createStatement()) {
			// The count query is cloned here, before ordering and paging are added, so it counts
			// every row matching the thread and reference filters, not just the current page.
			SqlSelectFormatter countFormatter = formatter.clone();
			formatter.addOrderByField( "DM_Posted_Date", (short) -1, (loadOlderThanReference) ? (short) 1 : (short) 0 );
			// DM_ID is a secondary sort key, which gives rows with equal posted dates a fixed
			// order, so consecutive pages neither repeat nor skip such rows.
			formatter.addOrderByField( "DM_ID", (short) -1, (short) 1 );
			List<DiscussionThreadMessageView> resultList = new ArrayList<>();
			try (ResultSet rs = s.executeQuery( formatter.getPagedStatement( page, PAGE_SIZE ) ) ) {
				while( rs.next() ) {
					DiscussionThreadMessageView threadView = new DiscussionThreadMessageView();
					if( loadDataFromView( rs, threadView ) ) {
						resultList.add( threadView );
					}
				}
				// When loading older messages, the sort direction of DM_Posted_Date is switched.
				// Reversing the fetched page restores the same order as pages loaded in the other
				// direction.
				if( loadOlderThanReference ) Collections.reverse( resultList );
			}
			countFormatter.addResultField( "DM_ID", (short) 9 );
			int totalCount = -1;
			try (ResultSet countResultSet = s.executeQuery( countFormatter.getStatement() ) ) {
				// A count query that yields no row is treated as an error rather than a count of
				// zero.
				if(countResultSet.next()) totalCount = countResultSet.getInt( 1 );
				else throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Total count could not be loaded" );
			}
			// The list holds at most PAGE_SIZE entries, while the count covers all matching rows.
			// Example: 60 matching messages on page 0 return 25 messages and a count of 60.
			return new Pair<>( resultList, totalCount );
		}
	}

	/**
	 * Counts the messages of a thread whose Deleted flag is false. The result is 0 when the query
	 * returns no row.
	 */
	public long getTotalNumberOfMessages(AppContext ctx, String threadID ) throws SQLException {
		String statementString = "";
		long totalMessages = 0;

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView( "Discussion_Message" );
		formatter.addIdWhereField( threadID, "Discussion_Thread_ID", (short) 1 );
		formatter.addBooleanWhereField( false, "Deleted" );
		formatter.addResultField( "ID", (short) 9 );
		statementString = formatter.getStatement();
		_logger.log( Level.INFO, formatter.getStatement() );
		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery(formatter.getStatement())) {
			if (rs.next()) {
				totalMessages = JdbcUtility.getInt(rs, 1);
			}
		} catch (SQLException ex) {
			_logger.log( Level.SEVERE, statementString, ex );
			throw ex;
		} catch (Exception ex) {
			_logger.log( Level.SEVERE, statementString, ex );
			throw ex;
		}
		return totalMessages;
	}

	public long getNumberOfUnreadMessages(AppContext ctx, String userID, String threadID ) throws SQLException {
		// Loads the user's settings for the thread, then lets the overload below decide how to
		// count.
		DiscussionThreadUserSettingsMgrDB discussionUserSettingsMgrDB = new DiscussionThreadUserSettingsMgrDB();
		DiscussionThreadUserSettings settingsObj = discussionUserSettingsMgrDB.loadDiscussionThreadUserSettings( ctx, userID, threadID );
		return getNumberOfUnreadMessages( ctx, threadID, settingsObj );
	}

	public long getNumberOfUnreadMessages(AppContext ctx, String threadID, DiscussionThreadUserSettings userSettings ) throws SQLException {
		// Without settings or a last-read timestamp, every non-deleted message in the thread
		// counts as unread.
		if( userSettings == null || userSettings.getLastRead() == null ) {
			return getTotalNumberOfMessages( ctx, threadID );
		} else {
			long unreadMessages = 0;

			String statementString = "";

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView( "Discussion_Message" );
			formatter.addIdWhereField( threadID, "Discussion_Thread_ID", (short) 1 );
			formatter.addBooleanWhereField( false, "Deleted" );
			// Compares Posted_Date with the user's last-read timestamp, so only messages on one
			// side of it are counted. Deleted messages stay excluded.
			formatter.addTimestampWhereField( userSettings.getLastRead(), "Posted_Date", (short) 3 );
			formatter.addResultField( "ID", (short) 9 );
			statementString = formatter.getStatement();
			_logger.log( Level.INFO, formatter.getStatement() );
			try (Statement s = ctx.getConnection().createStatement();
				 ResultSet rs = s.executeQuery(formatter.getStatement())) {
				if (rs.next()) {
					unreadMessages = JdbcUtility.getInt(rs, 1);
				}
			} catch (SQLException ex) {
				_logger.log( Level.SEVERE, statementString, ex );
				throw ex;
			} catch (Exception ex) {
				_logger.log( Level.SEVERE, statementString, ex );
				throw ex;
			}
			return unreadMessages;
		}
	}

	/**
	 * Only the first row of the query is used. The method returns null when the thread yields no
	 * row.
	 */
	public String loadLastMessageIDForThread( AppContext ctx, String threadId) throws SQLException {
		String lastMessageId = null;
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField( "DM_ID" );
		formatter.setView( "Discussion_Last_MessageQ" );
		formatter.addIdWhereField( threadId, "DM_Discussion_Thread_ID", (short) 1 );

		String statementString = formatter.getStatement();
		try ( Statement s = ctx.getConnection().createStatement();
			  ResultSet rs = s.executeQuery( statementString ) ) {
			if( rs.next() ) {
				lastMessageId = JdbcUtility.getID( rs, "DM_ID" );
			}
		} catch( SQLException ex ) {
			_logger.log( Level.SEVERE, statementString, ex );
			throw ex;
		}
		return lastMessageId;
	}

	/**
	 * Sets the last message of every thread in the list with a single query over all the listed
	 * thread IDs, instead of one query per thread.
	 */
	public void loadLastMessagesForThreadList( AppContext ctx, List<DiscussionThreadView> threadList ) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView( "Discussion_Last_Msg_PreCalcQ" );
		formatter.addIdSetWhereField(
			DiscussionUtils.getThreadIDsFromThreadViewList( threadList ),
			"DM_Discussion_Thread_ID" );
		String statementString = formatter.getStatement();
		_logger.log( Level.INFO, statementString );
		try ( Statement s = ctx.getConnection().createStatement();
			  ResultSet rs = s.executeQuery( formatter.getStatement() ) ) {
			while( rs.next() ) {
				DiscussionThreadMessageView lastMessageView = new DiscussionThreadMessageView();
				if( loadDataFromView( rs, lastMessageView ) ) {
					// Each row is matched back to its thread view by thread ID. Rows with no
					// matching view in the list are skipped. Threads that get no row keep whatever
					// last message they already had.
					DiscussionThreadView targetThreadView = DiscussionUtils.getThreadViewFromListByID( threadList, lastMessageView.getMessage().getThreadID() );
					if( null != targetThreadView ) {
						// Sanitize Message just in case something weird got into it
						DiscussionThreadMessage lastMessage = lastMessageView.getMessage();
						// The text is reduced to plain text before being attached, so the stored
						// preview carries no HTML markup.
						lastMessage.setMessage( HTMLSanitizer.sanitizeHTMLToPlainText( lastMessage.getMessage() ) );
						targetThreadView.setLastThreadMessage( lastMessageView );
					}
				}
			}
		} catch( SQLException ex ) {
			_logger.log( Level.SEVERE, statementString, ex );
			throw ex;
		}
	}

	/**
	 * Returns the thread's non-deleted messages as plain message objects. Every row is added
	 * without a validity check, and no sort order is set, so the list follows the order the
	 * database returns.
	 */
	public List<DiscussionThreadMessage> loadDiscussionMessages( AppContext ctx, String threadID )
			throws SQLException {
		List<DiscussionThreadMessage> results = new ArrayList<>(  );
		String statementString = "";

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView( "Discussion_Message" );
		formatter.addIdWhereField( threadID, "Discussion_Thread_ID", (short) 1 );
		formatter.addBooleanWhereField( false, "Deleted" );
		statementString = formatter.getStatement();
		_logger.log( Level.INFO, formatter.getStatement() );
		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery( formatter.getStatement() )) {
			while( rs.next() ) {
				DiscussionThreadMessage message = new DiscussionThreadMessage();
				loadData( rs, message);
				results.add( message );
			}
		} catch (SQLException ex) {
			_logger.log( Level.SEVERE, statementString, ex );
			throw ex;
		} catch (Exception ex) {
			_logger.log( Level.SEVERE, statementString, ex );
			throw ex;
		}
		return results;
	}
}
