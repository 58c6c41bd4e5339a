package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;

/**
 * This class implements the functions to save, update and load objects of type "ApprovalStatus" in the database.
 * 
 */
public class ApprovalStatusDB extends BaseObjectDB<BaseObject> implements IDestroy{

	/**
	 * Column names of the approval_status table, used when reading rows of that table and when
	 * building insert or update statements.
	 */
	public class Columns
	{
		public static final String DOC_ID = "Document_ID";
		public static final String VERSION_ID = "Document_Version_ID";
		public static final String USER_ID = "User_ID";
		public static final String PROJECT_ID = "Project_ID";
		public static final String ON_BEHALF_OF = "On_Behalf_Of";
		public static final String APPROVALSTATUS_ID = "Approval_Status";
		public static final String APPROVALCOMMENT_ID = "Approval_Comment";
		public static final String ANNOTATION_FILE = "Annotation_File";
	}
	
	/**
	 * Column names of the DocVersion_ApprovalCommentsQ view, read only by loadViewData. The view
	 * has no annotation file column, so a view-based load never sets the annotation file.
	 */
	public class ViewColumns
	{
		public static final String ID = "DVAST_Id";
		public static final String DELETED = "DVAST_Deleted";
		public static final String LAST_MODIFIED = "DVAST_Last_Modified";
		public static final String DOC_ID = "DVAST_Doc_ID";
		public static final String VERSION_ID = "DVAST_DocVer_ID";
		public static final String USER_ID = "DVAST_User_ID";
		public static final String PROJECT_ID = "DVAST_Project_ID";
		public static final String ON_BEHALF_OF = "DVAST_On_Behalf_Of";
		public static final String APPROVALSTATUS_ID = "DVAST_Approval_Status";
	}

	public static final String TABLENAME = "approval_status";
	public static final String VIEWNAME = "DocVersion_ApprovalCommentsQ";
	
	/**
	 * Loads a record to an ApprovalStatus object.
	 * @param rs	The ResultSet that contains the data.
	 * @param approvalStatus The destination ApprovalStatus object that is going to be updated with the data.
	 * @return  Returns true if the object is succesfully loaded, otherwise it returns false.
	 * @throws SQLException 
	 */
	@Override
	protected boolean loadData (ResultSet rs, BaseObject approvalStatus) throws SQLException
	{
		boolean retval = false;
		
		// The base class fields are loaded first; the approval-specific columns are read only when
		// that succeeds.
		retval = super.loadData (rs, approvalStatus);
		
		if (retval) {
			try {
				((ApprovalStatus)approvalStatus).setDocID(JdbcUtility.getID(rs, Columns.DOC_ID));
				((ApprovalStatus)approvalStatus).setVersionID(JdbcUtility.getID(rs, Columns.VERSION_ID));
				((ApprovalStatus)approvalStatus).setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
				((ApprovalStatus)approvalStatus).setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
				((ApprovalStatus)approvalStatus).setGroupID(JdbcUtility.getID(rs, Columns.ON_BEHALF_OF));
				((ApprovalStatus)approvalStatus).setApprovalStatus(JdbcUtility.getID(rs, Columns.APPROVALSTATUS_ID));
				((ApprovalStatus)approvalStatus).setAnnotationFile(JdbcUtility.getString(rs, Columns.ANNOTATION_FILE));
				
				retval = true;
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "ApprovalStatusDB", "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "ApprovalStatusDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}
	
	/**
	 * Fills an ApprovalStatus from a row of the view. It either returns true or rethrows, so a
	 * false result never comes back from here.
	 */
	public boolean loadViewData(ResultSet rs, JdbcUtility jdbcUtil, ApprovalStatus obj) throws Exception
	{
		boolean retval = false;
		try {
			obj.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			obj.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			// Read directly through JDBC, so a SQL NULL timestamp arrives as null.
			obj.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			obj.setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
			obj.setGroupID(JdbcUtility.getID(rs, ViewColumns.ON_BEHALF_OF));
			obj.setApprovalStatus(JdbcUtility.getID(rs, ViewColumns.APPROVALSTATUS_ID));
			obj.setDocID(JdbcUtility.getID(rs, ViewColumns.DOC_ID));
			obj.setUserID(JdbcUtility.getID(rs, ViewColumns.USER_ID));
			obj.setVersionID(JdbcUtility.getID(rs, ViewColumns.VERSION_ID));
			
			retval = true;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadViewData", ex.getMessage());
			throw ex;
		}
		
		return retval;
	}
	
	/**
	 * Loads an ApprovalStatus object of specific ID.
	 * @param ctx	AppContext instance containing the connection to the database and the user credentials.
	 * @param Id	The ID of the object to be loaded.
	 * @param base  The destination ApprovalStatus object where data will be loaded.
	 * @return	Returns true if the object is succesfully loaded, otherwise it returns false.
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean load (AppContext ctx, String Id, BaseObject base)
			throws SQLException, Exception
	{
		return super.load (ctx , TABLENAME, Id, base);
	}		

	/**
	 * Loads an ApprovalStatus object given the projectId, docId, docVersionId, and userId.
	 * @param ctx	      AppContext instance containing the connection to the database and the user credentials.
	 * @param projectId	  The project ID of the object to be loaded.
	 * @param docId	      The document ID of the object to be loaded.
	 * @param docVersionId The document version ID of the object to be loaded.
	 * @param userId      The user ID of the object to be loaded.
	 * @param base  The destination ApprovalStatus object where data will be loaded.
	 * @return	Returns true if the object is succesfully loaded, otherwise it returns false.
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean load (AppContext ctx, String projectId, String docId, String docVersionId, String userId, BaseObject base)
			throws SQLException, Exception
	{
		// Cleared first so that when nothing matches, the caller gets false and an empty object
		// rather than leftover values.
		base.clear();
		boolean retval = false;
		String statementString = "";
		Statement statement = null;
		ResultSet rs = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear ();
			formatter.setView (VIEWNAME);
			// setupResultFields is empty in this class, so it adds no result fields to the select.
			setupResultFields(formatter);
			formatter.addIdWhereField(projectId, ViewColumns.PROJECT_ID, (short) 1);
			formatter.addIdWhereField(docId, ViewColumns.DOC_ID, (short) 1);
			formatter.addIdWhereField (docVersionId, ViewColumns.VERSION_ID, (short) 1);
			formatter.addIdWhereField (userId, ViewColumns.USER_ID, (short) 1);
			// Only the first row of the ordered result is loaded, so when several rows match, the
			// last-modified ordering decides which one is returned.
			formatter.addOrderByField(ViewColumns.LAST_MODIFIED);
			statementString = formatter.getStatement ();
			statement = ctx.getConnection().createStatement();
			rs = statement.executeQuery(statementString);
			JdbcUtility jdbcUtil = new JdbcUtility ();
			// No row means false is returned and base stays cleared and not marked as loaded.
			if (rs.next())
			{
				retval = loadViewData(rs, jdbcUtil, (ApprovalStatus)base);
				if (retval)
				{
					base.setLoaded(true);
					base.setModified(false);
				}
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ApprovalStatusDB", "load", statementString, ex);
			throw(ex);
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ApprovalStatusDB", "load", statementString, ex);
			throw ex;
		} finally {
			// Errors while closing are ignored so they cannot replace an exception already in
			// flight or the loaded result.
			try
			{
				if (rs != null)
					rs.close ();
				if (statement != null)
					statement.close ();
			} catch (SQLException ex) {
			}
		}
		return retval;
	}

	/**
	 * Creates and runs a request to load ApprovalStatus using FetchHandler.
	 * @param fh An instance of FetchHandler that handles the execution of the request to load data
	 * @param ctx The AppContext to be used
	 * @param Id The ID of the Approval Status object that will be loaded.
	 * @return The FetchResult representing the result of the operation
	 */
	public FetchResult<ApprovalStatus> load(FetchHandler fh, AppContext ctx, String Id) {
		// The fetcher below only produces ApprovalStatus items.
		return fh.requestItem(ctx, Id, new ApprovalStatusFetcher());
	}
	
	/**
	 * The class that implements the IFetcher specific for the functionality of ApprovalStatusDB.
	 * It is used when making a request to load an ApprovalStatus using FetchHandler.
	 */
	private class ApprovalStatusFetcher extends BaseObjectDBFetcher<ApprovalStatus>
	{
		public ApprovalStatusFetcher() {
			super(TABLENAME);
		}
		@Override
		protected ApprovalStatus makeItem() {
			return new ApprovalStatus();
		}
	}	
		
	/**
	 * Updates the database record related to an ApprovalStatus object.
	 * @param ctx AppContext instance containing the connection to the database and the user credentials.
	 * @param base	The ApprovalStatus object that contains the new data.
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	public void update (AppContext ctx, BaseObject base)
			throws SQLException, Exception
	{
		super.update (ctx, TABLENAME, base);
	}
		
	/**
	 * Inserts a new record to the database for the given ApprovalStatus object.
	 * @param ctx AppContext instance containing the connection to the database and the user credentials.
	 * @param Id The id of the object that will be inserted. Must be unique, therefore it is recommended that it is created
	 *  			using the template <Company's unique id> & ID sequence in the company's database.
	 * @param base The ApprovalStatus object to be inserted.
	 * @throws SQLException
	 * @throws Exception
	 * @throws NameConflictException
	 */
	@Override
	public void insert (AppContext ctx, String Id, BaseObject base) throws SQLException, Exception, NameConflictException
	{
		// check if exist
		String docID = ((ApprovalStatus)base).getDocID();
		String docVersionID = ((ApprovalStatus)base).getVersionID();
		String userID = ((ApprovalStatus)base).getUserID();
		String projectID = ((ApprovalStatus)base).getProjectID();
		String groupID = ((ApprovalStatus)base).getGroupID();
		ApprovalStatus existObject = new ApprovalStatus();
		existObject = this.findApprovalStatus(ctx, projectID, docID, docVersionID, userID, groupID, false);
		if (existObject != null) {
			// if already exist and marked as deleted then unmark it
			if(!existObject.isDeleted()) {
				// Live match: base takes over the existing ID, so the update overwrites that row
				// and the Id argument is not used.
				base.setObjectID(existObject.getObjectID());
				this.update(ctx, TABLENAME, base);
			}
			else {
				// Deleted match: the old row is revived rather than a new one inserted. Only the
				// approval status is copied from base onto it; its other stored values are kept.
				this.unmarkAsDeleted(ctx, existObject.getObjectID(), TABLENAME);
				existObject.setDeleted(false);
				existObject.setApprovalStatus(((ApprovalStatus)base).getApprovalStatus());
				this.update(ctx, existObject);
				
				// base is refilled from the revived row, so the caller ends up holding the stored
				// record and its existing ID, not the Id it passed in.
				Id = existObject.getObjectID();
				
				((ApprovalStatus)base).clear();
				this.load(ctx, Id, base);
			}
		}
		else {
			// No matching row in any state, so a new row is created under the given Id.
			super.insert(ctx, TABLENAME, Id, base);
		}
	}
	
	/**
	 * Sets up the SqlSelectFormatter to the fields that will be returned after a select statement is executed.
	 * @param formatter The SqlSelectFormatter instance
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
		
	}

	/**
	 * Sets the formatter of an SqlUpdateFormatter object to include the fields of ApprovalStatus object.
	 * @param formatter SqlUpdateFormatter instance that includes the query for update statement of the Document.
	 * @param object BaseObject instance which is containing the ApprovalStatus object
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		// Exceptions here are logged and passed on to the caller.
		try
		{
			// Inserts the DocID, DocVersionID, UserID and ProjectID values
			formatter.addIdField(Columns.DOC_ID, ((ApprovalStatus)object).getDocID());
			formatter.addIdField(Columns.VERSION_ID, ((ApprovalStatus)object).getVersionID());
			formatter.addIdField(Columns.USER_ID, ((ApprovalStatus)object).getUserID());
			formatter.addIdField(Columns.PROJECT_ID, ((ApprovalStatus)object).getProjectID());
			
			// Adds the on behalf of value
			formatter.addIdField(Columns.ON_BEHALF_OF, ((ApprovalStatus)object).getGroupID());
			
			// Inserts the status of approval (forced approved, forced rejected, approved, approved with comments, pending approval, rejected)
			formatter.addIdField(Columns.APPROVALSTATUS_ID, ((ApprovalStatus)object).getApprovalStatus());
			
			// Inserts the annotation file of the approval or rejection
			formatter.addStringField(Columns.ANNOTATION_FILE, ((ApprovalStatus)object).getAnnotationFile(), false);
			
			// Inserts the deleted flag of the object
			formatter.addBooleanField("Deleted", object.isDeleted());
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "ApprovalStatusDB", "setupData", ex.getMessage());
			throw ex;
		}
	}
	
	/**
	 * Saves the subobjects of an ApprovalStatus object. 
	 * @param ctx AppContext instance containing the connection to the database and the user credentials.
	 * @param object The ApprovalStatus object that includes the subobjects.
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	protected void saveSubitems (AppContext ctx, BaseObject object)
			throws SQLException, Exception
	{
		
	}
	
	/**
	 * Marks a record as deleted only. (It does not removes the record at all.)
	 * @param ctx	AppContext instance containing the connection to the database and the user credentials.
	 * @param Id	The ID of the object that will be marked as deleted.
	 * @throws SQLException
	 * @throws Exception
	 */
	public void markAsDeleted (AppContext ctx, String Id)
			throws SQLException, Exception
	{
		super.markAsDeleted(ctx, Id, TABLENAME);
	}

	/**
	 * Marks a record as deleted using the DocID and ProjectID as foreign keys.
	 * @param ctx	AppContext instance containing the connection to the database and the user credentials.
	 * @param docId	The ID of the document to be marked as deleted.
	 * @param projectId	The ID of the project to be marked as deleted.
	 * @throws SQLException
	 * @throws Exception
	 */
	public void markAsDeletedByDocAndProject (AppContext ctx, String docId, String projectId)
			throws SQLException, Exception
	{
		// Both keys must match for a row to be marked. Hashtable rejects null values, so a null
		// docId or projectId throws NullPointerException here.
		Hashtable foriegnKeyTable = new Hashtable();
		foriegnKeyTable.put(Columns.DOC_ID, docId);
		foriegnKeyTable.put(Columns.PROJECT_ID, projectId);
		markAsDeletedByForeignKey(ctx, foriegnKeyTable, TABLENAME, null, false);
	}

	/**
	 * Deletes an approval status record from the database.
	 * @see com.dorviza.webcenter.src.root.IDestroy#destroy(com.dorviza.webcenter.src.util.AppContext, java.lang.String)
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		destroy(ctx, Id, TABLENAME);
	}
	
	/**
	 * Finds an approval status using the projectId, docId, docversionID, userID, groupID, and applyDeletedFlag
	 * @param ctx AppContext instance containing the connection to the database and the user credentials.
	 * @param projectId	The ID of the project that must be included in the approval status.
	 * @param docId	The ID of the document that must be included in the approval status.
	 * @param docversionId	The ID of the docversion that must be included in the approval status.
	 * @param userId The ID of the user that must be ionluded in the approval status.
	 * @param groupId The ID of the group that must be included in the approval status. If null then all approvals status will be included in the results.
	 * @param applyDeletedFlag If true, deleted records are excluded from the search.
	 * @return The first ApprovalStatus object that matches the given parameters.
	 * @throws SQLException
	 * @throws Exception
	 */
	public ApprovalStatus findApprovalStatus(AppContext ctx, String projectId, String docId, String docversionId, String userId, String groupId, boolean applyDeletedFlag) throws SQLException, Exception
	{
		// Returns null when nothing matches. A null groupId drops the group condition, so a row
		// for any group can match. When applyDeletedFlag is false, deleted rows are included. The
		// query has no ordering, so with several matches the database decides which row comes
		// first.
		ApprovalStatus object = null;
		String statementString = "";
		ResultSet rs = null;
		Statement statement = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			// Queries the table itself, not the view, which is why the plain column names and
			// loadData are used below.
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(projectId, Columns.PROJECT_ID, (short) 1);
			formatter.addIdWhereField(docId, Columns.DOC_ID, (short) 1);
			formatter.addIdWhereField(docversionId, Columns.VERSION_ID, (short) 1);
			formatter.addIdWhereField(userId, Columns.USER_ID, (short) 1);
			if(groupId != null) {
				formatter.addIdWhereField(groupId, Columns.ON_BEHALF_OF, (short) 1);
			}
			
			if (applyDeletedFlag)
				formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			statement = ctx.getConnection().createStatement();
			rs = statement.executeQuery(statementString);
			if (rs.next()) {
				object = new ApprovalStatus();
				loadData(rs, object);
				object.setLoaded(true);
				object.setModified(false);
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE,
					"ApprovalStatus", "findApprovalStatus", statementString, ex);
			throw (ex);
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE,
					"ApprovalStatusDB", "findApprovalStatus", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (statement != null)
					statement.close();
			} catch (SQLException ex) {
			}
		}
		return object;
	}
	
	/**
	 * Checks if the approval status is forced or not.
	 * @param statusID The ID of the status
	 * @return true if the approval status is forced, otherwise false.
	 */
	public static boolean isForcedStatus(String statusID) {
		// A status that is not in ID format is never reported as forced.
		if (!IdGenerator.isIDFormat(statusID))
			return false;
		
	   // The comparison ignores case. Only the three forced statuses count: forced rejected,
	   // forced approved, and forced approved with comments.
	   if(statusID.equalsIgnoreCase(ApprovalStatusDB.ApprovalTypeIDValues.Forced_Approved) 
				|| statusID.equalsIgnoreCase(ApprovalStatusDB.ApprovalTypeIDValues.Forced_Rejected) 
				|| statusID.equalsIgnoreCase(ApprovalStatusDB.ApprovalTypeIDValues.Forced_Approved_Comments))
		{
			return true;
		}
	   return false;
	}
	
	/**
	 * Wrapper class for IDs of different approval status
	 *
	 */
	public static class ApprovalTypeIDValues {
		/**
		 * Fixed IDs of the approval statuses. isForcedStatus and humanReadableMap both depend on
		 * these exact values.
		 */
		public static final String Rejected									= "00001_0000000001";
		public static final String Pending									= "00001_0000000002";
		public static final String Approved									= "00001_0000000003";
		public static final String Forced_Rejected							= "00001_0000000004";
		public static final String Forced_Approved							= "00001_0000000005";
		public static final String Approved_Comments						= "00001_0000000006";
		public static final String Forced_Approved_Comments					= "00001_0000000007";
		
		/**
		 * Filled only in the static block below and only read afterwards.
		 */
		private static final Map<String, String> humanReadableMap = new HashMap<String, String>(); 
		
		static {
			humanReadableMap.put(Rejected, "Rejected");
			humanReadableMap.put(Pending, "Pending");
			humanReadableMap.put(Approved, "Approved");
			humanReadableMap.put(Forced_Rejected, "Forced Rejected");
			humanReadableMap.put(Forced_Approved, "Forced Approved");
			humanReadableMap.put(Approved_Comments, "Approved with Comments");
			humanReadableMap.put(Forced_Approved_Comments, "Forced Approved with Comments");
		}
		
		/**
		 * Returns the string value representing the specified status id (e.g. Approved, Rejected).
		 * @param id The id of the status.
		 * @return Human readable string representation of the specified ID.	
		 * @throws WebCenterRemoteException If the specified string is not a valid ID.
		 */
		public static String getHumanReadableStringFromID(String id)  {
			// WebCenterRemoteException is thrown without being declared, so it must be unchecked.
			// A malformed ID throws, while a well-formed ID that is not in the map returns null.
			if(!IdGenerator.isIDFormat(id)) {
				throw new WebCenterRemoteException (GeneralErrorTags.INVALIDPARAMETER_TAG, "Specified ID is not valid");
			}
			return humanReadableMap.get(id);
		}
	}
}
