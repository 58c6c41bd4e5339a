/*
 * Stores and reads per-stage approval records of document versions in the docVersion_approval_info
 * table, and keeps the parent DocVersion's approval cycle and status in line when a record is
 * updated through the overridden update. Most queries build SQL with the context's select or
 * update formatter, run it on the context's connection with a plain statement, and map each row
 * through loadData; writes go through setupData and the base class insert and update. New records
 * enter through save, which clears the current-stage flag on the version's rows before inserting
 * the new record as current. insert itself becomes an update when a non-deleted row for the same
 * version and stage already exists. Due dates can be recomputed across a project when a date
 * attribute changes, and overdue stamps, soft deletion and per-document counts work on batches or
 * subqueries.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Methods that take a BaseObject cast it to DocVersionApprovalInfo without checking, so passing
 * any other type ends in a ClassCastException. Each query method calls clear() on the formatter it
 * gets from the context before adding clauses, so the statement holds only the clauses added in
 * that method.
 */
public class DocVersionApprovalInfoDB extends BaseObjectDB<BaseObject> implements IDestroy
{

	private static final Logger	_logger						= LogMgr.getLogger(DocVersionApprovalInfoDB.class);

	/**
	 * Used as the formatter view for every read and write of approval records here, and as the
	 * outer table name that the correlated EXISTS subqueries refer back to.
	 */
	public static final String	TABLENAME					= "docVersion_approval_info";
	public static final String	VIEWNAME						= "DocVersion_ApprovalInfoQ";
	/**
	 * The view queried by the two approver loaders. Its columns are addressed with the
	 * DVAI_-prefixed ViewColumns names, not with Columns.
	 */
	public static final String	DOCVERSIONAPPQ					= "DocVersion_ApproversQ";

	/**
	 * Physical column names of TABLENAME. They are used in where clauses, in setupData and in
	 * loadData, so renaming a column means changing both setupData and loadData, or the field is
	 * lost on a write and read round trip.
	 */
	public class	Columns
	{
		public static final String Project_ID = "Project_ID";
		public static final String DocVer_ID = "DocVer_ID";
		public static final String APPROVALSTATE = "ApprovalState";
		public static final String APPROVALCYCLESTATE = "ApprovalCycleState";
		public static final String APPROVALDUEDATE = "Approval_Due_Date";
		public static final String DUEDATEATTRIBUTEID = "DueDate_Attribute_ID";
		public static final String DUEDATEOFFSET = "DueDate_Offset";
		@Deprecated
		public static final String OVERDUE_NOTIFICATION_SENT = "OverDue_Notification_Sent"; // DEPRECATED column start using OVERDUE_NOTIFICATION_SENT_AT column
		/**
		 * Written in two ways: by setupData from the object's value, and by
		 * updateOverdueReminerSetItems, which passes only the column name to the formatter.
		 */
		public static final String OVERDUE_NOTIFICATION_SENT_AT = "OverDue_Notification_Sent_At";
		public static final String DOC_ID = "Doc_ID";
		public static final String VERSIONCOUNTER = "Version_Counter";
		public static final String AUTHORID = "Author_ID";
		public static final String STAGE_ID = "Stage_ID";
		public static final String STAGE_NAME = "Stage_Name";
		public static final String STAGE_COUNTER = "Stage_Counter";
		public static final String STAGE_COPIEDFROM = "CopiedFrom";
		public static final String IS_CURRENT_STAGE = "Is_Current_Stage";
		public static final String COND_APPROVAL_ALLOWED = "Cond_Approval_Allowed";
		public static final String APPROVALMASTERUSERID = "ApprovalMasterUserID";
		public static final String APPROVALMASTERGROUPID = "ApprovalMasterGroupID";
		public static final String STARTEDDATE = "StartedDate";
		public static final String STARTEDUSERID = "StartedUserID";
		public static final String STARTEDDELEGATEID = "StartedDelegateID";
		public static final String WFTASKID = "Workflow_Task_ID";
		public static final String NEWVERSIONPINSTATUS = "NewVersionPinStatus";
	}

	/**
	 * Result aliases read by loadViewData and used as filters on the DOCVERSIONAPPQ view. Unlike
	 * Columns, this set also covers the record ID, the deleted flag, the last-modified time and
	 * ISINDIRECT.
	 */
	public class	ViewColumns
	{
		public static final String ID = "DVAI_Id";
		public static final String	DELETED						= "DVAI_Deleted";
		public static final String	LAST_MODIFIED				= "DVAI_Last_Modified";
		public static final String Project_ID = "DVAI_Project_ID";
		public static final String DocVer_ID = "DVAI_DocVer_ID";
		public static final String APPROVALSTATE = "DVAI_ApprovalState";
		public static final String APPROVALCYCLESTATE = "DVAI_ApprovalCycleState";
		public static final String APPROVALDUEDATE = "DVAI_Approval_Due_Date";
		public static final String DUEDATEATTRIBUTEID = "DVAI_DueDate_Attribute_ID";
		public static final String DUEDATEOFFSET = "DVAI_DueDate_Offset";
		@Deprecated
		public static final String OVERDUE_NOTIFICATION_SENT = "DVAI_OverDue_Notification_Sent"; // DEPRECATED column start using OVERDUE_NOTIFICATION_SENT_AT column
		public static final String OVERDUE_NOTIFICATION_SENT_AT = "DVAIODue_Notification_Sent_At";
		public static final String DOC_ID = "DVAI_Doc_ID";
		public static final String VERSIONCOUNTER = "DVAI_Version_Counter";
		public static final String AUTHORID = "DVAI_Author_ID";
		public static final String STAGE_ID = "DVAI_Stage_ID";
		public static final String STAGE_NAME = "DVAI_Stage_Name";
		public static final String STAGE_COUNTER = "DVAI_Stage_Counter";
		public static final String STAGE_COPIEDFROM = "DVAI_CopiedFrom";
		public static final String IS_CURRENT_STAGE = "DVAI_Is_Current_Stage";
		public static final String COND_APPROVAL_ALLOWED = "DVAI_Cond_Approval_Allowed";
		public static final String STARTEDDATE = "DVAI_StartedDate";
		public static final String STARTEDUSERID = "DVAI_StartedUserID";
		/**
		 * Exists only on the view side. loadByDocVersionAnStageApprovers filters on it when
		 * includeIndirect is false.
		 */
		public static final String ISINDIRECT = "DVAI_IsIndirect";
		public static final String WFTASKID = "DVAI_Workflow_Task_ID";
		public static final String NEWVERSIONPINSTATUS = "DVAI_NewVersionPinStatus";
	}

	/**
	 * Sets the current-stage flag to false and stamps last_modified on the rows of one document
	 * version. save calls it before inserting, so the record it inserts ends up as the version's
	 * only row flagged current by that save.
	 */
	private void setIsCurrentOff(AppContext ctx, String docVersionID)
			throws Exception
	{
		String statementString = "";
		Statement s = null;
		try
		{
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addTimestampField("last_modified");
			formatter.addBooleanField(Columns.IS_CURRENT_STAGE, false);
			// With a null docVersionID no where clause is added, so the update statement covers
			// every row of the table.
			if (docVersionID != null)
			{
				formatter.addIdWhereField(docVersionID, Columns.DocVer_ID, (short) 1);
			}
			statementString = formatter.getUpdateStatement();
			// The statement text is logged before it runs. The catch blocks below log the same
			// text again together with the exception, so a failing statement can be matched in the
			// log.
			_logger.logp(Level.INFO, "DocVersionApprovalInfoDB", "setIsCurrentOff", statementString);
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "setIsCurrentOff", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "setIsCurrentOff", statementString, ex);
			throw ex;
		}
		finally
		{
			// Close failures are swallowed so they cannot replace an exception already thrown from
			// the try block.
			try
			{
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
	}

	/**
	 * Routes by object ID. A persisted record goes to the overridden update, which also rewrites
	 * the parent DocVersion. A new record goes to insert after the current-stage handling.
	 */
	public void save(AppContext ctx, BaseObject obj)
			throws SQLException, Exception
	{
		DocVersionApprovalInfo dvai = (DocVersionApprovalInfo)obj;
		// A non-null, non-empty object ID is taken to mean the row already exists. A null or empty
		// ID makes the object count as new.
		if ((dvai.getObjectID() != null) && (dvai.getObjectID().length() > 0))
		{
			update(ctx, obj);
		}
		else
		{
			// The flag must be cleared before the insert. If the new row were written first, this
			// call would also clear the flag on that new row, leaving the version with no current
			// stage.
			setIsCurrentOff(ctx, dvai.getDocVersionID());
			dvai.setIsCurrentStage(true);
			// The ID is generated for the context's site. insert may discard it when it falls back
			// to updating an existing row with the same version and stage.
			String id = ctx.getIdGenerator().getNextDocVersionApprovalInfoID(ctx.getSiteID());
			insert(ctx, id, obj);
		}
	}

	/**
	 * Acts as an upsert keyed by document version and stage. It copies author, document ID and
	 * version counter from the DocVersion, and pushes a changed cycle state of a current-stage
	 * record to the DocVersion before the base insert.
	 */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject obj)
			throws SQLException, Exception
	{
		// Add check if for the same Version and Stage if exist prev stage then update it
		DocVersionApprovalInfo existObject = new DocVersionApprovalInfo();
		DocVersionApprovalInfo dvai = (DocVersionApprovalInfo) obj;
		// Deleted rows are ignored because applyDeletedFlag is true. When the object has no stage
		// ID, the lookup matches any non-deleted row of the version.
		existObject = this.loadByDocVersionNStage(ctx, dvai.getDocVersionID(), dvai.getStageID(), true);

		if (existObject != null)
		{
			// Adopting the existing row's ID makes the write overwrite that row, and the Id
			// argument goes unused. This calls the three-argument base update, not the override,
			// so the DocVersion is not rewritten on this path and the started date and user are
			// not cleared.
			dvai.setObjectID(existObject.getObjectID());
			this.update(ctx, TABLENAME, dvai);
			return;
		}

		DocVersion dv = new DocVersion();
		DocVersionDB dvDB = new DocVersionDB();
		// If the DocVersion does not load, the author, document ID and version counter keep
		// whatever values the caller put on dvai.
		dvDB.load(ctx, dvai.getDocVersionID(), dv);
		if (dv != null && dv.isLoaded())
		{
			dvai.setAuthorID(dv.getAuthorID());
			dvai.setDocID(dv.getDocumentID());
			dvai.setVersionCounter(dv.getVersionCounter());
		}

		// Copy a changed cycle state of the current stage to the doc version.
		if (dv.getApprovalCycle() != dvai.getApprovalCycleState() && dvai.getIsCurrentStage())
		{
			dv.setApprovalCycle(dvai.getApprovalCycleState());
			dvDB.update(ctx, dv);
		}
		// The base insert writes the row under the supplied Id, using the fields that setupData
		// adds.
		super.insert(ctx, TABLENAME, Id, obj);
	}

	/**
	 * Returns null when no row matches, unlike loadByDocVersionAndStageID, which returns an
	 * unloaded instance. With applyDeletedFlag false, deleted rows can be returned. A null stageID
	 * drops the stage filter.
	 */
	public DocVersionApprovalInfo loadByDocVersionNStage(AppContext ctx, String docVerId, String stageID, boolean applyDeletedFlag)
			throws SQLException, Exception
	{
		DocVersionApprovalInfo retval = null;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(docVerId, Columns.DocVer_ID, (short) 1);
			if (stageID != null)
			{
				formatter.addIdWhereField(stageID, Columns.STAGE_ID, (short) 1);
			}
			if (applyDeletedFlag)
			{
				formatter.addBooleanWhereField(false, "Deleted");
			}
			statementString = formatter.getStatement();
			// Log entries from this method use the tag loadByProjectNDocVersion, which matters
			// when searching the logs.
			_logger.logp(Level.INFO, "DocVersionApprovalInfoDB", "loadByProjectNDocVersion", statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// Only the first row is read, and no ordering is requested. When several rows match,
			// for example with stageID null on a version that has two stages, which one comes back
			// depends on the database.
			if (rs.next())
			{
				retval = new DocVersionApprovalInfo();
				loadData(rs, retval);
				retval.setLoaded(true);
				// Marking the result unmodified lets a caller tell afterwards, through isModified,
				// whether its own setters changed anything.
				retval.setModified(false);
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadByProjectNDocVersion", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadByProjectNDocVersion", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
		return retval;
	}

	/**
	 * Never returns null. When no row matches, it returns a fresh instance on which
	 * setLoaded(true) was never called, so callers must check isLoaded rather than null.
	 */
	public DocVersionApprovalInfo loadByDocVersionAndCycleState(AppContext ctx, String docVerId, int status)
			throws SQLException, Exception
	{
		List<DocVersionApprovalInfo> result = new ArrayList<DocVersionApprovalInfo>();
		this.loadByDocVersionAndCycleState(ctx, docVerId, status, result);
		if (result.size() > 0)
		{
			return result.get(0);
		}
		else
		{
			return new DocVersionApprovalInfo();
		}
	}

	/**
	 * Adds the approval stages matching docVerId and status to results.
	 *
	 * @param ctx
	 * @param docVerId
	 * @param status
	 * @param results
	 */
	public void loadByDocVersionAndCycleState(AppContext ctx, String docVerId, int status, List<DocVersionApprovalInfo> results)
			throws SQLException, Exception
	{
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		DocVersionApprovalInfo appInfo = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(docVerId, Columns.DocVer_ID, (short) 1);
			// Matches the cycle-state column against status, with the same argument codes that the
			// other equality filters in this class use.
			formatter.addIntWhereField(status, Columns.APPROVALCYCLESTATE, (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "DocVersionApprovalInfoDB", "loadByDocVersionAndCycleState", statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next())
			{
				appInfo = new DocVersionApprovalInfo();
				loadData(rs, appInfo);
				appInfo.setLoaded(true);
				results.add(appInfo);
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadByDocVersionAndCycleState", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadByDocVersionAndCycleState", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
	}

	/**
	 * Looks up the latest approval record of the whole document, across all versions. It writes
	 * the workflow ID only when that record belongs to documentVersionID and workflowID is in ID
	 * format; otherwise it silently does nothing. Example: if the newest record of document D is
	 * on version V2, a call for V1 changes nothing.
	 */
	public void updateWorkflowIDInStartedStage(AppContext ctx, String documentID, String documentVersionID,
											   String workflowID)
			throws SQLException, Exception
	{
		DocVersionApprovalInfo docVersionApprovalinfo =
				this.loadLastStartedDocVersionApprovalInfo(ctx, documentID, null);

		if (docVersionApprovalinfo != null &&
			docVersionApprovalinfo.getDocVersionID().equals(documentVersionID) &&
			IdGenerator.isIDFormat(workflowID))
		{
			docVersionApprovalinfo.setWorkflowTaskID(workflowID);
			// Goes through the overridden update, so the parent DocVersion's cycle and status are
			// rewritten as well, and the object's started date and user are cleared.
			this.update(ctx, docVersionApprovalinfo);
		}
	}

	/**
	 * A null or empty vector is a no-op. Each version is loaded only to find its document ID, and
	 * versions that do not load are skipped. Each remaining version runs its own lookup and its
	 * own sub-transaction.
	 */
	public void updateWorkflowIDInStartedStage(AppContext ctx,
											   Vector<String> documentVersionIDs,
											   String workflowID)
			throws SQLException, Exception
	{
		DocVersionDB docVersionDB = new DocVersionDB();
		if (!VectorUtils.isEmptyOrNull(documentVersionIDs))
			for (String docVersionID : documentVersionIDs)
			{
				DocVersion docVersion = new DocVersion();
				docVersionDB.load(ctx, docVersionID, docVersion);
				if (docVersion.isLoaded())
				{
					this.updateWorkflowIDInStartedStage(ctx, docVersion.getDocumentID(), docVersionID, workflowID);
				}
			}
	}

	/**
	 * Load the most recent approval stage of a document, optionally excluding one doc version
	 *
	 * @param ctx
	 * @param documentID
	 * @param excludeDocVersionID
	 *
	 * @return DocuementVersionApprovalInfo of the last one if succeed, {@link DocVersionApprovalInfo} instance is non-null, but loaded flag is false otherwise.
	 */
	public DocVersionApprovalInfo loadLastStartedDocVersionApprovalInfo(AppContext ctx, String documentID, String excludeDocVersionID)
			throws SQLException
	{
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		DocVersionApprovalInfo appInfo = new DocVersionApprovalInfo();

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(documentID, Columns.DOC_ID, (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			// Only the first row under this ID ordering is read, so "last started" means the row
			// that this ordering puts first.
			formatter.addOrderByField("ID", (short) -1, (short) 1);
			// The exclusion is added only when excludeDocVersionID is in ID format, so a null or
			// malformed value means no version is excluded.
			if (IdGenerator.isIDFormat(excludeDocVersionID))
				formatter.addIdWhereField (excludeDocVersionID, Columns.DocVer_ID, (short) 11);

			statementString = formatter.getStatement();
			// The INFO entry uses the method name as its class tag, while the SEVERE entries below
			// use the class name.
			_logger.logp(Level.INFO, "loadLastStartedDocVersionApprovalInfo", "loadLastStartedDocVersionApprovalInfo", statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if(rs.next())
			{
				loadData(rs, appInfo);
				appInfo.setLoaded(true);
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadLastStartedDocVersionApprovalInfo", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadLastStartedDocVersionApprovalInfo", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}

		return appInfo;
	}

	/**
	 * load approval stage by doc version and stage id
	 *
	 * @param ctx
	 * @param docVerId
	 * @param StageID
	 *            - the ID of the stage
	 */
	public DocVersionApprovalInfo loadByDocVersionAndStageID(AppContext ctx, String docVerId, String StageID)
			throws SQLException, Exception
	{
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		DocVersionApprovalInfo appInfo = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(docVerId, Columns.DocVer_ID, (short) 1);
			formatter.addIdWhereField(StageID, Columns.STAGE_ID, (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "DocVersionApprovalInfoDB", "loadByDocVersionAndStageID", statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// The instance is created only after the query has run, so on an exception nothing is
			// returned. On an empty result the caller gets an unloaded instance.
			appInfo = new DocVersionApprovalInfo();
			if (rs.next())
			{
				loadData(rs, appInfo);
				appInfo.setLoaded(true);
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadByDocVersionAndStageID", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadByDocVersionAndStageID", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
		return appInfo;
	}

	/**
	 * load the approval stages by document version id and stage status
	 *
	 * @param ctx
	 * @param docVerId
	 * @param stageStatus
	 * @throws SQLException
	 * @throws Exception
	 */
	public DocVersionApprovalInfo loadByDocVersionAndStageStatus(AppContext ctx, String docVerId, short stageStatus)
			throws SQLException, Exception
	{
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		DocVersionApprovalInfo appInfo = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(docVerId, Columns.DocVer_ID, (short) 1);
			formatter.addShortWhereField(stageStatus, Columns.APPROVALCYCLESTATE, (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "DocVersionApprovalInfoDB", "loadByDocVersionAndStageStatus", statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			appInfo = new DocVersionApprovalInfo();
			if (rs.next())
			{
				loadData(rs, appInfo);
				appInfo.setLoaded(true);
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadByDocVersionAndStageStatus", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadByDocVersionAndStageStatus", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
		return appInfo;
	}

	/**
	 * Returns the current-stage record of each requested version, keyed by document version ID. A
	 * null or empty list returns an empty map without touching the database.
	 */
	public HashMap<String, DocVersionApprovalInfo> loadApprovalInfoByDocVersionIDs(AppContext ctx, List<String> docVersionIDs) throws SQLException
	{
		// result list initialization
		HashMap<String, DocVersionApprovalInfo> docVersionApprovalList = new HashMap<String, DocVersionApprovalInfo>();

		// handle null or empty input
		if (docVersionIDs == null || docVersionIDs.isEmpty())
		{
			return docVersionApprovalList;
		}

		// building query
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		// All IDs go into one statement with no batching, unlike updateOverdueReminerSetItems, so
		// the list's size goes straight into the IN-style clause.
		formatter.addIdSetWhereField(docVersionIDs, Columns.DocVer_ID);
		formatter.addBooleanWhereField(true, Columns.IS_CURRENT_STAGE);
		formatter.addBooleanWhereField(false, "Deleted");
		String query = formatter.getStatement();

		// creating statement
		try (Statement s = ctx.getConnection().createStatement())
		{
			// getting result set
			try (ResultSet rs = s.executeQuery(query))
			{
				DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
				while (rs.next())
				{
					DocVersionApprovalInfo docVersionApprovalInfo = new DocVersionApprovalInfo();
					docVersionApprovalInfoDB.loadData(rs, docVersionApprovalInfo);
					// When a version has more than one current, non-deleted row, the row read last
					// overwrites the earlier one in the map. Entries here are not flagged as
					// loaded, unlike those of the other loaders.
					docVersionApprovalList.put(docVersionApprovalInfo.getDocVersionID(), docVersionApprovalInfo);
				}
			}

			// return values
			return docVersionApprovalList;
		}
		catch (SQLException e)
		{
			// Unlike the other methods, the failure log here carries only the exception, not the
			// statement text.
			_logger.log(Level.SEVERE, "loadApprovalInfoByDocVersionIDs", e);
			throw e;
		}
	}

	/**
	 * load the current approval stage of a document version
	 *
	 * @param ctx
	 * @param docVerId
	 * @throws SQLException
	 * @throws Exception
	 */
	public DocVersionApprovalInfo loadByDocVersionOngoingStage(AppContext ctx, String docVerId)
			throws SQLException, Exception
	{
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		DocVersionApprovalInfo appInfo = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(docVerId, Columns.DocVer_ID, (short) 1);
			formatter.addShortWhereField((short) 1, Columns.IS_CURRENT_STAGE, (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "DocVersionApprovalInfoDB", "loadByDocVersionOngoingStage", statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next())
			{
				appInfo = new DocVersionApprovalInfo();
				loadData(rs, appInfo);
				appInfo.setLoaded(true);
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadByDocVersionOngoingStage", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadByDocVersionOngoingStage", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
		return appInfo;
	}

	/**
	 * The stage-name filter is added only for a non-empty name, but the counter filter is always
	 * added. Example: stageName "" with stageCounter 2 returns the first non-deleted row of the
	 * version whose stage counter is 2, whatever its name.
	 */
	public DocVersionApprovalInfo loadByDocVersionStageNameAndCounter(AppContext ctx, String docVerId, String stageName,
			int stageCounter) throws SQLException, Exception
	{
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		DocVersionApprovalInfo appInfo = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(docVerId, Columns.DocVer_ID, (short) 1);
			if (stageName != null && stageName.length() > 0)
			{
				formatter.addStringWhereField(stageName, Columns.STAGE_NAME, (short) 1,
						(short) -1);
			}
			formatter.addIntWhereField(stageCounter, Columns.STAGE_COUNTER, (short) 1,
					(short) -1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "DocVersionApprovalInfoDB", "loadByDocVersionStageNameAndCounter",
					statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			appInfo = new DocVersionApprovalInfo();
			if (rs.next())
			{
				loadData(rs, appInfo);
				appInfo.setLoaded(true);
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadByDocVersionStageNameAndCounter", statementString,
					ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadByDocVersionStageNameAndCounter", statementString,
					ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
		return appInfo;
	}

	/**
	 * Loads the approval stages of a project whose due date is based on the given attribute
	 *
	 * @param ctx
	 * @param projectID
	 * @param attributeID
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	private Vector<DocVersionApprovalInfo> findByProjectIDDuedateAttributeID(AppContext ctx, String projectID,
			String attributeID) throws SQLException, Exception
	{
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		Vector<DocVersionApprovalInfo> startedApprovalRecords = new Vector<DocVersionApprovalInfo>();
		try
		{
			SqlSelectFormatter selectFormatter = ctx.getSqlSelectFormatter();
			selectFormatter.clear();
			selectFormatter.setView("Project_Docs");
			// The inner select refers to the outer table by name, making the EXISTS correlated. A
			// record qualifies only when Project_Docs has a row with its version ID that passes
			// the inner Deleted filter.
			selectFormatter.addStatementWhereField("Project_Docs.Version_Id = " + DocVersionApprovalInfoDB.TABLENAME
					+ "." + DocVersionApprovalInfoDB.Columns.DocVer_ID);
			selectFormatter.addBooleanWhereField(false, "Deleted");
			// The subquery text is captured before the outer formatter is fetched and cleared, so
			// it survives even if the context hands back the same formatter instance.
			String selectWhereStatement = selectFormatter.getStatement();
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addExistsStatement(selectWhereStatement);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addIdWhereField(projectID, Columns.Project_ID, (short) 1);
			formatter.addIdWhereField(attributeID, Columns.DUEDATEATTRIBUTEID, (short) 1);
			// The cycle-state filter uses value 2 with operator code 6. The other filters in this
			// query use code 1.
			formatter.addIntWhereField(2, Columns.APPROVALCYCLESTATE, (short) 6, (short) -1);
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next())
			{
				DocVersionApprovalInfo dvai = new DocVersionApprovalInfo();
				loadData(rs, dvai);
				// setModified(false) gives a clean baseline. updateDueDates then writes only the
				// records whose due date setter leaves them modified.
				dvai.setModified(false);
				startedApprovalRecords.add(dvai);
			}
		}catch (SQLException ex) 
		{
			_logger.log(Level.SEVERE, "cannot load the approval records "+ex.getMessage());
			throw ex;
		}catch (Exception ex) 
		{
			_logger.log(Level.SEVERE, "cannot load the approval records "+ex.getMessage());
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException x)
			{
				_logger.log(Level.SEVERE, x.getMessage());
			}
		}
		return startedApprovalRecords;
	}
	/**
	 * Returns the current-stage records whose version's Approval_Rule row has the given due-date
	 * attribute within the given project. These are records whose due date comes from the rule
	 * rather than from the record's own attribute column.
	 */
	private Vector<DocVersionApprovalInfo> findByProjectIDFinalDueDateDuedateAttributeID(AppContext ctx, String projectID,
			String attributeID) throws SQLException, Exception
	{
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		Vector<DocVersionApprovalInfo> startedApprovalRecords = new Vector<DocVersionApprovalInfo>();
		try
		{
			SqlSelectFormatter selectFormatter = ctx.getSqlSelectFormatter();
			selectFormatter.clear();
			selectFormatter.setView("Approval_Rule");
			// Approval_Rule is joined to Project_Docs on the version ID, so the project filter can
			// be applied to the rule's version.
			selectFormatter.addJoin("Project_Docs","Project_Docs","Approval_Rule.DocVersion_ID","Project_Docs.Version_Id",(short) 0 );
			selectFormatter.addIdWhereField(projectID, "Project_Docs.Project_Id", (short) 1);
			selectFormatter.addIdWhereField(attributeID, "Approval_Rule.DueDate_Attribute_ID", (short) 1);
			selectFormatter.addBooleanWhereField(false, "Project_Docs.Deleted");
			selectFormatter.addBooleanWhereField(false, "Approval_Rule.Deleted");
			// Correlates the subquery with the outer table by comparing the outer DocVer_ID column
			// to Project_Docs.Version_Id.
			selectFormatter.addColumnWhereField( TABLENAME + "."+ DocVersionApprovalInfoDB.Columns.DocVer_ID, "Project_Docs.Version_Id", 1,(short) 0);
			String selectWhereStatement = selectFormatter.getStatement();
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addExistsStatement(selectWhereStatement);
			formatter.addBooleanWhereField(false, "Deleted");
			// Unlike findByProjectIDDuedateAttributeID, only rows flagged as the current stage are
			// returned here.
			formatter.addIntWhereField(1, Columns.IS_CURRENT_STAGE, (short) 1, (short) -1);
			formatter.addIntWhereField(2, Columns.APPROVALCYCLESTATE, (short) 6, (short) -1);
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next())
			{
				DocVersionApprovalInfo dvai = new DocVersionApprovalInfo();
				loadData(rs, dvai);
				dvai.setModified(false);
				startedApprovalRecords.add(dvai);
			}
		}catch (SQLException ex) 
		{
			_logger.log(Level.SEVERE, "cannot load the approval records "+ex.getMessage());
			throw ex;
		}catch (Exception ex) 
		{
			_logger.log(Level.SEVERE, "cannot load the approval records "+ex.getMessage());
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException x)
			{
				_logger.log(Level.SEVERE, x.getMessage());
			}
		}
		return startedApprovalRecords;
	}
	
	/**
	 * load all approval stages of doc version
	 *
	 * @param ctx
	 * @param docVerId
	 * @return list of approval stages matching the criteria in docVerId
	 */
	public Vector<DocVersionApprovalInfo> loadApprovalStages(AppContext ctx, String docVerId, boolean applyDeletedFlag)
			throws SQLException
	{
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		Vector<DocVersionApprovalInfo> appInfo = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(docVerId, Columns.DocVer_ID, (short) 1);
			if(applyDeletedFlag)
			{
				formatter.addBooleanWhereField(false, "Deleted");
			}
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "DocVersionApprovalInfoDB", "loadApprovalStages", statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			appInfo = new Vector<DocVersionApprovalInfo>();
			while (rs.next())
			{
				//A new local instance is created for every record in the result set
				DocVersionApprovalInfo docVersionAppInfo = new DocVersionApprovalInfo();
				loadData(rs, docVersionAppInfo);
				docVersionAppInfo.setLoaded(true);
				appInfo.add(docVersionAppInfo);
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadApprovalStages", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadApprovalStages", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
		return appInfo;
	}
	
	/**
	 * load all approval stages of a collection of documents
	 *
	 * @param ctx
	 * @param documentIds
	 * @return map of approval stages matching the criteria in documentIds in a map with the document IDs
	 */
	public Map<String, Vector<DocVersionApprovalInfo>> loadApprovalStagesByDocumentID(AppContext ctx, Collection<String> documentIds)
			throws SQLException
	{
		if (documentIds == null || documentIds.size() == 0) {
			return new HashMap<>();
		}
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		// A single ID uses a plain equality filter, while several IDs use the set filter.
		if (documentIds.size() == 1)
		{
			formatter.addIdWhereField(documentIds.stream().findFirst().get(), Columns.DOC_ID, (short) 1);
		}
		else
		{
			formatter.addIdSetWhereField(documentIds, Columns.DOC_ID);
		}
		// Rows come ordered by version ID and then stage counter, so each document's vector keeps
		// that order. Example: document D with stages 1 and 2 on version V1 and stage 1 on V2
		// gives [V1/1, V1/2, V2/1], where versions are ordered by their ID value, not by version
		// counter.
		formatter.addOrderByField(DocVersionApprovalInfoDB.Columns.DocVer_ID);
		formatter.addOrderByField(DocVersionApprovalInfoDB.Columns.STAGE_COUNTER);
		formatter.addBooleanWhereField(false, "Deleted");
		String query = formatter.getStatement();
		_logger.logp(Level.INFO, "DocVersionApprovalInfoDB", "loadApprovalStagesByDocumentID", query);
		Map<String, Vector<DocVersionApprovalInfo>> data = new HashMap<>();
		try (Statement s = ctx.getConnection().createStatement())
		{
			try (ResultSet rs = s.executeQuery(query))
			{
				while (rs.next())
				{
					//A new local instance is created for every record in the result set
					DocVersionApprovalInfo docVersionAppInfo = new DocVersionApprovalInfo();
					loadData(rs, docVersionAppInfo);
					docVersionAppInfo.setLoaded(true);
					Vector<DocVersionApprovalInfo> docData = null;
					// The document ID comes from each row itself, so a row lands under the
					// document stored on it.
					if (data.containsKey(docVersionAppInfo.getDocID()))
					{
						docData = data.get(docVersionAppInfo.getDocID());
					}
					else
					{
						docData = new Vector<>();
						data.put(docVersionAppInfo.getDocID(), docData);
					}
					docData.add(docVersionAppInfo);
				}
			}
			return data;
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "loadApprovalStagesByDocumentID", e);
			throw e;
		}
	}

	/**
	 * load approver(s) information by document version id
	 *
	 * @param ctx
	 * @param userID
	 * @param docVerId
	 * @param includeOnlyStartedStage
	 * @return list of approvers matching the criteria in docVerId
	 */
	public Vector<ComplexStageApprover> loadDocVersionApprovers(AppContext ctx,String userID, String docVerId, boolean includeOnlyStartedStage)
			throws SQLException, Exception
	{
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		Vector<ComplexStageApprover> appInfo = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(DocVersionApprovalInfoDB.DOCVERSIONAPPQ);
			formatter.addIdWhereField(docVerId, ViewColumns.DocVer_ID, (short) 1);
			if (includeOnlyStartedStage)
			{
				// With includeOnlyStartedStage, only view rows whose cycle-state column matches 1
				// are kept.
				formatter.addIntWhereField(1, ViewColumns.APPROVALCYCLESTATE, (short) 1,
						(short) -1);
			}
			// The user filter is added only for an ID-format userID, so null or a malformed value
			// returns the approvers of every user.
			if (IdGenerator.isIDFormat(userID))
				formatter.addIdWhereField(userID, "SA_User_ID", (short) 1);
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "DocVersionApprovalInfoDB", "loadDocVersionApprovers", statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			appInfo = new Vector<ComplexStageApprover>();
			ComplexStageApproverDB complexStageApproverDB = new ComplexStageApproverDB();
			while (rs.next())
			{
				ComplexStageApprover complexStageApprover = new ComplexStageApprover();
				complexStageApproverDB.loadViewData(rs, _jdbcUtil, complexStageApprover);
				appInfo.add(complexStageApprover);
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadDocVersionApprovers", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadDocVersionApprovers", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
		return appInfo;
	}
	
	/**
	 * load approver(s) information by document version and stage id
	 *
	 * @param ctx
	 * @param docVerId
	 * @param stageID
	 *            
	 * @return list of approvers matching the criteria in docVerId and StageID
	 */
	public Vector<ComplexStageApprover> loadByDocVersionAnStageApprovers(AppContext ctx, String docVerId, String stageID, boolean includeIndirect)
			throws SQLException, Exception
	{
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		Vector<ComplexStageApprover> appInfo = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(DocVersionApprovalInfoDB.DOCVERSIONAPPQ);
			formatter.addIdWhereField(docVerId, ViewColumns.DocVer_ID, (short) 1);
			formatter.addIdWhereField(stageID, ViewColumns.STAGE_ID, (short) 1);
			if (!includeIndirect)
				formatter.addBooleanWhereField(false, ViewColumns.ISINDIRECT);
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "DocVersionApprovalInfoDB", "loadByDocVersionAnStageApprovers", statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			appInfo = new Vector<ComplexStageApprover>();
			ComplexStageApproverDB complexStageApproverDB = new ComplexStageApproverDB();
			while (rs.next())
			{
				ComplexStageApprover complexStageApprover = new ComplexStageApprover();
				complexStageApproverDB.loadViewData(rs, _jdbcUtil, complexStageApprover);
				appInfo.add(complexStageApprover);
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadByDocVersionAnStageApprovers", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadByDocVersionAnStageApprovers", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
		return appInfo;
	}

	/**
	 * Loads the current approval stage of a document version.
	 *
	 * @param ctx
	 * @param element
	 * @param docVerId
	 *            Doc version id
	 * @return true if a current stage was found and loaded into element.
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean loadApprovalStatusByDocVersion(AppContext ctx, DocVersionApprovalInfo element, String docVerId)
			throws SQLException, Exception
	{
		boolean retval = false;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(DocVersionApprovalInfoDB.TABLENAME);
			formatter.addIdWhereField(docVerId, DocVersionApprovalInfoDB.Columns.DocVer_ID, (short) 1);
			formatter.addBooleanWhereField(true, DocVersionApprovalInfoDB.Columns.IS_CURRENT_STAGE);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "DocVersionApprovalInfoDB", "loadApprovalStatusByDocVersion", statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next())
			{
				loadData(rs, element);
				element.setLoaded(true);
				element.setModified(false);
				retval = true;
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadApprovalStatusByDocVersion", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadApprovalStatusByDocVersion", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
		return retval;
	}
	
	/**
	 * loads DocVersionApprovalInfo objects only for current stages
	 * @param ctx 
	 * @param elements
	 * @param docVerIds
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean loadApprovalStatusByDocVersions(AppContext ctx, List<DocVersionApprovalInfo> elements, Collection<String> docVerIds)
			throws SQLException, Exception
	{
		boolean retval = false;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(DocVersionApprovalInfoDB.TABLENAME);
			formatter.addIdSetWhereField(docVerIds, DocVersionApprovalInfoDB.Columns.DocVer_ID);
			formatter.addBooleanWhereField(true, DocVersionApprovalInfoDB.Columns.IS_CURRENT_STAGE);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "DocVersionApprovalInfoDB", "loadApprovalStatusByDocVersion", statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next())
			{
				DocVersionApprovalInfo element = new DocVersionApprovalInfo();
				loadData(rs, element);
				element.setLoaded(true);
				element.setModified(false);
				elements.add(element);
				retval = true;
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadApprovalStatusByDocVersion", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadApprovalStatusByDocVersion", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
		return retval;
	}

	/**
	 * Writes the record and then rewrites the parent DocVersion's approval cycle and status inside
	 * one sub-transaction. This is the path taken by save for persisted records and by the set*
	 * helpers.
	 */
	@Override
	public void update(AppContext ctx, BaseObject obj) throws SQLException, Exception
	{
		final DocVersionApprovalInfo dvai = (DocVersionApprovalInfo) obj;
		final String docVersionID =dvai.getDocVersionID();
		// The sub-transaction ties the record write and the DocVersion write together, so either
		// both are committed or both are rolled back.
		final SubTransaction tr = SubTransaction.getSubTransaction(ctx.getConnection());
		try
		{
			((DocVersionApprovalInfo)obj).setStartedDate(null);
			((DocVersionApprovalInfo)obj).setStartedUserID(null);
			super.update(ctx, TABLENAME, obj);
			// Condition for Workflow
			DocVersion docVersion = new DocVersion();
			DocVersionDB docVersionDB = new DocVersionDB();
			docVersionDB.load(ctx, docVersionID, docVersion);
			// A workflow-managed record in cycle state 2 sets the DocVersion to cycle 3 and a
			// fixed status ID, instead of mirroring the record's own values.
			if ((dvai.isWorkflowManaged()) &&
				(dvai.getApprovalCycleState() == 2))
			{
				docVersion.setApprovalCycle((short) 3);
				docVersion.setApprovalStatus("00001_0000000002");
			} else {
				// In every other case the DocVersion takes the record's cycle state and approval
				// state unchanged.
				docVersion.setApprovalCycle(((DocVersionApprovalInfo) obj).getApprovalCycleState());
				docVersion.setApprovalStatus(((DocVersionApprovalInfo) obj).getApprovalState());
			}
			docVersionDB.update(ctx, docVersion);
			tr.commit();
		}
		catch (Exception e)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "update",e.getMessage());
			tr.rollback();
			throw e;
		}
		finally
		{
			// The sub-transaction is closed on both success and failure.
			tr.close();
		}
	}
	
	/**
	 * Stamps the overdue-notification time on the current-stage rows of the given versions. A null
	 * or empty set returns without any statement.
	 */
	public void updateOverdueReminerSetItems(AppContext ctx, Set<String> docVersionIDs) throws SQLException, Exception
	{
		Statement s = null;
		String statementString = "";

		if(docVersionIDs==null || docVersionIDs.size()==0)
		{
			return ;
		}
		// split the docVersionIDs into batches of 100
        List<List<String>> bacthedDocVersionIDs = CollectionUtils.batch(docVersionIDs, 100);
		
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		// Each batch runs as its own statement with no enclosing sub-transaction, so when a later
		// batch throws, the earlier batches' updates have already been executed.
		for (List<String> curDVIDsBatch : bacthedDocVersionIDs)
		{
			try
			{
				formatter.clear();
				formatter.setView(TABLENAME);
				// Only the column name is passed, as with the last_modified stamp elsewhere. The
				// deprecated boolean column is not touched here.
				formatter.addTimestampField(Columns.OVERDUE_NOTIFICATION_SENT_AT);
				formatter.addIdSetWhereField(curDVIDsBatch, Columns.DocVer_ID);
				// Rows that are not the current stage of their version keep their previous stamp.
				formatter.addBooleanWhereField(true,Columns.IS_CURRENT_STAGE);
				statementString = formatter.getUpdateStatement();
				s = ctx.getConnection().createStatement();
				s.executeUpdate(statementString);
			}
			catch (SQLException ex)
			{
				_logger.log(Level.SEVERE, statementString, ex);
				throw ex;
			}
			catch (Exception ex)
			{
				_logger.log(Level.SEVERE, statementString, ex);
				throw ex;
			}
			finally
			{
				try
				{
					if (s != null)
					{
						s.close();
					}
				}
				catch (SQLException e)
				{
					// we cant do anything extra about it:-/
				}
			}
		}
	}
	
	/**
	 * Left empty, so this class adds no result fields of its own when a select is set up.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	/**
	 * Adds every persisted field of the record to the update formatter. The started date and user,
	 * the delegate and the workflow task are included only when they hold usable values.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		try
		{
			DocVersionApprovalInfo dvai = (DocVersionApprovalInfo)object;
			formatter.addIdField(Columns.Project_ID, dvai.getProjectID());
			formatter.addIdField(Columns.DocVer_ID, dvai.getDocVersionID());
			formatter.addIdField(Columns.APPROVALSTATE, dvai.getApprovalState());
			formatter.addShortField(Columns.APPROVALCYCLESTATE, dvai.getApprovalCycleState());
			formatter.addTimestampField(Columns.APPROVALDUEDATE, dvai.getApprovalDueDate());
			formatter.addIdField(Columns.DUEDATEATTRIBUTEID, dvai.getDueDateAttributeID());
			// The offset is stored in whole seconds. Example: 90,000,000 ms is written as 90000. A
			// remainder below 1000 ms is dropped, so 1,500 ms is read back by loadData as 1,000
			// ms.
			formatter.addIntField(Columns.DUEDATEOFFSET, (int)(dvai.getDueDateOffset()/1000));
			// Both the deprecated boolean and the timestamp column are written from the object, so
			// both stay populated for readers of either one.
			formatter.addBooleanField(Columns.OVERDUE_NOTIFICATION_SENT, dvai.isOverdueNotificationSent());
			formatter.addTimestampField(Columns.OVERDUE_NOTIFICATION_SENT_AT, dvai.getOverdueNotificationSentAt());
			formatter.addIdField(Columns.DOC_ID, dvai.getDocID());
			formatter.addIdField(Columns.AUTHORID, dvai.getAuthorID());
			formatter.addShortField(Columns.VERSIONCOUNTER, dvai.getVersionCounter());
			
			formatter.addIdField(Columns.STAGE_ID, dvai.getStageID());
			formatter.addStringField(Columns.STAGE_NAME, dvai.getStageName(), false);
			formatter.addShortField(Columns.STAGE_COUNTER, dvai.getStageCounter());
			formatter.addIdField(Columns.STAGE_COPIEDFROM, dvai.getStageCopiedFrom());
			formatter.addBooleanField(Columns.IS_CURRENT_STAGE, dvai.getIsCurrentStage());
			formatter.addBooleanField(Columns.COND_APPROVAL_ALLOWED, dvai.getCondApprovalAllowed());
			formatter.addBooleanField("Deleted", object.isDeleted());
			// The date is skipped when it is null or when it is the very BaseAttrValue.zeroTime
			// instance. The test compares references, so an equal but distinct Timestamp is still
			// written.
			if (dvai.getStartedDate() != null && dvai.getStartedDate() != BaseAttrValue.zeroTime)
				formatter.addTimestampField(Columns.STARTEDDATE, dvai.getStartedDate());
			String starterUserId = dvai.getStartedUserID();
			// Skipping values that are not in ID format keeps null or malformed IDs out of the
			// statement, so those columns are not part of the write.
			if( IdGenerator.isIDFormat(starterUserId))
				formatter.addIdField(Columns.STARTEDUSERID, dvai.getStartedUserID());
			String starterDelegateId = dvai.getStarterDelegateID();
			if( IdGenerator.isIDFormat(starterDelegateId))
				formatter.addIdField(Columns.STARTEDDELEGATEID, starterDelegateId);

			String workflowTaskID = dvai.getWorkflowTaskID();
			if(IdGenerator.isIDFormat(workflowTaskID))
				formatter.addIdField(Columns.WFTASKID, workflowTaskID);
			formatter.addShortField(Columns.NEWVERSIONPINSTATUS, dvai.getNewVersionPinStatus());
		}
		catch(Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "setupData", ex.getMessage());
		}
}

	/**
	 * Left empty, so saving a record writes no child rows.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
	}

	/**
	 * Maps one result-set row onto a DocVersionApprovalInfo. The base class's loadData must
	 * succeed first; only then are the table-specific columns read.
	 */
	@Override
	public boolean loadData(ResultSet rs, BaseObject obj) throws SQLException
	{

		boolean retval = false;
		// When the base mapping returns false, none of the columns below are read and false is
		// returned.
		retval = super.loadData(rs, obj);
		DocVersionApprovalInfo dvai = (DocVersionApprovalInfo) obj;
		if (retval)
		{
			try
			{
				dvai.setProjectID(JdbcUtility.getID(rs, Columns.Project_ID));
				dvai.setDocVersionID(JdbcUtility.getID(rs, Columns.DocVer_ID));
				dvai.setApprovalState(JdbcUtility.getID(rs, Columns.APPROVALSTATE));
				dvai.setApprovalCycleState(rs.getShort(Columns.APPROVALCYCLESTATE));
				java.sql.Timestamp duedate = rs.getTimestamp(Columns.APPROVALDUEDATE);
				// A stored due date at epoch zero is turned into null on the object.
				if (duedate.getTime() == 0)
				{
					dvai.setApprovalDueDate(null);
				}
				else
				{
					dvai.setApprovalDueDate(duedate);
				}
				dvai.setDueDateAttributeID(JdbcUtility.getID(rs, Columns.DUEDATEATTRIBUTEID));
				// Converts the stored seconds back to milliseconds. Example: 90000 becomes
				// 90,000,000 ms, which is 25 hours.
				dvai.setDueDateOffset(rs.getLong(Columns.DUEDATEOFFSET) * 1000);
				dvai.setOverdueNotificationSent(rs.getBoolean(Columns.OVERDUE_NOTIFICATION_SENT));
				dvai.setOverdueNotificationSentAt(rs.getTimestamp(Columns.OVERDUE_NOTIFICATION_SENT_AT));
				dvai.setDocID(JdbcUtility.getID(rs, Columns.DOC_ID));
				dvai.setAuthorID(JdbcUtility.getID(rs, Columns.AUTHORID));
				dvai.setVersionCounter(rs.getShort(Columns.VERSIONCOUNTER));
				dvai.setStageID(JdbcUtility.getID(rs, Columns.STAGE_ID));
				dvai.setStageName(JdbcUtility.getString(rs, Columns.STAGE_NAME));
				dvai.setStageCopiedFrom(JdbcUtility.getID(rs, Columns.STAGE_COPIEDFROM)); 
				dvai.setStageCounter(rs.getShort(Columns.STAGE_COUNTER));
				dvai.setIsCurrentStage(rs.getBoolean(Columns.IS_CURRENT_STAGE));
				dvai.setCondApprovalAllowed(rs.getBoolean(Columns.COND_APPROVAL_ALLOWED));
				java.sql.Timestamp starteddate = rs.getTimestamp(Columns.STARTEDDATE);
				// A null start date stays null, and a start date at epoch zero is also turned into
				// null.
				if (starteddate != null && starteddate.getTime() == 0)
				{
					dvai.setStartedDate(null);
				}
				else
				{
					dvai.setStartedDate(starteddate);
				}
				dvai.setStartedUserID(JdbcUtility.getID(rs, Columns.STARTEDUSERID));
				dvai.setStarterDelegateID(JdbcUtility.getID(rs, Columns.STARTEDDELEGATEID));
				dvai.setWorkflowTaskID(JdbcUtility.getID(rs, Columns.WFTASKID));
				dvai.setNewVersionPinStatus(JdbcUtility.getShort(rs, Columns.NEWVERSIONPINSTATUS));
				retval = true;
			}
			catch(SQLException ex)
			{
				_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadData", ex.getMessage());
				throw ex;
			}
			catch(RuntimeException ex)
			{
				_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Fills a subset of fields from the DVAI_-prefixed view aliases without calling the base
	 * mapping. Project, version, document, author and stage IDs are not read, and a due date at
	 * epoch zero is kept as it is rather than turned into null.
	 */
	public void loadViewData(ResultSet rs, DocVersionApprovalInfo dvai) throws SQLException
	{
		try
		{
			dvai.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			dvai.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			dvai.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			dvai.setApprovalState(JdbcUtility.getID(rs, ViewColumns.APPROVALSTATE));
			dvai.setApprovalCycleState(rs.getShort(ViewColumns.APPROVALCYCLESTATE));
			dvai.setApprovalDueDate(rs.getTimestamp(ViewColumns.APPROVALDUEDATE));
			dvai.setDueDateAttributeID(rs.getString(ViewColumns.DUEDATEATTRIBUTEID));
			// Applies the same seconds-to-milliseconds conversion as loadData.
			dvai.setDueDateOffset(rs.getLong(ViewColumns.DUEDATEOFFSET) * 1000);
			dvai.setOverdueNotificationSent(rs.getBoolean(ViewColumns.OVERDUE_NOTIFICATION_SENT));
			dvai.setOverdueNotificationSentAt(rs.getTimestamp(ViewColumns.OVERDUE_NOTIFICATION_SENT_AT));
			dvai.setStageName(rs.getString(ViewColumns.STAGE_NAME));
			dvai.setStageCounter(rs.getShort(ViewColumns.STAGE_COUNTER));
			dvai.setWorkflowTaskID(JdbcUtility.getID(rs, ViewColumns.WFTASKID));
			dvai.setNewVersionPinStatus(JdbcUtility.getShort(rs, ViewColumns.NEWVERSIONPINSTATUS));
		}
		catch(Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadViewData", ex.getMessage());
			throw ex;
		}
	}
	
	/**
	 * Loads the approval info with the given ID
	 */
	public boolean load(AppContext ctx, String Id, BaseObject obj) throws SQLException, Exception
	{
		return super.load(ctx, TABLENAME, Id, obj);
	}

	/**
	 * Queues an ID lookup with the fetch handler for bulk loading and returns the pending result,
	 * not a loaded object.
	 */
	public FetchResult<DocVersionApprovalInfo> load(FetchHandler fh, AppContext ctx, String Id)
	{
		return fh.requestItem(ctx, Id, new DocVersionApprovalInfoFetcher());
	}

	/**
	 * Bulk-load fetcher that builds empty DocVersionApprovalInfo instances for rows of TABLENAME.
	 */
	private class DocVersionApprovalInfoFetcher extends BaseObjectDBFetcher<DocVersionApprovalInfo>
	{
		public DocVersionApprovalInfoFetcher ()
		{
			super(DocVersionApprovalInfoDB.TABLENAME);
		}

		@Override
		protected DocVersionApprovalInfo makeItem()
		{
			return new DocVersionApprovalInfo();
		}
	}

	/**
	 * Like load with a FetchHandler, but the given ID is matched against the stage column.
	 */
	public FetchResult<DocVersionApprovalInfo> loadByStageID(FetchHandler fh, AppContext ctx, String Id)
	{
		return fh.requestItem(ctx, Id, new DocVersionApprovalInfoFetcherByStageID());
	}

	private class DocVersionApprovalInfoFetcherByStageID extends BaseObjectDBFetcher<DocVersionApprovalInfo>
	{
		public DocVersionApprovalInfoFetcherByStageID()
		{
			// The second constructor argument names STAGE_ID as the key column, where the ID
			// fetcher passes only the table name.
			super(DocVersionApprovalInfoDB.TABLENAME, Columns.STAGE_ID);
		}

		@Override
		protected DocVersionApprovalInfo makeItem()
		{
			return new DocVersionApprovalInfo();
		}
	}

	/**
	 * Soft-deletes one record by ID through the base helper, using the ID column of TABLENAME.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		this.markAsDeleted(ctx, Id, TABLENAME, "ID", false);
	}

	/**
	 * Soft-deletes the approval records of every version of a document within one project. Beyond
	 * the deleted flag, it also resets the cycle state, the due date and the deprecated overdue
	 * flag.
	 */
	public void markAsDeletedByDocAndProject(AppContext ctx, String docId, String projectId)
			throws SQLException, Exception
	{
		Statement s = null;
		String statementString = "";
		try
		{
			SqlSelectFormatter helpFormatter = ctx.getSqlSelectFormatter();
			helpFormatter.clear();
			helpFormatter.setView("Doc_Version");
			helpFormatter.addResultField ("ID");
			helpFormatter.addIdWhereField(docId, "Doc_Id", (short) 1);
			// The subquery selects the IDs of all Doc_Version rows of the document and is embedded
			// in the update's version filter below.
			String subStatementString = helpFormatter.getStatement();
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addTimestampField("Last_Modified");
			formatter.addBooleanField("Deleted", true);
			// reset the approval data of all versions of the document
			formatter.addIntField(DocVersionApprovalInfoDB.Columns.APPROVALCYCLESTATE, -1);
			formatter.addTimestampField(DocVersionApprovalInfoDB.Columns.APPROVALDUEDATE, null);
			formatter.addBooleanField(DocVersionApprovalInfoDB.Columns.OVERDUE_NOTIFICATION_SENT, false);
			formatter.addIdWhereField(projectId, "Project_Id", (short) 1);
			// The subquery text is passed as the value, with operator code 9, instead of a literal
			// version ID.
			formatter.addStringWhereField(subStatementString, DocVersionApprovalInfoDB.Columns.DocVer_ID,
					(short) 9, (short) -1);
			statementString = formatter.getUpdateStatement();
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "markAsDeletedByDocAndProject", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "markAsDeletedByDocAndProject", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
	}

	/**
	 *
	 * @param ctx
	 * @param projectID
	 * @param versionID
	 * @param stage
	 * @param stateID
	 */
	public void setApprovalState(
			AppContext ctx, String projectID, String versionID, ComplexApprovalStage stage, String stateID)
			throws SQLException, Exception
	{
		_logger.entering("DocVersionApprovalInfoDB", "setApprovalState");
		String statementString = "";
		Statement s = null;
		try
		{
			// Deleted records are ignored, so a stage whose only record is deleted goes down the
			// insert branch.
			DocVersionApprovalInfo dvai = this.loadByDocVersionNStage(ctx, versionID, stage.getObjectID(), true);
			if (null != dvai)
			{
				dvai.setApprovalState(stateID);
				dvai.setStageID(stage.getObjectID());
				// The cast narrows stage.counter() to short. Example: 32768 would be stored as
				// -32768.
				dvai.setStageCounter((short)stage.counter());
				dvai.setStageName(stage.name());
				this.update(ctx, dvai);
			}
			else
			{
				// The new record gets state, project and version but no stage ID, stage counter or
				// stage name.
				dvai = new DocVersionApprovalInfo();
				dvai.setApprovalState(stateID);
				dvai.setProjectID(projectID);
				dvai.setDocVersionID(versionID);
				DocVersion dv = new DocVersion();
				DocVersionDB dvDB = new DocVersionDB();
				dvDB.load(ctx, dvai.getDocVersionID(), dv);
				if (dv != null && dv.isLoaded())
				{
					dvai.setAuthorID(dv.getAuthorID());
					dvai.setDocID(dv.getDocumentID());
					dvai.setVersionCounter(dv.getVersionCounter());
				}
				String id = ctx.getIdGenerator().getNextDocVersionApprovalInfoID(ctx.getSiteID());
				// With no stage ID set, insert looks the record up by version alone, so any
				// existing non-deleted row of that version is updated instead of a new row being
				// added.
				this.insert(ctx, id, dvai);
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "setApprovalState", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "setApprovalState", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
		_logger.exiting("DocVersionApprovalInfoDB", "setApprovalState");
	}

	/**
	 * Looks up the version's records without a stage filter and takes the first non-deleted row,
	 * whichever stage it belongs to. The update then also copies the new cycle state to the
	 * DocVersion.
	 */
	public void setApprovalCycleState(
			AppContext ctx, String projectID, String versionID, short state)
			throws SQLException, Exception
	{
		_logger.entering("DocVersionApprovalInfoDB", "setApprovalCycleState");
		String statementString = "";
		Statement s = null;
		try
		{
			DocVersionApprovalInfo dvai = this.loadByDocVersionNStage(ctx, versionID, null, true);
			if (null != dvai)
			{
				dvai.setApprovalCycleState(state);
				this.update(ctx, dvai);
			}
			else
			{
				dvai = new DocVersionApprovalInfo();
				dvai.setApprovalCycleState(state);
				dvai.setProjectID(projectID);
				dvai.setDocVersionID(versionID);
				DocVersion dv = new DocVersion();
				DocVersionDB dvDB = new DocVersionDB();
				dvDB.load(ctx, dvai.getDocVersionID(), dv);
				if (dv != null && dv.isLoaded())
				{
					dvai.setAuthorID(dv.getAuthorID());
					dvai.setDocID(dv.getDocumentID());
					dvai.setVersionCounter(dv.getVersionCounter());
				}
				String id = ctx.getIdGenerator().getNextDocVersionApprovalInfoID(ctx.getSiteID());
				this.insert(ctx, id, dvai);
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "setApprovalCycleState", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "setApprovalCycleState", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
		_logger.exiting("DocVersionApprovalInfoDB", "setApprovalCycleState");
	}

	/**
	 * Sets the due date on the first non-deleted record of the version, with no stage filter. When
	 * no record exists, a new one is inserted with the overdue flags cleared, so no overdue
	 * notification counts as sent for it.
	 */
	public void setApprovalDueDate(
			AppContext ctx, String projectID, String versionID, Timestamp ts)
			throws SQLException, Exception
	{
		_logger.entering("DocVersionApprovalInfoDB", "setApprovalDueDate");
		String statementString = "";
		Statement s = null;
		try
		{
			DocVersionApprovalInfo dvai = this.loadByDocVersionNStage(ctx, versionID, null, true);
			if (null != dvai)
			{
				dvai.setApprovalDueDate(ts);
				this.update(ctx, dvai);
			}
			else
			{
				dvai = new DocVersionApprovalInfo();
				dvai.setApprovalDueDate(ts);
				dvai.setProjectID(projectID);
				dvai.setDocVersionID(versionID);
				DocVersion dv = new DocVersion();
				DocVersionDB dvDB = new DocVersionDB();
				dvDB.load(ctx, dvai.getDocVersionID(), dv);
				if (dv != null && dv.isLoaded())
				{
					dvai.setAuthorID(dv.getAuthorID());
					dvai.setDocID(dv.getDocumentID());
					dvai.setVersionCounter(dv.getVersionCounter());
				}
				dvai.setOverdueNotificationSent(false);
				dvai.setOverdueNotificationSentAt(null);
				String id = ctx.getIdGenerator().getNextDocVersionApprovalInfoID(ctx.getSiteID());
				this.insert(ctx, id, dvai);
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "setApprovalDueDate", statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "setApprovalDueDate", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				// we cant do anything extra about it:-/
			}
		}
		_logger.exiting("DocVersionApprovalInfoDB", "setApprovalDueDate");
	}

	/**
	 * Deletes the row physically through the base class, using TABLENAME, as opposed to the soft
	 * delete of markAsDeleted.
	 */
	@Override
	public void destroy(AppContext ctx, String id) throws SQLException, Exception
	{
		super.destroy(ctx, id, TABLENAME);
	}
	
	/**
	 * This method will update due dates for all the active approvals of the particular project
	 * whose due date is based on the given attribute
	 * @param ctx
	 * @param projectID
	 * @param attributeID
	 * @param attributeValue
	 * @throws Exception 
	 * @throws SQLException 
	 */
	public Collection<DocVersionApprovalInfo> updateDueDates(AppContext ctx, String projectID, String attributeID, Timestamp attributeValue) throws SQLException, Exception
	{
		// Invalid input returns null rather than an empty collection, so callers must handle both.
		if (!IdGenerator.isIDFormat(projectID)){
			_logger.log(Level.INFO, "Project ID is not valid format "+projectID);
			return null;
		}
		// The attribute must resolve and be of date type, otherwise null is returned.
		if (AttributeDB.getAttribute(attributeID) == null || !AttributeDB.getAttribute(attributeID).isDateAttributeType())
		{
			_logger.log(Level.INFO, "Attribute ID does not resolve to a date attribute"+attributeID);
			return null;
		}
		Collection<DocVersionApprovalInfo> updatedApprovals = new ArrayList<>();
		Vector<DocVersionApprovalInfo> startedApprovals = this.findByProjectIDDuedateAttributeID(ctx, projectID, attributeID);
		for (DocVersionApprovalInfo startedApproval : startedApprovals)
		{
			if (attributeValue != null)
			{
				// The due date is derived from attributeValue and the record's stored offset in
				// milliseconds, through TimestampUtility.
				Timestamp duedate = new java.sql.Timestamp(
						TimestampUtility.generateNDaysMHoursFromTimestamp(
								attributeValue, "0", startedApproval.getDueDateOffset(), true));
				startedApproval.setApprovalDueDate(duedate);
			}
			else
			{
				// A null attribute value clears the due date of every matched record.
				startedApproval.setApprovalDueDate(null);
			}
			// The finder reset the modified flag, so this test picks out only the records whose
			// setter marked them changed.
			if(startedApproval.isModified())
			{
				this.update(ctx, startedApproval);
				updatedApprovals.add(startedApproval);
			}
		}
		// The second pass reloads the records whose due date comes from the approval rule rather
		// than from the record itself.
		startedApprovals = this.findByProjectIDFinalDueDateDuedateAttributeID(ctx, projectID, attributeID);
		for (DocVersionApprovalInfo startedApproval : startedApprovals)
		{
			ComplexApprovalRule rule = new ComplexApprovalRule();
			ComplexApprovalStage cAppStage = null;
			ComplexApprovalRuleDB ruleDB = new ComplexApprovalRuleDB();
			// The rule is loaded once per record, by project and document version.
			rule = ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, null, null, startedApproval.getDocVersionID());
			if (rule != null)
			{
				for (ComplexApprovalStage stage : rule.stages())
				{
					// Stages are matched by object ID. A record whose stage is not in the rule
					// keeps its due date and is skipped.
					if (stage.getObjectID().equals(startedApproval.getStageID()))
					{
						cAppStage = stage;
						break;
					}
				}
			}
			if (cAppStage != null)
			{
				if (attributeValue != null)
				{
					// The due date is recomputed from the stage, the rule and the record's started
					// date, not directly from attributeValue.
					Timestamp duedate= DocVersionApprovalInfoMgr.getDueDate(ctx, projectID, cAppStage, rule,startedApproval.getStartedDate());
					startedApproval.setApprovalDueDate(duedate);
				}
				else
				{
					startedApproval.setApprovalDueDate(null);
				}
				if(startedApproval.isModified())
				{
					this.update(ctx, startedApproval);
					updatedApprovals.add(startedApproval);
				}
			}
		}
		
		return updatedApprovals;
	}
	
	/**
	 * Returns the distinct due-date attribute IDs stored in TABLENAME, through the inherited
	 * helper.
	 */
	public Set<String> loadMilestoneAttributeIds(AppContext ctx) throws SQLException {
		Set<String> milestoneAttributeIds= 
				this.loadDestinctColumnValues(ctx, DocVersionApprovalInfoDB.TABLENAME, 
						Columns.DUEDATEATTRIBUTEID, true, false);
		return milestoneAttributeIds;
	}
	
	/**
	 * Maps each document ID to the per-document value that the grouped query returns under the
	 * alias count, over non-deleted rows. Queries run in batches of 100 IDs.
	 */
	public Map<String, Integer> getAmountOfApprovalVersionsByDocIDs(AppContext ctx, Collection<String> documentIDs) throws SQLException
	{
		Map<String, Integer> approvalVersionsMap = new HashMap<>();
		// Every ID starts at 0, so documents without matching rows still appear in the map.
		// Example: for {A, B} where only A has rows, B keeps 0.
		for (String docID : documentIDs)
		{
			approvalVersionsMap.put(docID, Integer.valueOf(0));
		}
        List<List<String>> batchedDocumentIDList = CollectionUtils.batch(documentIDs, 100);
        String countAlias = "count";
		for (List<String> documentIDBatch : batchedDocumentIDList)
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addResultField(Columns.DOC_ID);
			// DocVer_ID is requested with code 15 under the alias count, and that alias is read
			// back for each group.
			formatter.addResultField(Columns.DocVer_ID, (short) 15, countAlias);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addIdSetWhereField(documentIDBatch, Columns.DOC_ID);
			formatter.addGroupByField(Columns.DOC_ID);
			String statement = formatter.getStatement();
			try (Statement s = ctx.getConnection().createStatement())
			{
				try (ResultSet rs = s.executeQuery(statement))
				{
					while (rs.next())
					{
						// Overwrites the prefilled 0 with the value read for that document ID.
						approvalVersionsMap.put(rs.getString(Columns.DOC_ID), Integer.valueOf(rs.getInt(countAlias)));
					}
				}
			}
			catch (SQLException e)
			{
				_logger.log(Level.SEVERE, "DocVersionApprovalInfoDB:getAmountOfApprovalVersionsByDocIDs", e);
				throw e;
			}
		}
        return approvalVersionsMap;
	}
	
	/**
	 * Wraps the batch method for one document. The prefill ensures the map always holds
	 * documentID, so get never returns null here.
	 */
	public int getAmountOfApprovalVersionsByDocID(AppContext ctx, String documentID) throws SQLException
	{
		return getAmountOfApprovalVersionsByDocIDs(ctx, Arrays.asList(documentID)).get(documentID).intValue();
	}
}
