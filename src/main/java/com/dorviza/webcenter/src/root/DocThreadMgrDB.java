/*
 * Reads a document's discussion threads through the SqlSelectFormatter and connection held by
 * AppContext, mapping rows with DocThreadDB into DocThread or DocThreadView objects.
 * loadDocThreads and loadAllDocThreads return full objects. The view methods share
 * buildDocThreadsView, which filters either by document or by a set of thread IDs.
 * loadDocThreadsViewByPage counts the document's non-deleted threads, selects one page of thread
 * IDs with SQL specific to the database type, then passes those IDs to buildDocThreadsView. Every
 * query method closes its ResultSet and statement in finally, logs failures with the generated SQL
 * and rethrows them.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocThreadView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.PagingUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * Responsible for managing DocThread objects against the persistence layer.
 * 
 */
public class DocThreadMgrDB extends BaseMgr {
	// utility for converting from ResultSet to various data types.
	protected JdbcUtility _jdbcUtil = new JdbcUtility();

	/**
	 * Maps rows to DocThread and DocThreadView objects for every load method.
	 */
	DocThreadDB docThreadDB = new DocThreadDB();

	/**
	 * Load the threads for a given doc ID
	 */
	public boolean loadDocThreads(AppContext ctx, String DocId, Vector list) throws Exception, SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Doc_Threads");
			// Unlike the message loader, this method always applies the doc filter.
			formatter.addIdWhereField(DocId, "Doc_ID", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addOrderByField("Last_Updated_Date", (short) -1, (short) 1);
			statementString = formatter.getStatement();
			// execute the query and get the results
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// The list is cleared only once the query has run, so a failing query leaves it
			// untouched.
			list.removeAllElements();
			// parse the result and load the thread list
			while (rs.next()) {
				DocThread projThread = new DocThread();
				// Every row is added even if loadData returns false; only loaded rows get
				// successfulUpdate. retval turns true on the first row.
				if (docThreadDB.loadData(rs, projThread))
					projThread.successfulUpdate();
				list.addElement(projThread);
				retval = true;
			}
		} catch (SQLException ex) {
			// The log entry carries the generated SQL so the failing statement can be seen, and
			// the exception is rethrown unchanged.
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMgrDB", "loadDocThreads", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMgrDB", "loadDocThreads", statementString, ex);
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
	 * Load all non-deleted doc threads in the database.
	 */
	public List<DocThread> loadAllDocThreads(AppContext ctx) throws Exception, SQLException {
		// A new list is built and returned, and it is empty when no rows match; the caller does
		// not supply one.
		List<DocThread> list = new ArrayList<DocThread>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Doc_Threads");
			// No document filter and no ordering are applied: all non-deleted threads come back in
			// whatever order the database returns.
			formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			// execute the query and get the results
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// parse the result and load the thread list
			while (rs.next()) {
				DocThread docThread = new DocThread();
				// Unlike loadDocThreads, this method leaves out rows for which loadData returns
				// false.
				if (docThreadDB.loadData(rs, docThread)) {
					docThread.successfulUpdate();
					list.add(docThread);
				}

			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMgrDB", "loadAllDocThreads", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMgrDB", "loadAllDocThreads", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ee) {
			}
		}
		return list;
	}

	/**
	 * Load the thread views for a given doc ID
	 * 
	 */
	public boolean loadDocThreadsView(AppContext ctx, String DocId, Vector list) throws Exception, SQLException {
		// A null ID list makes the helper filter by document.
		return buildDocThreadsView(ctx, DocId, null, list);
	}

	/**
	 * Load the thread views for a given doc ID, or else for a list of thread IDs
	 * 
	 */
	private boolean buildDocThreadsView(AppContext ctx, String DocId, Vector IDlist, Vector list) throws Exception,
			SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Doc_ThreadsQ");
			// DocId takes precedence, and the ID set is used only when DocId is null or empty.
			// With neither, only the deleted filter remains, and all non-deleted threads are read.
			if (DocId != null && DocId.length() > 0)
				formatter.addIdWhereField(DocId, "DT_Doc_Id", (short) 1);
			else if (IDlist != null && IDlist.size() > 0)
				formatter.addIdSetWhereField(IDlist, "DT_Id");
			formatter.addBooleanWhereField(false, "DT_Deleted");
			formatter.addOrderByField("DT_Last_Updated_Date", (short) -1, (short) 1);
			statementString = formatter.getStatement();
			// execute the query and get the results
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			list.removeAllElements();
			// parse the result and load the thread view list
			while (rs.next()) {
				DocThreadView projThreadView = new DocThreadView();
				// Views that fail to load are skipped but still set retval, so true can come with
				// a shorter or even empty list.
				if (docThreadDB.loadDataFromView(rs, _jdbcUtil, projThreadView))
					list.addElement(projThreadView);
				retval = true;
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMgrDB", "loadDocThreadsView", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMgrDB", "loadDocThreadsView", statementString, ex);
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
	 * Load the total threads for a given doc ID
	 */
	public long loadTotalDocThreads(AppContext ctx, String docId) throws Exception, SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		long totalThreads = 0;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Doc_Threads");
			formatter.addResultField("ID", (short) 9);
			formatter.addIdWhereField(docId, "Doc_ID", (short) 1);
			// skip deleted threads
			formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			// execute the query and get the results
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// The first column of the first row is the total; if no row comes back, it stays 0.
			if (rs.next()) {
				totalThreads = JdbcUtility.getInt(rs, 1);
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMgrDB", "loadTotalDocThreads", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMgrDB", "loadTotalDocThreads", statementString, ex);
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
	 * Load a page of thread views, according to page, page size and total threads
	 */
	public boolean loadDocThreadsViewByPage(AppContext ctx, String docId, Vector list, int pageNumber, int pageSize)
			throws Exception, SQLException {

		boolean retval = false;
		String statementString = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The variable is named totalMessages but holds the non-deleted thread count; only the
			// TOP branch uses it.
			long totalMessages = loadTotalDocThreads(ctx, docId);

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// DB types 0 and 2 page with nested TOP queries; type 1 pages with rownum.
			if (formatter.getDBType() == 0 || formatter.getDBType() == 2) {
				// paging with nested TOP queries
				int maxRecord = PagingUtility.calculateMaxRecord(totalMessages, pageNumber, pageSize);
				int calculatedPageSize = PagingUtility.calculatePageSize(totalMessages, pageNumber, pageSize);

				// The inner query takes the maxRecord most recently updated threads. The middle
				// one keeps the calculatedPageSize oldest of those by sorting ascending, and the
				// outer one restores newest-first order. Last_Updated_Date is carried through each
				// level because the outer ORDER BY clauses need it. Both counts come from
				// PagingUtility and are concatenated as ints.
				statementString = "SELECT     ID, Last_Updated_Date FROM  (SELECT   TOP "
						+ (new Integer(calculatedPageSize)).toString()
						+ " ID, Last_Updated_Date        FROM  (SELECT   TOP "
						+ (new Integer(maxRecord)).toString()
						+ " Id , Last_Updated_Date"
						+ "                FROM    Doc_Threads"
						+ "                WHERE   Doc_Id = ? AND Deleted = 0"
						+ "                ORDER BY Last_Updated_Date DESC) so1"
						+ "        ORDER BY last_updated_date) so2 ORDER BY last_updated_date DESC ";
				// prepare statement object
				stmt = ctx.getConnection().prepareStatement(statementString);
				stmt.setString(1, docId);
			} else if (formatter.getDBType() == 1) {
				// paging with rownum
				int maxRecord = (pageNumber - 1) * pageSize;
				// maxRecord counts the rows before this page. Page 2 with pageSize 25 gives 25, so
				// rownum <= 25 + 25 keeps the 50 newest threads and rnum > 25 leaves rows 26 to
				// 50.
				statementString = "select ID from (select a.ID, rownum rnum"
						+ "       from ("
						+ "           select ID"
						+ "            from DOC_THREADS"
						+ "            where doc_id = ?"
						+ "            and Deleted = 0"
						+ "            order by LAST_UPDATED_DATE DESC )a"
						+ "       where rownum <= ? + ?) where rnum > ?";
				stmt = ctx.getConnection().prepareStatement(statementString);
				stmt.setString(1, docId);
				// There is no thread parameter here, so parameters 2 to 4 are the skipped count,
				// the page size and the skipped count again.
				stmt.setInt(2, maxRecord);
				stmt.setInt(3, pageSize);
				stmt.setInt(4, maxRecord);
			}

			rs = stmt.executeQuery();
			// The list is cleared up front, so an empty page yields false and an empty list.
			list.removeAllElements();
			// collect the thread IDs of the page
			Vector IDList = new Vector();
			while (rs.next()) {
				String ID = rs.getString(1);
				IDList.addElement(ID);
				retval = true;
			}

			if (retval && IDList.size() > 0) {
				// Loads the views for exactly these IDs. buildDocThreadsView reapplies the deleted
				// filter and sorts by DT_Last_Updated_Date with the same ordering arguments as
				// loadDocThreadsView.
				retval = buildDocThreadsView(ctx, null, IDList, list);
			}
		} catch (SQLException ex) {
			// Failures from the count query, the page query or the view load all arrive here and
			// are logged under this method's name.
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMgrDB", "loadDocThreadsViewByPage", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMgrDB", "loadDocThreadsViewByPage", statementString, ex);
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
	 * Runs the base cleanup on the Doc_Threads table.
	 * 
	 */
	public static void cleanup(AppContext ctx, int age, final AtomicBoolean running) throws SQLException, Exception {
		// Delegates to the inherited cleanup for Doc_Threads with a new DocThreadDB; age and the
		// running flag pass through unchanged.
		cleanup(ctx, age, running, "Doc_Threads", new DocThreadDB());
	}

}
