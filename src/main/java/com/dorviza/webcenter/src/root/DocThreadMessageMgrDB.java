/*
 * Reads a document's thread messages through the SqlSelectFormatter and connection held by
 * AppContext. DocThreadMessageDB maps each row into a DocThreadMessage or a DocThreadMessageView,
 * which is added to a Vector the caller supplies. Paging takes two steps:
 * loadDocThreadMessagesViewByPage counts the thread's non-deleted messages and selects one page of
 * message IDs with SQL chosen by database type. It then hands those IDs to
 * buildDocThreadMessagesView, which loads the full view rows. Each formatter-based method clears
 * the formatter before adding clauses, and every query method closes its ResultSet and statement
 * in finally.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocThreadMessageView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.PagingUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * Responsible for managing DocThreadMessage objects against the persistence layer.
 * 
 */
public class DocThreadMessageMgrDB extends BaseMgr {
	// utility for converting from ResultSet to various data types.
	protected JdbcUtility _jdbcUtil = new JdbcUtility();

	DocThreadDB projThreadDB = new DocThreadDB();

	/**
	 * Maps result-set rows to DocThreadMessage and DocThreadMessageView objects for every load
	 * method here.
	 */
	DocThreadMessageDB projThreadMsgDB = new DocThreadMessageDB();

	/**
	 * Load the list of messages for a given thread ID
	 */
	public boolean loadDocThreadMessages(AppContext ctx, String DocId, String threadId, Vector list)
			throws Exception, SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Doc_Thread_Messages");
			// The doc filter is optional; a null or empty DocId narrows by thread only.
			if (DocId != null && DocId.length() > 0) {
				formatter.addIdWhereField(DocId, "Doc_ID", (short) 1);
			}
			formatter.addIdWhereField(threadId, "Thread_Id", (short) 1);
			// Only non-deleted messages are selected, with the oldest posted first.
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addOrderByField("Posted_Date");

			statementString = formatter.getStatement();
			// execute the query and get the results
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// The list is cleared only after the query has run, so a failing query leaves the
			// caller's list as it was.
			list.removeAllElements();
			// parse the result and load the message list
			while (rs.next()) {
				DocThreadMessage projThreadMsg = new DocThreadMessage();
				// A row is added even when loadData returns false; only rows that loaded get
				// successfulUpdate. retval turns true as soon as any row exists.
				if (projThreadMsgDB.loadData(rs, projThreadMsg))
					projThreadMsg.successfulUpdate();
				list.addElement(projThreadMsg);
				retval = true;
			}
		} catch (SQLException ex) {
			// Both handlers log the generated SQL with the error and rethrow, so the caller still
			// sees the original failure.
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageMgrDB", "loadDocThreadMessages", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageMgrDB", "loadDocThreadMessages", statementString, ex);
			throw ex;
		} finally {
			// Close errors are swallowed so that they cannot replace the result or an exception
			// already in flight.
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException ee) {
			}
		}
		return retval;
	}

	/**
	 * Load the list of message views for a given thread ID
	 * 
	 */
	public boolean loadDocThreadMessagesView(AppContext ctx, String DocId, String threadId, Vector list)
			throws Exception, SQLException {
		// A null ID list makes the helper select by thread, and doc if given, only.
		return buildDocThreadMessagesView(ctx, DocId, threadId, null, list);
	}

	/**
	 * Load the list of message views for a given thread ID, or else for a list of message IDs
	 * 
	 */
	private boolean buildDocThreadMessagesView(AppContext ctx, String DocId, String threadId, Vector IDlist, Vector list)
			throws Exception, SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Doc_Thread_MessagesQ");
			// A thread ID takes precedence over the ID list, and DocId is applied only together
			// with a thread ID. With neither a thread ID nor IDs, no filter is added and every row
			// of the view is read.
			if (threadId != null && threadId.length() > 0) {
				formatter.addIdWhereField(threadId, "DTM_Thread_Id", (short) 1);
				if (DocId != null && DocId.length() > 0) {
					formatter.addIdWhereField(DocId, "DTM_Doc_Id", (short) 1);
				}
			} else if (IDlist != null && IDlist.size() > 0) {
				formatter.addIdSetWhereField(IDlist, "DTM_Id");
			}
			// No Deleted filter is added here. The paging caller passes IDs already limited to
			// Deleted = 0.
			formatter.addOrderByField("DTM_Posted_Date");
			statementString = formatter.getStatement();
			// execute the query and get the results
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.removeAllElements();
			// parse the result and load the message view list
			while (rs.next()) {
				DocThreadMessageView projThreadMsgView = new DocThreadMessageView();
				// Views that fail to load are skipped, yet retval still turns true for any row, so
				// true does not guarantee a non-empty list.
				if (projThreadMsgDB.loadDataFromView(rs, _jdbcUtil, projThreadMsgView))
					list.addElement(projThreadMsgView);
				retval = true;
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageMgrDB", "loadDocThreadMessagesView",
					statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageMgrDB", "loadDocThreadMessagesView",
					statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException ee) {
			}
		}
		return retval;
	}

	/**
	 * Load a page of message views, according to page, page size and total messages
	 */
	public boolean loadDocThreadMessagesViewByPage(AppContext ctx, String docId, String threadId, Vector list,
			int pageNumber, int pageSize) throws Exception, SQLException {

		boolean retval = false;
		String statementString = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The count of non-deleted messages feeds the TOP-based page math below; the rownum
			// branch does not use it.
			long totalMessages = loadTotalDocThreadMessages(ctx, docId, threadId);

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// DB types 0 and 2 page with nested TOP queries; type 1 pages with rownum.
			if (formatter.getDBType() == 0 || formatter.getDBType() == 2) {
				// paging with nested TOP queries
				int maxRecord = PagingUtility.calculateMaxRecord(totalMessages, pageNumber, pageSize);
				int calculatedPageSize = PagingUtility.calculatePageSize(totalMessages, pageNumber, pageSize);

				// The innermost query takes the first maxRecord IDs in ascending order. The middle
				// one keeps the last calculatedPageSize of those by sorting descending, and the
				// outer one restores ascending order. Both counts come from PagingUtility and are
				// concatenated as ints, while doc and thread IDs are bound parameters.
				statementString = "SELECT     ID FROM  (SELECT   TOP " + (new Integer(calculatedPageSize)).toString()
						+ " ID        FROM  (SELECT   TOP "
						+ (new Integer(maxRecord)).toString()
						+ " ID"
						+ "                 FROM    doc_thread_messages"
						+ "                WHERE   Doc_Id = ? AND Thread_Id = ? AND Deleted = 0"
						+ "                ORDER BY ID ASC) so1"
						+ "        ORDER BY ID DESC) so2 ORDER BY ID  ";
				// prepare statement object
				stmt = ctx.getConnection().prepareStatement(statementString);
				stmt.setString(1, docId);
				stmt.setString(2, threadId);
			} else if (formatter.getDBType() == 1) {
				// paging with rownum
				int maxRecord = (pageNumber - 1) * pageSize;
				// maxRecord is the number of rows before this page. Page 3 with pageSize 10 gives
				// 20, so rownum <= 20 + 10 keeps rows 1 to 30 by ID and rnum > 20 leaves rows 21
				// to 30. Page 1 gives 0 and the first pageSize rows.
				statementString = "select ID from (select a.ID, rownum rnum"
						+ "       from ("
						+ "           select ID"
						+ "            from doc_thread_messages"
						+ "            where doc_id = ?"
						+ "            and thread_id = ?"
						+ "            and Deleted = 0"
						+ "            order by ID )a"
						+ "       where rownum <= ? + ?) where rnum > ?";
				stmt = ctx.getConnection().prepareStatement(statementString);
				stmt.setString(1, docId);
				stmt.setString(2, threadId);
				// Parameters 3 and 5 are both the skipped-row count; parameter 4 is the page size.
				stmt.setInt(3, maxRecord);
				stmt.setInt(4, pageSize);
				stmt.setInt(5, maxRecord);
			}

			rs = stmt.executeQuery();
			// The list is cleared before the IDs are collected, so an empty page returns false
			// with an empty list.
			list.removeAllElements();
			// collect the message IDs of the page
			Vector IDList = new Vector();
			while (rs.next()) {
				String ID = rs.getString(1);
				IDList.addElement(ID);
				retval = true;
			}

			if (retval && IDList.size() > 0) {
				// A second query loads full views for just these IDs. The result is ordered by
				// DTM_Posted_Date, not by the ID order used to pick the page.
				retval = buildDocThreadMessagesView(ctx, null, null, IDList, list);
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageMgrDB", "loadDocThreadMessagesViewByPage",
					statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageMgrDB", "loadDocThreadMessagesViewByPage",
					statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException ee) {
			}
		}
		return retval;
	}

	/**
	 * Load total messages
	 */
	public long loadTotalDocThreadMessages(AppContext ctx, String docId, String threadId) throws Exception,
			SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		long totalThreads = 0;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Doc_Thread_Messages");
			formatter.addResultField("ID", (short) 9);
			formatter.addIdWhereField(docId, "Doc_ID", (short) 1);
			formatter.addIdWhereField(threadId, "Thread_Id", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			// execute the query and get the results
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// The first column of the first row is taken as the total; if no row comes back, the
			// method returns 0.
			if (rs.next()) {
				totalThreads = JdbcUtility.getInt(rs, 1);
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMgrDB", "loadTotalDocThreadMessages", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMgrDB", "loadTotalDocThreadMessages", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException ee) {
			}
		}
		return totalThreads;
	}

	/**
	 * Runs the base cleanup on the Doc_Thread_Messages table.
	 * 
	 */
	public static void cleanup(AppContext ctx, int age, final AtomicBoolean running) throws SQLException, Exception {
		// Delegates to the inherited cleanup with this table's name and a new DocThreadMessageDB;
		// age and the running flag pass through unchanged.
		cleanup(ctx, age, running, "Doc_Thread_Messages", new DocThreadMessageDB());

	}

}
