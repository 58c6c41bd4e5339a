package com.dorviza.webcenter.mywork;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**Loads the Tasks todo list and related task data with the old SQL statements.
 *
 */
@Deprecated
public class LegacyTaskTodoLoader {
	private static final Logger logger = LogMgr.getLogger(LegacyApprovalTodoLoader.class);
	/**
	 * Every query here selects from this single view, so each column name used below, in where
	 * clauses, ordering and result reading, must exist in it.
	 */
	private static final String VIEWNAME="project_wctask_TodoQ";
	
	//Old SQL queries
	public static Pair<Integer, Vector<ProjectWcTaskView>> loadProjectWcTasksTodoListSortedOld(AppContext ctx,
			String ownerId, List<Criteria> filterList,
			boolean show_created_tasks, boolean only_active_projects, boolean excludeArchivedProjects, short sortingCode, int assignedToOption, int maxItems, String projectID) throws SQLException,Exception {
		
		// Starts empty rather than null so the catch blocks can always log it, even when building
		// the statement fails before any SQL exists.
		String statementString="";
		Statement s=null;
		ResultSet rs=null;
		// Stays 0 when the query returns no rows; otherwise it is taken from the totalItems column
		// of the result.
		int TotalTasks=0;
		Vector<ProjectWcTaskView> resultTaskViewList=new Vector<ProjectWcTaskView>();
		
		try {
			SqlSelectFormatter formatter=ctx.getSqlSelectFormatter();
			formatter.clear();
			
			formatter.setView(VIEWNAME);
			// The owner restriction is always applied; every other where clause below narrows the
			// rows further.
			formatter.addIdWhereField(ownerId, "WCT_Owner_User_Id",(short)1);
			if (!show_created_tasks)
				formatter.addStringWhereField("00001_0000000001", "WCT_Task_Status_ID",(short)11, (short)-1);
			// only_active_projects wins: excludeArchivedProjects is only looked at when
			// only_active_projects is false.
			if(only_active_projects) 
				formatter.addBooleanWhereField(true,"P_Is_project_status_active",1,(short)-1);
			else if(excludeArchivedProjects)
					formatter.addIntWhereField(3, "P_Is_project_status_active",(short)6,(short)-1);
			// projectID narrows the list only when it passes the ID format check; any other value
			// is ignored and tasks of all projects stay in.
			if(IdGenerator.isIDFormat(projectID))
				formatter.addStringWhereField(projectID, "P_ID");
			//Add the filter clause
			if (CollectionUtils.checkForValue(filterList)) {
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			
			//restrict the tasks according to the assignment option (user or group owned)
			if (assignedToOption == 1){
			formatter.addIntWhereField(0,"WCT_Group_Owner",(short)1,(short)-1,2,(short)1);
			formatter.addIntWhereField(0,"PUGR_Assigned_To_Group",(short)1,(short)-1,2,(short)2);
			} else if (assignedToOption == 3){
			formatter.addIntWhereField(1,"WCT_Group_Owner",(short)1,(short)-1,1,(short)1);
			formatter.addIntWhereField(1,"PUGR_Assigned_To_Group",(short)1,(short)-1,1,(short)2);
			}
			//finished building subClause
			String statementSubString=formatter.getSubClauseStatement();
			formatter.clear();
			
			//Prepare Sorting cases 			
			addSortingSubstatement(formatter, sortingCode);
			//add default sorting (started or due date accordingly)
			if (sortingCode==(short)5 || sortingCode==(short)6)
				addSortingSubstatement(formatter, (short)12);
			else
				addSortingSubstatement(formatter, (short)6);
			String orderByString=formatter.getSubClauseStatement();
			//keep only the part after the FROM keyword
			int fromKeywordIndex=orderByString.indexOf("FROM");
			if (fromKeywordIndex>-1){
				orderByString=orderByString.substring(fromKeywordIndex+4);
			}
			
			//Build the actual statement
			StringBuilder fields=new StringBuilder();
			fields.append("P_Id");
			fields.append(','); fields.append("WCT_Task_Id"); fields.append(',');
			fields.append("WCT_Task_Name"); fields.append(',');
			fields.append("WCT_Task_Description"); fields.append(',');
			fields.append("WCT_Prev_Owner_ID"); fields.append(',');
			fields.append("WCT_Previous_Owner_Group"); fields.append(',');
			fields.append("WCT_Task_Owner_ID"); fields.append(',');
			fields.append("WCT_Group_Owner"); fields.append(',');
			fields.append("WCT_Created_Date"); fields.append(',');
			fields.append("WCT_Started_Date"); fields.append(',');
			fields.append("WCT_Estimated_Date"); fields.append(',');
			fields.append("WCT_Due_Date"); fields.append(',');
			fields.append("WCT_DUEDATE_ATTRIBUTE_ID"); fields.append(',');
			fields.append("WCT_DUEDATE_OFFSET");		  fields.append(',');
			fields.append("WCT_Completed_Date");  fields.append(',');
			fields.append("WCT_isWF");  fields.append(',');
			fields.append("P_ProjectName");  fields.append(',');
			fields.append("P_Status_id");  fields.append(',');
			fields.append("P_Thumbnail_Url");  fields.append(',');
			fields.append("TODO_Owner_Group_Name");	  fields.append(',');
			fields.append("WCT_Owner_Is_Role");  fields.append(',');
			fields.append("PUGR_Assigned_To_Group");  fields.append(',');
			fields.append("WCT_Main_Assignee_ID");  fields.append(',');
			fields.append("WCT_Task_Status_ID");  fields.append(',');
			fields.append("WCT_Task_Status_Name");  fields.append(',');
			fields.append("WCTT_Id");  fields.append(',');
			fields.append("WCTT_Approximate_Length");  fields.append(',');
			fields.append("WCTT_Approximate_Time");  fields.append(',');
			fields.append("WCTT_Creator_ID");  fields.append(',');
			fields.append("WCTT_def_doc_attr_cat_id");	fields.append(',');
			fields.append("WCTT_def_doc_folder_name");  fields.append(',');
			fields.append("WCTT_Deleted");  fields.append(',');
			fields.append("WCTT_Description");	fields.append(',');
			fields.append("WCTT_discussions_prefs");	fields.append(',');
			fields.append("WCTT_Discussion_Context");	fields.append(',');
			fields.append("WCTT_Show_Document_Discussions");	fields.append(',');
			fields.append("WCTT_documents_prefs");	fields.append(',');
			fields.append("WCTT_Finish_if_Compeleted");	fields.append(',');
			fields.append("WCTT_Last_Modified");	fields.append(',');
			fields.append("WCTT_Properties");	fields.append(',');
			fields.append("WCTT_Restrict_Assignees"); fields.append(',');
			fields.append("WCTT_Main_Assignee_ID"); fields.append(',');
			fields.append("WCTT_Empty_Spec_Clean_ProjAttr"); fields.append(',');
			fields.append("WCTT_Automatically_Deleted"); fields.append(',');
			fields.append("WCTT_Deep_Validation"); fields.append(',');
			fields.append("WCTT_DueDate_Attribute_ID"); fields.append(',');
			fields.append("WCTT_DueDate_Offset"); fields.append(',');
			fields.append("WCTT_DueDate_Editable"); fields.append(',');
			fields.append("WCTT_type_Name"); fields.append(',');
			fields.append("WCTT_Icon_URL"); fields.append(',');
			fields.append("WCTT_HasWorkflow"); fields.append(',');
			fields.append("WCTT_Passwd_Req_On_Completion"); fields.append(',');
			fields.append("WCTT_Dashboard_ID");
			
			// The row bounds passed are 0 and maxItems+1, e.g. maxItems 20 gives 21, so the result
			// can hold one row more than maxItems.
			statementString=formatter.getWithColsStatement(fields.toString(), orderByString,statementSubString,0, maxItems+1);
			//end Build the actual statement
			s=ctx.getConnection().createStatement();
			rs=s.executeQuery(statementString);
			
			while(rs.next()) {
				// The count is read only while TotalTasks is still 0, normally on the first row,
				// which means the generated statement must return a totalItems column.
				if (TotalTasks==0) TotalTasks=JdbcUtility.getInt(rs,"totalItems"); 
				ProjectWcTaskView taskView=new ProjectWcTaskView();
				taskView.setObjectID(JdbcUtility.getID(rs,"WCT_Task_Id"));
				taskView.setActualCompletedDate(rs.getTimestamp("WCT_Completed_Date"));
				taskView.setCreatedDate(rs.getTimestamp("WCT_Created_Date"));
				taskView.setName(JdbcUtility.getString(rs,"WCT_Task_Name"));
				taskView.setDescription(JdbcUtility.getString(rs,"WCT_Task_Description"));
				taskView.setOwner(JdbcUtility.getString(rs,"WCT_Task_Owner_ID"),JdbcUtility.getBoolean(rs,"WCT_Group_Owner"));
				taskView.setPreviousOwner(JdbcUtility.getString(rs,"WCT_Prev_Owner_ID"),JdbcUtility.getBoolean(rs,"WCT_Previous_Owner_Group"));
				taskView.setOwnerIsRole(JdbcUtility.getBoolean(rs,"WCT_Owner_Is_Role"));
				taskView.setStartedDate(rs.getTimestamp("WCT_Started_Date"));
				taskView.setProjectID(JdbcUtility.getID(rs,"P_Id"));
				taskView.setEstimatedDate(rs.getTimestamp("WCT_Estimated_Date"));
				taskView.setDueDate(rs.getTimestamp("WCT_Due_Date"));
				taskView.setDueDateAttributeID(JdbcUtility.getString(rs,"WCT_DUEDATE_ATTRIBUTE_ID"));
				// The stored offset is multiplied by 1000 before it is set, e.g. 3600 becomes
				// 3600000.
				taskView.setDueDateOffset(rs.getLong("WCT_DUEDATE_OFFSET")*1000L);
				taskView.setMainAssigneeID(JdbcUtility.getString(rs,"WCT_Main_Assignee_ID"));
				taskView.setIsWorkflowTask(JdbcUtility.getBoolean(rs,"WCT_isWF"));
				taskView.setProjectID(JdbcUtility.getString(rs,"P_Id"));
				taskView.setProjectName(JdbcUtility.getString(rs,"P_ProjectName"));
				taskView.setProjectThumbnailURL(JdbcUtility.getString(rs, "P_Thumbnail_Url"));
				//Set Status
				WcStatus wcStatus=new WcStatus();
				wcStatus.setObjectID(JdbcUtility.getString(rs, "WCT_Task_Status_ID"));
				wcStatus.setStatusName(JdbcUtility.getString(rs, "WCT_Task_Status_Name"));
				taskView.setTaskStatus(wcStatus);
				//Set TaskType
				WcTaskType type =  new WcTaskType();
				WcTaskTypeDB typeDB = new WcTaskTypeDB();
				typeDB.loadDataAndIconFromView(rs, type, true, true);
				taskView.setTaskType(type);
				
				resultTaskViewList.add(taskView);
			}//while
		} catch (SQLException ex) {
			// Both branches log the full SQL text so a failing query can be reproduced, then
			// rethrow the original exception.
			logger.logp(Level.SEVERE,"ProjectWcTaskMgrDB","loadProjectWcTasksTodoListSorted",statementString,ex);
			throw ex;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE,"ProjectWcTaskMgrDB","loadProjectWcTasksTodoListSorted",statementString, ex);
			throw ex;
		} finally {
			// Close failures are swallowed so they cannot hide the result or an exception already
			// being thrown.
			try{if (rs!=null) rs.close();
				if(s!=null) s.close(); }catch(SQLException e){}
		}//finally
		// The count and the list are returned together so callers get the row total alongside the
		// limited list.
		Pair<Integer, Vector<ProjectWcTaskView>> result = new Pair<Integer, Vector<ProjectWcTaskView>>(
				TotalTasks, resultTaskViewList);
		return result;
	}
	
	/**
	 * Prepares substatement for task todo list sorting
	 */
	private static void addSortingSubstatement(SqlSelectFormatter formatter,	short sortingCode) {
		// Odd codes pass 1 and the following even code passes 0 as the last argument for the same
		// columns, e.g. 1 and 2 both order by WCT_Task_Name. Text columns pass 4 and date columns
		// pass -1 as the second argument. Codes 7, 8 and any unlisted value reach default and add
		// no ordering.
		switch (sortingCode) {
		case 1:
			formatter.addOrderByField("WCT_Task_Name", (short)4, (short)1);
			break;
		case 2:
			formatter.addOrderByField("WCT_Task_Name", (short)4, (short)0);
			break;
		case 3:
			formatter.addOrderByField("P_ProjectName", (short)4, (short)1);
			break;
		case 4:
			formatter.addOrderByField("P_ProjectName", (short)4, (short)0); 
			break;
		case 5:
			formatter.addOrderByField("WCT_Due_Date", (short)-1, (short)1);
			break;
		case 6:
			formatter.addOrderByField("WCT_Due_Date", (short)-1, (short)0); 
			break;
		// Codes 9 and 10 order by status name first and then by due date in the same direction
		// flag.
		case 9:
			formatter.addOrderByField("WCT_Task_Status_Name", (short)4, (short)1);
			formatter.addOrderByField("WCT_Due_Date", (short)-1, (short)1);
			break;
		case 10:
			formatter.addOrderByField("WCT_Task_Status_Name", (short)4, (short)0);
			formatter.addOrderByField("WCT_Due_Date", (short)-1, (short)0);
			break;
		case 11: 
			formatter.addOrderByField("WCT_Started_Date", (short)-1, (short)1);
			break;
		case 12:
			formatter.addOrderByField("WCT_Started_Date", (short)-1, (short)0); 
			break;
		// Codes 13 and 14 order by previous owner last name, then first name, then group name, all
		// with the same direction flag.
		case 13:
			formatter.addOrderByField("TODO_Prev_Owner_User_LName", (short)4, (short)1);
			formatter.addOrderByField("TODO_Prev_Owner_User_FName", (short)4, (short)1);
			formatter.addOrderByField("TODO_Prev_Owner_Group_Name", (short)4, (short)1);
			break;
		case 14:
			formatter.addOrderByField("TODO_Prev_Owner_User_LName", (short)4, (short)0);
			formatter.addOrderByField("TODO_Prev_Owner_User_FName", (short)4, (short)0);
			formatter.addOrderByField("TODO_Prev_Owner_Group_Name", (short)4, (short)0);
			break;
		case 15:
			formatter.addOrderByField("WCT_Completed_Date", (short)-1, (short)1);
			break;
		case 16:
			formatter.addOrderByField("WCT_Completed_Date", (short)-1, (short)0);
			break;
		default:	
		}
	}

	/**Queries and counts the todo tasks of the given user.
	 * @param ownerId
	 * @return int found amount
	 * @throws SQLException 
	 */	
	//Old SQL query
	public static int loadProjectWcTasksTodoListAmountOld(AppContext ctx,
			String ownerId,
			boolean show_created_tasks, boolean only_active_projects,int assignedToOption, boolean excludeArchivedProjects)
			throws SQLException,Exception {

		// Uses the same owner, status, project-state and assignment conditions as the list loader
		// but takes no filter list or project ID, so its count can differ from that list's
		// totalItems.
		SqlSelectFormatter formatter=ctx.getSqlSelectFormatter();
		formatter.clear();
		// A single result field is requested, and the count is read from the first column below.
		formatter.addResultField("WCT_Owner_User_Id", (short)9);
		formatter.setView(VIEWNAME);
		formatter.addIdWhereField(ownerId, "WCT_Owner_User_Id",(short)1);
		if (!show_created_tasks)
			formatter.addStringWhereField("00001_0000000001", "WCT_Task_Status_ID",(short)11, (short)-1);
		if(only_active_projects) 
			formatter.addBooleanWhereField(true,"P_Is_project_status_active",1,(short)-1);
		else
		{
			if(excludeArchivedProjects)
				formatter.addIntWhereField(3, "P_Is_project_status_active",(short)6,(short)-1);
		}
		//restrict the tasks according to the assignment option (user or group owned)
		if (assignedToOption == 1){
		formatter.addIntWhereField(0,"WCT_Group_Owner",(short)1,(short)-1,2,(short)1);
		formatter.addIntWhereField(0,"PUGR_Assigned_To_Group",(short)1,(short)-1,2,(short)2);
		} else if (assignedToOption == 3){
		formatter.addIntWhereField(1,"WCT_Group_Owner",(short)1,(short)-1,1,(short)1);
		formatter.addIntWhereField(1,"PUGR_Assigned_To_Group",(short)1,(short)-1,1,(short)2);
		}
		//finished building subClause
		
		String statement=formatter.getStatement();
		
		Statement s=null;
		ResultSet rs=null;
		try {
			s=ctx.getConnection().createStatement();
			rs=s.executeQuery(statement);
			// A result with no row yields 0 instead of an exception from reading an empty result.
			if (!rs.next())
			{
				return 0;
			}
			return rs.getInt(1);
		} catch (SQLException ex) {
			logger.logp(Level.SEVERE,"ProjectWcTaskMgrDB","loadProjectWcTasksTodoListAmount",statement,ex);
			throw ex;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE,"ProjectWcTaskMgrDB","loadProjectWcTasksTodoListAmount",statement,ex);
			throw ex;
		} finally {
			try{if(s!=null) s.close(); }catch(SQLException e){}
			try{if(rs!=null) rs.close(); }catch(SQLException e){}
		}
	}
	
	//Old SQL query
	public static boolean isOwnerOfProjectTasksOld(AppContext ctx,String projectId,
			String userId) throws SQLException,Exception  {
		
		// Ownership is checked with the user-owned-only conditions, so tasks owned through a group
		// do not count.
		String statementString=buildOwnerSelectOld(ctx,projectId,userId,true);
		
		Statement s=null;
		ResultSet rs=null;
		int totalCount=0;
		
		try {
			s=ctx.getConnection().createStatement();
			rs=s.executeQuery(statementString);

			// With no row, totalCount stays 0 and the method returns false.
			if (rs.next())
			 totalCount=JdbcUtility.getInt(rs, 1);
			
		} catch (SQLException ex) {
			logger.logp(Level.SEVERE,"ProjectWcTaskMgrDB","isOwnerOfProjectTasks",statementString,ex);
			throw ex;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE,"ProjectWcTaskMgrDB","isOwnerOfProjectTasks",statementString, ex);
			throw ex;
		} finally {
			try{if (rs!=null) rs.close();
				if (s!=null) s.close();}catch (SQLException e){}
		}
		// Any count above zero means the user owns at least one matching task.
		return totalCount>0;
	}
	//Old SQL query
	private static String buildOwnerSelectOld(AppContext ctx,String projectId, String userId,boolean takeOnlyUserOwnedTasks){
		String statementString="";
		SqlSelectFormatter formatter=ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(VIEWNAME);
		
		//add count result field
		if (StringUtils.checkForValue(projectId))
		{
			formatter.addResultField("P_Id",(short)9);   
			formatter.addIdWhereField(projectId, "P_Id",(short)1); 
		}
		// The three boolean conditions carry their own grouping arguments (1, 2, 1 and 1, 0, 2),
		// which the formatter combines into the clause that excludes role- and group-owned rows.
		if (takeOnlyUserOwnedTasks){
			formatter.addBooleanWhereField(true,"WCT_Owner_Is_Role", 1, (short)1);
			formatter.addBooleanWhereField(false,"PUGR_Assigned_To_Group", 2, (short)0);
			formatter.addBooleanWhereField(false,"WCT_Group_Owner", 1, (short)2);
		}
		formatter.addIdWhereField(userId, "WCT_Owner_User_Id",(short)1);
		
		statementString=formatter.getStatement();
	
		// The built statement is logged at INFO level through the ProjectWcTaskMgrDB logger on
		// every call.
		LogMgr.getLogger(ProjectWcTaskMgrDB.class).logp(Level.INFO,null,"buildOwnerSelect", statementString);
		
		return statementString;
	}	

	/**
	 * Fills resultTaskViewList with tasks due at or relative to passedDate, in batches ordered by
	 * owner. The returned flag is the loadDataFromView result of the last row read, or false when
	 * no rows came back. Predecessor filtering afterwards does not change it.
	 */
	public static boolean loadProjectWcTasksByPassedDueDateOld(AppContext ctx,
			Timestamp passedDate, List<ProjectWcTaskView> resultTaskViewList, short reminderType, Timestamp lastSentBefore,
			int numberOfRecordsToFetch, String lastProcessedUserId) throws SQLException,Exception {

		String statementString="";
		Statement s=null;
		ResultSet rs=null;
		boolean retval=false;
		
		// The list is cleared first, so on a query failure the caller is left with an empty list
		// instead of stale tasks.
		resultTaskViewList.clear();
		
		try {
			
			SqlSelectFormatter formatter=ctx.getSqlSelectFormatter();
			formatter.clear();
			
			formatter.setView(VIEWNAME);
			//reading of due date of tasks
			formatter.addTimestampWhereField(passedDate, "WCT_Due_Date", (short)5);
			
			formatter.addBooleanWhereField(true, "P_Is_project_status_active");
			
			//only the tasks that were not processed before
			//if not set, we assume we are sending the entire collection
			if (lastSentBefore==null){
				formatter.addStringWhereField(null, "WCT_ODue_Notification_Sent_At");
			} else {
			formatter.addStringWhereField(null, "WCT_ODue_Notification_Sent_At", (short)1, (short)-1, 2, (short)1);
			formatter.addTimestampWhereField(lastSentBefore, "WCT_ODue_Notification_Sent_At", (short)5,1,(short)2);
			}//end if (lastSentBefore==null)..else..
			
			//for reminder types 2 and 4 the task status is filtered as well
			if (reminderType == 2||reminderType == 4){
				formatter.addIdWhereField("00001_0000000001","WCT_Task_Status_ID",(short)11);
			}
			
			//Apply Order by Clause
			formatter.addOrderByField("WCT_Owner_User_Id");
			
			// The condition on lastProcessedUserId uses the owner column that the rows are ordered
			// by, so with the result limit each call returns the next slice of owners after that
			// ID.
			if (lastProcessedUserId != null){
				formatter.addStringWhereField(lastProcessedUserId, "WCT_Owner_User_Id",(short)6, (short)-1);
			}
			
			//Apply Maximum result count limiter
			formatter.specifyResultCountLimit(numberOfRecordsToFetch);

			statementString=formatter.getStatement();
			
			s=ctx.getConnection().createStatement();
			rs=s.executeQuery(statementString);
			ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
			
			ProjectWcTaskView projTaskView = null;
			
			while(rs.next()) {
				projTaskView =new ProjectWcTaskView();
				// Rows whose load returns false are skipped, and retval is overwritten on every
				// row, so only the last row decides the return value.
				if (retval = projTaskDB.loadDataFromView(rs, projTaskView, false)){
					projTaskView.setAssigneeUserID(JdbcUtility.getString(rs, "WCT_Owner_User_Id"));
					projTaskView.successfulUpdate();
				resultTaskViewList.add(projTaskView);
				}
			}
			
			
		} catch (SQLException ex) {
			logger.logp(Level.SEVERE,"ProjectWcTaskMgrDB","getOverDueProjectWcTasks",statementString,ex);
			throw ex;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE,"ProjectWcTaskMgrDB","getOverDueProjectWcTasks",statementString,ex);
			throw ex;
		} finally {
			try{if (rs!=null) rs.close();
				if (s!=null) s.close();
			} catch (SQLException e){}
		}
		
		//keep only the tasks whose predecessors are all completed
		if (reminderType == 4
				||reminderType == 3) {
			// An empty list returns early, before any predecessor lookup is made.
			if (VectorUtils.isEmptyOrNull(resultTaskViewList)) return retval;
			ProjectWcTaskView curTaskView;
			// The walk runs from the end so removing index i never shifts the positions still to
			// be visited.
			for (int i=resultTaskViewList.size()-1;i>=0;i--){
				curTaskView = resultTaskViewList.get(i);
				if (!(new ProjectWcTaskMgrDB().allTaskPredecessorsCompleted(ctx,curTaskView)))
						resultTaskViewList.remove(i);
			}
		}
		return retval;
	}

	//Old SQL query
	public static boolean isUserTaskAssigneeOld(AppContext ctx, String taskId, String userId) throws
	SQLException{
// True as soon as any row matches both the user as owner and the task ID; no columns are read.
boolean result=false;

Statement s=null;
ResultSet rs=null;
String statementString=null;
SqlSelectFormatter formatter=ctx.getSqlSelectFormatter();
formatter.clear();
try {
	formatter.setView(VIEWNAME);
	formatter.addIdWhereField(userId, "WCT_Owner_User_Id",(short)1);
	formatter.addIdWhereField(taskId, "WCT_Task_Id",(short)1);
	statementString=formatter.getStatement();
	// The statement is logged at INFO before it runs, so it is in the log even if execution fails.
	logger.logp(Level.INFO,"ProjectWcTaskMgrDB","loadTaskSuccessors",statementString);
	s=ctx.getConnection().createStatement();
	rs=s.executeQuery(statementString);
	if (rs.next()){
		result=true;
	}
} catch (SQLException ex) {
	// Only SQLException is caught and logged here; other exceptions pass up unlogged, while the
	// finally block still closes resources.
	logger.log(Level.SEVERE,statementString,ex);
	throw ex;
} finally {
	try{if (rs!=null) rs.close();
		if (s!=null) s.close();
	} catch (SQLException e){}
}
return result;
}

	/**
	 * Builds and runs the same overdue query as loadProjectWcTasksByPassedDueDateOld, with the
	 * same batching, status and predecessor rules and the same meaning of the returned flag. It
	 * differs in logging: the statement text is not logged. It also creates one ProjectWcTaskMgrDB
	 * for the whole predecessor check rather than one per task.
	 */
	public static boolean loadProjectWcTasksByPassedDueDate(AppContext ctx,
			Timestamp passedDate, List<ProjectWcTaskView> resultTaskViewList, short reminderType, Timestamp lastSentBefore,
			int numberOfRecordsToFetch, String lastProcessedUserId) throws SQLException,Exception {

		String statementString="";
		Statement s=null;
		ResultSet rs=null;
		boolean retval=false;
		
		resultTaskViewList.clear();
		
		try {
			
			SqlSelectFormatter formatter=ctx.getSqlSelectFormatter();
			formatter.clear();
			
			formatter.setView(VIEWNAME);
			//reading of due date of tasks
			formatter.addTimestampWhereField(passedDate, "WCT_Due_Date", (short)5);
			
			formatter.addBooleanWhereField(true, "P_Is_project_status_active");
			
			//only the tasks that were not processed before
			//if not set, we assume we are sending the entire collection
			if (lastSentBefore==null){
				formatter.addStringWhereField(null, "WCT_ODue_Notification_Sent_At");
			} else {
			formatter.addStringWhereField(null, "WCT_ODue_Notification_Sent_At", (short)1, (short)-1, 2, (short)1);
			formatter.addTimestampWhereField(lastSentBefore, "WCT_ODue_Notification_Sent_At", (short)5,1,(short)2);
			}//end if (lastSentBefore==null)..else..
			
			//for reminder types 2 and 4 the task status is filtered as well
			if (reminderType == 2||reminderType == 4){
				formatter.addIdWhereField("00001_0000000001","WCT_Task_Status_ID",(short)11);
			}
			
			//Apply Order by Clause
			formatter.addOrderByField("WCT_Owner_User_Id");
			
			if (lastProcessedUserId != null){
				formatter.addStringWhereField(lastProcessedUserId, "WCT_Owner_User_Id",(short)6, (short)-1);
			}
			
			//Apply Maximum result count limiter
			formatter.specifyResultCountLimit(numberOfRecordsToFetch);

			statementString=formatter.getStatement();
			
			s=ctx.getConnection().createStatement();
			rs=s.executeQuery(statementString);
			ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
			
			ProjectWcTaskView projTaskView = null;
			
			while(rs.next()) {
				projTaskView =new ProjectWcTaskView();
				if (retval = projTaskDB.loadDataFromView(rs, projTaskView, false)){
					projTaskView.setAssigneeUserID(JdbcUtility.getString(rs, "WCT_Owner_User_Id"));
					projTaskView.successfulUpdate();
				resultTaskViewList.add(projTaskView);
				}
			}
			
			
		} catch (SQLException ex) {
			logger.log(Level.SEVERE,"ProjectWcTaskMgrDB::getOverDueProjectWcTasks",ex);
			throw ex;
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"ProjectWcTaskMgrDB::getOverDueProjectWcTasks",ex);	
			throw ex;
		} finally {
			try{if (rs!=null) rs.close();
				if (s!=null) s.close();
			} catch (SQLException e){}
		}
		
		//keep only the tasks whose predecessors are all completed
		if (reminderType == 4
				||reminderType == 3) {
			if (VectorUtils.isEmptyOrNull(resultTaskViewList)) return retval;
			// A single manager instance serves every allTaskPredecessorsCompleted call in the loop
			// below.
			ProjectWcTaskMgrDB taskDB = new ProjectWcTaskMgrDB();
			ProjectWcTaskView curTaskView;
			for (int i=resultTaskViewList.size()-1;i>=0;i--){
				curTaskView = resultTaskViewList.get(i);
				if (!(taskDB.allTaskPredecessorsCompleted(ctx,curTaskView)))
						resultTaskViewList.remove(i);
			}
		}
		return retval;
	}
}
