/*
 * Reads and writes per-page approval records. Select queries go against the
 * Submitted_Approval_StatusQ view through the context's SqlSelectFormatter, while load by id,
 * insert, update and mark-as-deleted go to the Submitted_Approval_Status table through the
 * BaseObjectDB helpers. Each approval object built from a query row passes through loadData, which
 * fills a PageListUserApproval and, for copied rows, maps one stored status back to the form
 * setupData turned it into on write. The single-row and list lookups take the context's formatter,
 * clear it, build one WHERE clause, run it on a new Statement and close both again. The
 * FetchHandler entry points give the handler a key and a Fetcher; each Fetcher's load method turns
 * its whole list of keys into one query and files the rows back under the key each one belongs to.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds on BaseObjectDB, which supplies the generic load, insert, update, markAsDeleted and the
 * base half of loadData. This class adds the table and view names, the approval-specific column
 * mapping in loadData and setupData, and the query methods and batch fetchers below.
 */
public class PageListUserApprovalDB extends BaseObjectDB {
	private static final Logger _logger = LogMgr.getLogger(PageListUserApprovalDB.class);
	/**
	 * Target of load by id, update, insert and markAsDeleted; every select query in this class
	 * reads VIEWNAME instead.
	 */
	public static final String TABLENAME = "Submitted_Approval_Status";
	public static final String VIEWNAME = "Submitted_Approval_StatusQ";

	/**
	 * Column names used both for writes in setupData and for conditions in the view queries
	 * (document version, stage, status, copy source). The constants are compile-time strings, so
	 * they can be read without an instance of this inner class.
	 */
	public class Columns {
		public static final String DOCVERSIONID = "DocVersion_Id";
		public static final String DOCID = "Doc_Id";
		public static final String PROJECTID = "Project_Id";
		public static final String APPROVERSTATUS = "Approval_Status";
		public static final String APPROVALCOMMENT = "Approval_Comment";
		public static final String STAGEID = "Stage_ID";
		public static final String STAGENAME = "Stage_Name";
		public static final String STAGECOUNTER = "Stage_Counter";
		/**
		 * A non-empty value marks a row as a copy of another approval; loadData, loadByCopiedFrom
		 * and loadNonPendingNonForcedByStageNameDocId all test or match on it.
		 */
		public static final String COPIEDFROM = "CopiedFrom";
		public static final String REASONSFORREJECTION = "ReasonsForRejection";
		public static final String SUBMITTEDDATE = "Submitted_Date";
	}

	/**
	 * Column names read in loadData and used in WHERE clauses. The identity columns here (user,
	 * delegate, group, approver, approver group, forwarded approver), VersionPageIndex, the
	 * approval row id and Signed_Approval are only read or filtered on in this class; setupData
	 * never writes them.
	 */
	public class ViewColumns
	{
	    public static final String ID = "ID";
	    public static final String DELETED = "Deleted";
	    public static final String LEST_MODIFIED = "Last_Modified";
	    public static final String DOCVERSIONID = "DocVersion_Id";
	    public static final String DOCID = "Doc_Id";
	    public static final String PROJECTID = "Project_Id";
	    /**
	     * Compared with the caller's page number in the per-page lookups; the batch fetchers
	     * compare it with -1 instead of a real page.
	     */
	    public static final String VERSIONPAGEINDEX = "VersionPageIndex";
	    public static final String USERID = "User_ID";
	    public static final String DELEGATEID = "Delegate_ID";
	    public static final String GROUPID = "Group_ID";
	    public static final String APPROVERGROUPID = "Approver_Group_ID";
	    public static final String APPROVERID = "Approver_ID";
	    public static final String FORWARDEDAPPROVERID = "Forwarded_Approver_ID";
	    public static final String APPROVERSTATUS = "Approval_Status";
	    public static final String APPROVALCOMMENT = "Approval_Comment";
	    public static final String SUBMITTEDAPPROWID = "Submitted_Approval_Status_ID";
	    public static final String SIGNEDAPPROVAL = "Signed_Approval";
	    public static final String STAGEID = "Stage_ID";
	    public static final String STAGENAME = "Stage_Name";
	    public static final String STAGECOUNTER = "Stage_Counter";
		public static final String COPIEDFROM = "CopiedFrom";
		/**
		 * Read into copiedFromVersion in loadData; there is no matching entry in Columns and
		 * setupData never writes it.
		 */
		public static final String COPIEDFROMVERSION = "CopiedFrom_counter";
	    public static final String REASONSFORREJECTION = "ReasonsForRejection";
	    public static final String SUBMITTEDDATE = "Submitted_Date";
	}

	/**
     * Load document page list approval object from passed resultset.
	 *
	 * @param rs
	 *            ResultSet of query.
	 * @param object
	 *            PageListUserApproval
	 *
	 * @throws SQLException
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
		// Starts false so that a failed base load returns false without any approval field being
		// touched.
		boolean retval = false;

		// The base class reads the common columns first; its result alone decides whether the
		// approval fields below are read at all.
		retval = super.loadData(rs, object);

		PageListUserApproval pageListUser = (PageListUserApproval) object;

		if (retval) {
			try {
				// Fields are read by column name, so the order of these calls doesn't matter, but
				// every name used must exist in the view or the read throws SQLException.
				pageListUser.setDocVersionID(JdbcUtility.getString(rs, PageListUserApprovalDB.ViewColumns.DOCVERSIONID));
				pageListUser.setVersionPageIndex(JdbcUtility.getInt(rs, PageListUserApprovalDB.ViewColumns.VERSIONPAGEINDEX));

				pageListUser.setProjectID(JdbcUtility.getString(rs, PageListUserApprovalDB.ViewColumns.PROJECTID));
				pageListUser.setUserID(JdbcUtility.getString(rs, PageListUserApprovalDB.ViewColumns.USERID));
				// Delegate and forwarded approver ids are read with getID while the other ids use
				// getString, so they follow whatever handling JdbcUtility.getID gives those
				// columns.
				pageListUser.setDelegateID(JdbcUtility.getID(rs, PageListUserApprovalDB.ViewColumns.DELEGATEID));
				pageListUser.setForwardedApprovalID(JdbcUtility.getID(rs, PageListUserApprovalDB.ViewColumns.FORWARDEDAPPROVERID));

				pageListUser.setGroupID(JdbcUtility.getString(rs, PageListUserApprovalDB.ViewColumns.GROUPID));
				pageListUser.setApprovalStatus(JdbcUtility.getString(rs, PageListUserApprovalDB.ViewColumns.APPROVERSTATUS));
				pageListUser.setApprovalComment(JdbcUtility.getString(rs, PageListUserApprovalDB.ViewColumns.APPROVALCOMMENT));
				pageListUser.setApprovalRowID(JdbcUtility.getString(rs, PageListUserApprovalDB.ViewColumns.SUBMITTEDAPPROWID));
				pageListUser.setSignedApproval(JdbcUtility.getBoolean(rs, PageListUserApprovalDB.ViewColumns.SIGNEDAPPROVAL));
				// Approver and approver group are stored together as the approval identity. The
				// batch fetcher later reads them back through getApprovalIdentity and
				// getApprovalIdentityGroup to rebuild its lookup key, so both must round-trip
				// unchanged.
				pageListUser.setApprovalIdentity(JdbcUtility.getString(rs, PageListUserApprovalDB.ViewColumns.APPROVERID), JdbcUtility.getString(rs, PageListUserApprovalDB.ViewColumns.APPROVERGROUPID));

				pageListUser.setStageID(JdbcUtility.getString(rs, PageListUserApprovalDB.ViewColumns.STAGEID));
				pageListUser.setStageName(JdbcUtility.getString(rs, PageListUserApprovalDB.ViewColumns.STAGENAME));
				pageListUser.setStageCounter(JdbcUtility.getInt(rs, PageListUserApprovalDB.ViewColumns.STAGECOUNTER));

				pageListUser.setCopiedFrom(JdbcUtility.getString(rs, PageListUserApprovalDB.ViewColumns.COPIEDFROM));
				pageListUser.setCopiedFromVersion(JdbcUtility.getInt(rs, PageListUserApprovalDB.ViewColumns.COPIEDFROMVERSION));
				pageListUser.setReasonsForRejection(JdbcUtility.getString(rs, PageListUserApprovalDB.ViewColumns.REASONSFORREJECTION));
				// Read straight from the ResultSet rather than through JdbcUtility, so an SQL NULL
				// date gives a null Timestamp.
				pageListUser.setSubmittedDate(rs.getTimestamp((PageListUserApprovalDB.ViewColumns.SUBMITTEDDATE)));
				
				// Copied approvals are reported with the status they were stored without a comment
				if (pageListUser.getApprovalStatus().equalsIgnoreCase("00001_0000000006") && 
						pageListUser.getCopiedFrom() != null && pageListUser.getCopiedFrom().length() > 0) {
					// Inverse of the first mapping in setupData, applied only to copies. Example:
					// a row stored as 00001_0000000006 with CopiedFrom set to an id is reported as
					// 00001_0000000003; the same status with CopiedFrom null or empty stays
					// 00001_0000000006. The status is dereferenced in the test above, so each row
					// read here must carry a status value.
					pageListUser.setApprovalStatus("00001_0000000003");
				}
				
				// The object is marked loaded only after every field has been set; an exception
				// above leaves it unmarked and is rethrown by the catches below.
				pageListUser.setLoaded(true);
				retval = true;

			} catch (RuntimeException ex) {
				_logger.log(Level.SEVERE, ex.getMessage(), ex);
				throw ex;
			} catch (SQLException ex) {
				_logger.log(Level.SEVERE, ex.getMessage(), ex);
				throw ex;
			}
		}

		return retval;
	}

	/**
     * Returns the first approval found for the user, approver/approver group, document version, stage and page,
	 * or null if there is none.
	 *
	 **/

	public PageListUserApproval loadByDocVersionIDandPageNrandStageID(final AppContext ctx, String userID, String approverID, String approverGroupID, String docVersionID, int PageNr, String stageID)
    {
		// Stays null unless a first row is found and loaded. Null is also returned when the query
		// fails, because the catches below only log, so callers can't tell a missing row from a
		// failed query.
		PageListUserApproval pageListUserApproval = null;
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";
		try
		{
			// The formatter comes from the context and is cleared first, so no view, condition or
			// ordering left from an earlier query carries over into this one.
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(PageListUserApprovalDB.VIEWNAME);
			// Document version, user and stage are all required conditions here; none of them is
			// dropped for an empty value, unlike in the list lookups.
			formatter.addIdWhereField(docVersionID, PageListUserApprovalDB.Columns.DOCVERSIONID, (short) 1);
			formatter.addIdWhereField(userID, PageListUserApprovalDB.ViewColumns.USERID, (short) 1);
			formatter.addIdWhereField(stageID, PageListUserApprovalDB.Columns.STAGEID, (short) 1);
			formatter.addIntWhereField(PageNr, PageListUserApprovalDB.ViewColumns.VERSIONPAGEINDEX, (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
			// An approverID that fails IdGenerator.isIDFormat turns into a null check on the
			// column instead of being dropped, so a caller passing no approver matches only rows
			// that have no approver. The approver group below follows the same rule.
			if (IdGenerator.isIDFormat(approverID))
				formatter.addIdWhereField(approverID, PageListUserApprovalDB.ViewColumns.APPROVERID, (short) 1);
			else
				formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.APPROVERID);
			if (IdGenerator.isIDFormat(approverGroupID))
				formatter.addIdWhereField(approverGroupID, PageListUserApprovalDB.ViewColumns.APPROVERGROUPID, (short) 1);
			else
				formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.APPROVERGROUPID);
			// Status condition with comparison code 11 on id 00001_0000000002; the same condition
			// appears in the other single-row lookups, in the batch status fetcher, and in
			// loadApprovalStatuses when include_pending is false.
			formatter.addIdWhereField("00001_0000000002", PageListUserApprovalDB.ViewColumns.APPROVERSTATUS, (short) 11);

			statementString = formatter.getStatement();

			// Execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Only the first row is read. No ORDER BY is set, so if several rows match, which one
			// comes back depends on the order the database returns them in.
			if (rs.next())
			{
				pageListUserApproval = new PageListUserApproval();
				loadData(rs, pageListUserApproval);
				pageListUserApproval.successfulUpdate();
			}

		}
		catch (SQLException ex)
		{
		    _logger.log(Level.SEVERE, ex.getMessage(), ex);

		}
		catch (Exception ex)
		{
		   _logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		finally
		{
			// The result set is closed before its statement; a failure while closing is ignored so
			// it can't replace the value being returned.
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException e)
			{

			}
		}
		return pageListUserApproval;
	}

	/**
	 * Returns the approval copied from the given approval for the document version and stage, or null.
	 */
	public PageListUserApproval loadByCopiedFrom(final AppContext ctx, String copiedFromID, String docVersionID, String stageID) throws SQLException
    {
		// Unlike the lookups around it, this one applies no status or page condition, and it
		// rethrows SQLException after logging, so a null result means only that no copy of
		// copiedFromID exists for that version and stage.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(PageListUserApprovalDB.VIEWNAME);
		formatter.addIdWhereField(docVersionID, PageListUserApprovalDB.Columns.DOCVERSIONID, (short) 1);
		formatter.addIdWhereField(copiedFromID, PageListUserApprovalDB.Columns.COPIEDFROM, (short) 1);
		formatter.addIdWhereField(stageID, PageListUserApprovalDB.Columns.STAGEID, (short) 1);
		formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);

		String statement = formatter.getStatement();
		// try-with-resources closes the ResultSet and then the Statement, in reverse order of
		// opening, whether loadData returns or throws.
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statement)) {
		    PageListUserApproval pageListUserApproval = null;
			if (rs.next()) {
			    pageListUserApproval = new PageListUserApproval();
				loadData(rs, pageListUserApproval);
				pageListUserApproval.successfulUpdate();
			}
			return pageListUserApproval;
        }
        catch(SQLException e) {
			_logger.log(Level.SEVERE, "PageListUserApprovalDB: loadByCopiedFrom", e);
			throw e;
		}
	}

	/**
     * Returns the first approval found for the user, document version and page, or null if there is none.
	 *
	 **/
	public PageListUserApproval loadByDocVersionIDandPageNr(final AppContext ctx, String userID, String docVersionID, int PageNr)
    {
		// Same pattern as the stage lookup but with no stage, approver or approver-group
		// conditions, so the first matching row of any stage and any approver is returned.
		// Failures are logged and give null, just like no match.
		PageListUserApproval pageListUserApproval = null;
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(PageListUserApprovalDB.VIEWNAME);
			formatter.addIdWhereField(docVersionID, PageListUserApprovalDB.Columns.DOCVERSIONID, (short) 1);
			formatter.addIdWhereField(userID, PageListUserApprovalDB.ViewColumns.USERID, (short) 1);
			formatter.addIntWhereField(PageNr, PageListUserApprovalDB.ViewColumns.VERSIONPAGEINDEX, (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
			formatter.addIdWhereField("00001_0000000002", PageListUserApprovalDB.ViewColumns.APPROVERSTATUS, (short) 11);
			statementString = formatter.getStatement();

			// Execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			if (rs.next())
			{
				pageListUserApproval = new PageListUserApproval();
				loadData(rs, pageListUserApproval);
				pageListUserApproval.successfulUpdate();
			}

		}
		catch (SQLException ex)
		{
		    _logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		catch (Exception ex)
		{
		    _logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException e)
			{

			}
		}
		return pageListUserApproval;
	}

	/**
     * Return Approval for specific group id for docVersionID, stage id and document page number in which user/approver may approve pages.
	 *
	 **/
	public PageListUserApproval loadGroupApprovalByDocVersionIDandPageNrandStageID(final AppContext ctx, String groupID, String originalApproverID, String docVersionID, int PageNr, String stageID)
    {
		// Matches on group id instead of user id. Errors are logged and give null, the same as
		// when no row matches.
		PageListUserApproval pageListUserApproval = null;
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";
		try
		{

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(PageListUserApprovalDB.VIEWNAME);
			formatter.addIdWhereField(docVersionID, PageListUserApprovalDB.Columns.DOCVERSIONID, (short) 1);
			formatter.addIdWhereField(stageID, PageListUserApprovalDB.Columns.STAGEID, (short) 1);
			formatter.addIdWhereField(groupID, PageListUserApprovalDB.ViewColumns.GROUPID, (short) 1);
			formatter.addIntWhereField(PageNr, PageListUserApprovalDB.ViewColumns.VERSIONPAGEINDEX, (short) 1, (short) -1);
			// An original approver in ID format must match exactly; otherwise only rows with no
			// approver qualify.
			if (IdGenerator.isIDFormat(originalApproverID))
				formatter.addIdWhereField(originalApproverID, PageListUserApprovalDB.ViewColumns.APPROVERID, (short) 1);
			else
				formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.APPROVERID);
			// The approver group must always be empty here, whereas the user-based lookup can
			// match a given approver group.
			formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.APPROVERGROUPID);
			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
			formatter.addIdWhereField("00001_0000000002", PageListUserApprovalDB.ViewColumns.APPROVERSTATUS, (short) 11);
			statementString = formatter.getStatement();
			// Execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			if (rs.next())
			{
				pageListUserApproval = new PageListUserApproval();
				loadData(rs, pageListUserApproval);
				pageListUserApproval.successfulUpdate();
			}

		}
		catch (SQLException ex)
		{
		    _logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		catch (Exception ex)
		{
		    _logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException e)
			{

			}
		}
		return pageListUserApproval;
	}

	/**
     * loadListByDocVersionIDPageNrStageID Return a list of Approval for specific UserId for docVersionID, stage id and document page number in which user/approver may approve pages.
	 * Group approvals are included only if includeGroups is set.
	 *
	 */

	public Vector<PageListUserApproval> loadListByDocVersionIDPageNrStageID(final AppContext ctx, String userID, String approverID, String approverGroupID, String docVersionID, int PageNr, String stageID, boolean includeGroups)
    {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		PageListUserApproval pageListUserApproval = null;
		// Returned even when the query fails, holding whatever rows were added before the failure,
		// since both catches only log.
		Vector<PageListUserApproval> list = new Vector<PageListUserApproval>();
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(PageListUserApprovalDB.VIEWNAME);
			formatter.addIdWhereField(docVersionID, PageListUserApprovalDB.Columns.DOCVERSIONID, (short) 1);
			// Stage and user are optional here: an id that fails isIDFormat drops its condition
			// entirely and widens the match. Approver and approver group instead fall back to null
			// checks and so narrow it. Example: stageID null with an approverID in ID format
			// returns that approver's rows for the page across all stages.
			if (IdGenerator.isIDFormat(stageID))
				formatter.addIdWhereField(stageID, PageListUserApprovalDB.Columns.STAGEID, (short) 1);
			if (IdGenerator.isIDFormat(userID))
				formatter.addIdWhereField(userID, PageListUserApprovalDB.ViewColumns.USERID, (short) 1);
			if (IdGenerator.isIDFormat(approverID))
				formatter.addIdWhereField(approverID, PageListUserApprovalDB.ViewColumns.APPROVERID, (short) 1);
			else
				formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.APPROVERID);
			if (IdGenerator.isIDFormat(approverGroupID))
				formatter.addIdWhereField(approverGroupID, PageListUserApprovalDB.ViewColumns.APPROVERGROUPID, (short) 1);
			else
				formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.APPROVERGROUPID);
			formatter.addIntWhereField(PageNr, PageListUserApprovalDB.ViewColumns.VERSIONPAGEINDEX, (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
			statementString = formatter.getStatement();

			// Execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next())
			{
				pageListUserApproval = new PageListUserApproval();
				loadData(rs, pageListUserApproval);

				// The group filter runs in Java after the row is loaded, not in SQL. Example: with
				// includeGroups false, a row with group id G1 is loaded but left out, while one
				// with a null or empty group id is kept; with includeGroups true both are kept.
				if (!includeGroups)
				{
					// check if approved by group
					String groupID = pageListUserApproval.getGroupID();
					boolean groupApp = false;
					if (groupID != null && groupID.length() > 0)
					{
						// it is a group approval
						// do not include in Array
						groupApp = true;
					}
					if (!groupApp)
					{
						// not a group approval
						list.add(pageListUserApproval);
					}
				}
				else
					list.add(pageListUserApproval);
				// Called for every loaded row, including rows that the group filter left out of
				// the list.
				pageListUserApproval.successfulUpdate();
			}

		}
		catch (SQLException ex)
		{
		    _logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		catch (RuntimeException ex)
		{
		  _logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (SQLException e)
			{
			}
			try
			{
				if (s != null)
					s.close();
			}
			catch (SQLException e)
			{
			}

		}
		return list;
	}

	/**
	 * loadListByDocIDPageNrStageID Return a list of Approval for specific UserId and document id, stage id and document page number in which approver may approve pages.
	 * Group approvals are included only if includeGroups is set.
	 *
	 */

	public Vector<PageListUserApproval> loadListByDocIDPageNrStageID(final AppContext ctx, String userID, String docID, int PageNr, String stageID, boolean includeGroups)
    {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		PageListUserApproval pageListUserApproval = null;
		// As in the version-based list, a failure leaves the list with the rows collected so far
		// and is only logged.
		Vector<PageListUserApproval> list = new Vector<PageListUserApproval>();
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(PageListUserApprovalDB.VIEWNAME);
			// Filters on the document id rather than a version id, so rows from every version of
			// the document can be returned.
			formatter.addIdWhereField(docID, PageListUserApprovalDB.ViewColumns.DOCID, (short) 1);

			// Here stage and user are dropped only when null or empty, not by the isIDFormat test
			// the version-based list uses, so a non-empty value in another format is still passed
			// on as a condition.
			if (stageID != null && stageID.length() > 0)
				formatter.addIdWhereField(stageID, PageListUserApprovalDB.Columns.STAGEID, (short) 1);
			if (userID != null && userID.length() > 0)
				formatter.addIdWhereField(userID, PageListUserApprovalDB.ViewColumns.USERID, (short) 1);
			formatter.addIntWhereField(PageNr, PageListUserApprovalDB.ViewColumns.VERSIONPAGEINDEX, (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
			statementString = formatter.getStatement();

			// Execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next())
			{
				pageListUserApproval = new PageListUserApproval();
				loadData(rs, pageListUserApproval);
				if (!includeGroups)
				{
					// check if approved by group
					String groupID = pageListUserApproval.getGroupID();
					boolean groupApp = false;
					if (groupID != null && groupID.length() > 0)
					{
						// it is a group approval
						// do not include in Array
						groupApp = true;
					}
					if (!groupApp)
					{
						// not a group approval
						list.add(pageListUserApproval);
					}
				}
				else
					list.add(pageListUserApproval);
				pageListUserApproval.successfulUpdate();
			}
		}

		catch (SQLException ex)
		{
		    _logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		catch (RuntimeException ex)
		{
		    _logger.log(Level.SEVERE, ex.getMessage(), ex);
		}

		finally
		{
			try
			{
				if (rs != null)
					rs.close();
			}
			catch (SQLException e)
			{
			}
			try
			{
				if (s != null)
					s.close();
			}
			catch (SQLException e)
			{
			}

		}
		return list;
	}

	/**
	 * The approvals given through forwarded action forwardedApprovalID for docVersionID, stage id
	 * and document page number; group approvals only if includeGroups is set.
	 */
	public Vector<PageListUserApproval> loadByDocVersionIDPageNrStageIDForwardedApproval(final AppContext ctx, String forwardedApprovalID, String docVersionID,
	        int PageNr, String stageID, boolean includeGroups)
	{
		// The formatter is set up outside the try, so an exception while building the conditions
		// propagates to the caller instead of being logged; only SQL errors from running the query
		// are caught.
		Vector<PageListUserApproval> list = new Vector<PageListUserApproval>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(PageListUserApprovalDB.VIEWNAME);
		formatter.addIdWhereField(stageID, PageListUserApprovalDB.Columns.STAGEID, (short) 1);
		// The forwarded approver id is required; rows given directly rather than through that
		// forward are not matched.
		formatter.addIdWhereField(forwardedApprovalID, PageListUserApprovalDB.ViewColumns.FORWARDEDAPPROVERID, (short) 1);
		formatter.addIntWhereField(PageNr, PageListUserApprovalDB.ViewColumns.VERSIONPAGEINDEX, (short) 1, (short) -1);
		formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
		formatter.addIdWhereField(docVersionID, PageListUserApprovalDB.Columns.DOCVERSIONID, (short) 1);
		String statementString = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString))
		{
			while (rs.next())
			{
				PageListUserApproval pageListUserApproval = new PageListUserApproval();
				loadData(rs, pageListUserApproval);
				// One test covers both group cases: with includeGroups set every row is kept,
				// otherwise only rows whose group id has no value by StringUtils.checkForValue.
				if (includeGroups || !StringUtils.checkForValue(pageListUserApproval.getGroupID()))
					list.add(pageListUserApproval);
				pageListUserApproval.successfulUpdate();
			}
		}
		catch (SQLException ex) {
		    // Logs the SQL text rather than the exception message, and returns the rows collected
		    // before the failure.
		    _logger.log(Level.SEVERE, statementString, ex);
		}
		return list;
	}

	/**
     * loadListByPageNrStageID Return a list of Approval for specific UserId for docVersionID, stage id and document page number in which user may approve pages.
     * Group approvals are included only if includeGroups is set.
	 *
	 **/
	public Vector<PageListUserApproval> loadListByPageNrStageID(final AppContext ctx, String userID, int PageNr, String docVersionID, String stageID, boolean includeGroups,
	        String originalApproverID, String originalApproverGroupID)
    {
		// Note the parameter order: the page number comes before docVersionID here, unlike
		// loadListByDocVersionIDPageNrStageID, which is easy to swap with both being plain values.
		// Failures are logged and the list is returned as far as it got.
		String statementString = "";
		Vector<PageListUserApproval> list = new Vector<PageListUserApproval>();
		Statement s = null;
		ResultSet rs = null;
		PageListUserApproval pageListUserApproval = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(PageListUserApprovalDB.VIEWNAME);
			// Stage, user and document version are required conditions, each passed to
			// addIdWhereField whatever its format.
			formatter.addIdWhereField(stageID, PageListUserApprovalDB.Columns.STAGEID, (short) 1);
			formatter.addIdWhereField(userID, PageListUserApprovalDB.ViewColumns.USERID, (short) 1);
			formatter.addIntWhereField(PageNr, PageListUserApprovalDB.ViewColumns.VERSIONPAGEINDEX, (short) 1, (short) -1);
			// The original approver and approver group each either match exactly or, when not in
			// ID format, require a null column.
			if(IdGenerator.isIDFormat(originalApproverID)) {
                formatter.addIdWhereField(originalApproverID, PageListUserApprovalDB.ViewColumns.APPROVERID, (short) 1);
            }
			else {
                formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.APPROVERID);
            }

            if(IdGenerator.isIDFormat(originalApproverGroupID)) {
                formatter.addIdWhereField(originalApproverGroupID, PageListUserApprovalDB.ViewColumns.APPROVERGROUPID, (short) 1);
            }
            else {
                formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.APPROVERGROUPID);
            }
			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
			formatter.addIdWhereField(docVersionID, PageListUserApprovalDB.Columns.DOCVERSIONID, (short) 1);
			statementString = formatter.getStatement();

			// Execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next())
			{
				pageListUserApproval = new PageListUserApproval();
				loadData(rs, pageListUserApproval);

				// The group filter works as in the other list lookups: with includeGroups false,
				// rows with a non-empty group id are loaded and then left out.
				if (!includeGroups)
				{
					// check if approved by group
					String groupID = pageListUserApproval.getGroupID();
					boolean groupApp = false;
					if (groupID != null && groupID.length() > 0)
					{
						// it is a group approval
						// do not include in Array
						groupApp = true;
					}
					if (!groupApp)
					{
						// not a group approval
						list.add(pageListUserApproval);
					}
				}
				else
					list.add(pageListUserApproval);
				pageListUserApproval.successfulUpdate();
			}
		}
		catch (SQLException ex) {
		    _logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		catch (Exception ex)
		{
		    _logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException e)
			{

			}
		}
		return list;

	}


	/**
	 * Looks for one uncopied approval on a page for a stage name within a document. When nothing
	 * matches it returns a new, unloaded PageListUserApproval rather than null; SQLException is
	 * logged and rethrown.
	 */
	public PageListUserApproval loadNonPendingNonForcedByStageNameDocId(final AppContext ctx, int PageNr, String stageName, String docID,
	        String userApproverID, String groupApproverID, String originalApproverID, String originalApproverGroupID) throws SQLException
    {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(PageListUserApprovalDB.VIEWNAME);

	    // Get only top result
		if(formatter.getDBType() == 0 || formatter.getDBType() == 2) {
			formatter.setTop(1);
		}
		else if(formatter.getDBType() == 1) {
			formatter.addIntWhereField(1, "rownum", (short) 5, (short) -1);
		}

		// Four status conditions with code 11 are added, one per id; three of the ids
		// (00001_0000000005, 00001_0000000007, 00001_0000000004) are exactly those
		// getForcedSubmittedStatusList returns.
		formatter.addIdWhereField("00001_0000000002", PageListUserApprovalDB.Columns.APPROVERSTATUS, (short) 11);
		formatter.addIdWhereField("00001_0000000005", PageListUserApprovalDB.Columns.APPROVERSTATUS, (short) 11);
		formatter.addIdWhereField("00001_0000000007", PageListUserApprovalDB.Columns.APPROVERSTATUS, (short) 11);
		formatter.addIdWhereField("00001_0000000004", PageListUserApprovalDB.Columns.APPROVERSTATUS, (short) 11);
		formatter.addIdWhereField(docID, PageListUserApprovalDB.Columns.DOCID, (short) 1);
		// The stage is matched by name, not id, so stages with the same name in any version of the
		// document qualify.
		formatter.addStringWhereField(stageName, PageListUserApprovalDB.Columns.STAGENAME, (short) 1, (short) 4);
		formatter.addIntWhereField(PageNr, PageListUserApprovalDB.ViewColumns.VERSIONPAGEINDEX, (short) 1, (short) -1);
		// A group approver in ID format selects by group id only; otherwise the user id is
		// required and the group id must be null, so the branch decides between group rows and
		// rows with no group.
		if(IdGenerator.isIDFormat(groupApproverID)) {
            formatter.addIdWhereField(groupApproverID, PageListUserApprovalDB.ViewColumns.GROUPID, (short) 1);
        }
		else {
            formatter.addIdWhereField(userApproverID, PageListUserApprovalDB.ViewColumns.USERID, (short) 1);
            formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.GROUPID);
		}

		if(IdGenerator.isIDFormat(originalApproverID)) {
            formatter.addIdWhereField(originalApproverID, PageListUserApprovalDB.ViewColumns.APPROVERID, (short) 1);
        }
		else {
            formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.APPROVERID);
        }

		if(IdGenerator.isIDFormat(originalApproverGroupID)) {
            formatter.addIdWhereField(originalApproverGroupID, PageListUserApprovalDB.ViewColumns.APPROVERGROUPID, (short) 1);
        }
		else {
            formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.APPROVERGROUPID);
        }

        // Copied rows are excluded, so the copy status mapping in loadData never affects what this
        // method returns.
        formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.COPIEDFROM);
		formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
		// Ordered by last_modified with order code 1, the code the listing methods below use for
		// descending, so together with the row limit the row that sorts first by that column is
		// returned.
		formatter.addOrderByField("last_modified", (short) -1, (short) 1);

		String statement = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statement)) {
            // Created before the read so the caller always gets an object; whether it was loaded
            // is what tells a hit from a miss.
            PageListUserApproval pageListUserApproval = new PageListUserApproval();
			if (rs.next()) {
				loadData(rs, pageListUserApproval);
				pageListUserApproval.successfulUpdate();
			}
			return pageListUserApproval;
		}
		catch(SQLException e) {
		    _logger.log(Level.SEVERE, "PageListUserApprovalDB: loadNonPendingByStageNameDocId", e);
			throw e;
		}
	}
	/**
	 * loadGroupApprovalListByDocVersionIDPageNrStageID Return a list of Approval for specific GroupId for docVersionID, stage id and document page
	 * number in which user may approve pages. This returns only approvals made by groupID. Not other solo Approvals.
	 *
	 *
	 */
	public Vector<PageListUserApproval> loadGroupApprovalListByDocVersionIDPageNrStageID(final AppContext ctx, String groupID, String approverID, String docVersionID, int PageNr,
	        String stageID)
    {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		PageListUserApproval pageListUserApproval = null;
		// Returned even on failure, with the rows read so far; errors are only logged.
		Vector<PageListUserApproval> list = new Vector<PageListUserApproval>();
		try
		{

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(PageListUserApprovalDB.VIEWNAME);
			formatter.addIdWhereField(docVersionID, PageListUserApprovalDB.Columns.DOCVERSIONID, (short) 1);
			formatter.addIdWhereField(groupID, PageListUserApprovalDB.ViewColumns.GROUPID, (short) 1);

			formatter.addIntWhereField(PageNr, PageListUserApprovalDB.ViewColumns.VERSIONPAGEINDEX, (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
			// The stage condition is added only when StringUtils.checkForValue accepts the stage
			// id, so a missing stage returns the group's rows across all stages of the version.
			if(StringUtils.checkForValue(stageID)) {
                formatter.addIdWhereField(stageID, PageListUserApprovalDB.Columns.STAGEID, (short) 1);
            }
			if(IdGenerator.isIDFormat(approverID)) {
                formatter.addIdWhereField(approverID, PageListUserApprovalDB.ViewColumns.APPROVERID, (short) 1);
            }
			else {
                formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.APPROVERID);
            }
			// The approver group must be null, while the approver either matches or must be null
			// as well.
			formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.APPROVERGROUPID);
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next())
			{
				pageListUserApproval = new PageListUserApproval();
				// No group filter applies here: the query already limits rows to the given group,
				// so every loaded row goes into the list.
				loadData(rs, pageListUserApproval);
				// All approvals in this case will pass through
				list.add(pageListUserApproval);
				pageListUserApproval.successfulUpdate();
			}
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		catch (Exception ex)
		{
		    _logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException e)
			{

			}
		}
		return list;
	}

	/**
	 * loadGroupApprovalListByPageNrStageID Return a list of Approval for specific GroupId for docVersionID, stage id and document page
	 * number in which user may approve pages. This returns only approvals made by groupID. Not other solo Approvals.
	 *
	 *
	 */
	public Vector<PageListUserApproval> loadGroupApprovalListByPageNrStageID(final AppContext ctx, String groupID, String approverID, String approverGroupID, int PageNr, String docVersionID,
	        String stageID)
    {
		// The page number again comes before docVersionID in the parameters. Unlike the previous
		// group list, the stage is always a condition and the approver group may be matched
		// exactly instead of only null-checked.
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		PageListUserApproval pageListUserApproval = null;
		Vector<PageListUserApproval> list = new Vector<PageListUserApproval>();
		try
		{

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(PageListUserApprovalDB.VIEWNAME);
			formatter.addIdWhereField(groupID, PageListUserApprovalDB.ViewColumns.GROUPID, (short) 1);
			formatter.addIntWhereField(PageNr, PageListUserApprovalDB.ViewColumns.VERSIONPAGEINDEX, (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
			formatter.addIdWhereField(docVersionID, PageListUserApprovalDB.Columns.DOCVERSIONID, (short) 1);
			formatter.addIdWhereField(stageID, PageListUserApprovalDB.Columns.STAGEID, (short) 1);
			if (IdGenerator.isIDFormat(approverID))
				formatter.addIdWhereField(approverID, PageListUserApprovalDB.ViewColumns.APPROVERID, (short) 1);
			else
				formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.APPROVERID);
			if (IdGenerator.isIDFormat(approverGroupID))
				formatter.addIdWhereField(approverGroupID, PageListUserApprovalDB.ViewColumns.APPROVERGROUPID, (short) 1);
			else
				formatter.addIsNullWhereField(PageListUserApprovalDB.ViewColumns.APPROVERGROUPID);
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next())
			{
				pageListUserApproval = new PageListUserApproval();
				loadData(rs, pageListUserApproval);
				// All approvals in this case will pass through
				list.add(pageListUserApproval);
				pageListUserApproval.successfulUpdate();
			}
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, ex.getMessage(), ex);

		}
		catch (Exception ex)
		{
		    _logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException e)
			{

			}
		}
		return list;
	}

	/**
	 * Load information from the approval table by id.
	 *
	 * @param Id
	 *            Id of the row to load
	 * @param base
	 *            PageListUserApproval to update with loaded data
	 *
	 * @return True if successful, false otherwise
	 * @throws SQLException
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		// Loads by id from TABLENAME, while every query in this class reads VIEWNAME.
		return super.load(ctx, PageListUserApprovalDB.TABLENAME, Id, base);
	}

	/** Loads the approval statuses of a document version page, optionally limited to a stage.
	 * 	Pending approvals are left out unless include_pending is set.
	 * 
	 **/
	public Vector<PageListUserApproval> loadApprovalStatuses(AppContext ctx, String docVersionID, String stageID, int pageNr, boolean include_pending)
	        throws SQLException, Exception
	{
		// No user or approver condition is set, so all approvals on the page are returned,
		// optionally narrowed to one stage.
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		PageListUserApproval pageListUserApproval = null;
		Vector<PageListUserApproval> pageListUserApprovalList = new Vector<PageListUserApproval>();
		try
		{

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(PageListUserApprovalDB.VIEWNAME);
			formatter.addIdWhereField(docVersionID, PageListUserApprovalDB.Columns.DOCVERSIONID, (short) 1);
			// Only a null stageID drops the stage condition; an empty string is still passed on to
			// addIdWhereField as a condition.
			if (stageID != null)
				formatter.addIdWhereField(stageID, PageListUserApprovalDB.Columns.STAGEID, (short) 1);
			formatter.addIntWhereField(pageNr, PageListUserApprovalDB.ViewColumns.VERSIONPAGEINDEX, (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
			if (include_pending != true)
			{
				// Do not show pending approvals when get statuses
				formatter.addIdWhereField("00001_0000000002", PageListUserApprovalDB.ViewColumns.APPROVERSTATUS, (short) 11);
			}

			statementString = formatter.getStatement();

			// Execute the query
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Every loaded row is kept, with successfulUpdate called before it is added to the
			// list.
			while (rs.next())
			{
				pageListUserApproval = new PageListUserApproval();
            	loadData(rs, pageListUserApproval);
				pageListUserApproval.successfulUpdate();
				pageListUserApprovalList.add(pageListUserApproval);
			}
		}
		catch (SQLException ex)
		{
			// Errors are logged and rethrown, as the signature declares SQLException.
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw ex;
		}
		catch (Exception ex)
		{
		    // Non-SQL exceptions are only logged, and the rows read so far are returned.
		    _logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException e)
			{

			}
		}
		return pageListUserApprovalList;
	}

	/**
	 * Wraps the two ids in a Pair key and hands it, with a new LoadApprovalStatuses fetcher, to
	 * the handler; the handler's FetchResult is returned as it is.
	 */
	public FetchResult<List<PageListUserApproval>> loadApprovalStatuses(FetchHandler fh, final AppContext ctx, final String docVersionID, final String stageID) {
		return fh.requestItem(ctx, new Pair<String, String>(docVersionID, stageID), new LoadApprovalStatuses());
	}

	/**
	 * Batch loader for approval statuses keyed by (document version, stage). It reads only rows
	 * with VersionPageIndex -1 and the status condition on 00001_0000000002, for all keys in one
	 * query.
	 */
	public class LoadApprovalStatuses implements Fetcher<AppContext, Pair<String, String>, List<PageListUserApproval>> {

		@Override
		public String getBulkIdentifier() {
			// The class name alone, as this fetcher has no settings that change the query it
			// builds.
			return this.getClass().getName();
		}

		@Override
		public Map<Pair<String, String>, List<PageListUserApproval>> load(AppContext ctx, List<Pair<String, String>> ids) throws Exception {

			Map<Pair<String, String>, List<PageListUserApproval>> result = new HashMap<Pair<String, String>, List<PageListUserApproval>>();

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(PageListUserApprovalDB.VIEWNAME);

			// Matches each (DocVersion_Id, Stage_ID) pair in ids as a tuple, so one query serves
			// the whole batch.
			formatter.addIdTupleSetWhereField(ids, PageListUserApprovalDB.Columns.DOCVERSIONID, PageListUserApprovalDB.Columns.STAGEID);
			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
			formatter.addIntWhereField(-1, PageListUserApprovalDB.ViewColumns.VERSIONPAGEINDEX, (short) 1, (short) -1);
			formatter.addIdWhereField("00001_0000000002", PageListUserApprovalDB.Columns.APPROVERSTATUS, (short) 11);
			// setupResultFields adds nothing in this class, so the formatter's result fields are
			// left as they are.
			setupResultFields(formatter);

			// Every requested key gets an empty list up front, so a key with no matching rows maps
			// to an empty list rather than being absent from the map.
			for (Pair<String, String> id : ids)
				result.put(id, new LinkedList<PageListUserApproval>());

			String statementString = formatter.getStatement();

			try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {

				while (rs.next()) {
					PageListUserApproval approval = new PageListUserApproval();
					// Each row is filed under a Pair rebuilt from its document version and stage,
					// which finds the pre-filled list only if Pair compares by content. Rows whose
					// base load fails are skipped. Example: ids (V1,S1) and (V1,S2) with rows only
					// for (V1,S1) give (V1,S1) mapped to those rows and (V1,S2) mapped to an empty
					// list.
					if (loadData(rs, approval))
						result.get(new Pair<String, String>(approval.getDocVersionID(), approval.getStageID())).add(approval);
				}

			}
			catch (SQLException ex) {
				// Logs the SQL text and rethrows, so the whole batch fails together.
				_logger.log(Level.SEVERE, statementString, ex);
				throw ex;
			}

			return result;
		}

	}

	/**
	 * The key normalises each id; the flags come from which ids pass isIDFormat. Both forward
	 * flags are false, so the forwarded-approver column is neither in the tuple nor null-checked
	 * and rows with or without a forward are returned.
	 */
	public FetchResult<Vector<PageListUserApproval>> loadApprovalStatusByStageApprover(FetchHandler fh, final AppContext ctx, final String stageID, final String originalApprover,
	        final String originalApproverGroup, final String userID, final String groupID)
    {
		return fh.requestItem(ctx, new StageApproverID(stageID, originalApprover, originalApproverGroup, userID, groupID, null),
		        new LoadApprovalStatusByStageApprover(IdGenerator.isIDFormat(userID), !IdGenerator.isIDFormat(originalApprover), !IdGenerator.isIDFormat(originalApproverGroup),
		                !IdGenerator.isIDFormat(groupID), false, false));
	}

	/**
	 * As above, and for one forward: the approvals given through that forwarded action, or with no
	 * forwarded action ID the approvals not given through a forward.
	 */
	public FetchResult<Vector<PageListUserApproval>> loadApprovalStatusByStageApprover(FetchHandler fh, final AppContext ctx, final String stageID, final String originalApprover,
	        final String originalApproverGroup, final String userID, final String groupID, final String forwardedApproverID)
    {
		// With a forwarded id in ID format, that column joins the tuple; without one,
		// isForwardedApproverNull adds a null condition instead, so exactly one of the two forward
		// flags is true. Example: forwardedApproverID null gives flags false and true, and only
		// rows not given through a forward are read.
		return fh.requestItem(ctx, new StageApproverID(stageID, originalApprover, originalApproverGroup, userID, groupID, forwardedApproverID),
		        new LoadApprovalStatusByStageApprover(IdGenerator.isIDFormat(userID), !IdGenerator.isIDFormat(originalApprover), !IdGenerator.isIDFormat(originalApproverGroup),
		                !IdGenerator.isIDFormat(groupID), IdGenerator.isIDFormat(forwardedApproverID), !IdGenerator.isIDFormat(forwardedApproverID)));
	}

	/**
	 * Batch key for LoadApprovalStatusByStageApprover. The constructor turns each id except
	 * stageID that fails isIDFormat into null, so a key built from caller input and one rebuilt
	 * from a row compare equal when both lack a value.
	 */
	private class StageApproverID {
		/**
		 * All six fields are final, so the hash and equality of a key can't change while it sits
		 * in the result map.
		 */
		private final String stageID;
		private final String originalApprover;
		private final String originalApproverGroup;
		private final String userID;
		private final String groupID;
		private final String forwardedApproverID;

		public StageApproverID(String stageID, String originalApprover, String originalApproverGroup, String userID, String groupID, String forwardedApproverID) {
			// stageID is kept as given, without the isIDFormat check the other five ids get.
			this.stageID = stageID;
			if (IdGenerator.isIDFormat(originalApprover))
				this.originalApprover = originalApprover;
			else
				this.originalApprover = null;

			if (IdGenerator.isIDFormat(originalApproverGroup))
				this.originalApproverGroup = originalApproverGroup;
			else
				this.originalApproverGroup = null;

			if (IdGenerator.isIDFormat(userID))
				this.userID = userID;
			else
				this.userID = null;

			if (IdGenerator.isIDFormat(groupID))
				this.groupID = groupID;
			else
				this.groupID = null;

			if (IdGenerator.isIDFormat(forwardedApproverID))
				this.forwardedApproverID = forwardedApproverID;
			else
				this.forwardedApproverID = null;
		}

		/**
		 * hashCode and equals both cover all six fields and handle null. They must stay
		 * consistent, because the key is looked up in a HashMap when rows are filed.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((groupID == null) ? 0 : groupID.hashCode());
			result = prime * result + ((originalApprover == null) ? 0 : originalApprover.hashCode());
			result = prime * result + ((originalApproverGroup == null) ? 0 : originalApproverGroup.hashCode());
			result = prime * result + ((stageID == null) ? 0 : stageID.hashCode());
			result = prime * result + ((userID == null) ? 0 : userID.hashCode());
			result = prime * result + ((forwardedApproverID == null) ? 0 : forwardedApproverID.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Compares exact classes, so only another StageApproverID can be equal to this key.
			if (getClass() != obj.getClass())
				return false;
			StageApproverID other = (StageApproverID) obj;
			if (groupID == null) {
				if (other.groupID != null)
					return false;
			}
			else if (!groupID.equals(other.groupID))
				return false;
			if (originalApprover == null) {
				if (other.originalApprover != null)
					return false;
			}
			else if (!originalApprover.equals(other.originalApprover))
				return false;
			if (originalApproverGroup == null) {
				if (other.originalApproverGroup != null)
					return false;
			}
			else if (!originalApproverGroup.equals(other.originalApproverGroup))
				return false;
			if (stageID == null) {
				if (other.stageID != null)
					return false;
			}
			else if (!stageID.equals(other.stageID))
				return false;
			if (userID == null) {
				if (other.userID != null)
					return false;
			}
			else if (!userID.equals(other.userID))
				return false;
			if (forwardedApproverID == null) {
				if (other.forwardedApproverID != null)
					return false;
			}
			else if (!forwardedApproverID.equals(other.forwardedApproverID))
				return false;
			return true;
		}

	}

	/**
	 * Loads one batch of StageApproverID keys in a single query with VersionPageIndex -1. The
	 * flags decide which columns join the tuple match and which are compared with null.
	 */
	public class LoadApprovalStatusByStageApprover implements Fetcher<AppContext, StageApproverID, Vector<PageListUserApproval>> {

		/**
		 * The six flags are fixed per fetcher and decide both the query shape and the bulk
		 * identifier. Each key passed to load must have the shape they describe: a value wherever
		 * a column joins the tuple, null wherever the column is null-checked.
		 */
		private boolean filterOnUserID;
		private boolean isOriginalApproverNull;
		private boolean isOriginalApproverGroupNull;
		private boolean isGroupIDNull;
		private boolean filterOnForwardedApprover;
		private boolean isForwardedApproverNull;

		public LoadApprovalStatusByStageApprover(boolean filterOnUserID, boolean isOriginalApproverNull, boolean isOriginalApproverGroupNull, boolean isGroupIDNull,
		        boolean filterOnForwardedApprover, boolean isForwardedApproverNull) {
			this.filterOnUserID = filterOnUserID;
			this.isOriginalApproverNull = isOriginalApproverNull;
			this.isOriginalApproverGroupNull = isOriginalApproverGroupNull;
			this.isGroupIDNull = isGroupIDNull;
			this.filterOnForwardedApprover = filterOnForwardedApprover;
			this.isForwardedApproverNull = isForwardedApproverNull;
		}

		@Override
		public String getBulkIdentifier() {
			// Encodes all six flags, so two fetchers differing in any flag never report the same
			// identifier. The three null flags are encoded inverted ("0" when null). Example: user
			// filter on, approver present, approver group null, group present and no forward flags
			// gives the suffix "110100".
			return this.getClass().getName() + (filterOnUserID ? "1" : "0") + (isOriginalApproverNull ? "0" : "1") + (isOriginalApproverGroupNull ? "0" : "1") + (isGroupIDNull ? "0" : "1") + (filterOnForwardedApprover ? "1" : "0") + (isForwardedApproverNull ? "1" : "0");
		}

		@Override
		public Map<StageApproverID, Vector<PageListUserApproval>> load(AppContext ctx, List<StageApproverID> stageApproverIds) throws Exception {

			// Every requested key starts with an empty Vector, so keys without rows still get an
			// entry.
			Map<StageApproverID, Vector<PageListUserApproval>> result = new HashMap<StageApproverID, Vector<PageListUserApproval>>();
			for (StageApproverID stageApproverId : stageApproverIds)
				result.put(stageApproverId, new Vector<PageListUserApproval>());

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(PageListUserApprovalDB.VIEWNAME);
			setupResultFields(formatter);

			List<String> fieldNames = new ArrayList<String>();

			// The field order here must match the value order of each item below: stage, approver,
			// approver group, user, group, forward. Both lists are built with the same flag tests.
			fieldNames.add(PageListUserApprovalDB.Columns.STAGEID);

			if (!this.isOriginalApproverNull)
				fieldNames.add(PageListUserApprovalDB.ViewColumns.APPROVERID);

			if (!this.isOriginalApproverGroupNull)
				fieldNames.add(PageListUserApprovalDB.ViewColumns.APPROVERGROUPID);

			if (this.filterOnUserID)
				fieldNames.add(PageListUserApprovalDB.ViewColumns.USERID);

			if (!this.isGroupIDNull)
				fieldNames.add(PageListUserApprovalDB.ViewColumns.GROUPID);

			if (this.filterOnForwardedApprover)
				fieldNames.add(PageListUserApprovalDB.ViewColumns.FORWARDEDAPPROVERID);

			// Example: flags with user filter on, approver present, approver group null, group
			// present and no forward give the field names Stage_ID, Approver_ID, User_ID, Group_ID
			// and, for key (S1, A1, null, U1, G1, null), the item S1, A1, U1, G1.
			List<List<String>> items = new ArrayList<List<String>>();
			for (StageApproverID stageApproverID : stageApproverIds) {
				List<String> item = new ArrayList<String>();

				item.add(stageApproverID.stageID);

				if (!this.isOriginalApproverNull)
					item.add(stageApproverID.originalApprover);

				if (!this.isOriginalApproverGroupNull)
					item.add(stageApproverID.originalApproverGroup);

				if (this.filterOnUserID)
					item.add(stageApproverID.userID);

				if (!this.isGroupIDNull)
					item.add(stageApproverID.groupID);

				if (this.filterOnForwardedApprover)
					item.add(stageApproverID.forwardedApproverID);

				items.add(item);
			}

			// One tuple-set condition covers every key in the batch.
			formatter.addIdTupleSetWhereField(items, fieldNames);

			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
			// Only rows with page index -1 are read, the same as in LoadApprovalStatuses; unlike
			// that fetcher, no status condition is added.
			formatter.addIntWhereField(-1, PageListUserApprovalDB.ViewColumns.VERSIONPAGEINDEX, (short) 1, (short) -1);

			// Columns kept out of the tuple because their flag says null get a condition with a
			// null id instead, applied once to the whole batch. When both forward flags are false,
			// the forward column gets no condition at all.
			if (this.isOriginalApproverNull)
				formatter.addIdWhereField(null, PageListUserApprovalDB.ViewColumns.APPROVERID, (short) 1);

			if (this.isOriginalApproverGroupNull)
				formatter.addIdWhereField(null, PageListUserApprovalDB.ViewColumns.APPROVERGROUPID, (short) 1);

			if (this.isGroupIDNull)
				formatter.addIdWhereField(null, PageListUserApprovalDB.ViewColumns.GROUPID, (short) 1);

			if (this.isForwardedApproverNull)
				formatter.addIdWhereField(null, PageListUserApprovalDB.ViewColumns.FORWARDEDAPPROVERID, (short) 1);

			String statementString = formatter.getStatement();

			try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString);) {
				while (rs.next()) {
					PageListUserApproval pageListUserApproval = new PageListUserApproval();
					if (loadData(rs, pageListUserApproval)) {
						// The key is rebuilt from the row with the same null normalisation; user
						// and forward ids are taken only when they are part of the tuple, so the
						// rebuilt key matches the requested one. This relies on
						// getApprovalIdentity and getApprovalIdentityGroup returning the approver
						// and approver group set in loadData.
						StageApproverID StageApproverId = new StageApproverID(pageListUserApproval.getStageID(), pageListUserApproval.getApprovalIdentity(), pageListUserApproval
						        .getApprovalIdentityGroup(), this.filterOnUserID ? pageListUserApproval.getUserID() : null, pageListUserApproval.getGroupID(),
						        this.filterOnForwardedApprover ? pageListUserApproval.getForwardedApprovalID() : null);
						// Rows are appended in the order the database returns them; rows whose
						// base load failed were skipped above.
						result.get(StageApproverId).addElement(pageListUserApproval);
					}
				}
			}
			catch (SQLException ex) {
				_logger.log(Level.SEVERE, statementString, ex);
				throw ex;
			}

			return result;
		}

	}

	/**
	 * Keyed by the stage id alone, with a new LoadForceApprovalStatusByStageId fetcher; the
	 * handler's FetchResult is returned unchanged.
	 */
	public FetchResult<PageListUserApproval> loadForceApprovalStatusByStageId(FetchHandler fh, final AppContext ctx, final String stageID) {
		return fh.requestItem(ctx, stageID, new LoadForceApprovalStatusByStageId());
	}

	/**
	 * Batch loader that finds, for each stage, a non-deleted approval whose status is one of the
	 * force-submitted ids.
	 */
	public class LoadForceApprovalStatusByStageId implements Fetcher<AppContext, String, PageListUserApproval> {

		@Override
		public String getBulkIdentifier() {
			return this.getClass().getName();
		}

		@Override
		public Map<String, PageListUserApproval> load(AppContext ctx, List<String> stageIds) throws Exception {

			Map<String, PageListUserApproval> result = new HashMap<String, PageListUserApproval>();

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(PageListUserApprovalDB.VIEWNAME);
			setupResultFields(formatter);

			// Matches all requested stage ids in one set condition, combined with the set of
			// force-submitted status ids below.
			formatter.addIdSetWhereField(stageIds, PageListUserApprovalDB.Columns.STAGEID);

			List<String> forceSubmittedStatus = getForcedSubmittedStatusList();
			formatter.addIdSetWhereField(forceSubmittedStatus, PageListUserApprovalDB.Columns.APPROVERSTATUS);
			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
			String statementString = formatter.getStatement();
			try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString);) {
				while (rs.next()) {
					PageListUserApproval approval = new PageListUserApproval();
					// Later rows overwrite earlier ones for the same stage, so a stage keeps the
					// last matching row read. Stages with no matching row get no entry at all,
					// unlike the other two fetchers, which pre-fill every key.
					if (loadData(rs, approval))
						result.put(approval.getStageID(), approval);
				}
			}
			catch (SQLException ex) {
				_logger.log(Level.SEVERE, statementString, ex);
				throw ex;
			}

			return result;
		}

	}

	/**
	 * Lists the distinct stage ids of force-submitted approvals, optionally limited to a modification time range.
     *
	 */
	public Collection<String> listIDsForIndexRebuildForForceSubmittedApprovals(final AppContext ctx, final boolean descending, final long modifiedStart, final long modifiedEnd,
	        final boolean modifiedIncludeDeleted) throws SQLException {

		final ArrayList<String> out = new ArrayList<String>();

		final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(PageListUserApprovalDB.VIEWNAME);
		// Only Stage_ID is selected, so this returns distinct stage ids, not approval ids, for
		// rows with a force-submitted status.
		formatter.addResultField(PageListUserApprovalDB.Columns.STAGEID);

		List<String> forceSubmittedStatus = getForcedSubmittedStatusList();
		formatter.addIdSetWhereField(forceSubmittedStatus, PageListUserApprovalDB.Columns.APPROVERSTATUS);

		// Long.MIN_VALUE and Long.MAX_VALUE mean no bound, so only a limit the caller actually
		// sets adds a last_modified condition (code 4 for the start, 5 for the end). Example:
		// modifiedStart 1000 and modifiedEnd Long.MAX_VALUE add a single condition with
		// Timestamp(1000).
		if (modifiedStart != Long.MIN_VALUE) {
			formatter.addTimestampWhereField(new Timestamp(modifiedStart), "last_modified", (short) 4);
		}
		if (modifiedEnd != Long.MAX_VALUE) {
			formatter.addTimestampWhereField(new Timestamp(modifiedEnd), "last_modified", (short) 5);
		}
		// Deleted rows are listed too only when modifiedIncludeDeleted is set.
		if (!modifiedIncludeDeleted) {
			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
		}
		formatter.setDistinct(true);
		// descending maps to order code 1 and ascending to 0.
		formatter.addOrderByField(PageListUserApprovalDB.Columns.STAGEID, (short) -1, descending ? (short) 1 : (short) 0);

		final String statementString = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {

			while (rs.next()) {
				// Read by column name, which works because Stage_ID is the only result field.
				out.add(rs.getString(PageListUserApprovalDB.Columns.STAGEID));
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}

		// The count is logged after the result set is closed.
		_logger.log(Level.INFO, "Will return " + out.size() + " ids for " + tableName() + ".");
		return out;

	}


	/**
	 * Same query as the index-rebuild listing but with no time bounds and deleted rows always
	 * excluded; SQL and runtime errors are logged with the SQL text and rethrown.
	 */
	public Collection<String> listNonDeletedIDsForForceSubmittedApprovals(AppContext ctx, final boolean descending) throws SQLException {
		ArrayList<String> out = new ArrayList<String>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(PageListUserApprovalDB.VIEWNAME);
			formatter.addResultField(PageListUserApprovalDB.Columns.STAGEID);
			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);

			List<String> forceSubmittedStatus = getForcedSubmittedStatusList();
			formatter.addIdSetWhereField(forceSubmittedStatus, PageListUserApprovalDB.Columns.APPROVERSTATUS);

			formatter.setDistinct(true);
			formatter.addOrderByField(PageListUserApprovalDB.Columns.STAGEID, (short) -1, descending ? (short) 1 : (short) 0);

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next()) {
				out.add(rs.getString(PageListUserApprovalDB.Columns.STAGEID));
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			}
			catch (SQLException x) {
				// Close failures are logged but not rethrown, so they can't replace the result or
				// an exception already in flight.
				_logger.log(Level.SEVERE, statementString, x);
			}
		}
		// This log names VIEWNAME, while the index-rebuild listing logs tableName().
		_logger.log(Level.INFO, new StringBuilder().append("Will return ").append(out.size()).append(" ids for ").append(PageListUserApprovalDB.VIEWNAME).append(".").toString());
		return out;
	}

	/**
	 * Distinct stage ids of one user's force-submitted approvals, in no set order since no ORDER
	 * BY is added; deleted rows are included only when loadDeleted is set.
	 */
	public Collection<String> listForceSubmittedApprovalsForUser(final AppContext ctx, String userID, boolean loadDeleted) throws SQLException {
		final ArrayList<String> out = new ArrayList<String>();
		final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(PageListUserApprovalDB.VIEWNAME);
		formatter.addResultField(PageListUserApprovalDB.Columns.STAGEID);
		formatter.addIdWhereField(userID, PageListUserApprovalDB.ViewColumns.USERID, (short) 1);

		List<String> forceSubmittedStatus = getForcedSubmittedStatusList();
		formatter.addIdSetWhereField(forceSubmittedStatus, PageListUserApprovalDB.Columns.APPROVERSTATUS);
		formatter.setDistinct(true);

		if (! loadDeleted) {
			formatter.addBooleanWhereField(false, PageListUserApprovalDB.ViewColumns.DELETED);
		}
		final String statementString = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
			while (rs.next()) {
				out.add(rs.getString(PageListUserApprovalDB.Columns.STAGEID));
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		return out;
	}


	/**
	 * Update the approval in the database.
	 *
	 * @param ctx
	 *            Object used for DB connections and internal calls
	 * @param base
	 *            PageListUserApproval to be updated in DB
	 *
	 * @throws SQLException
	 */
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		// Writes to TABLENAME; the column values come from setupData.
		super.update(ctx, PageListUserApprovalDB.TABLENAME, base);
	}

	/**
	 * Insert the approval into the database.
	 *
	 * @param ctx
	 *            Object used for DB connections and internal calls
	 * @param inID
	 *            Id of the new row
	 * @param base
	 *            PageListUserApproval
	 *
	 * @throws SQLException
	 *             for SQL error
	 * @throws Exception
	 * @throws com.dorviza.webcenter.exceptions.NameConflictException
	 */
	@Override
	public void insert(AppContext ctx, String inID, BaseObject base) throws SQLException, Exception, NameConflictException
	{
		// Inserts into TABLENAME under inID; the column values come from setupData.
		super.insert(ctx, PageListUserApprovalDB.TABLENAME, inID, base);
	}

	/**
	 * Adds no result fields. The batch fetchers still call it, so any fields added here would also
	 * shape their queries.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	/**
     * Mark item as deleted.
	 *
	 * @param ctx
	 * @param inID
	 *            String for PageListUserApproval to delete
	 *
	 * @throws SQLException
	 * @throws Exception
	 */

	public void markAsDeleted(AppContext ctx, String inID) throws SQLException, Exception
	{
		// Delegates with the table name; the null and false arguments are passed on to the base
		// method as they stand.
		markAsDeleted(ctx, inID, PageListUserApprovalDB.TABLENAME, null, false);
	}

	/**
	 * Setup the update formatter with the values of the PageListUserApproval object.
	 *
	 * @param formatter
	 *            SqlUpdateFormatter to setup with values
	 * @param object
	 *            PageListUserApproval to be written to the database
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{

		// Each field casts object, so this must be given a PageListUserApproval; any other
		// BaseObject fails with ClassCastException.
		formatter.addStringField(PageListUserApprovalDB.Columns.DOCVERSIONID, ((PageListUserApproval) object).getDocVersionID(), false);
		formatter.addStringField(PageListUserApprovalDB.Columns.DOCID, ((PageListUserApproval) object).getDocID(), false);
		formatter.addStringField(PageListUserApprovalDB.Columns.PROJECTID, ((PageListUserApproval) object).getProjectID(), false);

		// appStatus may be replaced below; the replaced value is both what gets written and what
		// the rejection check tests. getApprovalStatus is dereferenced, so the object must carry a
		// status.
		String appStatus = ((PageListUserApproval) object).getApprovalStatus();
		String comments = ((PageListUserApproval) object).getApprovalComment();
		
		// A non-empty comment stores these statuses under their commented variant
		if (appStatus.equalsIgnoreCase("00001_0000000003") && (comments != null && comments.trim().length() != 0)) {
    		// loadData maps 00001_0000000006 back to 00001_0000000003 only for copied rows, so an
    		// uncopied approval written here with a comment reads back as 00001_0000000006.
    		appStatus = "00001_0000000006";
    	}	
    	// Example: status 00001_0000000005 with the comment " ok " is written as 00001_0000000007;
    	// with a comment of only spaces it stays 00001_0000000005, since the comment is trimmed
    	// before its length is checked.
    	if (appStatus.equalsIgnoreCase("00001_0000000005") && (comments != null && comments.trim().length() != 0)) {
    		appStatus = "00001_0000000007";
    	}
    	
		formatter.addStringField(PageListUserApprovalDB.Columns.APPROVERSTATUS, appStatus, false);

		// The comment is written as given, untrimmed, even when it only decided the status above.
		formatter.addStringField(PageListUserApprovalDB.Columns.APPROVALCOMMENT, ((PageListUserApproval) object).getApprovalComment(), false);

		formatter.addStringField(PageListUserApprovalDB.ViewColumns.STAGEID, ((PageListUserApproval) object).getStageID(), false);
		formatter.addStringField(PageListUserApprovalDB.ViewColumns.STAGENAME, ((PageListUserApproval) object).getStageName(), false);
		formatter.addIntField(PageListUserApprovalDB.ViewColumns.STAGECOUNTER, ((PageListUserApproval)object).getStageCounter());

		formatter.addStringField(PageListUserApprovalDB.ViewColumns.COPIEDFROM, ((PageListUserApproval) object).getCopiedFrom(), false);
		
		// Reasons for rejection are only stored for rejecting statuses
		boolean statusIsRejected = (appStatus.equals("00001_0000000001"))
		                            || (appStatus.equals("00001_0000000004"));
		
        // Example: status 00001_0000000001 with reasons "x" adds the column to the statement;
        // status 00001_0000000003 with the same reasons, or a rejecting status with empty reasons,
        // leaves the column out of the statement.
        if(StringUtils.checkForValue(((PageListUserApproval) object).getReasonsForRejection())
                && statusIsRejected)
            formatter.addStringField(PageListUserApprovalDB.Columns.REASONSFORREJECTION, 
                                     ((PageListUserApproval) object).getReasonsForRejection(), false);

		// The deleted flag is written from the object on every update, so clearing it on the
		// object and updating writes false back.
		formatter.addBooleanField(PageListUserApprovalDB.ViewColumns.DELETED, object.isDeleted());

	}
	/**
	 * There are no subitems to save.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
	}

	/**
	 * Nothing to clean up for this table.
	 *
	 * @param ctx
	 *            Object used for DB connections and internal calls
	 */
	public void cleanup(AppContext ctx, int threshold)
	{

	}

	// Status ids that count as force-submitted
	private static List<String> getForcedSubmittedStatusList() {
		// A new list on each call, so a formatter or caller that changes it can't affect later
		// queries.
		List<String> forceSubmittedStatus = new ArrayList<String>(3);
		forceSubmittedStatus.add("00001_0000000005");
		forceSubmittedStatus.add("00001_0000000007");
		forceSubmittedStatus.add("00001_0000000004");
		return forceSubmittedStatus;
	}

}
