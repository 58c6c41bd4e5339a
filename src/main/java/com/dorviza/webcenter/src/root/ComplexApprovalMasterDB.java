/*
 * Reads and writes approval-master rows, which tie a document version to a stage master user,
 * group or project manager. It also assembles the large CTE query behind a user's list of
 * approvals to follow up. loadByUserID gets the body of its first CTE from UserToDoDB and, for a
 * PM, of a second CTE from getAssignedToPM. It joins them to version, document, approval info,
 * project and group through the setApprovalsToFollowUp helpers, then appends the filters and the
 * ORDER BY, and maps each row through loadDataFromView. Every query takes a formatter from the
 * AppContext and clears it first, so a statement must be read out before the next builder runs.
 * Insert, update, soft delete and destroy all go through BaseObjectDB with TABLENAME.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ComplexApprovalMasterView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Besides the BaseObjectDB hooks, this class adds custom loaders, a bulk reassignment that also
 * touches Approval_Rule, and a static ORDER BY builder that other queries can reuse.
 */
public class ComplexApprovalMasterDB extends BaseObjectDB<ComplexApprovalMaster> implements IDestroy
{
	public static final String CLASSNAME = "ComplexApprovalMasterDB";
	/**
	 * TABLENAME is the physical table used for writes and for the plain loadByDocVersionID.
	 * VIEWNAME backs the per-user lookups. RESOLVED_PM_VIEWNAME is read only when doResolvePM is
	 * true.
	 */
	public static final String TABLENAME = "Approval_Master";
	public static final String VIEWNAME = "Approval_MasterQ";
	public static final String RESOLVED_PM_VIEWNAME = "Approval_Master_resolvePMQ";
	
	private static final Logger _logger = LogMgr.getLogger(ComplexApprovalMasterDB.class);
	
	/**
	 * Column names as written to and read from TABLENAME. ViewColumns below repeats the same names
	 * for reads from VIEWNAME and from the follow-up query, so a rename has to be made in both
	 * classes.
	 */
	public class Columns 
	{
		public static final String DOCVER_ID = "DocVersion_Id";
		public static final String USER_ID = "User_Id";
		public static final String GROUP_ID = "Group_Id";
		public static final String PROJECT_ID = "Project_Id";
		public static final String PMISMASTER = "PMIsMaster";
	}
	public class ViewColumns 
	{
		public static final String DOCVER_ID = "DocVersion_Id";
		public static final String USER_ID = "User_Id";
		public static final String GROUP_ID = "Group_Id";
		public static final String PROJECT_ID = "Project_Id";
		public static final String PMISMASTER = "PMIsMaster";
	}
	
	/**
	 * Every value here is a result alias produced by setApprovalsToFollowUpResultFields, because
	 * the ORDER BY is placed on the outer select from the y CTE. Renaming an alias there without
	 * changing it here makes the sort column unknown to the database.
	 */
	public class SortOrder 
	{
		public static final String byApprovalStatus = "DVAI_ApprovalState"; // there is also byApprovalCycleState involved here
		public static final String byApprovalCycleState = "DVAI_ApprovalCycleState"; // there is also byApprovalStatus involved here!
		public static final String byDocName = "D_DocName";
		public static final String byDocVersionCount = "V_Version_counter";
		public static final String byApprovalStageName = "DVAI_Stage_Name";
		public static final String byApprovalDueDate = "DVAI_Approval_Due_Date";
		public static final String byApprovalFinishedDate = "DVAI_Last_Modified";
		public static final String byProjectName = "P_ProjectName";
	}
	
	/**
	 * Codes come in descending/ascending pairs from 1 to 14. addSortingSubStatement maps them, and
	 * any other value falls back to its default.
	 */
	public class SortCode
	{
		public static final short byApprovalStatusDesc = 1;
		public static final short byApprovalStatusAsc  = 2;
		public static final short byDocNameDesc = 3;
		public static final short byDocNameAsc = 4;
		public static final short byDocVersionCountDesc = 5;
		public static final short byDocVersionCountAsc = 6;
		public static final short byApprovalStageNameDesc = 7;
		public static final short byApprovalStageNameAsc = 8;
		public static final short byApprovalDueDateDesc = 9;
		public static final short byApprovalDueDateAsc = 10;
		public static final short byApprovalFinishedDateDesc = 11;
		public static final short byApprovalFinishedDateAsc = 12;
		public static final short byProjectNameDesc = 13;
		public static final short byProjectNameAsc = 14;
	}

	public ComplexApprovalMasterDB()
	{
	}
	
    @Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
    	// do nothing
	}
	
	/**
	 * Works as a chain: super.loadData fills the common base fields first, and the master's own
	 * columns are read only when it reports success. When loadExtInfo is true, the same row must
	 * also carry G_GroupName, the P_ project columns and the columns the DocVersion and Document
	 * view loaders read. A row from the bare table would lack them, and the lookup failure is
	 * logged and rethrown.
	 */
	protected boolean loadData(ResultSet rs, ComplexApprovalMaster object, boolean loadExtInfo) throws Exception
	{
        boolean retval = false;
        
        retval = super.loadData(rs, object);
        if(retval)
        {
        	try
            {
        		object.setDocVersionID(JdbcUtility.getString(rs, Columns.DOCVER_ID));
        		object.setUserID(JdbcUtility.getString(rs, Columns.USER_ID));
        		object.setGroupID(JdbcUtility.getString(rs, Columns.GROUP_ID));
        		object.setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
        		object.setPMIsMaster(JdbcUtility.getBoolean(rs, Columns.PMISMASTER));
        		
        		// With loadExtInfo false (as in loadByDocVersionID), group name, version, document
        		// and project stay unset on the object.
        		if(loadExtInfo == true)
        		{
        			// get the group name
        			// Note: we assume that the Group_Id may be empty!
        			object.setGroupName(JdbcUtility.getString(rs, "G_GroupName"));
        			
        			DocVersion docVersion = new DocVersion();
        			DocVersionDB docVersionDB = new DocVersionDB();
        			
        			docVersionDB.loadDataFromView(rs, docVersion);
        			object.setDocVersion(docVersion);      			
        			
        			Document document = new Document();
        			DocumentDB documentDB = new DocumentDB();
        			
        			documentDB.loadDataFromView(rs, document);
        			object.setDoc(document); 
        				        					
        			// get project name and status id
        			object.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
        			object.setProjectStatus(JdbcUtility.getString(rs, "P_Status_id"));		
        		}	                        		
                retval = true;
            }
            catch(Exception ex)
            {
            	_logger.logp(Level.SEVERE, CLASSNAME, "load", ex.getMessage());
            	throw ex;
            }
        }
        
        return retval;
	}
	
	/**
	 * Reads one string column by name from the current row. loadUserIDsByDocVersionID uses it to
	 * collect User_Id values without building full objects.
	 */
	public String loadKeyFromView(ResultSet rs, String key) throws Exception
	{
		return JdbcUtility.getString(rs, key);
	}
	
	/**
	 * Maps one follow-up row into a view object: a fresh master, plus version, document, approval
	 * info, project name and group name, all taken from the same row. Every column is read before
	 * any setter on the object runs. So if any read throws, the object passed in is left as it was
	 * and the exception is rethrown after logging.
	 */
	public void loadDataFromView(ResultSet rs, ComplexApprovalMasterView object) throws Exception 
	{
		try 
		{
			// Fetch the ComplexApprovalMaster data
			String userID = JdbcUtility.getString(rs, ViewColumns.USER_ID);
			String groupID = JdbcUtility.getString(rs, ViewColumns.GROUP_ID);
			String docVersionID = JdbcUtility.getString(rs, ViewColumns.DOCVER_ID);
			String projectID = JdbcUtility.getString(rs, ViewColumns.PROJECT_ID);
			boolean pmIsMaster = JdbcUtility.getBoolean(rs, ViewColumns.PMISMASTER);

			ComplexApprovalMaster cAppMaster = new ComplexApprovalMaster();
			// The master is built through init from the five key columns instead of
			// super.loadData.
			cAppMaster.init(cAppMaster, userID, groupID, docVersionID, projectID, pmIsMaster);

            // Fetch the DocVersion data
            DocVersionDB docVersionDB = new DocVersionDB();
            DocVersion docVersion = new DocVersion();
            docVersionDB.loadDataFromView(rs, docVersion);            
            
            // Fetch the Document data
            DocumentDB documentDB = new DocumentDB();
            Document document = new Document();
            documentDB.loadDataFromView(rs, document); 
    			            
			// Fetch the ApprovalInfo data
            DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
            DocVersionApprovalInfo docVersionApprovalInfo = new DocVersionApprovalInfo();
            // The approval info has its own loader, which reads the DVAI_ columns selected in
            // setApprovalsToFollowUpResultFields.
            docVersionApprovalInfoDB.loadViewData(rs, docVersionApprovalInfo);
            
			// Fetch project name
			String projectName = JdbcUtility.getString(rs, "P_ProjectName");
			// Fetch group name
			String groupName = JdbcUtility.getString(rs, "G_GroupName");
                
			object.setMaster(cAppMaster);
            object.setDocVersion(docVersion);
            object.setDocument(document);   
            // The project ID comes from the master's Project_Id column, while the name comes from
            // the joined P_ProjectName alias.
            object.setProjectInfo(projectName, projectID);
            object.setDocVersionApprovalInfo(docVersionApprovalInfo); 
            object.setGroupName(groupName);
		}
        catch(Exception ex)
        {
        	_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "loadData", ex.getMessage());
        	throw ex;
        }  
		
	}

	/**
	 * Returns null when none of the three flags is set, which tells the caller to skip this part
	 * of the status filter. Otherwise it lets a formatter render a throwaway select with one
	 * V_App_Cycle condition per set flag (values 1, 0 and 3) and keeps only the condition text.
	 */
	private static String buildPendingStatus(AppContext ctx, boolean showPendingDocs, boolean showStoppedDocs, boolean showWaitingForWorkflowDocs) 
	{
		if (showPendingDocs || showStoppedDocs || showWaitingForWorkflowDocs) 
		{
			SqlSelectFormatter formatterStatusSubClause = ctx.getSqlSelectFormatter();
			formatterStatusSubClause.clear();
			String statusSubString = null;
			// The view name only gives the formatter something to render; the FROM part is cut off
			// below and only the condition text is used.
			formatterStatusSubClause.setView("docVersion_approval_info");
		
			if (showPendingDocs)
			{
				formatterStatusSubClause.addIntWhereField(1, "V_App_Cycle", (short) 1, (short) -1, 2, (short) 0);
			}
			if (showStoppedDocs)
			{
				formatterStatusSubClause.addIntWhereField(0, "V_App_Cycle", (short) 1, (short) -1, 2, (short) 0);
			}
			if (showWaitingForWorkflowDocs)
			{
				formatterStatusSubClause.addIntWhereField(3, "V_App_Cycle", (short) 1, (short) -1, 2, (short) 0);
			}
			
			
			statusSubString = formatterStatusSubClause.getStatement();
			// Drops everything up to and including the keyword plus the character after it, which
			// is what the extra 6 skips. For a statement ending "... WHERE cond", the result is "
			// ( cond ) ". If no WHERE was produced, the whole statement is returned unchanged.
			if (statusSubString.toUpperCase().contains("WHERE"))
			{
				int index = statusSubString.toUpperCase().indexOf("WHERE");
				
				 statusSubString = " ( "+statusSubString.substring(index + 6) + " ) ";
			}
			return statusSubString;
		}
		else {
			return null;
		}
	}	
	
	/**
	 * Builds the filter for finished approvals. It returns null when none of the three flags is
	 * set. Otherwise each flag adds two status ID conditions on V_App_Status_ID, and a non-null
	 * finishedSince adds a DVAI_Last_Modified condition that is ANDed with them.
	 */
	private static String buildStatusAndFinishedSinceString(AppContext ctx, boolean showRejectedDocs, boolean showApprovedCommentsDocs, boolean showApprovedDocs, Timestamp finishedSince)
	{
		if (showRejectedDocs || showApprovedCommentsDocs || showApprovedDocs) 
		{
			String timeRestrictionClause = null;
			// define the time condition
			if (finishedSince != null) {
				SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
				formatter.clear();
				formatter.setView("docVersion_approval_info");
				formatter.addTimestampWhereField(finishedSince, "DVAI_Last_Modified", (short) 4);
				timeRestrictionClause = formatter.getStatement();
				if (timeRestrictionClause.toUpperCase().contains("WHERE")) {
					int index = timeRestrictionClause.toUpperCase().indexOf("WHERE");

					// Same cut as in buildPendingStatus: only the text after WHERE is kept,
					// wrapped in parentheses.
					timeRestrictionClause = " ( " + timeRestrictionClause.substring(index + 6)
							+ " ) ";
				}
			}
			
			// define the status condition
			SqlSelectFormatter formatterStatusSubClause = ctx.getSqlSelectFormatter();
			formatterStatusSubClause.clear();
			String statusSubString = null;
			// A separate, cleared formatter run is needed for the status part so the timestamp
			// condition built above does not leak into it.
			formatterStatusSubClause.setView("approval_status");
			
			if (showRejectedDocs)
			{
				formatterStatusSubClause.addIdWhereField("00001_0000000001", "V_App_Status_ID", (short) 1, 2, (short) 0);
				formatterStatusSubClause.addIdWhereField("00001_0000000004", "V_App_Status_ID", (short) 1, 2, (short) 0);
			}
			if (showApprovedCommentsDocs)
			{
				formatterStatusSubClause.addIdWhereField("00001_0000000006", "V_App_Status_ID", (short) 1, 2, (short) 0);
				formatterStatusSubClause.addIdWhereField("00001_0000000007", "V_App_Status_ID", (short) 1, 2, (short) 0);
			}
			if (showApprovedDocs)
			{
				formatterStatusSubClause.addIdWhereField("00001_0000000003", "V_App_Status_ID", (short) 1, 2, (short) 0);
				formatterStatusSubClause.addIdWhereField("00001_0000000005", "V_App_Status_ID", (short) 1, 2, (short) 0);
			}
			
			statusSubString = formatterStatusSubClause.getStatement();
			if (statusSubString.toUpperCase().contains("WHERE"))
			{
				int index = statusSubString.toUpperCase().indexOf("WHERE");
				
				statusSubString = " ( "+statusSubString.substring(index + 6) + " ) ";
			}
			
			// Example: showApprovedDocs with finishedSince set gives " (  ( time cond )  AND  (
			// status conds )  ) ". Without finishedSince only the status part is returned.
			if (timeRestrictionClause != null) {
				return " ( " + timeRestrictionClause + " AND " + statusSubString + " ) ";
			} else {
				return statusSubString;
			}
		} else {
			return null;
		}
	}
	
	
	public Vector<ComplexApprovalMasterView> loadByUserID(AppContext ctx, String userId, boolean isPM, boolean expandGroups,
			boolean showPendingDocs, boolean showRejectedDocs, boolean showApprovedCommentsDocs, boolean showApprovedDocs,
			boolean showStoppedDocs, boolean showWaitingForWorkflowDocs, boolean showActiveProjectsOnly, int max_records,
			Timestamp finishedSince, short sortingCode) throws SQLException, Exception
	{
		// Convenience overload that keeps archived projects in the result, passing
		// excludeArchivedProjects as false.
		return loadByUserID(ctx, userId, isPM, expandGroups, showPendingDocs, showRejectedDocs, showApprovedCommentsDocs,
				showApprovedDocs, showStoppedDocs, showWaitingForWorkflowDocs, showActiveProjectsOnly, false, max_records,
				finishedSince, sortingCode);
	}

	public Vector<ComplexApprovalMasterView> loadByUserID(AppContext ctx, 
															String userId, 
															boolean isPM,
															boolean expandGroups, 
															boolean showPendingDocs,
															boolean showRejectedDocs, 
															boolean showApprovedCommentsDocs, 
															boolean showApprovedDocs, 
															boolean showStoppedDocs,
															boolean showWaitingForWorkflowDocs,
															boolean showActiveProjectsOnly,
															boolean excludeArchivedProjects,
															int max_records,
															Timestamp finishedSince,
															short sortingCode) throws SQLException, Exception 
	{
		
		// The query has the shape WITH normal_user AS (...) [, pm_user AS (...)], y AS (select
		// from normal_user [UNION ALL select from pm_user]), followed by SELECT from y with
		// filters and ORDER BY. Filtering and sorting happen on y because the aliases they use
		// (G_GroupName, P_Is_project_status_active, DVAI_*) exist only as y's result names.
		UserToDoDB userToDoDB = new UserToDoDB();

		// Each pair is given as the same name twice. The same list feeds both CTE builders so that
		// their selects return matching columns, which the UNION ALL combining them requires.
		List<Pair<String, String>> baseColumns = new ArrayList<>();
		baseColumns.add(new Pair<String, String>("ID", "ID"));
		baseColumns.add(new Pair<String, String>("Deleted", "Deleted"));
		baseColumns.add(new Pair<String, String>("last_modified", "last_modified"));
		baseColumns.add(new Pair<String, String>("DocVersion_Id", "DocVersion_Id"));
		baseColumns.add(new Pair<String, String>("PMIsMaster", "PMIsMaster"));

		String cteAlias = null;
		String docVersionAlias = "dv";
		String docAlias = "d";
		String dvai = "dvai";
		String projectAlias = "p";
		String projectStatusAlias = "ps";
		String groupAlias = "g";

		String normalUser = "normal_user";
		String PMUser = "pm_user";
		String finalCTE = "y";
		// UserToDoDB supplies the body of the first CTE from the table name, the user, group and
		// project column names, and the user ID.
		String baseQuery = "WITH " + normalUser + " as( " + userToDoDB.getAssignedToUser(ctx, baseColumns, TABLENAME, ViewColumns.USER_ID, ViewColumns.GROUP_ID, ViewColumns.PROJECT_ID, userId) + ")";

		

		// If the user is PM, combine the results of the normal CTE with the
		// results of the PM CTE
		if (isPM) {
			baseQuery += ", " + PMUser + " as( " + getAssignedToPM(ctx, baseColumns, userId) + ")";
		}
		// The first select of y always reads normal_user, whether or not the user is a PM.
		cteAlias = normalUser;

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		setApprovalsToFollowUpResultFields(formatter, cteAlias, docVersionAlias, docAlias, dvai, projectAlias, projectStatusAlias, groupAlias);
		formatter.setView(cteAlias);
		setApprovalsToFollowUpJoinFields(formatter, cteAlias, docVersionAlias, docAlias, dvai, projectAlias, projectStatusAlias, groupAlias);
		baseQuery += ", " + finalCTE + " as ( " + formatter.getStatement();

		if (isPM) {
			// UNION ALL keeps duplicates, so a master reached both through normal assignment and
			// through the PM CTE appears twice in the result.
			baseQuery += " UNION ALL ";
			cteAlias = PMUser;
			formatter.clear();
			setApprovalsToFollowUpResultFields(formatter, cteAlias, docVersionAlias, docAlias, dvai, projectAlias, projectStatusAlias, groupAlias);
			formatter.setView(cteAlias);
			setApprovalsToFollowUpJoinFields(formatter, cteAlias, docVersionAlias, docAlias, dvai, projectAlias, projectStatusAlias, groupAlias);
			baseQuery += formatter.getStatement();
		}
		baseQuery += ")";
				
		formatter.clear();
		formatter.setView(finalCTE);
		
		
		// The outer select from y gets its WHERE and ORDER BY text back as one string. It is
		// appended after the CTE prefix, so its clauses come last in the statement.
		String finalQuery = setApprovalsToFollowUpWhereFields(ctx, formatter, expandGroups, showPendingDocs, showRejectedDocs, showApprovedCommentsDocs, showApprovedDocs,showStoppedDocs, showWaitingForWorkflowDocs, showActiveProjectsOnly, excludeArchivedProjects, max_records, finishedSince, sortingCode);
		String query = baseQuery + " " + finalQuery;
		
		
		// try-with-resources closes the result set and then the statement, even when mapping a row
		// throws.
		try (Statement statement = ctx.getConnection().createStatement();
		ResultSet rs = statement.executeQuery(query)) 
		{
			Vector<ComplexApprovalMasterView> docs = new Vector<ComplexApprovalMasterView>();
			while (rs.next()) {
				ComplexApprovalMasterView element = new ComplexApprovalMasterView();
				// Each row of the follow-up query goes through loadDataFromView, so the aliases
				// read there must exist in setApprovalsToFollowUpResultFields.
				loadDataFromView(rs, element);
				docs.add(element);
			}
			return docs;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ComplexApprovalMasterDB.loadByUserID", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "ComplexApprovalMasterDB.loadByUserID", ex);
			throw ex;
		}
	}

	/**
	 * Builds the outer WHERE and ORDER BY for the select from y. It adds the group, project and
	 * Deleted filters, then a status filter built from the two helpers, then the sort. All of
	 * these refer to y's result aliases, not to base table columns.
	 */
	private String setApprovalsToFollowUpWhereFields(AppContext ctx, SqlSelectFormatter formatter, boolean expandGroups,
			boolean showPendingDocs, boolean showRejectedDocs,
			boolean showApprovedCommentsDocs, boolean showApprovedDocs, boolean showStoppedDocs, boolean showWaitingForWorkflowDocs,
			boolean showActiveProjectsOnly, boolean excludeArchivedProjects,
			int max_records, Timestamp finishedSince, short sortingCode) {
			
		String query = "";
		// This filter compares G_GroupName with the empty string. The CASE in
		// setApprovalsToFollowUpResultFields yields '' exactly for masters with no Group_Id, so
		// that is what this filter acts on.
		if(expandGroups == false)
		{
			formatter.addStringWhereField("", "G_GroupName", (short) 11, (short) 4);
		}
		// showActiveProjectsOnly wins over excludeArchivedProjects; the archived filter is only
		// applied when the active-only filter is off.
		if (showActiveProjectsOnly)
		{
			formatter.addBooleanWhereField(true, "P_Is_project_status_active");
		}
		else if (excludeArchivedProjects)
		{
			formatter.addIntWhereField(3, "P_Is_project_status_active", (short) 6, (short)-1);
		}
		formatter.addBooleanWhereField(false, "Deleted");
		// The main clauses are captured before the helpers below fetch and clear a formatter from
		// ctx, so query already holds them whatever those helpers do.
		query = formatter.getStatement();
		String statusSubString = null;
		
		String finishedSinceSubString = buildStatusAndFinishedSinceString(ctx, showRejectedDocs, showApprovedCommentsDocs, showApprovedDocs, finishedSince);
		String pendingSubString = buildPendingStatus(ctx, showPendingDocs, showStoppedDocs, showWaitingForWorkflowDocs);
		// Pending and finished filters are ORed, since a row is in one state or the other. When
		// both helpers return null, no status restriction is added and rows in every state are
		// listed.
		if (finishedSinceSubString != null && pendingSubString != null) {
			statusSubString = finishedSinceSubString + " OR " + pendingSubString; 
		}
		else if (finishedSinceSubString != null) {
			statusSubString = finishedSinceSubString;
		}
		else if (pendingSubString != null) {
			statusSubString = pendingSubString;
		}
		
		if (statusSubString != null)
		{
			// Relies on the statement already containing a WHERE, which the Deleted condition
			// added above provides.
			query += " AND  ( " + statusSubString + " ) ";
		}
		
		query = addSortingSubStatement(query, sortingCode);

		return query;
		
	}
	/**
	 * Joins the CTE to everything the result fields need. Version comes through DocVersion_Id,
	 * document through the version, approval info through the same DocVersion_Id, project and its
	 * status through Project_Id, and group through Group_Id. Only the group join uses type 1, as
	 * the existing comment below notes.
	 */
	private void setApprovalsToFollowUpJoinFields(SqlSelectFormatter formatter, String cteAlias, String docVersionAlias,
			String docAlias, String dvai, String projectAlias, String projectStatusAlias, String groupAlias) 
	{

		// To get the Version on the approval master:
		formatter.addJoin("Doc_Version", docVersionAlias, docVersionAlias + ".ID", cteAlias + "." + Columns.DOCVER_ID, (short) 0);

		// To get the doc on the version:
		formatter.addJoin("Documents", docAlias, (short) 0, Arrays.asList(new Pair<String, String>(docAlias + ".ID", docVersionAlias + ".Doc_Id"),
				new Pair<String, String>(docAlias + ".Last_Version_Index", docVersionAlias + ".Version_counter")));

		// To get the DocVersionApprovalInfo of the approval master's version
		formatter.addJoin("docVersion_approval_info", dvai, dvai + ".DocVer_ID", cteAlias + "." + Columns.DOCVER_ID, (short) 0); 

		// To get the corresponding project:
		formatter.addJoin("Projects", projectAlias, projectAlias + ".ID", cteAlias + "." + Columns.PROJECT_ID, (short) 0);

		// To get the corresponding project status:
		formatter.addJoin("Project_Statuses", projectStatusAlias, projectAlias + ".Status_id", projectStatusAlias + ".ID", (short) 0);

		// To get the corresponding group:
		// always do left join here, there may not be a group set!
		formatter.addJoin("Groups", groupAlias, cteAlias + "." + Columns.GROUP_ID, groupAlias + ".ID", (short) 1);

		// add the conditions for the where clause
		formatter.addBooleanWhereField(true, dvai + ".Is_Current_Stage");
		formatter.addBooleanWhereField(false, docVersionAlias + ".Deleted");
		formatter.addBooleanWhereField(false, docAlias + ".Deleted");
	}
	
	/**
	 * Returns the SQL for the pm_user CTE as two selects joined by UNION ALL. Both require a
	 * non-deleted master with PMIsMaster true on a non-deleted project. The first matches projects
	 * whose Manager_Id is the user and Group_PM is false. The second matches projects with
	 * Group_PM true whose Manager_Id is a group the user belongs to. Because of the opposite
	 * Group_PM tests, a project falls into only one branch.
	 */
	public String getAssignedToPM(AppContext ctx, List<Pair<String, String>> columnList, String userID)
	{
		UserToDoDB userToDoDB = new UserToDoDB();
		StringBuilder query = new StringBuilder();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();

		String baseTable = TABLENAME;
		String baseProjectColumn = baseTable + "." + Columns.PROJECT_ID;
		String baseDeleted = baseTable + ".Deleted";

		String projectAlias = "p";

		// The three extra pairs override the User_Id, Group_Id and Project_Id output columns. In
		// this branch User_Id becomes the project's Manager_Id, so the rows look as if assigned to
		// the PM directly.
		userToDoDB.addColumnsToQuery(formatter, baseTable, columnList, 
											new Pair<String, String>(projectAlias + ".Manager_Id", Columns.USER_ID),
											new Pair<String, String>(baseTable + "." + Columns.GROUP_ID, Columns.GROUP_ID),
											new Pair<String, String>(baseProjectColumn, Columns.PROJECT_ID));
		formatter.setView(baseTable);
		formatter.addJoin("Projects", projectAlias, projectAlias + ".ID", baseProjectColumn, (short) 0);
		formatter.addIdWhereField(userID, projectAlias + ".Manager_Id", (short) 1);
		formatter.addBooleanWhereField(false, baseDeleted);
		formatter.addBooleanWhereField(false, projectAlias + ".Deleted");
		formatter.addBooleanWhereField(true, baseTable + "." + Columns.PMISMASTER);
		formatter.addBooleanWhereField(false, projectAlias + ".Group_PM");
		
		query.append(formatter.getStatement()).append(" UNION ALL ");
		
		// The first select's text is already in the builder, so the formatter can be cleared and
		// reused for the second select.
		formatter.clear();
		
		String uigAlias = "uig";
		
		userToDoDB.addColumnsToQuery(formatter, baseTable, columnList, 
				new Pair<String, String>(uigAlias + ".User_Id", Columns.USER_ID),
				new Pair<String, String>(baseTable + "." + Columns.GROUP_ID, Columns.GROUP_ID),
				new Pair<String, String>(baseProjectColumn, Columns.PROJECT_ID));
		formatter.setView(baseTable);
		formatter.addJoin("Projects", projectAlias, projectAlias + ".ID", baseProjectColumn, (short) 0);
		// Join users_in_group to get user id instead of group id
		formatter.addJoin("Users_In_Group", uigAlias, uigAlias + ".Group_Id", projectAlias + ".Manager_Id", (short) 0);
		formatter.addIdWhereField(userID, uigAlias + ".User_Id", (short) 1);
		formatter.addBooleanWhereField(false, baseDeleted);
		formatter.addBooleanWhereField(false, projectAlias + ".Deleted");
		formatter.addBooleanWhereField(false, uigAlias + ".Deleted");
		formatter.addBooleanWhereField(true, baseTable + "." + Columns.PMISMASTER);
		formatter.addBooleanWhereField(true, projectAlias + ".Group_PM");
		
		query.append(formatter.getStatement());
		return query.toString();	
	}
	/**
	 * Declares every column of y and its alias. loadDataFromView and the view loaders it calls
	 * read these aliases, and SortOrder and the outer filters refer to them. Both selects of the
	 * UNION ALL call this with their own cteAlias, so their column lists match in count and order.
	 */
	private void setApprovalsToFollowUpResultFields(SqlSelectFormatter formatter, String cteAlias, String docVersionAlias, String docAlias, String dvai, String projectAlias, String projectStatusAlias, String groupAlias) 
	{
		// ComplexApprovalMaster Values
		formatter.addResultField(cteAlias+".ID","ID");
		formatter.addResultField(cteAlias+".Deleted","Deleted");
		formatter.addResultField(cteAlias+".last_modified","last_modified");
		formatter.addResultField(cteAlias+"."+Columns.DOCVER_ID,"DocVersion_Id");
		formatter.addResultField(cteAlias+"."+Columns.USER_ID,"User_Id");
		formatter.addResultField(cteAlias+"."+Columns.GROUP_ID,"Group_Id");
		formatter.addResultField(cteAlias+"."+Columns.PROJECT_ID,"Project_Id");
		formatter.addResultField(cteAlias+"."+Columns.PMISMASTER,"PMIsMaster");

		// Project Values
		formatter.addResultField(projectAlias+".ProjectName","P_ProjectName");
		formatter.addResultField(projectAlias+".Status_id" ,"P_Status_id");
		formatter.addResultField(projectStatusAlias+".IsActiveFlag" ,"P_Is_project_status_active");
		
		// Group name
		formatter.addResultField("CASE WHEN " + cteAlias + "." + Columns.GROUP_ID + " IS NULL THEN '' ELSE " +  groupAlias + ".GroupName END", "G_GroupName");
		
		// DOCUMENT VERSION Values!
		formatter.addResultField(docVersionAlias+".ID","V_Id");
		formatter.addResultField(docVersionAlias+".Deleted","V_Deleted");
		formatter.addResultField(docVersionAlias+".last_modified","V_Last_Modified");
		formatter.addResultField(docVersionAlias+".Doc_Id","V_Doc_Id");
		formatter.addResultField(docVersionAlias+".Encoded_Name","V_Encoded_Name");
		formatter.addResultField(docVersionAlias+".Doc_Data_FP_ID","V_Doc_Data_FP_ID");
		formatter.addResultField(docVersionAlias+".Comments","V_Comments");
		formatter.addResultField(docVersionAlias+".Category_Id","V_Category_Id");
		formatter.addResultField(docVersionAlias+".Author_Id","V_Author_Id");
		formatter.addResultField(docVersionAlias+".Created_Date","V_Created_Date");
		formatter.addResultField(docVersionAlias+".Romd","V_Romd");
		formatter.addResultField(docVersionAlias+".ROMD_Data_FP_ID","V_ROMD_Data_FP_ID");
		formatter.addResultField(docVersionAlias+".Version_counter","V_Version_counter");
		formatter.addResultField(docVersionAlias+".upload_doc_type_id","V_Doc_Type_Id");
		formatter.addResultField(docVersionAlias+".orig_file_name","V_Orig_File_Name");
		formatter.addResultField(docVersionAlias+".PDF_proofing","V_PDF_proofing");
		formatter.addResultField(docVersionAlias+".File_Size","V_File_Size");
		formatter.addResultField(docVersionAlias+".App_Status_ID","V_App_Status_ID");
		formatter.addResultField(docVersionAlias+".App_Cycle","V_App_Cycle");
		formatter.addResultField(docVersionAlias+".Revision","V_Revision");

		
		// DOCUMENT Values
		formatter.addResultField(docAlias+".DocName","D_DocName");
		formatter.addResultField(docAlias+".ID","D_Id");
		formatter.addResultField(docAlias+".Deleted","D_Deleted");
		formatter.addResultField(docAlias+".last_modified","D_Last_Modified");
		formatter.addResultField(docAlias+".Description","D_Description");
		formatter.addResultField(docAlias+".Checked_Owner_Id","D_Checked_Owner_Id");
		formatter.addResultField(docAlias+".Checked_TS","D_Checked_TS");
		formatter.addResultField(docAlias+".Thumbnail_Url","D_Thumbnail_Url");
		formatter.addResultField(docAlias+".Thumbnail_FP_ID","D_Thumbnail_FP_ID");
		formatter.addResultField(docAlias+".Last_Version_Index","D_Last_Version_Index");
		formatter.addResultField(docAlias+".isUrl","D_IsUrl");
		formatter.addResultField(docAlias+".UrlName","D_UrlName");
		formatter.addResultField(docAlias+".last_Revision","D_last_Revision");

		// Approval info for the document version
		formatter.addResultField(dvai+".ID","DVAI_Id");
		formatter.addResultField(dvai+".Deleted","DVAI_Deleted");
		formatter.addResultField(dvai+".last_modified","DVAI_Last_Modified");
		formatter.addResultField(dvai+".ApprovalCycleState","DVAI_ApprovalCycleState");
		formatter.addResultField(dvai+".ApprovalState","DVAI_ApprovalState");
		formatter.addResultField(dvai+".Approval_Due_Date","DVAI_Approval_Due_Date");
		formatter.addResultField(dvai+".OverDue_Notification_Sent","DVAI_OverDue_Notification_Sent");
		formatter.addResultField(dvai+".OverDue_Notification_Sent_At","DVAIODue_Notification_Sent_At");
		formatter.addResultField(dvai+".Cond_Approval_Allowed","DVAI_Cond_Approval_Allowed");
		formatter.addResultField(dvai+".Fwd_Approval_Link_Allowed","DVAI_Fwd_Approval_Link_Allowed");
		formatter.addResultField(dvai+".Keep_Fwd_App_Upon_New_Version","DVAI_Keep_Fwd_App_New_Version");
		formatter.addResultField(dvai+".Stage_Name","DVAI_Stage_Name");
		formatter.addResultField(dvai+".Stage_Counter","DVAI_Stage_Counter");
		formatter.addResultField(dvai+".DueDate_Attribute_ID","DVAI_DueDate_Attribute_ID");
		formatter.addResultField(dvai+".DueDate_Offset","DVAI_DueDate_Offset");
		formatter.addResultField(dvai+".Workflow_Task_ID","DVAI_Workflow_Task_ID");
		formatter.addResultField(dvai+".NewVersionPinStatus","DVAI_NewVersionPinStatus");
	}
	
	/**
	 * Looks up the master view row for one user and doc version in VIEWNAME. It returns null when
	 * no row matches and maps only the first row if several do, since no sort is applied.
	 * Resources are closed in finally, and errors while closing are swallowed so they cannot hide
	 * the result or the original exception.
	 */
	public ComplexApprovalMasterView loadByUserIDDocVersionID( AppContext ctx, String userId, String docVersionID ) 
			throws SQLException, Exception 
	{
		Statement 		statement 		= null;
		ResultSet 		rs 				= null;
		String			statementString = "";
		ComplexApprovalMasterView element	= null;		        
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        	formatter.clear();
        	formatter.setView(VIEWNAME);
        	formatter.addIdWhereField(userId, ComplexApprovalMasterDB.ViewColumns.USER_ID, (short) 1);        	
        	formatter.addIdWhereField(docVersionID, ComplexApprovalMasterDB.ViewColumns.DOCVER_ID, (short) 1);        	
        	
        	statementString = formatter.getStatement();		            
        	
            statement = ctx.getConnection().createStatement();
            rs = statement.executeQuery(statementString);
            if(rs.next())
            {
				element = new ComplexApprovalMasterView();
                loadDataFromView(rs, element);
            }
		}
		catch(SQLException ex)
		{
			_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "loadByUserIDDocVersionID", statementString , ex);
            throw ex;
		}
		catch(Exception ex)
		{
			_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "loadByUserIDDocVersionID", statementString , ex);
            throw ex;
		}
		finally
        {
            try
            {
                if(rs != null)
                {
                    rs.close();
                }
                if(statement != null)
                {
                    statement.close();
                }
            }
            catch(SQLException e)
            {
                // ignore
            }
        }	
		
		return element;

	}
	
	/**
	 * Creates or refreshes the single master of a doc version from its approval rule. The existing
	 * master is reused when loadByDocVersionID finds a non-deleted one. If no rule is found, user
	 * and group stay null and pmOption stays false.
	 */
	public ComplexApprovalMaster createApprovalMasterObject(AppContext ctx, String projectID, DocVersion docVersion) throws SQLException, Exception 
	{
		
		ComplexApprovalMaster appMaster = loadByDocVersionID(ctx, docVersion.getObjectID());
		// new approval master...
		if( appMaster == null )
		{
			appMaster = new ComplexApprovalMaster();
		}
		
		String userID = null;
		String groupID = null;
		boolean pmOption = false;
		
		// get AppRule and use it to init the appMaster
		ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
		// Only the document and version IDs are passed; project and folder are given as null.
		ComplexApprovalRule appRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, null, null, docVersion.getDocumentID(), docVersion.getObjectID());
		
		if( appRule != null )
		{
			// 1: stage master is the PM, 0: stage master is the author
			if(appRule.stageMasterOption() == ComplexApprovalRule.ApprovalMasterOptions.PM)
			{
				pmOption = true;
			}
			else if(appRule.stageMasterOption() == ComplexApprovalRule.ApprovalMasterOptions.UPLOADER)
			{
				userID = docVersion.getAuthorID();
				groupID = null;
			}
			else
			{
				userID = appRule.masterUserID();
				groupID = appRule.masterGroupID();
			}
		}

		// Initialize the appMaster object and write to or update DB				
		appMaster.init(appMaster, userID, groupID, docVersion.getObjectID(), projectID, pmOption);
		String appMasterObjectID = appMaster.getObjectID();
        // A missing or empty object ID means the master was never stored: it is inserted with a
        // new ID from the site's ID generator. Otherwise the existing row is updated.
        if( appMasterObjectID == null || appMasterObjectID.length() == 0 )
        {
        	appMasterObjectID = ctx.getIdGenerator().getNextCAppMasterIndex(ctx.getSiteID());
        	insert(ctx, appMasterObjectID, appMaster);                
        }
        else
        {
        	update(ctx, appMaster);
        }
		
		return appMaster;
	}
		     
	public ComplexApprovalMaster loadByDocVersionID(AppContext ctx, String docVersionID) 
			throws SQLException, Exception
	{
		// Default lookup: the plain table, with deleted rows excluded.
		return loadByDocVersionID(ctx, docVersionID, false, false);		
	}
	
	/**
	 * 
	 * @param ctx
	 * @param docVersionID
	 * @param doResolvePM true to read from the view that resolves the PM
	 * @param loadDeleted true to also load deleted entries
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public ComplexApprovalMaster loadByDocVersionID(AppContext ctx, String docVersionID, boolean doResolvePM, boolean loadDeleted) 
			throws SQLException, Exception
	{	
		// Only the first matching row is mapped; no ORDER BY is added, so if several rows match,
		// the database decides which one is returned. Returns null when nothing matches.
		Statement 				statement 		= null;
		ResultSet 				rs 				= null;		
		String					statementString = "";
		ComplexApprovalMaster  	master			= null;		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        	formatter.clear();
        	// doResolvePM switches the source to the view that resolves the PM; otherwise the
        	// physical table is read.
        	String tableToUse = TABLENAME;
        	if( doResolvePM == true )
        	{
        		tableToUse = RESOLVED_PM_VIEWNAME;
        	}
        	
        	formatter.setView(tableToUse);
        	formatter.addIdWhereField(docVersionID, ComplexApprovalMasterDB.Columns.DOCVER_ID, (short) 1);
        	if(loadDeleted == false )
        	{
        		formatter.addBooleanWhereField(false, "Deleted");
        	}
        	statementString = formatter.getStatement();		            
        	
            statement = ctx.getConnection().createStatement();
            rs = statement.executeQuery(statementString);
            if(rs.next())
            {
            	master = new ComplexApprovalMaster();
                // loadData is called without extended info, because neither source selects the
                // joined group, version, document or project columns.
                if(true == loadData(rs, master, false))
                {
                    master.successfulUpdate();
                }                        
            }
		}
		catch(SQLException ex)
		{
			_logger.logp(Level.SEVERE, "UserInGroupDB", "loadByUserID", statementString, ex);
            throw ex;
		}
		catch(Exception ex)
		{
			_logger.logp(Level.SEVERE, "UserInGroupDB", "loadByUserID", statementString, ex);
            throw ex;
		}
		finally
        {
            try
            {
                if(rs != null)
                {
                    rs.close();
                }
                if(statement != null)
                {
                    statement.close();
                }
            }
            catch(SQLException e)
            {
                // ignore
            }
        }	
		
		return master;
	}
	
	/**
	 * Returns Vector<String> of user_ids that are stored for the approval master of the doc version etc
	 * 
	 * @param ctx
	 * @param docVersionID
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public Vector<String> loadUserIDsByDocVersionID(AppContext ctx, String docVersionID) 
			throws SQLException, Exception 
	{
		// Collects the User_Id of every VIEWNAME row for the doc version, one entry per row and in
		// database order. It returns an empty vector when no row matches. Unlike
		// loadByDocVersionID, no Deleted condition is added here.
		Statement 		statement 		= null;
		ResultSet 		rs 				= null;
		String			statementString = "";
		Vector<String> 	userIDList 			= new Vector<String>();
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        	formatter.clear();
        	formatter.setView(VIEWNAME);
        	formatter.addIdWhereField(docVersionID, ComplexApprovalMasterDB.ViewColumns.DOCVER_ID, (short) 1);        	
        	statementString = formatter.getStatement();		            
        	
            statement = ctx.getConnection().createStatement();
            rs = statement.executeQuery(statementString);
            while(rs.next())
            {
                String userID = loadKeyFromView(rs, ComplexApprovalMasterDB.ViewColumns.USER_ID);
                userIDList.add(userID);
            }
		}
		catch(SQLException ex)
		{
			ComplexApprovalMasterDB._logger.logp(Level.SEVERE, ComplexApprovalMasterDB.CLASSNAME, "loadByUserID", statementString, ex);
            throw ex;
		}
		catch(Exception ex)
		{
			ComplexApprovalMasterDB._logger.logp(Level.SEVERE, ComplexApprovalMasterDB.CLASSNAME, "loadByUserID", statementString, ex);
            throw ex;
		}
		finally
        {
            try
            {
                if(rs != null)
                {
                    rs.close();
                }
                if(statement != null)
                {
                    statement.close();
                }
            }
            catch(SQLException e)
            {
                // ignore
            }
        }	
		
		return userIDList;
	}
	
	// Reassign a ComplexApprovalMaster to the PM
	public void reAssignAppMasterToPM(AppContext ctx, String userId, String groupId, String projectID) throws Exception 
	{
		// Passing null for both new values makes reAssignAppMaster set PMIsMaster to true and
		// STAGEMASTERTYPE to 1, and clear the stored user and group.
		reAssignAppMaster(ctx, userId, groupId, projectID, null, null);
	}
	
	/**
	 * 
	 * @param ctx
	 * @param userId, may be null
	 * @param groupId, may be null
	 * @param projectID
	 * @param newUserId, may be null
	 * @param newGroupId, may be null
	 * @throws Exception
	 */
	public void reAssignAppMaster(AppContext ctx, 
									String userId, 
									String groupId,
									String projectID,
									String newUserId, 
									String newGroupId) 
			throws Exception
	{
		// Runs two UPDATE statements in order: first Approval_Master, then Approval_Rule. Each
		// uses the same old user, group and project as filters. Where conditions are added only
		// for non-null arguments, so with all three null no condition is added here. The first
		// update has already been sent when the second one runs.
		String statementString = "";
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addTimestampField("last_modified");
        formatter.addIdField(Columns.USER_ID, newUserId);
        formatter.addIdField(Columns.GROUP_ID, newGroupId);
        // PMIsMaster is true only when neither a new user nor a new group is given, so the PM
        // takes over the master role.
        formatter.addBooleanField(Columns.PMISMASTER, (newUserId == null && newGroupId == null));
        
        if( userId != null )
        {
        	formatter.addIdWhereField(userId, Columns.USER_ID, (short) 1);
        }
        if( groupId != null )
        {
        	formatter.addIdWhereField(groupId, Columns.GROUP_ID, (short) 1);
        }
        if( projectID != null )
        {
        	formatter.addIdWhereField(projectID, Columns.PROJECT_ID, (short) 1);
        }
        statementString = formatter.getUpdateStatement();
        // The statement is logged at INFO before it runs, leaving a trace of every reassignment.
        _logger.logp(Level.INFO, CLASSNAME, "reAssignAppMaster", statementString);
        try (Statement statement = ctx.getConnection().createStatement()) 
        {
        	statement.executeUpdate(statementString);
        }
        catch(SQLException ex)
		{
			_logger.logp(Level.SEVERE, CLASSNAME, "reAssignAppMaster", statementString, ex);
            throw ex;
		}
        
		// also update Approval_Rule where the old user/group was stage master (set user/group to new values or null!)
        formatter.clear();
        formatter.setView("Approval_Rule");
        formatter.addTimestampField("last_modified");
        formatter.addIdField("STAGEMASTERUSERID", newUserId);
        formatter.addIdField("STAGEMASTERGROUPID", newGroupId);
        // STAGEMASTERTYPE = 1 Stage Master will notify the Project Manager or Group Project Manager
        // STAGEMASTERTYPE = 2 Stage Master will notify the Stage Master User
        // STAGEMASTERTYPE = 3 Stage Master will notify the Stage Master Group
        formatter.addIntField("STAGEMASTERTYPE",(newUserId == null && newGroupId == null)?1:(newGroupId == null )?2:3);
        
        if( userId != null )
        {
        	formatter.addIdWhereField(userId, "STAGEMASTERUSERID", (short) 1);
        }
        if( groupId != null )
        {
        	formatter.addIdWhereField(groupId, "STAGEMASTERGROUPID", (short) 1);
        }
        if( projectID != null )
        {
        	// The rule table's project column is named Project_ID here, unlike Columns.PROJECT_ID
        	// on the master table.
        	formatter.addIdWhereField(projectID, "Project_ID", (short) 1);
        }
        statementString = formatter.getUpdateStatement();
        _logger.logp(Level.INFO, CLASSNAME, "reAssignAppMaster", statementString);

        try (Statement statement = ctx.getConnection().createStatement()) 
        {
        	statement.executeUpdate(statementString);
        }
        catch(SQLException ex)
		{
			_logger.logp(Level.SEVERE, CLASSNAME, "reAssignAppMaster", statementString, ex);
            throw ex;
		}
        
	}
	
	/**
	 * Supplies the master's own columns plus its Deleted flag to the update formatter passed in by
	 * the base class.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, ComplexApprovalMaster object)
	{
		formatter.addIdField(Columns.USER_ID, object.getUserID());
		formatter.addIdField(Columns.DOCVER_ID, object.getDocVersionID());
		formatter.addIdField(Columns.GROUP_ID, object.getGroupID());
		formatter.addIdField(Columns.PROJECT_ID, object.getProjectID());
		formatter.addBooleanField(Columns.PMISMASTER, object.getPMIsMaster());
		formatter.addBooleanField("Deleted", object.isDeleted());
	}
   
	@Override
	public void update(AppContext ctx, ComplexApprovalMaster base) throws SQLException, Exception
	{
		// Writes go to the physical table, never to the views.
		super.update(ctx, TABLENAME, base);
	}
	
	@Override
	public void insert(AppContext ctx, String Id, ComplexApprovalMaster base) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, Id, base);
	}
	
	
	
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		// Soft delete through the base class on TABLENAME, passing null and false for its
		// remaining options.
		super.markAsDeleted(ctx, Id, TABLENAME, null, false);
	}

    @Override
    public void destroy( AppContext ctx, String Id ) throws SQLException, Exception
    {
        // Removes the row through the base class's destroy on TABLENAME, unlike the soft delete
        // above.
        super.destroy(ctx, Id, TABLENAME);
    }
    
	@Override
	protected void saveSubitems(AppContext ctx, ComplexApprovalMaster object) throws SQLException, Exception    
	{
		// Do nothing
	}	
	
	/**
	 * Appends an ORDER BY to the given statement, so it must be applied to text whose last clause
	 * can be followed by ORDER BY. Text columns are wrapped in UPPER so names sort without regard
	 * to case. Both approval status codes also sort by cycle state as a second key. Example: code
	 * 4 appends " ORDER BY  UPPER ( D_DocName ) ", and code 9 appends " ORDER BY
	 * DVAI_Approval_Due_Date DESC".
	 */
	public static String addSortingSubStatement(String statementString, short sortingCode)
	{
		
		StringBuffer buf = new StringBuffer();
		buf.append(" ORDER BY ");
		String UPPER_Option = " UPPER ( ";
		String Closing_Brackets = " ) ";
		switch(sortingCode)
		{
			case SortCode.byApprovalStatusDesc:
				buf.append(SortOrder.byApprovalStatus).append(" DESC,").append(SortOrder.byApprovalCycleState).append(" DESC");
				break;	
			case SortCode.byApprovalStatusAsc:
				buf.append(SortOrder.byApprovalStatus).append(",").append(SortOrder.byApprovalCycleState);
				break;
			case SortCode.byDocNameDesc:
				buf.append(UPPER_Option + SortOrder.byDocName + Closing_Brackets + " DESC");
				break;
			case SortCode.byDocNameAsc:
				buf.append(UPPER_Option + SortOrder.byDocName + Closing_Brackets);
				break;
			case SortCode.byDocVersionCountDesc:
				buf.append(SortOrder.byDocVersionCount).append(" DESC");
				break;
			case SortCode.byDocVersionCountAsc:
				buf.append(SortOrder.byDocVersionCount);
				break;
			case SortCode.byApprovalStageNameDesc:
				buf.append(UPPER_Option + SortOrder.byApprovalStageName + Closing_Brackets + " DESC");
				break;
			case SortCode.byApprovalStageNameAsc:
				buf.append(UPPER_Option + SortOrder.byApprovalStageName + Closing_Brackets);
				break;
			case SortCode.byApprovalDueDateDesc:
				buf.append(SortOrder.byApprovalDueDate).append(" DESC");
				break;
			case SortCode.byApprovalDueDateAsc:
				buf.append(SortOrder.byApprovalDueDate);
				break;
			case SortCode.byApprovalFinishedDateDesc:
				buf.append(SortOrder.byApprovalFinishedDate).append(" DESC");
				break;
			case SortCode.byApprovalFinishedDateAsc:
				buf.append(SortOrder.byApprovalFinishedDate);
				break;	
			case SortCode.byProjectNameDesc:
				buf.append(UPPER_Option + SortOrder.byProjectName + Closing_Brackets+ " DESC");
				break;
			case SortCode.byProjectNameAsc:
				buf.append(UPPER_Option + SortOrder.byProjectName + Closing_Brackets);
				break;
			// Any code outside 1 to 14, including 0, sorts by approval status descending only,
			// without the cycle state tie-break that codes 1 and 2 add.
			default:
				// called if invalid sort code is given...
				buf.append(SortOrder.byApprovalStatus).append(" DESC"); // this is the default value!!
		}
		
		return statementString + buf.toString();
	}
}
