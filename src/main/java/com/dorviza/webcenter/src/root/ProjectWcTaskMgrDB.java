/*
 * Reads and changes project tasks and their links to document versions in the database, and checks
 * the rules that decide whether a task may start or complete. Most methods build a query with the
 * context's SqlSelectFormatter, run it on the context's connection, map each row into task,
 * document or owner objects, and close the statement and result set in a finally block or
 * try-with-resources. The status changes (start, complete, stop, uncomplete) first run
 * canTaskStart or canTaskComplete, then set status, owner and dates on the task passed in, and
 * save it through the shared taskDB. The my-work lists, counts and assignee checks go to
 * LegacyTaskTodoLoader while the legacy my-work flag is on. Otherwise they use TaskMyWorkLoader
 * subclasses that add this call's criteria.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.exceptions.TaskErrorTags;
import com.dorviza.webcenter.inttune.FeatureFlag;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mywork.LegacyTaskTodoLoader;
import com.dorviza.webcenter.mywork.TaskMyWorkLoader;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.filter.FilterList;
import com.dorviza.webcenter.src.filter.Parameters;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.security.InvalidParameterException;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends BaseMgr, which supplies the table-wide cleanup overload used in cleanup. Each instance
 * owns one ProjectWcTaskDB for saving and loading single tasks.
 */
public class ProjectWcTaskMgrDB extends BaseMgr
{
	/**
	 * Shared by every instance. Most failures log the failing SQL text here at SEVERE and then
	 * rethrow the exception.
	 */
	private static final Logger _logger = LogMgr.getLogger(ProjectWcTaskMgrDB.class);
	
	/**
	 * Created once per manager in the constructor. Used by the status changes,
	 * shiftMultipleTaskDates and the single-table loaders. It is package-private, so code in the
	 * same package can reach it.
	 */
	ProjectWcTaskDB taskDB;
	
	public ProjectWcTaskMgrDB()
	{
		taskDB = new ProjectWcTaskDB();
	}
	
	/**
	 * Removes aged rows from the tables that refer to tasks before removing the tasks:
	 * specifications, relations, document links, checklist items, threads, then PROJECT_WCTASKS.
	 * The running flag is read between steps, so clearing it stops the sequence after the step in
	 * progress. The first step always runs.
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
		ProjectWcTaskSpecificationMgrDB.cleanup(ctx, age, running);
		
		if (running.get()) {
			WcTasksRelationsDB.cleanup(ctx, age, running);
		}
		
		if (running.get()) {
			ProjectWcTaskDocDB.cleanup(ctx, age, running);
		}
		
		if (running.get()) {
			ProjectWcTaskChecklistItemMgrDB.cleanup(ctx, age, running);
		}
		
		if (running.get()) {
			ProjectWcTaskThreadDB.cleanup(ctx, age, running);
		}
		
		if (running.get()) {
			// The task rows go last, after every table that refers to a task has been cleaned.
			// This uses the BaseMgr form that takes a table name and a DB object.
			cleanup(ctx, age, running, "PROJECT_WCTASKS", new ProjectWcTaskDB());
		}
	}
	
	/**
	 * Returns true on success and otherwise throws, so the result carries no further information.
	 * The task is changed in memory and saved once at the end, so if the save fails the passed
	 * object already holds the new status, owner and start date.
	 */
	public boolean startTask(AppContext ctx, ProjectWcTask task, Project project, String assigneeID, String startStatusID, boolean isAssigneeGroup)
		throws SQLException, Exception 
	{
		// Runs before any field is touched, so a check that throws leaves the task unchanged.
		canTaskStart(ctx, task);

		// A null or blank status asks for the task type's first in-progress status. That is the
		// status with the lowest display order, excluding the created and completed IDs.
		if (!StringUtils.checkForValue(startStatusID))
		{
			startStatusID = getFirstInProgressStatusID(ctx, task.getTaskTypeID());
		}
		// getFirstInProgressStatusID returns an empty string when no status qualifies, and that
		// leads to the logged exception below.
		if (startStatusID.length()>0)
		{
			task.setStatusID(startStatusID);
			
			// An existing owner is kept; only a task without an owner receives the assignee.
			if ((task.getOwnerID()==null) || (task.getOwnerID().length()==0))
			{
				// A system user is replaced by the project manager, as a user or a group depending
				// on the project. Example: assigneeID is a system user and the project's manager
				// is group G with isGroupPM true, so the owner becomes G with the group flag set.
				if (User.isSysUserID(assigneeID))
				{
					assigneeID = project.getManagerID();
					isAssigneeGroup = project.isGroupPM();
				}
				
				task.setOwner(assigneeID, isAssigneeGroup);
			}

			// Stamped on every start, so restarting a stopped task records a new start time.
			task.setStartedDate(new Timestamp(System.currentTimeMillis()));
			taskDB.update(ctx, task);
			return true;
		}
		String msg = "Unable to load 'In Progress' task status from database."; 
		_logger.logp(Level.SEVERE, "ProjectWcTaskDB", "startTask", msg);
		throw new Exception(msg);
	}
	
	/**
	 * Checks run first. Then the status named "Completed" for the task's type is looked up; if it
	 * is missing, nothing is saved and an exception is thrown.
	 */
	public boolean completeTask(AppContext ctx, ProjectWcTask task, Operator operator) 
		throws ProjectWcTaskException,SQLException, Exception 
	{
		canTaskComplete(ctx, task);
		
		WcTaskTypeStatusDB statusDB = new WcTaskTypeStatusDB();
		// The lookup is by status name within the task's type, not by the fixed ID that
		// getCompletedStatusID returns.
		WcTaskTypeStatusView completedStatus = statusDB.findStatusByTypeAndName(ctx, task.getTaskTypeID(), "Completed", true);
		if (completedStatus!=null && completedStatus.getStatus()!=null && completedStatus.getStatus().isLoaded())
		{
			task.setStatusID(completedStatus.getStatus().getObjectID());
			String userID = operator.getUserID();
			// The completing user becomes the individual owner when it is a real user and either
			// differs from the current owner (ignoring case) or the current owner is a group.
			// Example: owner is group G and user U completes the task, so the owner becomes U with
			// the group flag false. If U already owned it individually, nothing changes.
			if(userID != null && !User.isSysUserID(userID) && (!userID.equalsIgnoreCase(task.getOwnerID()) || task.isOwnerGroup())){
				task.setOwner(userID, false);
			}
			String delegateID = operator.getDelegateID();
			// Only an ID in valid format is stored as delegate; otherwise the task's delegate
			// stays as it was.
			if(IdGenerator.isIDFormat(delegateID)) {
				task.setDelegateID(delegateID);
			}
			// Stamped with the current time on every completion.
			task.setActualCompletedDate(new Timestamp(System.currentTimeMillis()));
			taskDB.update(ctx, task);
			return true;
		}
		String msg = "Unable to load 'Completed' task status from database."; 
		_logger.logp(Level.SEVERE, "ProjectWcTaskDB", "completeTask", msg);
		throw new Exception(msg);
	}
	
	/**
	 * Returns the task to the created status ID and resets both the started and completed dates to
	 * BaseAttrValue.zeroTime, then saves. No checks run first.
	 */
	public void stopTask(AppContext ctx, ProjectWcTask task) 
		throws SQLException, Exception 
	{
		task.setStatusID(getCreatedStatusID(ctx, task.getTaskTypeID()));
		task.setActualCompletedDate(BaseAttrValue.zeroTime);
		task.setStartedDate(BaseAttrValue.zeroTime);
		taskDB.update(ctx, task);
	}

	/**
	 * The caller chooses the status to return to. Only the completed date is reset, so the started
	 * date set by startTask survives.
	 */
	public void uncompleteTask(AppContext ctx, ProjectWcTask task, String statusID)
			throws SQLException, Exception
	{
		task.setStatusID(statusID);
		task.setActualCompletedDate(BaseAttrValue.zeroTime);
		taskDB.update(ctx, task);
	}
	
	/**
	 * The body is empty, so this never throws and startTask proceeds for any task.
	 */
	public void canTaskStart(AppContext ctx, ProjectWcTask task)
		throws ProjectWcTaskException, SQLException, Exception
	{
	}
	
	/**
	 * Throws on the first unmet rule, in this order: predecessors, mandatory checklist, required
	 * specifications, then the task type's document rules. Each ProjectWcTaskException carries an
	 * error tag parameterized with the task name, plus an English message.
	 */
	public void canTaskComplete(AppContext ctx, ProjectWcTask task)
		throws ProjectWcTaskException, SQLException, Exception
	{
		if (!allTaskPredecessorsCompleted(ctx, task))
		{
			throw new ProjectWcTaskException(TaskErrorTags.PROJ_TASK_PENDING_PREDECESSORS.parameterize(task.getName()), "All task's predecessors are not completed.");
		}
		
		if (!mandatoryChecklistFilled(ctx, task))
		{
			throw new ProjectWcTaskException(TaskErrorTags.PROJ_TASK_PENDING_CHECKLIST.parameterize(task.getName()), "Mandatory checklist is not completely filled out.");
		}
		
		if (!requiredSpecsFilled(ctx, task))
		{
			throw new ProjectWcTaskException(TaskErrorTags.PROJ_TASK_PENDING_SPECIFICATIONS.parameterize(task.getName()), "All required specifications are not filled out.");
		}
		
		// If the type fails to load, the method ends with a plain Exception rather than a
		// ProjectWcTaskException, after the first three checks have already passed.
		WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
		WcTaskType taskType = new WcTaskType();
		taskTypeDB.load(ctx, task.getTaskTypeID(), taskType);
		
		if (taskType!=null && taskType.isLoaded())
		{
			// One list serves both document checks. The first check fills it when empty, so the
			// approval check reuses those rows instead of querying again.
			Vector<ProjectWcTaskDocVersionView> taskDocList = new Vector<ProjectWcTaskDocVersionView>();
			if (taskType.isDocRequiredToComplete()
					&& !isAttachedAtLeastOneDocument(ctx, task, taskType, taskDocList))
			{
				throw new ProjectWcTaskException(TaskErrorTags.PROJ_TASK_NO_DOC_ATTACHED.parameterize(task.getName()), "The task needs to have at least one attached document.");
			}
			
			if (taskType.isAllApprovedRequiredToComplete() 
					&& !isAllLinkedDocumentsApproved(ctx, task, taskType, taskDocList))
			{
				throw new ProjectWcTaskException(TaskErrorTags.PROJ_TASK_PENDING_DOC_APPROVALS.parameterize(task.getName()), "All required approvals of attached documents are not finished.");
			}
		}
		else
		{
			String errorMsg = "Cannot load task type with ID: " + task.getTaskTypeID(); 
			_logger.logp(Level.SEVERE, "ProjectWcTaskDB", "canTaskComplete", errorMsg);
			throw new Exception("ProjectWcTask:canTaskComplete() " + errorMsg);
		}
	}
	
	/**
	 * Returns false when any relation row fails to load, or when any predecessor's status differs
	 * (ignoring case) from the completed ID. A task without predecessors passes. Example: one
	 * predecessor at the completed ID and one at the created ID gives false.
	 */
	public boolean allTaskPredecessorsCompleted(AppContext ctx, ProjectWcTask task)
		throws SQLException, Exception
	{
		Vector<ProjectWcTask> predList = new Vector<ProjectWcTask>();
		// A partial load counts as failure, so an unreadable relation blocks completion instead of
		// being skipped.
		if (!loadTaskPredecessors(ctx, task.getObjectID(), predList))
		{
			return false;
		}

		for (ProjectWcTask pred : predList)
		{
			if (!pred.getStatusID().equalsIgnoreCase("00001_0000000003"))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The checklist rule applies only when the task type has isFinishIfCompleted set. Otherwise
	 * the check passes without querying the checklist.
	 */
	public boolean mandatoryChecklistFilled(AppContext ctx, ProjectWcTask task)
		throws SQLException, Exception
	{
		WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
		ProjectWcTaskChecklistItemMgrDB dbMgr = new ProjectWcTaskChecklistItemMgrDB();
		WcTaskType taskType = new WcTaskType();
		taskTypeDB.load(ctx, task.getTaskTypeID(), taskType);

		if (!taskType.isFinishIfCompleted())
		{
			return true;
		}
		
		if (dbMgr.isTaskChecklistComplete(ctx, task.getProjectID(), task.getObjectID()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Queries specification views only when the task has required specifications. Then any
	 * required view whose value counts as empty fails the check. Views already held on the task
	 * object are used instead of a database load, so the values on the object are what get
	 * checked.
	 */
	public boolean requiredSpecsFilled(AppContext ctx, ProjectWcTask task)
		throws SQLException, Exception
	{
		ProjectWcTaskSpecificationMgrDB specMgr = new ProjectWcTaskSpecificationMgrDB(); 

		boolean hasTaskRequiredFields = specMgr.isTaskHasRequiredSpecifications(ctx, task.getProjectID(), task.getObjectID());
		
		if (hasTaskRequiredFields)
		{
			Vector<ProjectWcTaskSpecificationView> specViews = new Vector<ProjectWcTaskSpecificationView>();
			if (task.getSpecificationViews().size() > 0)
				specViews = task.getSpecificationViews();
			else
				specMgr.loadTaskSpecificationViews(ctx, task.getProjectID(), task.getObjectID(), specViews, false);
			
			for (ProjectWcTaskSpecificationView specView : specViews)
			{
				if (specView.isRequired())
				{
					if (specView.isEmptyValue(true))
					{
						return false;
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * Loads the task's documents only when the given list is null or empty, then passes it to
	 * isAllDocumentsApproved. A task with no documents is therefore not approved.
	 */
	public boolean isAllLinkedDocumentsApproved(AppContext ctx, ProjectWcTask task, WcTaskType taskType, Vector<ProjectWcTaskDocVersionView> taskDocList)
		throws SQLException, Exception
	{
		if (taskDocList==null)
			taskDocList = new Vector<ProjectWcTaskDocVersionView>();
		if (taskDocList.size() == 0)
			loadTaskDocuments(ctx, task.getProjectID(), task.getObjectID(), taskDocList, (Vector<Criteria>)null);
		
		return isAllDocumentsApproved(taskDocList);
	}

	/**
	 * True only for a non-empty list where every document version has one of four approval status
	 * IDs (compared ignoring case) and approval cycle state 2. Example: three versions, two with
	 * an accepted status and cycle 2 and one with cycle 1, gives false at the third. An empty or
	 * null list gives false.
	 */
	public static boolean isAllDocumentsApproved(Vector<ProjectWcTaskDocVersionView> taskDocList)
	{
		if (taskDocList != null && taskDocList.size() != 0)
		{
			for (ProjectWcTaskDocVersionView taskDoc : taskDocList)
			{
				short docApprCycleState = taskDoc.getDocVersion().getApprovalCycle();
				String docApprStatus = taskDoc.getDocVersion().getApprovalStatus();
				boolean statusIsApproved = 	docApprStatus.equalsIgnoreCase("00001_0000000005") || 
											docApprStatus.equalsIgnoreCase("00001_0000000007") ||
											docApprStatus.equalsIgnoreCase("00001_0000000003") ||
											docApprStatus.equalsIgnoreCase("00001_0000000006");
				if (statusIsApproved && docApprCycleState == 2)
					continue;
				else
					return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * True when the task has at least one document. When the caller passes an empty list, the
	 * loaded rows stay in it for reuse. A null list is replaced by a local one, so the caller sees
	 * no rows.
	 */
	public boolean isAttachedAtLeastOneDocument(AppContext ctx, ProjectWcTask task, WcTaskType taskType, Vector<ProjectWcTaskDocVersionView> taskDocList)
		throws SQLException, Exception
	{
		if (taskDocList==null)
			taskDocList = new Vector<ProjectWcTaskDocVersionView>();
		if (taskDocList.size() == 0)
			loadTaskDocuments(ctx, task.getProjectID(), task.getObjectID(), taskDocList, (Vector<Criteria>)null);
		
		return (taskDocList.size() > 0);
	}

	/**
	 * Compares the task's status, ignoring case, with the status named "Created" for its type. A
	 * missing status view throws; a view whose status is missing or unloaded gives false.
	 */
	public boolean isTaskCreated (AppContext ctx, ProjectWcTask task) throws SQLException, Exception
	{
		WcTaskTypeStatusDB statusDB = new WcTaskTypeStatusDB();
		WcTaskTypeStatusView createdStatusView = statusDB.findStatusByTypeAndName(ctx, task.getTaskTypeID(), "Created", true);
		if (createdStatusView == null)
		{
			String msg = "Unable to load 'Completed' task status from database."; 
			_logger.logp(Level.SEVERE, "ProjectWcTaskDB", "completeTask", msg);
			throw new Exception(msg);
		}
		WcStatus createdStatus = createdStatusView.getStatus();
		if (createdStatus!=null && createdStatus.isLoaded() && task.getStatusID().equalsIgnoreCase(createdStatus.getObjectID()))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * A case-sensitive comparison with two fixed IDs, one of them the ID that getCompletedStatusID
	 * returns. No database access.
	 */
	public boolean isTaskCompleted (AppContext ctx, ProjectWcTask task) throws SQLException, Exception
	{
		return 	task.getStatusID().equals("00001_0000000003") || 
				task.getStatusID().equals("00001_0000000005");
	}
	
	/**
	 * Anything that is neither created nor one of the two completed IDs counts as in progress,
	 * including the ID that getWFErrorStatusID returns. Only isTaskCreated queries.
	 */
	public boolean isTaskInProgress (AppContext ctx, ProjectWcTask task) throws SQLException, Exception
	{
		return !isTaskCreated(ctx, task) && !isTaskCompleted(ctx, task);
	}
	
	/**
	 * Returns the same fixed ID for every task type; neither parameter affects the result.
	 */
	public static String getCreatedStatusID (AppContext ctx, String taskTypeId) throws Exception
	{
		return "00001_0000000001";
	}
	
	/**
	 * Returns an empty string, never null, when no status qualifies; startTask treats that as
	 * failure.
	 */
	public static String getFirstInProgressStatusID (AppContext ctx, String taskTypeId) throws Exception
	{
		WcStatus firstStatus = getFirstInProgressStatus(ctx, taskTypeId);
		return firstStatus == null ? "" : firstStatus.getObjectID();
	}

	/**
	 * The status getFirstInProgressStatusID picks; null when the list fails to load or holds no
	 * other status.
	 */
	public static WcStatus getFirstInProgressStatus (AppContext ctx, String taskTypeId) throws Exception
	{
		// Starting from Integer.MAX_VALUE, the loop keeps the status with the smallest display
		// order, skipping the created and completed IDs. On a tie the first in list order wins
		// because the test is strictly less. Example: orders 1 (created ID), 3, 2 and 4 (completed
		// ID) pick the status with order 2.
		WcStatus retVal = null;
		WcTaskTypeStatusMgrDB statusMgrDB = new WcTaskTypeStatusMgrDB();
		Vector<WcTaskTypeStatusView> statusList = new Vector<WcTaskTypeStatusView>();
		// If the load returns false, the method returns null without looking at the list.
		if (statusMgrDB.loadTaskTypeStatusViewList(ctx, taskTypeId, statusList, null))
		{
			int minDisplayOrder = Integer.MAX_VALUE;
			for (WcTaskTypeStatusView statusView : statusList)
			{
				if ((!(statusView.getStatus().getObjectID().equalsIgnoreCase("00001_0000000001")))
				      && (!(statusView.getStatus().getObjectID().equalsIgnoreCase("00001_0000000003")))
				      && statusView.getStatus().getDisplayOrder() < minDisplayOrder)
				{
					minDisplayOrder = statusView.getStatus().getDisplayOrder();
					retVal = statusView.getStatus();
				}
			}
		}
		return retVal;
	}

	/**
	 * A fixed ID regardless of type, like getCreatedStatusID. isTaskCompleted and several queries
	 * below use the same value as a literal.
	 */
	public static String getCompletedStatusID (AppContext ctx, String taskTypeId) throws Exception
	{
		return "00001_0000000003";
	}
	/**
	 * Also fixed. loadGroupWcTasksWithDocuments leaves out tasks with this ID together with the
	 * completed ID.
	 */
	public static String getWFErrorStatusID (AppContext ctx, String taskTypeId) throws Exception
	{
		return "00001_0000000004";
	}
	
	/**
	 * Returns the integer in the first column of the first result row, or 0 when there is no row.
	 * Filters go after the project condition and before the Deleted condition; a null or empty
	 * filter list adds nothing.
	 */
	public int getTotalProjectWcTasks(AppContext ctx, String projectId, Vector<Criteria> filterList)
		throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		int res = 0;
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("PROJECT_WCTASKS");
			formatter.addResultField("ID", (short)15);
			formatter.addIdWhereField(projectId,
									  "Project_ID",
									  (short)1);
			if ((filterList!=null) && (filterList.size()>0))
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			formatter.addBooleanWhereField(false, "Deleted");
			
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
 
			if( rs.next() )
			{
				res = JdbcUtility.getInt(rs, 1);  // count 
			}
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getTotalProjectWcTasks", statementString, ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getTotalProjectWcTasks", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null)
				{ 
					rs.close();
				 }
				
				if(s!=null)
				{ 
				s.close();
				}			
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		
		return res;
	}
	
	/**
	 * Loads all non-deleted tasks of a project with two queries: one for the tasks, one for every
	 * document link in the project. Each document is then attached to its task in memory through a
	 * map keyed by task ID. The return value is the load result of the last task row, so a project
	 * without tasks returns false.
	 */
	public boolean loadProjectWcTasksWithDocuments(AppContext ctx, String projectId, 
		Vector<ProjectWcTaskView> resultTaskViewList, String sortBy)
		throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		boolean retval = false;
		// The caller's list is emptied first, so after a failure it holds only the rows read
		// before the error.
		resultTaskViewList.removeAllElements();
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("project_wctasksQ");
			formatter.addIdWhereField(projectId,
									  "P_Id",
									  (short)1);
			
			formatter.addBooleanWhereField(false, "WCT_Deleted");
			if ((sortBy!=null) && (sortBy.length()>0))
			{
				// A sort on task name gets type code 4; any other sort column gets -1. The task ID
				// sort always follows, so ties keep a fixed order.
				formatter.addOrderByField(sortBy, (sortBy.equals("WCT_Task_Name") ? (short) 4 : (short)-1));
			}
			formatter.addOrderByField("WCT_Task_Id", (short)-1);	
			
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadProjectWcTasksWithDocuments", statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			//Table-cached data
			ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
			WcStatusDB statusDB = new WcStatusDB();
			// These caches are shared by loadTaskOwner across all rows of this call, so a user or
			// group that owns several tasks is read from the database once.
			Hashtable<String, User> userTable = new Hashtable<String, User>();
			Hashtable<String, Group> groupTable = new Hashtable<String, Group>();

			//Processed data
			Hashtable<String, ProjectWcTaskView> tasks = new Hashtable<String, ProjectWcTaskView>();
			ProjectWcTaskView projTaskView;
			ProjectWCTaskOwner owner;
			WcStatus status;
			// Each row is one task. Fresh objects are created per row because every view is held
			// both in the map and in the result list.
			while (rs.next()) {
				projTaskView = new ProjectWcTaskView();
				owner = new ProjectWCTaskOwner();
				status = new WcStatus();
				retval = projTaskDB.loadDataWithIconFromView(rs, projTaskView);
				// The result of the owner lookup is not checked, so a task whose owner fails to
				// load still receives the owner object, with nothing set on it.
				loadTaskOwner(ctx, projTaskView, owner, groupTable, userTable);
				projTaskView.setTaskOwner(owner);
				statusDB.loadDataFromTaskStatusPart(rs, status);
				projTaskView.setTaskStatus(status);
				tasks.put(projTaskView.getObjectID(), projTaskView);
				resultTaskViewList.add(projTaskView);
			}

			//Process all the documents of the project at once and attach them to their tasks
			DocVersionPairView simpleDocVersionView;
			Vector<ProjectWcTaskDocVersionView> taskDocVersionList = new Vector<ProjectWcTaskDocVersionView>();
			// A null task ID adds no task condition, so this one query returns the links of every
			// task in the project.
			loadTaskDocuments(ctx, projectId, null, taskDocVersionList, (Vector<Criteria>) null);
			if (taskDocVersionList != null)
				{
					ProjectWcTaskDocVersionView projectWcTaskDocVersionView;
					for (int j = 0; j < taskDocVersionList.size(); j++)
					{
						projectWcTaskDocVersionView = taskDocVersionList.elementAt(j);
						simpleDocVersionView = new DocVersionPairView();
						simpleDocVersionView.setDocID(projectWcTaskDocVersionView.getDocVersion().getDocumentID());
						simpleDocVersionView.setDocVersionID(projectWcTaskDocVersionView.getDocVersion().getObjectID());
						simpleDocVersionView.setDocName(projectWcTaskDocVersionView.getDoc().getName());

						String taskID = projectWcTaskDocVersionView.getTaskDocVersion().getTaskID();
						// A link whose task was not returned by the first query is dropped.
						if (tasks.containsKey(taskID)) {
							tasks.get(taskID).getDocList().add(simpleDocVersionView);
						}
					}
				}
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasksWithDocuments", statementString, ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasksWithDocuments", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null)
				{ 
					rs.close();
				 }
				
				if(s!=null)
				{ 
				s.close();
				}			
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		
		return retval;
	}
	
	/**
	 * With a non-empty filter list, this reads one query over a view that has one row per task and
	 * document, using a control break on the task ID. Rows are grouped while the ID stays the
	 * same, and each finished group becomes one task view. Without filters it delegates to the
	 * two-query form above.
	 */
	public boolean loadProjectWcTasksWithDocuments(AppContext ctx, String projectId, 
		Vector<ProjectWcTaskView> resultTaskViewList, Vector<Criteria> filterList, String sortBy)
		throws SQLException, Exception
	{
		if ((filterList!=null) && (filterList.size()!=0))
		{
			String statementString = "";
			Statement s = null;	
			ResultSet rs = null;
			boolean retval = false;
			
			resultTaskViewList.removeAllElements();
			
			try
			{
				SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
				formatter.clear();
				formatter.setView("project_wctask_documentsQ");
				formatter.addIdWhereField(projectId,
										  "P_Id",
										  (short)1);
				
				formatter.addBooleanWhereField(false, "WCT_Deleted");
				
				// Always true here, because the outer condition already required a non-empty list.
				if ((filterList!=null) && (filterList.size()>0))
				{
					Filter filter = new Filter();
					filter.buildWhereClause(formatter, filterList);
				}
				
				if ((sortBy!=null) && (sortBy.length()>0))
				{
					formatter.addOrderByField(sortBy, (sortBy.equals("WCT_Task_Name") ? (short) 4 : (short)-1));
				}
				// Ordering by task ID after the chosen sort keeps the rows of one task next to
				// each other, which the grouping loop relies on.
				formatter.addOrderByField("WCT_Task_Id", (short)-1);	
				
				statementString = formatter.getStatement();
				_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadProjectWcTasksWithDocuments", statementString);
				s = ctx.getConnection().createStatement();
				rs = s.executeQuery(statementString);
	 
				// These objects are reused across groups. They are filled while one task's rows
				// are read, then cloned into the result and cleared when the task ID changes.
				ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
				ProjectWcTaskView projTaskView = new ProjectWcTaskView();
				WcStatusDB statusDB = new WcStatusDB();
				DocVersionPairView docVersionView = new DocVersionPairView();
				Vector<DocVersionPairView> documentList = new Vector<DocVersionPairView>();
				WcStatus status = new WcStatus();
				ProjectWCTaskOwner owner = new ProjectWCTaskOwner();
				// Counts rows whose task data loaded. Zero identifies the first row, and after the
				// loop it marks an empty result that must not be flushed.
				int curRowNumber = 0;
				String projectTaskID = "";
				String saveID = "";
				
				Hashtable<String, User> userTable = new Hashtable<String, User>();
				Hashtable<String, Group> groupTable = new Hashtable<String, Group>();
				
				while( rs.next() )
				{
					projectTaskID = JdbcUtility.getID(rs, "WCT_Task_Id");

					// The first row seeds saveID so that it does not look like a change of task.
					if (curRowNumber == 0)
						saveID = projectTaskID;
										
					// A new task ID closes the previous group: its documents, owner and status are
					// attached, a clone goes into the result, and the buffers are cleared before
					// this row is read. Example: rows T1/D1, T1/D2, T2/D3 add T1 with D1 and D2
					// when T2 is reached, and T2 with D3 after the loop.
					if ( projectTaskID.compareToIgnoreCase(saveID) != 0 )
					{
						projTaskView.setDocList(documentList);
						loadTaskOwner(ctx, projTaskView, owner, groupTable, userTable);
						projTaskView.setTaskOwner(owner);
						projTaskView.setTaskStatus(status);
						resultTaskViewList.add(projTaskView.clone(projTaskView));
						saveID = projectTaskID;
						
						projTaskView.clear();
						docVersionView.clear();
						owner.clear();
						status.clear();
						documentList.removeAllElements();
					}
					
					// Every row of a task reloads the task and status columns. They hold the same
					// values on all rows of that task, so the last read stands.
					if (retval = projTaskDB.loadDataWithIconFromView(rs, projTaskView))
					{
						projTaskView.successfulUpdate();
						curRowNumber++;
						statusDB.loadDataFromTaskStatusPart(rs, status);
					}
					// A row whose document version ID is not in ID format, or whose link is
					// deleted, adds no document. A task with only such rows ends up with an empty
					// document list.
					if (loadDocDetailsView(rs, docVersionView))
					{
						documentList.addElement(docVersionView.clone());
					}
				}
					
				//Handle the latest projectTask detail 
				if (curRowNumber > 0)
				{
					// The last group is not followed by a change of ID, so it is flushed here. An
					// empty result set skips this.
					projTaskView.setDocList(documentList);
					loadTaskOwner(ctx, projTaskView, owner, groupTable, userTable);
					projTaskView.setTaskOwner(owner);
					projTaskView.setTaskStatus(status);
					resultTaskViewList.add(projTaskView.clone(projTaskView));					
				}
				
			} catch (SQLException ex){
				_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasksWithDocuments", statementString, ex);
				throw ex;
			} catch (Exception ex){
				_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasksWithDocuments", statementString, ex);
				throw ex;
			} finally {
				try
				{
					if(rs!= null)
					{ 
						rs.close();
					 }
					
					if(s!=null)
					{ 
					s.close();
					}			
				}
				catch(SQLException ex){
					//nothing to do
				}
			}
			
			// As in the other loaders, true only when the last row's task data loaded.
			return retval;
		}
		
		return loadProjectWcTasksWithDocuments(ctx, projectId, resultTaskViewList, sortBy);
	}
	
	/**
	 * Collects the IDs of not-completed tasks that the group reaches in four ways, adding each
	 * query's results to one set until it holds maxTasks IDs. It then loads the details for those
	 * IDs with the same grouping loop as above. Returns whether the ID limit was reached, not
	 * whether anything loaded; the tasks go into resultTaskViewList.
	 */
	public boolean loadGroupWcTasksWithDocuments (AppContext ctx, String groupId, 
		Vector<ProjectWcTaskView> resultTaskViewList, Vector<Criteria> filterList,
		short sortingCode, boolean onlyActiveProjects, int maxTasks)
		throws SQLException, Exception
	{
		StringBuilder stmtString = new StringBuilder();
		Statement statement = null;
		ResultSet rs = null;
		boolean truncated = false;
		// Caps the limit at 1000. Example: 5000 becomes 1000, while 50 stays 50.
		maxTasks = Math.min(1000, maxTasks);
		resultTaskViewList.removeAllElements();
		
		try
		{
			// A group ID not in ID format ends the call with InvalidParameterException before any
			// query runs; the catch below logs and rethrows it.
			if (!IdGenerator.isIDFormat(groupId)) throw new InvalidParameterException("GROUP ID is not in valid ID format");
			ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
			WcStatusDB statusDB = new WcStatusDB();

			// A set, so a task found by several steps counts once toward maxTasks.
			Set<String> taskIDSet = new HashSet<String>();
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// Appended to the hand-written queries of steps 3 to 5. It holds the same three IDs
			// that step 1 adds through the formatter.
			String filterOnNonCompletedStatuses = " AND WCT_Task_Status_ID NOT IN ('00001_0000000003', '00001_0000000004', '00001_0000000005') ";
			
			/**
			 * 1st Step - Find the tasks which are assigned directly to the group (GroupOwner - true),
			 *            optionally only in active projects.
			 */
			formatter.clear();
			formatter.setDistinct(true);
			formatter.setView("project_wctasksQ");
			formatter.addResultField("WCT_Task_Id");
			formatter.addBooleanWhereField(true, "WCT_Group_Owner");
			formatter.addIdWhereField(groupId, "WCT_Task_Owner_ID", (short)1);
			if (onlyActiveProjects)
			{
				formatter.addBooleanWhereField(true, "P_Is_project_status_active");
			}
			//filter out the completed Tasks
			formatter.addIdWhereField("00001_0000000003", "WCT_Task_Status_ID", (short)11);
			formatter.addIdWhereField("00001_0000000005", "WCT_Task_Status_ID", (short)11);
			formatter.addIdWhereField("00001_0000000004", "WCT_Task_Status_ID", (short)11);
			
			if ((filterList!=null) && (filterList.size()>0))
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			// Limits the row count in the database as well; addTasksToSet applies the same limit
			// to the set.
			formatter.specifyResultCountLimit(maxTasks);
			// If the set is full after this step, every later step is skipped.
			truncated = addTasksToSet(ctx, formatter.getStatement(), taskIDSet, maxTasks);
			
			/** 2nd Step - Build the common filter clause (without the owner conditions) used by the next steps.
			 */
			formatter.clear();
			// Steps 3 to 5 are raw SQL, so here the formatter only renders the shared filter
			// conditions as text.
			if (onlyActiveProjects){formatter.addBooleanWhereField(true, "P_Is_project_status_active");}
			if ((filterList!=null) && (filterList.size()>0))
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			// Example: a filter clause "X = 1" becomes " AND X = 1 AND WCT_Task_Status_ID NOT IN
			// (...)". With no filters and all projects allowed, only the status part remains.
			String filters = formatter.getWhereClause();
			if(filters.length()>0) filters = " AND " + filters;
			filters = filters + filterOnNonCompletedStatuses; 
			
			/**
			 * 3rd Step - Find the tasks owned by roles which are assigned to the group in the task's project.
			 */
			if (!truncated) {
				StringBuilder query = new StringBuilder();
				query.append("SELECT DISTINCT ");
				// Row limits depend on the database type. Type 1 gets a rownum condition at the
				// end of the query; any other type gets TOP(n) after DISTINCT.
				if (formatter.getDBType()!=1) {
					query.append(" TOP(" + maxTasks + ") ");
				}
				query.append(" pwt.WCT_Task_Id");
				query.append(" FROM project_wctasksQ pwt ");
				query.append(" WHERE ");
				
				// The count subquery makes the whole query return nothing unless at least one
				// group-owned task has an owner role assigned to this group in its project. The IN
				// subquery then selects those tasks.
				query.append(" (SELECT count(pw.ID) FROM Project_WcTasks pw INNER JOIN Project_Group_Members pgm");
				query.append(" ON pw.project_ID = pgm.Project_ID AND pw.task_owner_ID = pgm.role_id ");
				query.append(" WHERE pgm.Group_ID = '" + groupId + "' AND WCT_Group_Owner = 1");
				query.append(" ) > 0 AND ");
				
				query.append("WCT_Task_Id IN (");
				query.append("SELECT pw.ID FROM Project_WcTasks pw INNER JOIN Project_Group_Members pgm ");
				query.append(" ON pw.project_ID = pgm.Project_ID AND pw.task_owner_ID = pgm.role_id ");
				query.append(" WHERE pgm.Group_ID = '" + groupId + "' AND WCT_Group_Owner = 1");
				query.append(")");
				query.append(filters);
				if(formatter.getDBType()==1) {
					query.append(" AND rownum <= " + maxTasks);
				}
				// Each step is given the full maxTasks, but addTasksToSet stops as soon as the set
				// holds maxTasks IDs in total.
				truncated = addTasksToSet(ctx, query.toString(), taskIDSet, maxTasks);
			}
			
			/** 4th step - Now we check the User-owned tasks whose owners are members of the group (passed as a parameter)
			 */
			if (!truncated) {
				// Cleared only so that getDBType can be read below; the query text is built by
				// hand.
				formatter.clear(); 
				StringBuilder query = new StringBuilder();
				query.append("SELECT DISTINCT ");
				if (formatter.getDBType()!=1) {
					query.append(" TOP(" + maxTasks + ") ");
				}
				query.append(" pwt.WCT_Task_Id");
				query.append(" FROM project_wctasksQ pwt ");
				query.append(" WHERE ");
				// Selects user-owned tasks (Group_Owner 0) whose owner is a non-deleted member of
				// the group.
				query.append("WCT_Task_Id IN (");
				query.append(" SELECT ID FROM  Project_WcTasks WHERE Group_Owner = 0 ");
				query.append(" AND Task_Owner_ID IN (SELECT User_ID FROM Users_In_Group WHERE deleted = 0 AND Group_Id ='"+groupId+"')");
				query.append(" ) ");
				query.append(filters);
				if(formatter.getDBType()==1) {
					query.append(" AND rownum <= " + maxTasks);
				}
				truncated = addTasksToSet(ctx, query.toString(), taskIDSet, maxTasks);
			}
			
			/**
			 * 5th step - We want to apply every group member's right to access tasks which assigned to roles. We check if the 
			 *            task's role assigned to at least one of the group members.
			 */
			if (!truncated) {
				formatter.clear();
				StringBuilder query = new StringBuilder();
				query.append("SELECT DISTINCT ");
				if (formatter.getDBType()!=1) {
					query.append(" TOP(" + maxTasks + ") ");
				}
				query.append(" pwt.WCT_Task_Id");
				query.append(" FROM project_wctasksQ pwt ");
				query.append(" WHERE ");
				// Selects role-owned tasks whose role is assigned, in the task's project, to any
				// non-deleted user of the group.
				query.append("WCT_Task_Id IN (");
				query.append("SELECT pw.ID FROM Project_WcTasks pw INNER JOIN Project_User_Members pum ");
				query.append(" ON pw.project_ID = pum.Project_ID AND pw.task_owner_ID = pum.role_id ");
				query.append(" WHERE pum.User_ID IN(");
				query.append("\tSELECT User_ID FROM Users_In_Group WHERE Group_ID = '" + groupId + "' AND Deleted = 0");
				query.append(") AND WCT_Group_Owner = 1");
				query.append(")");
				query.append(filters);
				if(formatter.getDBType()==1) {
					query.append(" AND rownum <= " + maxTasks);
				}
				truncated = addTasksToSet(ctx, query.toString(), taskIDSet, maxTasks);
			}
			
			/**
			 * 6th step - Now we got all possible tasks (every single one where at least one group member is an assignee to 
			 * 			  the task directly, or through a role).
			 * 			  We need to get all the details now, applying the sorting. 
			 */
			if (taskIDSet.size() > 0)
			{
				// Loads the full rows for the collected IDs from the view that includes documents,
				// so each task can again span several rows.
				formatter.clear();
				formatter.setView("project_wctask_documentsQ");
				// Resets the distinct flag that step 1 set.
				formatter.setDistinct(false);
				formatter.addIdSetWhereField(taskIDSet, "WCT_Task_Id");
				
				ProjectWcTaskView projTaskView = new ProjectWcTaskView();
				//final sorting (the directives are taken through the $sortingCode)
				if (sortingCode > 0){addSortingSubstatement(formatter, sortingCode);}
				formatter.addOrderByField("WCT_Task_Id", (short)-1);
				String statementString = formatter.getStatement();
				statement = ctx.getConnection().createStatement();
				rs = statement.executeQuery(statementString);
				
				DocVersionPairView docVersionView = new DocVersionPairView();
				Vector<DocVersionPairView> documentList = new Vector<DocVersionPairView>();
				WcStatus status = new WcStatus();
				ProjectWCTaskOwner owner = new ProjectWCTaskOwner();
				int curRowNumber = 0;
				String projectTaskID = "";
				String saveID = "";		
				
				Hashtable<String, Group> groupTable = new Hashtable<String, Group>();
				Hashtable<String, User> userTable = new Hashtable<String, User>();
				
				while( rs.next() )
				{
					projectTaskID = JdbcUtility.getID(rs, "WCT_Task_Id");
				
					if (curRowNumber == 0)
						saveID = projectTaskID;
	
					// The same control break as in the filtered project loader: a change of task
					// ID adds the finished task and clears the buffers.
					if ( projectTaskID.compareToIgnoreCase(saveID) != 0 )
					{
						projTaskView.setDocList(documentList);
						loadTaskOwner(ctx, projTaskView, owner, groupTable, userTable);
						projTaskView.setTaskOwner(owner);
						projTaskView.setTaskStatus(status);
						resultTaskViewList.add(projTaskView.clone(projTaskView));
						saveID = projectTaskID;
						
						projTaskView.clear();
						docVersionView.clear();
						owner.clear();
						status.clear();
						documentList.removeAllElements();
					}
					
					// Uses loadDataFromView with true here, whereas the project loaders use
					// loadDataWithIconFromView.
					if (projTaskDB.loadDataFromView(rs, projTaskView, true)) {
						projTaskView.successfulUpdate();
						curRowNumber++;
						statusDB.loadDataFromTaskStatusPart(rs, status);
					}
					if (loadDocDetailsView(rs, docVersionView)) {
						documentList.addElement(docVersionView.clone());
					}
				}
					
				//Handle the latest Task detail 
				if (curRowNumber > 0) {
					// Flushes the last task, since no later change of ID does it.
					projTaskView.setDocList(documentList);
					loadTaskOwner(ctx, projTaskView, owner, groupTable, userTable);
					projTaskView.setTaskOwner(owner);
					projTaskView.setTaskStatus(status);
					resultTaskViewList.add(projTaskView.clone(projTaskView));
				}
			}		
			
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadGroupWcTasksWithDocuments", stmtString.toString(), ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadGroupWcTasksWithDocuments", stmtString.toString(), ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null) { 
					rs.close();
				 }			
				if(statement!=null) { 
				statement.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		// True when a step filled the set to maxTasks, which tells callers the list may be
		// incomplete.
		return truncated;
	}

	/**
	 * Reads task IDs into the shared set until it holds maxTasks entries or the rows run out, then
	 * returns whether the limit was reached. Example: maxTasks 3, the set already holds A and B,
	 * and rows B, C, D arrive. B changes nothing, C fills the set, the loop stops before D, and
	 * the result is true.
	 */
	private boolean addTasksToSet(AppContext ctx, String query, Set<String> taskSet, int maxTasks) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = ctx.getConnection().createStatement();
			rs = stmt.executeQuery(query);
			// The size is checked before rs.next, so no further row is fetched once the set is
			// full.
			while (taskSet.size() < maxTasks && rs.next()) {
				taskSet.add(rs.getString("WCT_Task_Id"));
			}
			return taskSet.size() >= maxTasks;
		} finally {
			try {
				if (rs!= null) { 
					rs.close();
				 }			
				if(stmt!=null) { 
				stmt.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
	}
	
	/**
	 * Fills owner with the task's group or user owner, then with its delegate, using the caller's
	 * caches so each ID is loaded at most once per call. Returns false when the task is not
	 * loaded, has no owner ID, or the owner or delegate fails to load.
	 */
	private boolean loadTaskOwner(AppContext ctx, ProjectWcTaskView taskView, 
		ProjectWCTaskOwner owner, Hashtable<String, Group> groupTable, 
		Hashtable<String, User> userTable)
		throws SQLException, Exception
	{
		boolean result = false;
		
		if (owner == null)
			owner = new ProjectWCTaskOwner();
		
		UserDB userDB = new UserDB();
		Group groupOwner;
		GroupDB groupDB;
		User ownerUser;
		if (taskView.isLoaded() && StringUtils.checkForValue(taskView.getOwnerID()))  
		{
			boolean isOwnerGroup = taskView.isOwnerGroup();
			
			// Group lookups try the cache first. A group that fails to load is not cached, so it
			// is tried again for the next task that names it.
			if (isOwnerGroup)
			{
				//try the cache first
				groupOwner = null;
				if (null != groupTable)
				{
					groupOwner = groupTable.get(taskView.getOwnerID());
				}
				if (null != groupOwner)
				{
					owner.setGroupOwner(groupOwner);
					result = true;
				}
				else
				{
					groupDB = new GroupDB();
					
					groupOwner = new Group();
					if (groupDB.load(ctx, taskView.getOwnerID() , groupOwner))
					{
						groupOwner.successfulUpdate();	
						owner.setGroupOwner(groupOwner);
						result = true;
						
						if (null != groupTable)
						{
							// Keyed by the loaded group's own object ID, which is what later
							// lookups by owner ID hit.
							groupTable.put(groupOwner.getObjectID(), groupOwner);
						}
					}
				}
			}
			else
			{
				// User owners go through loadUser, which shares the per-call user cache with the
				// delegate lookup below.
				ownerUser = loadUser(ctx, taskView.getOwnerID(), userTable);
				if (ownerUser != null && ownerUser.isLoaded())
				{	
					owner.setUserOwner(ownerUser);
					result = true;
				}
			}
			
			// When a delegate ID is present, the result depends only on loading the delegate: an
			// owner that loaded with a delegate that did not still returns false.
			if(IdGenerator.isIDFormat(taskView.getDelegateID())) {
				// task is delegated
				result = false;
				ownerUser = loadUser(ctx, taskView.getDelegateID(), userTable);
				if (ownerUser != null && ownerUser.isLoaded())
				{	
					owner.setDelegateUser(ownerUser);
					result = true;
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns the cached user when there is one; otherwise a new User filled by UserDB.load. A
	 * failed load returns that unloaded User without caching it, so callers test isLoaded.
	 */
	private User loadUser(AppContext ctx, String userId, Map<String, User> cache) throws SQLException {
		User userOwner = null;
		if (null != cache)
		{
			userOwner = cache.get(userId);
		}
		if (userOwner == null)
		{
			userOwner = new User();
			UserDB userDB = new UserDB();
			if (userDB.load(ctx, userId, userOwner))
			{
				if (null != cache)
				{
					cache.put(userOwner.getObjectID(), userOwner);
				}
			}
		}
		return userOwner;
	}
	
	/**
	 * Returns an empty owner when the ID is not in ID format. Otherwise it loads a group or a user
	 * according to the flag and sets it on the owner only if the load succeeds. Callers always get
	 * a non-null object.
	 */
	private ProjectWCTaskOwner loadTaskOwnerImpl(AppContext ctx, String ownerID, boolean isOwnerGroup) throws SQLException {
		ProjectWCTaskOwner taskOwner = new ProjectWCTaskOwner();
		if (!IdGenerator.isIDFormat(ownerID)) {
			return taskOwner;
		}
		
		boolean result = false;
		if (isOwnerGroup) {
			GroupDB groupDB = new GroupDB();
			Group groupOwner = new Group();
			result = groupDB.load(ctx, ownerID, groupOwner); 
			if (result) {
				groupOwner.successfulUpdate();
				taskOwner.setGroupOwner(groupOwner);
			}
			return taskOwner;
		}
		
		UserDB userDB = new UserDB();
		User userOwner = new User();
		result = userDB.load(ctx, ownerID, userOwner); 
		if (result) {
			userOwner.successfulUpdate();
			taskOwner.setUserOwner(userOwner);
		}		
		return taskOwner;
	}
	
	/**
	 * The task's current owner, read fresh without any cache.
	 */
	public ProjectWCTaskOwner loadTaskOwner(AppContext ctx, ProjectWcTask task) throws SQLException {
		return loadTaskOwnerImpl(ctx, task.getOwnerID(), task.isOwnerGroup());
	}
	
	/**
	 * The same lookup, using the previous owner ID and its group flag.
	 */
	public ProjectWCTaskOwner loadPreviousOwner(AppContext ctx, ProjectWcTask task) throws SQLException {
		return loadTaskOwnerImpl(ctx, task.getPreviousOwnerID(), task.isPreviousOwnerGroup());
	}

	/**
	 * Reads the document part of a task-document row into a reused view. Returns false when the
	 * row has no version ID in ID format or its link is deleted; the name and version ID are still
	 * written in that case. DocID is always set to empty.
	 */
	private boolean loadDocDetailsView(ResultSet rs, DocVersionPairView docView) throws SQLException {
		boolean retval = false;
		try 
		{
			docView.setDocID("");
			docView.setDocName(JdbcUtility.getString(rs, "WCPTD_doc_name"));
			docView.setDocVersionID(JdbcUtility.getID(rs, "WCPTD_doc_version_ID"));
			if (!IdGenerator.isIDFormat(docView.getDocVersionID())) {
				return false;
			}
			if (JdbcUtility.getBoolean(rs, "WCPTD_Deleted")) {
				return false;
			}
		} 
		catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectTaskDB", "loadDataFromView", ex.getMessage());     
			throw ex;
		} 
		catch (RuntimeException ex){
			_logger.logp(Level.SEVERE, "ProjectTaskDB", "loadDataFromView", ex.getMessage());       
			throw ex;
		}
		retval = true;
		return retval;
	}
	
	/**
	 * Builds one unsaved project checklist item per checklist item of the task type, each carrying
	 * only the project ID and the type item's ID. A type without a checklist gives an empty
	 * vector.
	 */
	public static Vector<ProjectWcTaskChecklistItem> getChecklist (AppContext ctx, String taskTypeId, String projectID) throws Exception
	{
		Vector<WcTaskTypeChecklistItem> checkTypeList = new Vector<WcTaskTypeChecklistItem>();
		Vector<ProjectWcTaskChecklistItem> itemList = new Vector<ProjectWcTaskChecklistItem>();
		WcTaskTypeDB typeDB = new WcTaskTypeDB();
		typeDB.loadChecklist(ctx, taskTypeId, checkTypeList);
		if ((checkTypeList != null) && (checkTypeList.size() > 0) )
		{
			for (int i=0; i<checkTypeList.size(); i++)
			{
				WcTaskTypeChecklistItem typeItem = checkTypeList.get(i);
				ProjectWcTaskChecklistItem item = new ProjectWcTaskChecklistItem();
				item.setProjectID(projectID);
				item.setChecklistID(typeItem.getObjectID());
				itemList.addElement(item);
			}
		}
		return itemList;
	}
	
	/**
	 * Creates and inserts a thread titled "Task Discussion" holding one message, "Created", by the
	 * same author. Returns the new thread's ID from the site's ID generator.
	 */
	public static String createProjectWcTaskDiscussionThread(AppContext ctx, String authorId, String projectId, String taskID) throws SQLException, Exception
	{
		ProjectWcTaskThread taskThread = new ProjectWcTaskThread();
		taskThread.setAuthorID(authorId);
		taskThread.setProjectID(projectId);
		taskThread.setWcTaskID(taskID);
		taskThread.setTitle("Task Discussion");		

		ProjectWcTaskThreadMessage taskMessage = new ProjectWcTaskThreadMessage();
		taskMessage.setAuthorID(authorId);
		taskMessage.setProjectID(projectId);
		taskMessage.setWcTaskID(taskID);
		taskMessage.setMessage("Created");
		
		Vector<ProjectWcTaskThreadMessage> messageList = new Vector<ProjectWcTaskThreadMessage>();
		messageList.addElement(taskMessage);
		
		taskThread.setMessageList(messageList);
		
		ProjectWcTaskThreadDB taskThreadDB = new ProjectWcTaskThreadDB();
		String id = ctx.getIdGenerator().getProjWcTaskThreadID(ctx.getSiteID());
		taskThreadDB.insert(ctx, id, taskThread);
		
		return id;
	}

	/**
	 * Returns the IDs of tasks linked to any non-deleted version of the document in the project,
	 * skipping deleted links. The query has no distinct, so a task linked to two versions appears
	 * twice.
	 */
	public List<String> loadTaskIDsByProjectAndDocumentID(AppContext ctx, String projectID, String documentID) throws SQLException
	{
		// Rejects either ID not in ID format before the query is built.
		if(!IdGenerator.isIDFormat(projectID) || !IdGenerator.isIDFormat(documentID)){
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Document and/or Project ID cannot be empty");
		}
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		
		formatter.clear();
		// Selects the task ID under the alias Task_ID, which is read by that name below.
		formatter.addResultField("Project_WCTask_Documents.Task_ID", "Task_ID");
		formatter.setView("Project_WCTask_Documents");
		// Joins each link to its version so that the document can be matched through
		// Doc_Version.Doc_Id.
		formatter.addJoin("Doc_Version", "Doc_Version", "Project_WCTask_Documents.doc_version_ID", "Doc_Version.ID", (short)0);
		formatter.addBooleanWhereField(false, "Doc_Version.Deleted");
		formatter.addBooleanWhereField(false, "Project_WCTask_Documents.Deleted");
		formatter.addIdWhereField(projectID, "Project_WCTask_Documents.Project_ID");
		formatter.addIdWhereField(documentID, "Doc_Version.Doc_Id");
		
		// The statement and result set close automatically, even when reading a row throws.
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(formatter.getStatement())){
			List<String> taskIDs = new ArrayList<>();
			while(rs.next()) {
				taskIDs.add(JdbcUtility.getString(rs, "Task_ID"));
			}
			return taskIDs;
		} 
		catch (SQLException e) {
			_logger.log(Level.SEVERE, "ProjectWcTaskMgrDB::loadTaskIDsByProjectAndDocumentID", e);
			throw e;
		}
	}
	
	/**
	 * The same load without ordering by document name.
	 */
	public void loadTaskDocuments (AppContext ctx, String projectID, String taskID, Vector<ProjectWcTaskDocVersionView> taskDocVersionList, Vector<Criteria> filterList)
		throws SQLException, Exception
	{
		loadTaskDocuments(ctx, projectID, taskID, taskDocVersionList, filterList, false);
	}

	/**
	 * Appends the task-document rows of a project, a task or both to the caller's list without
	 * clearing it. A null or empty ID adds no condition for it, so when both are empty every row
	 * of the view is loaded.
	 */
	public void loadTaskDocuments (AppContext ctx, String projectID, String taskID, Vector<ProjectWcTaskDocVersionView> taskDocVersionList, Vector<Criteria> filterList,
												boolean orderByDocumentName)
		throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		
		try 
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_WCTask_DocVersionQ");
			if ((projectID!=null) && (projectID.length()>0))
			{
				formatter.addIdWhereField(projectID,
						  				  "PTDV_Project_ID",
						  				  (short)1);
			}
			if ((taskID!=null) && (taskID.length()>0))
			{
				formatter.addIdWhereField(taskID,
						  "PTDV_Task_ID",
						  (short)1);
			}
			
			if (orderByDocumentName)
				formatter.addOrderByField("D_DocName");
			
			statementString = formatter.getStatement();
			
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString);
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			ProjectWcTaskDocVersionView docView = null;
			while( rs.next() )
			{
				docView = new ProjectWcTaskDocVersionView();
				// Rows are added only when loadDataFromView returns true, which it does for every
				// row it reads without an exception.
				if (loadDataFromView(rs, docView))
				{
					taskDocVersionList.addElement(docView);
				}
			}
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString, ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null) {
					rs.close();
				}			
				if(s!=null) { 
					s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
	}
	
	/**
	 * Loads the document rows of several tasks in one query and groups them by task ID into the
	 * map. An empty or null ID collection returns at once and leaves the map unchanged. Otherwise
	 * the map is cleared once the query has run, and tasks without documents get no key.
	 */
	public void loadTaskDocuments (AppContext ctx, Vector<String> taskIds, Map<String, Vector<ProjectWcTaskDocVersionView>> taskDocVersionList, 
			Vector<Criteria> filterList)
		throws SQLException, Exception
	{
		if (!CollectionUtils.checkForValue(taskIds)){
			return;
		}
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		
		try{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_WCTask_DocVersionQ");
			formatter.addIdSetWhereField(taskIds, "PTDV_Task_ID");
			
			if ((filterList!=null) && (filterList.size()>0))
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			
			statementString = formatter.getStatement();
			
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString);
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			ProjectWcTaskDocVersionView docView = null;
			// Cleared only after the query has succeeded, so a failing query leaves the map's old
			// content in place.
			taskDocVersionList.clear();
								
			while( rs.next() )
			{
				docView = new ProjectWcTaskDocVersionView();
				if (loadDataFromView(rs, docView))
				{
					String taskid = JdbcUtility.getID(rs, "PTDV_Task_ID");
					Vector<ProjectWcTaskDocVersionView> docList = taskDocVersionList.get(taskid);
					if (docList == null)
					{
						docList = new Vector<ProjectWcTaskDocVersionView>();
						taskDocVersionList.put(taskid, docList);
					}
					docList.add(docView);
				}
			}
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString, ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null) {
					rs.close();
				}			
				if(s!=null) { 
					s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
	}
	
	/**
	 * Builds the document, its version and the task link from the same row, and marks each as
	 * saved only if its own load succeeded. Returns true whenever no exception occurs, even if all
	 * three parts failed to load.
	 */
	protected boolean loadDataFromView(ResultSet rs, ProjectWcTaskDocVersionView docView) throws SQLException
	{
		boolean retval = false;

		try 
		{
			Document doc = new Document();
			DocumentDB documentDB = new DocumentDB(); 
			if (documentDB.loadDataFromView(rs, doc)) {
				doc.successfulUpdate();
			}
			
			DocVersion docVersion = new DocVersion();
			DocVersionDB docVersionDB = new DocVersionDB();
			if (docVersionDB.loadDataFromView(rs, docVersion)) {
				docVersion.successfulUpdate();
			}

			ProjectWcTaskDoc taskDoc = new ProjectWcTaskDoc();
			ProjectWcTaskDocDB taskDocDB = new ProjectWcTaskDocDB();
			if (taskDocDB.loadDataFromView(rs, taskDoc)) {
				taskDoc.successfulUpdate();
			}

			docView.setDoc(doc);
			docView.setDocVersion(docVersion);
			docView.setTaskDocVersion(taskDoc);
			retval = true;
		} 
		catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectDocDB", "loadDataFromView", ex.getMessage());     
			throw ex;
		} 
		catch (RuntimeException ex){
			_logger.logp(Level.SEVERE, "ProjectDocDB", "loadDataFromView", ex.getMessage());       
			throw ex;
		}
		
		return retval;
	}
	
	/**
	 * Links each version to the task. A version with no link row is inserted; one whose link is
	 * marked deleted is revived; one already linked is left alone. Returns the IDs that were
	 * inserted or revived, or null for a null or empty list.
	 */
	public Set<String> addDocumentsToTask(AppContext ctx, String projectID, String taskID, List<String> versionIDList) 
		throws SQLException, Exception
	{
		ProjectWcTaskDocDB taskDocDB = new ProjectWcTaskDocDB();

		if (versionIDList == null || versionIDList.size() == 0)
			return null;
		
		// Loaded with false, so no Deleted condition applies and deleted links are in the table
		// too. That lets the loop revive them instead of inserting a second row.
		Hashtable<String, ProjectWcTaskDoc> versionIDTable = loadTaskDocVersionList(ctx, projectID, taskID, false);

		String versionID;
		ProjectWcTaskDoc taskDoc;
		
		Set<String> addedDocsToTask = new HashSet<String>();
		
		for (int i=0; i<versionIDList.size(); i++)
		{
			versionID = versionIDList.get(i);

			if (versionIDTable.isEmpty() || !versionIDTable.containsKey(versionID))
			{
				// insertTaskDoc also records the new link in the table, so a version listed twice
				// in versionIDList is inserted only once.
				insertTaskDoc(ctx, projectID, taskID, versionID, versionIDTable);
				addedDocsToTask.add(versionID);
			}
			else
			{
				taskDoc = versionIDTable.get(versionID);
				if (taskDoc.isDeleted())
				{
					taskDocDB.unmarkAsDeleted(ctx, taskDoc.getObjectID(), "Project_WCTask_Documents");
					addedDocsToTask.add(versionID);
				}
			}
		}
		return addedDocsToTask;
	}
	
	/**
	 * Inserts a new link row under a fresh ID from the site's generator and records it in the
	 * caller's table under its version ID.
	 */
	private void insertTaskDoc(AppContext ctx, String projectID, String taskID, String versionID, Hashtable<String,ProjectWcTaskDoc> versionIDTable)
		throws SQLException, Exception
	{
		ProjectWcTaskDocDB taskDocDB = new ProjectWcTaskDocDB();
		
		String id = ctx.getIdGenerator().getProjWcTaskDocID(ctx.getSiteID());
		ProjectWcTaskDoc newDoc = new ProjectWcTaskDoc();
		newDoc.setProjectID(projectID);
		newDoc.setTaskID(taskID);
		newDoc.setVersionID(versionID);
		taskDocDB.insert(ctx, id, newDoc);

		versionIDTable.put(versionID, newDoc);
	}
	
	/**
	 * Marks the links of the listed versions as deleted and returns those IDs. Returns null when
	 * the task has no matching link at all. versionIDList must not be null when links exist,
	 * because its size is read without a check.
	 */
	public Set<String> removeDocumentsFromTask(AppContext ctx, String projectID, String taskID, Vector<String> versionIDList)
		throws SQLException, Exception
	{
		ProjectWcTaskDocDB taskDocDB = new ProjectWcTaskDocDB();
		
		// With true, a condition on the Deleted column is added, so links already removed are not
		// in the table and are not reported again.
		Hashtable<String, ProjectWcTaskDoc> versionIDTable = loadTaskDocVersionList(ctx, projectID, taskID, true);

		if (versionIDTable.isEmpty())
		{
			return null;
		}
		
		String delVersionID;
		Set<String> removedDocsFromTask = new HashSet<String>();
		
		for (int i=0; i<versionIDList.size(); i++)
		{
			delVersionID = versionIDList.get(i);
			
			if (versionIDTable.containsKey(delVersionID))
			{
				taskDocDB.markAsDeleted(ctx, projectID, taskID, delVersionID);
				removedDocsFromTask.add(delVersionID);
			}
		}
		return removedDocsFromTask;
	}

	/**
	 * Maps version ID to link row for one project and task. With includeDeletedFlag true a Deleted
	 * condition is added; with false the rows are not filtered on Deleted. If two rows share a
	 * version ID, only the later one is kept.
	 */
	public Hashtable<String, ProjectWcTaskDoc> loadTaskDocVersionList (AppContext ctx, String projectID, String taskID, boolean includeDeletedFlag)
		throws SQLException, Exception
	{
		Hashtable<String, ProjectWcTaskDoc> list = new Hashtable<String, ProjectWcTaskDoc>();
		
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;

		try 
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_WCTask_Documents");
			formatter.addIdWhereField(projectID,
									  "Project_ID",
									  (short)1);

			formatter.addIdWhereField(taskID,
									  "Task_ID",
									  (short)1);

			if (includeDeletedFlag)
				formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTaskDocVersionList", statementString);
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			ProjectWcTaskDoc taskDocVersion = null;
			ProjectWcTaskDocDB taskDocDB = new ProjectWcTaskDocDB();
			
			while( rs.next() )
			{
				taskDocVersion = new ProjectWcTaskDoc();
				if (taskDocDB.loadData(rs, taskDocVersion))
				{
					list.put(taskDocVersion.getVersionID(), taskDocVersion);
				}
			}
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocVersionList", statementString, ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocVersionList", statementString, ex);
			throw ex;
		} finally {
			try{
				if( rs!= null){ 
					rs.close();
				}			
				if( s!=null) { 
					s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		return list;
	}
	
	/**
	 * Loads the task links of one document version, optionally limited to one project, through a
	 * FetchHandler created for this call.
	 */
	public List<ProjectWcTaskDoc> loadTasksForDocVersion (AppContext ctx, String docVersionID, String projectID) throws SQLException, Exception {
		FetchHandler fh = new FetchHandler();
		return fh.loadAllAndGet(loadTasksForDocVersion(fh, ctx, docVersionID, projectID));
	}

	/**
	 * Asks the caller's handler for the pair, using the fetcher below to load it, and returns the
	 * handler's FetchResult.
	 */
	public FetchResult<List<ProjectWcTaskDoc>> loadTasksForDocVersion (FetchHandler fh, AppContext ctx, String docVersionID, String projectID) {
		return fh.requestItem(ctx, new Pair<>(docVersionID, projectID), new LoadTaskByDocVersionAndProjectFetcher());
	}
	/**
	 * Load for each combination of docVersionID/projectID a list with all corresponding task docs. 
	 */
	public class LoadTaskByDocVersionAndProjectFetcher implements Fetcher<AppContext, Pair<String, String>, List<ProjectWcTaskDoc>> {
		@Override
		public String getBulkIdentifier() {
			// Every instance returns the same class name.
			return getClass().getName();
		}

		@Override
		public Map<Pair<String, String>, List<ProjectWcTaskDoc>> load(AppContext ctx, List<Pair<String, String>> idPairs) throws Exception {
			// Every requested pair gets an entry, so a pair without links maps to an empty list
			// rather than being absent.
			Map<Pair<String, String>, List<ProjectWcTaskDoc>> result = new HashMap<>();
			//Initialize results
			for (Pair<String, String> pair : idPairs) {
				result.put(pair, new ArrayList<>());
			}

			// Now do a bulk load
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_WCTask_Documents");
			
			List<String> docVersionIds = new ArrayList<>();
			List<String> projectIds = new ArrayList<>();
			
			for (Pair<String, String> pair : idPairs) {
				docVersionIds.add(pair.getLeft());
				// A project not in ID format, such as null, is left out of the project set. Such a
				// pair is matched below under the key with a null project.
				if (IdGenerator.isIDFormat(pair.getRight())) {
					projectIds.add(pair.getRight());					
				}			
			}
			
			// The query covers every combination of the listed versions and projects, so rows for
			// pairs that were not requested come back and are dropped below. Example: pairs
			// (V1,P1) and (V2,P2) also return links of V1 in P2, which match no key.
			formatter.addIdSetWhereField(docVersionIds, "doc_version_ID");
			formatter.addIdSetWhereField(projectIds, "Project_ID");
			formatter.addBooleanWhereField(false, "Deleted");
			String statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTasksForDocVersion", statementString);

			try (Statement s = ctx.getConnection().createStatement(); 
					ResultSet rs = s.executeQuery(statementString)) {
				ProjectWcTaskDocDB taskDocDB = new ProjectWcTaskDocDB();

				while(rs.next()) {
					ProjectWcTaskDoc taskDocVersion = new ProjectWcTaskDoc();
					if(taskDocDB.loadData(rs, taskDocVersion)) {
						// Process the results in the cross product case
						Pair<String, String> idPair = new Pair<>(taskDocVersion.getVersionID(), taskDocVersion.getProjectID());
						// A row is added to the exact pair and, separately, to the version-only
						// pair, so one row can appear in two lists.
						if (result.containsKey(idPair)) {
							result.get(idPair).add(taskDocVersion);
						}
						// Process the results in the no project but only doc version case
						idPair = new Pair<>(taskDocVersion.getVersionID(), null);
						if (result.containsKey(idPair)) {
							result.get(idPair).add(taskDocVersion);
						}
					}
				}
			}
			catch (SQLException ex){
				_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTasksForDocVersion", statementString, ex);
				throw ex;
			} catch (Exception ex){
				_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTasksForDocVersion", statementString, ex);
				throw ex;
			}
			return result;
		}
	}
	
	/**
	 * Lists versions of the project's documents that are not yet linked to the task, applying the
	 * caller's filters and sorting by document name. A null argument throws
	 * IllegalArgumentException. The result list is emptied only after the query has run.
	 */
	public void loadPotentialTaskDocuments (AppContext ctx, String projectID, String taskID, Vector<DocVersionView> resultsList, Vector<Criteria> filterList)
		throws SQLException, Exception
	{
		if (null == ctx)
		{
			throw new IllegalArgumentException("context parameter cannot be null or blank");
		}
	
		if (null == projectID)
		{
			throw new IllegalArgumentException("projectID parameter cannot be null or blank");
		}
	
		if (null == taskID)
		{
			throw new IllegalArgumentException("taskID parameter cannot be null or blank");
		}
	
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		
		try 
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.addResultField("doc_version_ID");
			formatter.setView("Project_WCTask_Documents");
			formatter.addIdWhereField(projectID,
									  "Project_ID",
									  (short)1);

			formatter.addIdWhereField(taskID,
									  "Task_ID",
									  (short)1);

			formatter.addBooleanWhereField(false, "Deleted");

			// Turns the link query into a correlated subquery by tying its doc_version_ID to the
			// outer view's V_Id. This relies on the formatter's statement ending with its WHERE
			// conditions.
			String subStatementString = formatter.getStatement() + " AND " + "V_Id" + " = " + "doc_version_ID"; 
			
			formatter.clear();
			formatter.setView("Project_Doc_VersionQ");
			formatter.addIdWhereField(projectID,
									  "PFDV_Project_Id",
									  (short)1);

			if ((filterList!=null) && (filterList.size()>0))
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}

			formatter.addBooleanWhereField(false, "D_Deleted");
			formatter.addBooleanWhereField(false, "V_Deleted");
			formatter.addBooleanWhereField(false, "P_Deleted");
			formatter.addBooleanWhereField(false, "PFDV_Deleted");

			statementString = formatter.getStatement();
			// A row is excluded when a non-deleted link to that version already exists for the
			// task.
			statementString = statementString + " AND NOT EXISTS ( " + subStatementString + " ) ";
			statementString = statementString + " ORDER BY " + "D_DocName";
			
			_logger.logp(Level.INFO, "ProjectDocMgrDB", "loadPotentialTaskDocuments", statementString);
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			resultsList.removeAllElements();
			
			DocumentDB docDB = new DocumentDB();
			DocVersionDB docVersionDB = new DocVersionDB();
			Document doc = null;
			DocVersion version = null;
			DocVersionView docVersionView = null; 
								
			while( rs.next() )
			{
				doc = new Document();
				version = new DocVersion();
				docVersionView = new DocVersionView();	
					
				if (docDB.loadDataFromView(rs, doc))
				{
					doc.successfulUpdate();
					
					docVersionDB.loadDataFromView(rs, version);
					version.successfulUpdate();
						
					docVersionView.setDoc(doc);
					docVersionView.setDocVersion(version);
					resultsList.addElement(docVersionView);
				}
			}
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "DocVersionMgrDB", "loadPotentialTaskDocuments", statementString, ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "DocVersionMgrDB", "loadPotentialTaskDocuments", statementString, ex);
			throw ex;
		} finally {
			try{
				if (null != rs){ 
					rs.close();
				}			
				if (null != s){
					s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
	}
	
	/**
	 * The same load with no status condition.
	 */
	public boolean loadProjectWcTasks(AppContext ctx, String projectId, Vector<ProjectWcTaskView> resultTaskViewList, FilterList filterList)
		throws SQLException, Exception
	{
		return loadProjectWcTasks(ctx, projectId, resultTaskViewList, filterList, null);
	}
	
	/**
	 * Loads the tasks of one project, or of all non-template projects when projectId is not in ID
	 * format, ordered by project. Returns the last row's load result.
	 */
	public boolean loadProjectWcTasks(AppContext ctx, String projectId, Vector<ProjectWcTaskView> resultTaskViewList, FilterList filterList, String taskStatusID)
		throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		boolean retval = false;				
		resultTaskViewList.removeAllElements();
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("project_wctasksQ");			
			if (IdGenerator.isIDFormat(projectId))	
			{
				formatter.addIdWhereField(projectId,
										  "P_Id",
										  (short)1);
			}		
			else
			{
				formatter.addIntWhereField(0,
						  "P_IsTemplate",
						  (short)1,
						  (short)-1);				
			}
										
			if ((filterList!=null) && (filterList.get_criteria() != null) && (filterList.get_criteria().size()>0))
			{
				// Joins the criteria with the filter list's own connector, whereas the other
				// methods construct Filter without one.
				Filter filter = new Filter(filterList.get_connector());
				filter.buildWhereClause(formatter, filterList.get_criteria());
			}
			// An ID-format status restricts the result to that status; null or blank adds nothing.
			if (IdGenerator.isIDFormat(taskStatusID))
			{
				formatter.addIdWhereField(taskStatusID,
										  "WCT_Task_Status_ID",
										  (short)1);
			}
			
			formatter.addOrderByField("P_Id", (short)-1);
			
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadProjectWcTasks", statementString);
			s = ctx.getConnection().createStatement();
			rs =  s.executeQuery(statementString);
 
			ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
			ProjectWcTaskView projTaskView = null;
			while( rs.next() )
			{
				projTaskView = new ProjectWcTaskView();

				if (retval = projTaskDB.loadDataWithIconFromView(rs, projTaskView))
				{
					projTaskView.successfulUpdate();
					resultTaskViewList.add(projTaskView);
				}
			}

		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasks", statementString, ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasks", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null){ 
					rs.close();
				 }			
				if(s!=null){ 
					s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		return retval;
	}
	
	/**
	 * Moves a task's link from one version to another. If a link to the new version already
	 * exists, the old link is destroyed so there are not two. Otherwise the old link row is
	 * repointed to the new version. Without an old link nothing happens.
	 */
	public void updateProjectWcTaskDocToVersion (AppContext ctx, String projectID, String taskID, String oldVersionID, String newVersionID)
		throws SQLException, Exception
	{
		ProjectWcTaskDocDB pddb = new ProjectWcTaskDocDB();
		ProjectWcTaskDoc oldPD = new ProjectWcTaskDoc();
		ProjectWcTaskDoc newPD = new ProjectWcTaskDoc();
		
		pddb.load(ctx, projectID, taskID, oldVersionID, oldPD);
		pddb.load(ctx, projectID, taskID, newVersionID, newPD);
		
		if (newPD != null && newPD.isLoaded())
		{
			if (oldPD!=null && oldPD.isLoaded())
			{
				pddb.destroy(ctx, oldPD.getObjectID());
			}
		}
		else
		{
			if (oldPD!=null && oldPD.isLoaded())
			{
				oldPD.setVersionID(newVersionID);
				pddb.update(ctx, oldPD);
			}
		}
	}
	
	/**
	 * Collects the distinct IDs of active, non-template projects that have at least one task with
	 * the created status ID. IDs not in ID format are dropped. Returns true when any ID was found.
	 */
	public boolean loadProjectIDsNotStartedWcTasks(AppContext ctx, Vector<String> projectIDs)
		throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		boolean retval = false;				
		projectIDs.removeAllElements();

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("project_wctasksQ");
			
			formatter.addIntWhereField(0,
					  "P_IsTemplate",
					  (short)1,
					  (short)-1);				

			formatter.addIntWhereField(1,
					  "P_Is_project_status_active",
					  (short)1,
					  (short)-1);				
			
			formatter.addIdWhereField("00001_0000000001",										
									  "WCT_Task_Status_ID",
									  (short)1);
			
			// The distinct project ID is the only result column and is read by position below.
			formatter.addResultField("DISTINCT(P_Id )");		
			
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadNotStartedWcTasks", statementString);
			s = ctx.getConnection().createStatement();
			rs =  s.executeQuery(statementString);
 
			while( rs.next() )	
			{
				String projectID = JdbcUtility.getString(rs, 1);				
				if (IdGenerator.isIDFormat(projectID))
					projectIDs.add(projectID);	
			}
			retval = !projectIDs.isEmpty();
			
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadNotStartedWcTasks", statementString, ex);
		throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadNotStartedWcTasks", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null){ 
					rs.close();
				 }			
				if(s!=null){ 
					s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		return retval;
	}
	
	/**
	 * Appends every task link of one version across all projects, ordered by project then task.
	 * The list is not cleared first.
	 */
	public void loadTaskDocumentsByVersionID (AppContext ctx, String docVersionID, Vector<ProjectWcTaskDocVersionView> taskDocVersionList, Vector<Criteria> filterList)
	throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;							
		
		try 
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_WCTask_DocVersionQ");
			formatter.addIdWhereField(docVersionID,
					  "PTDV_doc_version_ID",
					  (short)1);
			formatter.addOrderByField("PTDV_Project_ID");
			formatter.addOrderByField("PTDV_Task_ID");
			
			statementString = formatter.getStatement();
			
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString);
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			ProjectWcTaskDocVersionView docView = null;
			while( rs.next() )
			{
				docView = new ProjectWcTaskDocVersionView();
				if (loadDataFromView(rs, docView))
				{
					taskDocVersionList.addElement(docView);
				}
			}
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString, ex);
		throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null){ 
					rs.close();
				 }			
				if(s!=null){ 
					s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
}
	
	/**
	 * Older form: no workflow-task or archived-project exclusion and no project; the filter list
	 * is not applied.
	 */
	public Pair<Integer, Vector<ProjectWcTaskView>> loadProjectWcTasksTodoListSorted(AppContext ctx, String ownerId,
			Vector<Criteria> filterList, boolean show_created_tasks, boolean only_active_projects, short sortingCode,
			short assignedToOption, int maxItems)
		throws Exception
	{
		// Maps the older arguments onto the full form, with workflow tasks and archived projects
		// included and no project limit.
		return loadProjectWcTasksTodoListSorted(ctx, ownerId, false, show_created_tasks, only_active_projects, false,
				sortingCode, assignedToOption, maxItems, null);
	}

	/**
	 * Builds the my-work list for ownerId. While the legacy flag is on, LegacyTaskTodoLoader does
	 * the work. Otherwise a TaskMyWorkLoader produces a common table expression of the matching
	 * tasks, which is sorted and paged here. Returns the total number of matching IDs together
	 * with at most maxItems views.
	 */
	public Pair<Integer, Vector<ProjectWcTaskView>> loadProjectWcTasksTodoListSorted(AppContext ctx, String ownerId,
			boolean excludeWorkflowTasks, boolean show_created_tasks, boolean only_active_projects, 
			boolean excludeArchivedProjects, short sortingCode, 
			int assignedToOption, int maxItems, String projectID)
		throws Exception
	{
		if (FeatureFlag.WC_LEGACY_MY_WORK_LOADING.value()) {
			Vector<Criteria> filterList = null;
			// The legacy loader takes a filter list, so excluding workflow tasks becomes a
			// PROJECT_WCTASK criterion on field 15 with value "0".
			if (excludeWorkflowTasks){
				Criteria criteria = new Criteria();
				try{
					criteria.setCategory(Parameters.Category.PROJECT_WCTASK);
					criteria.setField(15);
					criteria.setFromValue("0");
				}
				catch(InvalidFilterParameter e){
					// The criterion values are constants, so a failure here is wrapped in an
					// unchecked exception instead of being declared.
					throw new RuntimeException(e);
				}
				filterList = new Vector<Criteria>();
				filterList.addElement(criteria);
			}
			return LegacyTaskTodoLoader.loadProjectWcTasksTodoListSortedOld(ctx, ownerId, filterList, show_created_tasks, only_active_projects, 
					excludeArchivedProjects, sortingCode, assignedToOption, maxItems, projectID);
		}
		// The anonymous subclass adds this call's options to the queries the loader builds,
		// capturing the effectively final parameters.
		TaskMyWorkLoader taskLoader = new TaskMyWorkLoader() { 
			@Override
			protected void applyExtraGenericCriteria(SqlSelectFormatter formatter) {
				addCreatedTasksFilter(formatter, show_created_tasks);
				// A project ID in ID format limits the list to that project; anything else adds no
				// condition.
				if (IdGenerator.isIDFormat(projectID))	
				{
					formatter.addStringWhereField(projectID, "Projects.ID");
				}
				addProjectStatusFilter(formatter,only_active_projects,excludeArchivedProjects);
				addExcludeWorkflowFilter(formatter, !excludeWorkflowTasks);
			}
		};
		Optional<String> optCTE;
		// Option 1 uses assignedToMeCTE, option 3 uses assignedToMyGroupsCTE, and any other value
		// uses assignedToMeOrMyGroupsCTE.
		if (assignedToOption == 1) {
			optCTE = taskLoader.assignedToMeCTE(ctx, ownerId);
		} else if (assignedToOption == 3) {
			optCTE = taskLoader.assignedToMyGroupsCTE(ctx, ownerId);
		} else {
			optCTE = taskLoader.assignedToMeOrMyGroupsCTE(ctx, ownerId);
		}
		// When the loader returns no expression, an empty page with count 0 is returned without
		// running a query.
		if (!optCTE.isPresent()) {
			return new Pair<>(0, new Vector<>());
		}
		String cte = optCTE.get();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("cte");
		addSortingSubstatement(formatter, sortingCode);
		// A second sort key settles ties: due date (code 6) after any sort that is not itself by
		// due date, and started date (code 12) otherwise. Example: sorting by task name (code 1)
		// gets due date as the tiebreaker, while sorting by due date (code 5) gets started date.
		if (requiresDefaultTaskDueDateOrder(sortingCode)) {
			addSortingSubstatement(formatter, (short)6);
		} else {
			addSortingSubstatement(formatter, (short)12);
		}
		// The expression is named cte, and the formatter's paged statement, from 0 for maxItems
		// rows, selects from it.
		String query = String.format("WITH cte as (%s) %s", cte, formatter.getPagedStatement(0, maxItems, false));
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(query)) {
			Vector<ProjectWcTaskView> resultTaskViewList = new Vector<>();
			while(rs.next()) {
				ProjectWcTaskView taskView = new ProjectWcTaskView();
				taskView.setObjectID(JdbcUtility.getID(rs, "WCT_Task_Id"));
				taskView.setActualCompletedDate(rs.getTimestamp("WCT_Completed_Date"));
				taskView.setCreatedDate(rs.getTimestamp("WCT_Created_Date"));
				taskView.setName(JdbcUtility.getString(rs, "WCT_Task_Name"));
				taskView.setDescription(JdbcUtility.getString(rs, "WCT_Task_Description"));
				taskView.setOwner(JdbcUtility.getString(rs, "WCT_Task_Owner_ID"), JdbcUtility.getBoolean(rs, "WCT_Group_Owner"));
				taskView.setPreviousOwner(JdbcUtility.getString(rs, "WCT_Prev_Owner_ID"), JdbcUtility.getBoolean(rs, "WCT_Previous_Owner_Group"));
				taskView.setOwnerIsRole(JdbcUtility.getBoolean(rs, "WCT_Owner_Is_Role"));
				taskView.setStartedDate(rs.getTimestamp("WCT_Started_Date"));
				taskView.setProjectID(JdbcUtility.getID(rs, "P_Id"));
				taskView.setEstimatedDate(rs.getTimestamp("WCT_Estimated_Date"));
				taskView.setDueDate(rs.getTimestamp("WCT_Due_Date"));
				taskView.setDueDateAttributeID(JdbcUtility.getString(rs, "WCT_DUEDATE_ATTRIBUTE_ID"));
				// Multiplied by 1000, so 3600 in the row becomes 3600000 on the view.
				taskView.setDueDateOffset(rs.getLong("WCT_DUEDATE_OFFSET")*1000L);
				taskView.setMainAssigneeID(JdbcUtility.getString(rs,"WCT_Main_Assignee_ID"));
				taskView.setIsWorkflowTask(JdbcUtility.getBoolean(rs, "WCT_isWF"));
				taskView.setProjectID(JdbcUtility.getString(rs,"P_Id"));
				taskView.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
				taskView.setProjectThumbnailURL(JdbcUtility.getString(rs, "P_Thumbnail_Url"));

				WcStatus wcStatus = new WcStatus();
				wcStatus.setObjectID(JdbcUtility.getString(rs, "WCT_Task_Status_ID"));
				wcStatus.setStatusName(JdbcUtility.getString(rs, "WCT_Task_Status_Name"));
				taskView.setTaskStatus(wcStatus);

				// Read the task type together with its icon
				WcTaskType type = new WcTaskType();
				WcTaskTypeDB typeDB = new WcTaskTypeDB();
				typeDB.loadDataAndIconFromView(rs, type, true, true);
				taskView.setTaskType(type);

				resultTaskViewList.add(taskView);
			}
			// The count comes from the loader rather than from this query, so it can be larger
			// than the page.
			return new Pair<>(taskLoader.getAmountOfIDs(), resultTaskViewList); 
		} 
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectWcTaskMgrDB::loadProjectWcTasksTodoListSorted", ex);
			throw ex;
		}
	}
	
	/**
	 * Adds ORDER BY fields for a sorting code. Codes 1 to 6 and 9 to 16 are handled; each odd code
	 * and the even code after it sort the same fields and differ only in the last argument. Codes
	 * 7, 8 and any unknown code add nothing.
	 */
	private void addSortingSubstatement(SqlSelectFormatter formatter, short sortingCode) {
		//final sorting (the directives are taken through the $sortingCode)
		switch(sortingCode) {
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
		case 13:
			formatter.addOrderByField("TODO_Prev_Owner_User_LName",
					(short)4, (short)1);
			formatter.addOrderByField("TODO_Prev_Owner_User_FName",
					(short)4, (short)1);
			formatter.addOrderByField("TODO_Prev_Owner_Group_Name",
					(short)4, (short)1);
			break;
		case 14:
			formatter.addOrderByField("TODO_Prev_Owner_User_LName",
					(short)4, (short)0);
			formatter.addOrderByField("TODO_Prev_Owner_User_FName",
					(short)4, (short)0);
			formatter.addOrderByField("TODO_Prev_Owner_Group_Name",
					(short)4, (short)0);
			break;
		case 15:
			formatter.addOrderByField("WCT_Completed_Date", (short)-1, (short)1);
			break;
		case 16:
			formatter.addOrderByField("WCT_Completed_Date", (short)-1, (short)0);
			break;
		default:
			break;
		}	
	}
	
	/**
	 * True unless the code already sorts by due date: codes 5, 6, 9 and 10 include WCT_Due_Date.
	 */
	private boolean requiresDefaultTaskDueDateOrder(short sortingCode) {
		return sortingCode != 6  &&
			   sortingCode != 5  &&
			   sortingCode != 10    && 
			   sortingCode != 9;
	}
	/**
	 * The same count with archived projects included.
	 */
	public int loadProjectWcTasksTodoListAmount(AppContext ctx, String ownerId,
			boolean show_created_tasks, boolean only_active_projects, int assignedToOption)
		throws SQLException, Exception
	{
		return loadProjectWcTasksTodoListAmount(ctx, ownerId, show_created_tasks, only_active_projects, assignedToOption, false);
	}

	/**
	 * Counts the IDs returned by the chosen loader method. Options 1, 3 and any other value pick
	 * the same three variants as the list above. No project or workflow options apply to the
	 * count.
	 */
	public int loadProjectWcTasksTodoListAmount(AppContext ctx, String ownerId,
			boolean show_created_tasks, boolean only_active_projects, 
			int assignedToOption, boolean excludeArchivedProjects)
		throws SQLException, Exception
	{
		if (FeatureFlag.WC_LEGACY_MY_WORK_LOADING.value()) {
			return LegacyTaskTodoLoader.loadProjectWcTasksTodoListAmountOld(ctx, ownerId, show_created_tasks, only_active_projects, 
					assignedToOption, excludeArchivedProjects);
		}
		TaskMyWorkLoader taskLoader = new TaskMyWorkLoader() { 
			@Override
			protected void applyExtraGenericCriteria(SqlSelectFormatter formatter) {
				addCreatedTasksFilter(formatter, show_created_tasks);
				addProjectStatusFilter(formatter, only_active_projects, excludeArchivedProjects);
			}
		};
		switch(assignedToOption) {
		case 1:
			return taskLoader.assignedToMe(ctx, ownerId).size();
		case 3:
			return taskLoader.assignedToMyGroups(ctx, ownerId).size();
		default:
			return taskLoader.assignedToMeOrMyGroups(ctx, ownerId).size();
		}
	}

	/**
	 * The same list with archived projects included.
	 */
	public Pair<Integer, Vector<ProjectWcTaskView>> loadHandledProjectWcTaskListSorted(AppContext ctx, String userId,
		Timestamp completedSince, short sortingCode, int maxItems)
		throws SQLException, Exception
	{
		return loadHandledProjectWcTaskListSorted(ctx, userId, completedSince, sortingCode, maxItems, false);
	}

	/**
	 * Lists the tasks the user completed as an individual owner, optionally since a given time,
	 * together with a total count, using the formatter's windowed statement. Up to maxItems+1 rows
	 * are requested, and the total is read from the totalItems column of the first row.
	 */
	public Pair<Integer, Vector<ProjectWcTaskView>> loadHandledProjectWcTaskListSorted(AppContext ctx, String userId, 
		Timestamp completedSince, short sortingCode, int maxItems, boolean excludeArchivedProjects)
		throws SQLException, Exception
	{
		int totalTasks = 0;
		Vector<ProjectWcTaskView> resultTaskViewList = new Vector<ProjectWcTaskView>();
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		resultTaskViewList.removeAllElements();		
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("project_wctasksQ");
			// Only individually owned tasks with the completed status ID count as handled.
			formatter.addIdWhereField(userId, "WCT_Task_Owner_ID",
					(short)1);
			formatter.addBooleanWhereField(false, "WCT_Group_Owner");
			formatter.addIdWhereField("00001_0000000003",
					"WCT_Task_Status_ID", (short)1);
			
			if (completedSince!=null)
				formatter.addTimestampWhereField(completedSince,
						"WCT_Completed_Date", (short)4);
			
			// excludeArchivedProjects adds a condition of the project status column against 3.
			if (excludeArchivedProjects)
			{
				formatter.addIntWhereField(3, 
						"P_Is_project_status_active",
						(short)6, (short)-1);
			}

			// The WHERE part is kept as text because the formatter is cleared and reused for the
			// ORDER BY part.
			String statementSubString = formatter.getSubClauseStatement();
			formatter.clear();
			
			//final sorting (the directives are taken through the $sortingCode)
			if ((sortingCode==13) ||
					(sortingCode==14))
			{
				// Codes 13 and 14 sort by previous-owner name columns that this query does not
				// select, so they fall back to code 1, task name.
				addSortingSubstatement(formatter,
						(short)1);
			}
			else
			{
				addSortingSubstatement(formatter, sortingCode);
			}
			String orderByString = formatter.getSubClauseStatement();
			// Only the text after the first FROM is kept, so the ORDER BY can be passed on its own
			// to getWithColsStatement.
			int fromKeywordIndex = orderByString.indexOf("FROM");
			if (fromKeywordIndex > -1)
			{
				orderByString = orderByString.substring(fromKeywordIndex + 4); // 4 - "FROM".length
			}			
			
			// The selected columns, each read by name in the loop below.
			StringBuilder fields = new StringBuilder();
			fields.append("P_Id");
			fields.append(',');
			fields.append("WCT_Task_Id");
			fields.append(',');
			fields.append("WCT_Task_Name");
			fields.append(',');
			fields.append("WCT_Prev_Owner_ID");
			fields.append(',');
			fields.append("WCT_Previous_Owner_Group");
			fields.append(',');
			fields.append("WCT_Created_Date");
			fields.append(',');
			fields.append("WCT_Started_Date");
			fields.append(',');
			fields.append("WCT_Due_Date");
			fields.append(',');
			fields.append("WCT_Completed_Date");
			fields.append(',');
			fields.append("P_ProjectName");

			statementString = formatter.getWithColsStatement(fields.toString(),
					orderByString, statementSubString, 
					0, maxItems+1);	

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
		
			while( rs.next() )
			{
				// The total is the same on every row, so it is read once. With no rows it stays 0.
				if (totalTasks == 0) {
					totalTasks = JdbcUtility.getInt(rs, "totalItems");
				}

				ProjectWcTaskView taskView = new ProjectWcTaskView();
				// Every task here is owned by userId individually, so the owner comes from the
				// argument rather than from a column.
				taskView.setOwner(userId, false);
				taskView.setObjectID(JdbcUtility.getID(rs, "WCT_Task_Id"));
				taskView.setActualCompletedDate(rs.getTimestamp("WCT_Completed_Date"));
				taskView.setCreatedDate(rs.getTimestamp("WCT_Created_Date"));
				taskView.setName(JdbcUtility.getString(rs, "WCT_Task_Name"));
				taskView.setPreviousOwner(JdbcUtility.getString(rs, "WCT_Prev_Owner_ID"), JdbcUtility.getBoolean(rs, "WCT_Previous_Owner_Group"));
				taskView.setStartedDate(rs.getTimestamp("WCT_Started_Date"));
				taskView.setProjectID(JdbcUtility.getID(rs, "P_Id"));
				taskView.setDueDate(rs.getTimestamp("WCT_Due_Date"));
				taskView.setProjectID(JdbcUtility.getString(rs, "P_Id"));
				taskView.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
				
				resultTaskViewList.add(taskView);
			}			
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB",
					"loadMyHandledProjectWcTaskListSorted", statementString, ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB",
					"loadMyHandledProjectWcTaskListSorted", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null)
				{ 
					rs.close();
				 }			
				if(s!=null)
				{ 
				s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}

		return new Pair<Integer, Vector<ProjectWcTaskView>>(totalTasks,
				resultTaskViewList);
	}
	
	/**
	 * dateColumnName goes into the SQL as a column name. The minimum is taken over the project's
	 * non-deleted tasks.
	 */
	public Timestamp getMinProjectWcTaskDate(AppContext ctx, String projectId, String dateColumnName, Vector<Criteria> filterList)
	throws SQLException, Exception
	{
		return getMinMaxProjectWcTaskDate(ctx, projectId, dateColumnName, filterList, true, false);
	}
	
	/**
	 * Aggregates one date column over the project's non-deleted tasks: a minimum when isMin is
	 * true, a maximum otherwise. skipCompleted adds a condition on the completed status ID.
	 * Returns the first column of the single row, or null when there is no row.
	 */
	private Timestamp getMinMaxProjectWcTaskDate(AppContext ctx, String projectId, String dateColumnName, Vector<Criteria> filterList, boolean isMin, boolean skipCompleted)
	throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		Timestamp minDate = null;
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("PROJECT_WCTASKS");			
			if(isMin) {
				formatter.addResultField(dateColumnName, (short)12);	
			} else {
				formatter.addResultField(dateColumnName, (short)11);				
			}		
			formatter.addIdWhereField(projectId,
									  "Project_ID",
									  (short)1);
			if(skipCompleted)
			{
				formatter.addIdWhereField("00001_0000000003",
										  "Task_Status_ID",
										  (short)11);
				
			}
			formatter.addBooleanWhereField(false, "Deleted");
			if ((filterList!=null) && (filterList.size()>0))
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "getMinProjectWcTaskDate", statementString);
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
						
			if (rs.next())
			{
				minDate = rs.getTimestamp(1);
			}
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMinProjectWcTaskDate", statementString, ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMinProjectWcTaskDate", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null) {
					rs.close();
				}			
				if (s!=null) {
					s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		return minDate;
	}
	
	/**
	 * Returns the first non-deleted task of the project whose date column compares with the
	 * project-wide minimum under the formatter's code 5, or null when none matches. The minimum is
	 * computed without filterList; the filters apply only to this second query.
	 */
	public ProjectWcTask getProjectWcTaskByMinDate(AppContext ctx, String projectId, String dateColumnName, Vector<Criteria> filterList)
	throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		ProjectWcTask task = null;
		
		try
		{
			Timestamp minDate = getMinProjectWcTaskDate(ctx, projectId, dateColumnName, null);
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			taskDB.setupResultFields(formatter);
			formatter.setView("PROJECT_WCTASKS");			
			formatter.addIdWhereField(projectId,
									  "Project_ID",
									  (short)1);
			formatter.addTimestampWhereField(minDate, dateColumnName, (short)5);
			
			if ((filterList!=null) && (filterList.size()>0))
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "getMinProjectWcTaskDate", statementString);
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			if (rs.next())
			{
				task = new ProjectWcTask();
				taskDB.loadData(rs, task);
			}
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMinProjectWcTaskDate", statementString, ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMinProjectWcTaskDate", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null)
				{ 
					rs.close();
				 }			
				if (s!=null)
				{ 
				s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		return task;
	}

	public Timestamp getMinProjectWcTaskStartDate(AppContext ctx, String projectId, Vector<Criteria> filterList)
	throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		long minStartTime;
		Timestamp startDate = null;
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			taskDB.setupResultFields(formatter);
			formatter.setView("PROJECT_WCTASKS");			
			formatter.addIdWhereField(projectId,
									  "Project_ID",
									  (short)1);
			if ((filterList!=null) && (filterList.size()>0))
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}
			formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "getMinProjectWcTaskStartDate", statementString);
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// The same task object is refilled for each row, since only the computed time is kept.
			ProjectWcTask task = new ProjectWcTask();
			// Long.MAX_VALUE marks that no task was read; the check after the loop turns that into
			// null.
			minStartTime = Long.MAX_VALUE;
			long actStartTime;
			while (rs.next())
			{
				if (taskDB.loadData(rs, task))
				{
					// Lead days and hours are negated so the count goes back from the due date.
					// Example: a due date with lead 2 days and 3 hours gives a start 2 days and 3
					// hours earlier, as TimestampUtility counts them. The smallest such value
					// across all tasks wins.
					actStartTime = TimestampUtility.generateNDaysMHoursFromTimestamp(task.getDueDate(), "0", -task.getLeadTimeDays(), -task.getLeadTimeHours(), true);
					if (actStartTime < minStartTime)
						minStartTime = actStartTime;
				}
			}
			if (minStartTime != Long.MAX_VALUE)
				startDate = new Timestamp(minStartTime);
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMinProjectWcTaskStartDate", statementString, ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMinProjectWcTaskStartDate", statementString, ex);
			throw ex;
		} finally {
			try {
				if(rs!= null) {
					rs.close();
				}			
				if (s!=null) {
					s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		return startDate;
	}
	
	/**
	 * True when the loader's assignedToMe finds at least one task for the user. A projectID not in
	 * ID format adds no project condition, so any project counts.
	 */
	public boolean isOwnerOfProjectTasks(AppContext ctx, String projectID, String userId) throws Exception
	{
		if (FeatureFlag.WC_LEGACY_MY_WORK_LOADING.value()) {
			return LegacyTaskTodoLoader.isOwnerOfProjectTasksOld(ctx, projectID, userId);
		}
		TaskMyWorkLoader taskLoader = new TaskMyWorkLoader() { 
			@Override
			protected void applyExtraGenericCriteria(SqlSelectFormatter formatter) {
				if (IdGenerator.isIDFormat(projectID))	
				{
					formatter.addStringWhereField(projectID, "Projects.ID");
				}
			}
		};
		return CollectionUtils.checkForValue(taskLoader.assignedToMe(ctx, userId));
	}
	
	/**
	 * Loads the tasks whose main assignee matches: in one project when projectId has a value, and
	 * optionally without tasks at the completed status ID. Returns the last row's load result,
	 * which is false when there are no rows.
	 */
	public boolean getMainAssigneeOwnedProjectTasks(AppContext ctx, String projectId, String mainAssigneeId,
			Vector<ProjectWcTaskView> resultTaskViewList, boolean dontSelectCompletedTasks)
	throws SQLException
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		boolean retval = false;				
		resultTaskViewList.removeAllElements();
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("project_wctasksQ");			
			if (StringUtils.checkForValue(projectId))
			{
				formatter.addIdWhereField(projectId,
										  "P_Id",
										  (short)1);
			}
			formatter.addIdWhereField(mainAssigneeId,
										  "WCT_Main_Assignee_ID",
										  (short)1);
			if (dontSelectCompletedTasks)
			{
				formatter.addIdWhereField("00001_0000000003",
						  "WCT_Task_Status_ID",
						  (short)11);
			}
			formatter.addBooleanWhereField(false, "WCT_Deleted");
				
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "getMainAssigneeOwnedProjectTasks", statementString);
			s = ctx.getConnection().createStatement();
			rs =  s.executeQuery(statementString);
 
			ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
			ProjectWcTaskView projTaskView = null;
			while( rs.next() )
			{
				projTaskView = new ProjectWcTaskView();

				if (retval = projTaskDB.loadDataWithIconFromView(rs, projTaskView))
				{
					projTaskView.successfulUpdate();
					resultTaskViewList.add(projTaskView);
				}
			}
			
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMainAssigneeOwnedProjectTasks", statementString, ex);
			throw ex;
		} catch (RuntimeException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMainAssigneeOwnedProjectTasks", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if(rs!= null){ 
					rs.close();
				 }			
				if(s!=null){ 
					s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		return retval;
	}
	
	/**
	 * Loads the tasks with the given owner and group flag, numbered by ROW_NUMBER over the
	 * upper-cased task name and type name, and returns them in that order. A positive maxAmount
	 * adds a condition on the row number; 0 or less returns all rows. Returns whether any task was
	 * added.
	 */
	public boolean getOwnedProjectTasks(AppContext ctx, String projectId,
			String ownerId, boolean isOwnerGroup,
			Vector<ProjectWcTaskView> resultTaskViewList, boolean dontSelectCompletedTasks,
			int maxAmount) throws SQLException
	{
		String cteName = "cte";
		String rowNumberColumn = "rn";
		resultTaskViewList.removeAllElements();		
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField("project_wctasksQ.*");
		// Numbering inside the expression lets the outer query limit and order on a plain column.
		formatter.addResultField("ROW_NUMBER() OVER( ORDER BY UPPER(WCT_Task_Name), UPPER(WCTT_type_Name) )", rowNumberColumn);
		formatter.setView("project_wctasksQ");
		if (StringUtils.checkForValue(projectId))
		{
			formatter.addIdWhereField(projectId,
									"P_Id",
									(short)1);
		}
		formatter.addIdWhereField(ownerId,
									"WCT_Task_Owner_ID",
									(short)1);
		formatter.addBooleanWhereField(isOwnerGroup, 
									"WCT_Group_Owner");
		if (dontSelectCompletedTasks)
		{
			// dontSelectCompletedTasks adds a condition on the status type column against the
			// value 3.
			formatter.addIntWhereField(3, "WCT_Task_Status_Type",
					(short)2, (short)-1);
		}
		formatter.addBooleanWhereField(false, "WCT_Deleted");		
		
		String cteQuery = formatter.getStatement();
		
		formatter.clear();
		formatter.setView(cteName);
		if (maxAmount > 0) {			
			formatter.addIntWhereField(maxAmount, rowNumberColumn, (short) 5, (short) -1);
		}
		formatter.addOrderByField(rowNumberColumn);
		String statementString = "WITH " + cteName + " AS (" + cteQuery + ") " + formatter.getStatement();
		
		try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString))
		{
			ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
			ProjectWcTaskView projTaskView = null;
			while (rs.next()) {
				projTaskView = new ProjectWcTaskView();

				if (projTaskDB.loadDataWithIconFromView(rs, projTaskView)) {
					projTaskView.successfulUpdate();
					resultTaskViewList.add(projTaskView);
				}
			}

			// True when at least one row loaded.
			return CollectionUtils.checkForValue(resultTaskViewList);
		}
		catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getOwnedProjectTasks",
					statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getOwnedProjectTasks",
					statementString, ex);
			throw ex;
		}
	}
	
	/** The tasks the user owns as an individual, in all projects, completed ones included. */
	public Vector<ProjectWcTaskView> loadOwnTaskList(AppContext ctx, String userID) throws SQLException
	{
		Vector<ProjectWcTaskView> taskList = new Vector<ProjectWcTaskView>();
		// Null project, individual ownership, completed tasks kept, and no limit.
		getOwnedProjectTasks(ctx, null, userID, false, taskList, false, 0);
		return taskList;
	}

	/** The tasks owned, each as an individual, by the users of the group. */
	public Vector<ProjectWcTaskView> loadUsersFromGroupOwnTaskList(AppContext ctx, String groupID) throws SQLException
	{
		// A null project ID is not in ID format, so no project condition is added.
		return loadUsersFromGroupOwnTasks(ctx, null, groupID);
	}

	/** Whether a user of the group owns, as an individual, a task of the project. */
	public boolean isUsersFromGroupOwnerOfProjectTasks(AppContext ctx, String projectID, String groupID) throws SQLException
	{
		// Loads the full list only to test whether it is empty.
		return !loadUsersFromGroupOwnTasks(ctx, projectID, groupID).isEmpty();
	}

	/**
	 * The tasks owned as individuals by the users of the group, in one project when projectID is
	 * in ID format, ordered by task name and task type name.
	 */
	private Vector<ProjectWcTaskView> loadUsersFromGroupOwnTasks(AppContext ctx, String projectID, String groupID) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField("project_wctasksQ.*");
		formatter.setView("project_wctasksQ");
		// The join matches the task owner against membership rows of the group, and the
		// WCT_Group_Owner false condition keeps only tasks owned by users.
		formatter.addJoin("Users_In_Group", "Users_In_Group", "project_wctasksQ.WCT_Task_Owner_ID", "Users_In_Group.User_Id", (short)0);
		formatter.addIdWhereField(groupID, "Users_In_Group.Group_Id", (short)1);
		formatter.addBooleanWhereField(false, "Users_In_Group.Deleted");
		if (IdGenerator.isIDFormat(projectID))
			formatter.addIdWhereField(projectID, "project_wctasksQ.P_Id", (short)1);
		formatter.addBooleanWhereField(false, "project_wctasksQ.WCT_Group_Owner");
		formatter.addBooleanWhereField(false, "project_wctasksQ.WCT_Deleted");
		formatter.addOrderByField("WCT_Task_Name", (short)4);
		formatter.addOrderByField("WCTT_type_Name", (short)4);
		String statementString = formatter.getStatement();

		Vector<ProjectWcTaskView> taskList = new Vector<ProjectWcTaskView>();
		try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString))
		{
			ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
			while (rs.next()) {
				ProjectWcTaskView projTaskView = new ProjectWcTaskView();
				if (projTaskDB.loadDataWithIconFromView(rs, projTaskView)) {
					projTaskView.successfulUpdate();
					taskList.add(projTaskView);
				}
			}
		}
		catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadUsersFromGroupOwnTasks", statementString, ex);
			throw ex;
		}
		return taskList;
	}

	/**
	 * Loads the project's non-deleted tasks whose due date is linked to the attribute, with a
	 * Completed_DAte condition on null and a Task_type_ID condition on a fixed ID. Each row is
	 * loaded into a new task and added without checking the load result.
	 */
	public Vector<ProjectWcTask> loadTasksWithDueDateAttribute(AppContext ctx, String projectID, String attributeID)
	throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		Vector<ProjectWcTask> tasks = new Vector<ProjectWcTask>();
		
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			taskDB.setupResultFields(formatter);
			formatter.setView("PROJECT_WCTASKS");
			formatter.addIdWhereField(projectID, "Project_ID", (short)1);
			formatter.addIdWhereField(attributeID, "DueDate_Attribute_ID", (short)1);
			formatter.addStringWhereField(null, "Completed_DAte", (short)1, (short)-1);
			formatter.addStringWhereField("00001_0000000005", "Task_type_ID", (short)11, (short)-1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next()) {
				ProjectWcTask task = new ProjectWcTask();
				taskDB.loadData(rs, task);
				tasks.add(task);
			}
		} 
		catch (SQLException ex) {
			_logger.logp(Level.INFO, null, "loadTasksWithDueDateAttribute", statementString, ex);
			throw ex;
		}
		catch (Exception ex) {
			_logger.logp(Level.INFO, null, "loadTasksWithDueDateAttribute", statementString, ex);
			throw ex;
		}
		finally {
			// Closing is nested so that the statement is closed even when closing the result set
			// throws.
			try {
				if (rs != null) { 
					rs.close();
				}
			}
			catch (SQLException ex) {
				//nothing to do
			}
			finally {
				if (s != null) { 
					s.close();
				}
			}
		}		
		return tasks;
	}
	
	/**
	 * Changes Task_Owner_ID from one owner to the other on every matching task row, in a single
	 * call to updateByForeignKey.
	 */
	public void reassignTaskOwnershipByOwner(AppContext ctx, String oldOwnerId,
			String newOwnerId) throws Exception, SQLException
	{
		taskDB.updateByForeignKey(ctx, "PROJECT_WCTASKS", "Task_Owner_ID",
				oldOwnerId, newOwnerId);
	}
	
	/**
	 * Loads the listed tasks with extended project data, ordered by task name and type name. An
	 * empty list returns true without a query; otherwise the result is the last row's load result.
	 */
	public boolean loadWcTasksByIds(AppContext ctx, Vector<String> taskIds,
			Vector<ProjectWcTaskView> tasks)
		throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		boolean retval = false;				
		tasks.removeAllElements();
		
		if (taskIds.isEmpty())
		{
			return true;
		}
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("project_wctasksQ");			
			formatter.addIdSetWhereField(taskIds, "WCT_Task_Id");					
			formatter.addOrderByField("WCT_Task_Name", (short)4);
			formatter.addOrderByField("WCTT_type_Name", (short)4);
			
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadWcTasksByIds", statementString);
			s = ctx.getConnection().createStatement();
			rs =  s.executeQuery(statementString);
 
			ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
			ProjectWcTaskView projTaskView = null;
			while( rs.next() )
			{
				projTaskView = new ProjectWcTaskView();
				
				boolean extendedProjectData = true;
				if (retval = projTaskDB.loadDataWithIconFromView(rs, projTaskView, extendedProjectData))
				{
					projTaskView.successfulUpdate();
					tasks.add(projTaskView);
				}
			}

		} 
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadWcTasksByIds", statementString, ex);
			throw ex;
		} 
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadWcTasksByIds", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null)
				{ 
					rs.close();
				 }			
				if(s!=null)
				{ 
				s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		return retval;
	}
	
	/**
	 * Loads the listed non-deleted tasks from the base table and joins the creator, owner,
	 * delegates and the owner's location and company as the criteria request. Each join has its
	 * own alias and column prefix, so one row can hold several users side by side. A null criteria
	 * loads only the task columns.
	 */
	public boolean loadWcTasksByIds(AppContext ctx, Vector<String> taskIds,
			Vector<ProjectWcTaskView> tasks, TaskLoadCriteria criteria)
		throws SQLException, Exception
	{
		ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
		
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		boolean retval = false;				
		tasks.removeAllElements();
		
		if (taskIds == null || taskIds.isEmpty())
		{
			return true;
		}
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			
			// Prefixing the task columns keeps them apart from same-named columns, such as ID, in
			// the joined tables.
			projTaskDB.setupResultFieldsWithPrefix(formatter, "PROJECT_WCTASKS");
			
			formatter.setView("PROJECT_WCTASKS");
			formatter.addIdSetWhereField(taskIds, "PROJECT_WCTASKS.ID");
			formatter.addBooleanWhereField(false, "PROJECT_WCTASKS.Deleted");			
			formatter.addOrderByField("Task_Name", (short)4);
			
			final String taskOwnerDelegatePrefix = "TOD";
			final String taskCreatorDelegatePrefix = "TCD";
			
			String creatorAs = "User_Creator";
			String creatorDelegateAs = "Creator_Delegate";
			
			String groupOwnerAs = "Group_Owner";
			String ownerAs = "User_Owner";
			String ownerDelegateAs = "Owner_Delegate";
			
			String ownerLocationAs = "Location_Owner";
			String ownerCompany = "Companies_Owner";
			
			if (criteria != null)
			{
				if (criteria.isLoadTaskCreator())
				{
					// Creator columns get the TASKCREATOR prefix and the creator's delegate gets
					// TCD; the loop reads them back with the same prefixes.
					UserDB.setupResultFields(formatter, false, "TASKCREATOR", creatorAs);
					formatter.addJoin("Users", creatorAs, "Task_Creator_ID", creatorAs + "." + "ID", (short)1);
					UserDB.setupResultFields(formatter, false, taskCreatorDelegatePrefix, creatorDelegateAs);
					formatter.addJoin("Users", creatorDelegateAs, "Creator_Delegate_Id", creatorDelegateAs + "." + "ID", (short)1);					
				}
				// Both the group and the user owner joins are added, since the owner ID may name
				// either; the loop chooses by the task's group flag. Location also needs these
				// joins, because the location join goes through the owner user's Location_Id.
				if (criteria.isLoadTaskOwner() || criteria.isLoadTaskOwnerLocation())
				{
					GroupDB.setupResultFields(formatter, "GROUPTASKOWNER", groupOwnerAs);
					formatter.addJoin("Groups", groupOwnerAs, "Task_Owner_ID", groupOwnerAs + "." + "ID", (short)1);
					UserDB.setupResultFields(formatter, false, "TASKOWNER", ownerAs);
					formatter.addJoin("Users", ownerAs, "Task_Owner_ID", ownerAs + "." + "ID", (short)1);
					UserDB.setupResultFields(formatter, false, taskOwnerDelegatePrefix, ownerDelegateAs);
					formatter.addJoin("Users", ownerDelegateAs, "Delegate_Id", ownerDelegateAs + "." + "ID", (short)1);					 

					if (criteria.isLoadTaskOwnerLocation())
					{
						// Location and company columns use the TASKOWNER prefix, as the owner user
						// does.
						LocationDB.setupViewResultFields(formatter, "TASKOWNER", ownerLocationAs);
						formatter.addJoin("Locations", ownerLocationAs, ownerAs + "." + "Location_Id", ownerLocationAs + "." + "ID", (short)1);
	
						CompanyDB.setupViewResultFields(formatter, "TASKOWNER", ownerCompany);
						formatter.addJoin("Companies", ownerCompany, ownerLocationAs + "." + "Company_ID", ownerCompany + "." + "ID", (short)1);
					}
				}
			}
			
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadWcTasksByIds", statementString);
			s = ctx.getConnection().createStatement();
			rs =  s.executeQuery(statementString);
 			
			ProjectWcTaskView projTaskView = null;
			while( rs.next() )
			{
				projTaskView = new ProjectWcTaskView();

				// The extra data is read only when the task loaded and criteria was given; the
				// view is added to the list either way.
				if ((retval = projTaskDB.loadData(rs, projTaskView)) && criteria != null)
				{					
					if (criteria.isLoadTaskCreator())
					{
						UserDB userdb = new UserDB();
						User creator = new User();
						userdb.loadDataFromView(rs, creator, false, "TASKCREATOR");
						projTaskView.setTaskCreator(creator);
						
						// A delegate is read only when the task's creator delegate ID is in ID
						// format; otherwise the joined columns are ignored.
						if (IdGenerator.isIDFormat(projTaskView.getCreatorDelegateID()))
						{
							UserDB userdb2 = new UserDB();
							User delegate = new User();
							userdb2.loadDataFromView(rs, delegate, false, taskCreatorDelegatePrefix);
							projTaskView.setTaskCreatorDelegate(delegate);
						}
					}
					
					if (criteria.isLoadTaskOwner() || criteria.isLoadTaskOwnerLocation())
					{						
						if (projTaskView.isOwnerGroup())
						{
							GroupDB groupdb = new GroupDB();
							Group owner = new Group();
							groupdb.loadDataFromView(rs, owner, "GROUPTASKOWNER");
							// The role flag is read straight from its prefixed column after the
							// group loader has run.
							owner.setIsRole(JdbcUtility.getBoolean(rs, "GROUPTASKOWNERG_IsRole"));
							projTaskView.getTaskOwner().setGroupOwner(owner);
						}
						else
						{
							UserDB userdb = new UserDB();
							User owner = new User();
							userdb.loadDataFromView(rs, owner, false, "TASKOWNER");
							projTaskView.getTaskOwner().setUserOwner(owner);
							
							if (IdGenerator.isIDFormat(projTaskView.getDelegateID()))
							{
								UserDB userdb2 = new UserDB();
								User delegate = new User();
								userdb2.loadDataFromView(rs, delegate, false, taskOwnerDelegatePrefix);
								projTaskView.getTaskOwner().setDelegateUser(delegate);
							}
							
							// Location and company are read only for a user owner; a group owner
							// gets neither.
							if (criteria.isLoadTaskOwnerLocation())
							{
								LocationDB locationdb = new LocationDB();
								Location ownerlocation = new Location();
								locationdb.loadDataFromView(rs, ownerlocation, "TASKOWNER");
		
								CompanyDB companydb = new CompanyDB();
								Company ownerCompanyObj = new Company();
								companydb.loadDataFromView(rs, ownerCompanyObj, "TASKOWNER");
								
								LocationView ownerLocationView = new LocationView();
								ownerLocationView.setCompany(ownerCompanyObj);
								ownerLocationView.setLocation(ownerlocation);
								
								projTaskView.setTaskOwnerLocation(ownerLocationView);
							}
						}
					}
				}
				
				projTaskView.successfulUpdate();
				tasks.add(projTaskView);
			}
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadWcTasksByIds", statementString, ex);
		throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadWcTasksByIds", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null){ 
					rs.close();
				 }			
				if(s!=null){ 
					s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		return retval;
	}
	
	/**
	 * Clears the view, then loads every returned row into it, so if several rows come back the
	 * last one wins. Returns false when no row matches.
	 */
	public boolean loadWcTaskById (AppContext ctx, String taskId, ProjectWcTaskView task)
		throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		boolean retval = false;				
		task.clear();
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("project_wctasksQ");			
			formatter.addIdWhereField(taskId,
						  "WCT_Task_Id",
						  (short)1);			
						
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, null, "loadWcTaskById", statementString);
			s = ctx.getConnection().createStatement();
			rs =  s.executeQuery(statementString);
 
			ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
			while( rs.next() )
			{
				retval = projTaskDB.loadDataWithIconFromView(rs, task);
			}
		} 
		catch (SQLException ex)
		{
			_logger.logp(Level.INFO, null, "loadWcTaskById", statementString, ex);
			throw ex;
		} 
		catch (Exception ex)
		{
			_logger.logp(Level.INFO, null, "loadWcTaskById", statementString, ex);
			throw ex;
		} 
		finally
		{
			try
			{
				if(rs!= null)
				{ 
					rs.close();
				 }			
				if(s!=null)
				{ 
					s.close();
				}
			}
			catch(SQLException ex)
			{
				//nothing to do
			}
		}
		return retval;
	}

	/**
	 * The maximum due date over the project's non-deleted tasks, completed ones included.
	 */
	public Timestamp getMaxProjectWcTaskDueDate(AppContext ctx, String projectId, Vector<Criteria> filterList)
	throws SQLException, Exception
	{
		return getMinMaxProjectWcTaskDate(ctx, projectId, "Due_Date", filterList, false, false);
	}
	
	/**
	 * As above, but tasks with the completed status ID are left out.
	 */
	public Timestamp getMaxLiveProjectWcTaskDueDate(AppContext ctx, String projectId, Vector<Criteria> filterList)
	throws SQLException, Exception
	{
		return getMinMaxProjectWcTaskDate(ctx, projectId, "Due_Date", filterList, false, true);
	}
	
	/**
	 * Names a new task after its type with a counter: the integer in the first column of the query
	 * plus one. Example: a result of 4 for type "Review" gives the name "Review_5".
	 */
	public String generateProjectWcTaskName(AppContext ctx, String projectID, String taskTypeID)
	throws SQLException, Exception
	{
		String newTaskName = "";
		
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		int res = 0;
		
		WcTaskTypeDB typeDB = new WcTaskTypeDB();
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("PROJECT_WCTASKS");
			formatter.addResultField("ID", (short)9);
			formatter.addIdWhereField(projectID, "Project_ID", (short)1);
			formatter.addIdWhereField(taskTypeID, "Task_type_ID", (short)1);
			formatter.addBooleanWhereField(false, "Deleted");
			
			statementString = formatter.getStatement();
			
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "generateProjectWcTaskName", statementString);
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
 
			if( rs.next() )
			{
				res = JdbcUtility.getInt(rs, 1);  // count 
			}
			
			WcTaskType type = new WcTaskType();
			typeDB.load(ctx, taskTypeID, type);
			
			String taskTypeName = type.getTaskTypeName();
			
			Integer suffix = new Integer(res+1);
			
			newTaskName = taskTypeName + "_" + suffix.toString();
			
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "generateProjectWcTaskName", statementString, ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getTotalProjectWcTasks", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null)
				{ 
					rs.close();
				 }
				
				if(s!=null)
				{ 
				s.close();
				}			
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		return newTaskName;
	}
	
	/**
	 * Loads group-owned, non-deleted tasks: of one group when assigneeGroupID has a value, of
	 * every group otherwise. onlyInProgress restricts the result to one fixed status ID. Ordered
	 * by task name and type name; returns the last row's load result.
	 */
	public boolean loadTasksByGroupOwner(AppContext ctx, String assigneeGroupID,
			Vector<ProjectWcTaskView> taskList, boolean onlyInProgress)
		throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;
		boolean retval = false;				
		taskList.removeAllElements();
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("project_wctasksQ");
			if (StringUtils.checkForValue(assigneeGroupID))
				formatter.addIdWhereField(assigneeGroupID, "WCT_Task_Owner_ID", (short)1);
			formatter.addBooleanWhereField(true, "WCT_Group_Owner");
			if (onlyInProgress)
				formatter.addIdWhereField("00001_0000000002", "WCT_Task_Status_ID", (short)1);
			formatter.addBooleanWhereField(false, "WCT_Deleted");
			formatter.addOrderByField("WCT_Task_Name", (short)4);
			formatter.addOrderByField("WCTT_type_Name", (short)4);
			
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTasksByGroupOwner", statementString);

			s = ctx.getConnection().createStatement();
			rs =  s.executeQuery(statementString);
 
			ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
			ProjectWcTaskView projTaskView = null;
			while( rs.next() )
			{
				projTaskView = new ProjectWcTaskView();

				if (retval = projTaskDB.loadDataWithIconFromView(rs, projTaskView))
				{
					projTaskView.successfulUpdate();
					taskList.add(projTaskView);
				}
			}

		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasks", statementString, ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasks", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null){ 
					rs.close();
				 }			
				if(s!=null){ 
					s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		return retval;		
	}
	
	/**
	 * Returns a new task holding the fields of task with the new owner set on it, not on task.
	 * Returns null when task is null or not loaded. Nothing is saved.
	 */
	public ProjectWcTask changeTaskAssignee(ProjectWcTask task, String newOwnerID, boolean newOwnerIsGroup)
	{
		ProjectWcTask updatedTask = new ProjectWcTask();
		if (task != null && task.isLoaded())
		{
			updatedTask.clone(task);
			updatedTask.setOwner(newOwnerID, newOwnerIsGroup);
		}
		else
			return null;
		
		return updatedTask;
	}
	
	/**
	 * Loads the tasks that have taskID as predecessor from the relations view. The list is emptied
	 * first. Rows that fail to load are skipped but make the result false.
	 */
	public boolean loadTaskSuccessors(AppContext ctx, String taskID, Vector<ProjectWcTask> result)
	throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;	
		
		WcTasksRelationsDB relDB = new WcTasksRelationsDB();

		boolean allCorrect = true;
		
		result.removeAllElements();
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("WcTasks_RelationsQ");			
			formatter.addIdWhereField(taskID,
						  "PRED_Id",
						  (short)1);				
						
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTaskSuccessors", statementString);
			s = ctx.getConnection().createStatement();
			rs =  s.executeQuery(statementString);

			while( rs.next() )
			{
				ProjectWcTask task = new ProjectWcTask();

				if (relDB.loadParentTaskDataFromView(rs, task))
				{
					result.add(task);
				}
				else
					allCorrect = false;
			}
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskSuccessors", statementString, ex);
			throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskSuccessors", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null){ 
					rs.close();
				 }			
				if(s!=null){ 
					s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		return allCorrect;
	}

	/**
	 * Loads the predecessors of taskID, matching it against WCT_Id. The result rules are the same
	 * as in loadTaskSuccessors, and allTaskPredecessorsCompleted depends on them.
	 */
	public boolean loadTaskPredecessors(AppContext ctx, String taskID, Vector<ProjectWcTask> result)
	throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;	
		ResultSet rs = null;	
		
		WcTasksRelationsDB relDB = new WcTasksRelationsDB();

		boolean allCorrect = true;
		
		result.removeAllElements();
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("WcTasks_RelationsQ");			
			formatter.addIdWhereField(taskID,
						  "WCT_Id",
						  (short)1);				
						
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTaskSuccessors", statementString);
			s = ctx.getConnection().createStatement();
			rs =  s.executeQuery(statementString);

			while( rs.next() )
			{
				ProjectWcTask predecessor = new ProjectWcTask();

				if (relDB.loadPredecessorDataFromView(rs, predecessor))
				{
					result.add(predecessor);
				}
				else
					allCorrect = false;
			}
		} catch (SQLException ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskSuccessors", statementString, ex);
		throw ex;
		} catch (Exception ex){
			_logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskSuccessors", statementString, ex);
			throw ex;
		} finally {
			try
			{
				if(rs!= null){ 
					rs.close();
				 }			
				if(s!=null){ 
					s.close();
				}
			}
			catch(SQLException ex){
				//nothing to do
			}
		}
		return allCorrect;
	}
	
	/**
	 * Builds the predecessor IDs from relation objects rather than from a view query, with the
	 * vector sized to the relation count.
	 */
	public Vector<String> loadTaskPredecessorIDs(AppContext ctx, String taskID)
		throws SQLException, Exception
	{
		WcTasksRelationsDB relDB = new WcTasksRelationsDB();
		
		Vector<WcTaskRelation> predRels = relDB.findTaskRelationsBySuccessorID(ctx, taskID);
		Vector<String> result = new Vector<String>(predRels.size());
		for (WcTaskRelation rel : predRels)
		{
			result.add(rel.getPredecessorID());
		}
		return result;
	}

	/**
	 * Shifts the due dates of the given tasks of a project using one of several options, and
	 * optionally saves each changed task. Options 2 and 3 measure the shift against the tasks'
	 * latest due date or earliest start date. Option 0 needs a new date. Any other option goes
	 * straight to TimestampUtility.calculateNewDueDate with addDays and addHours.
	 */
	public void shiftMultipleTaskDates(AppContext ctx, String projectID, int shiftOption, int addDays, int addHours, Timestamp newDate
									   , int timezoneOffset, Vector<ProjectWcTaskView> taskViewList, boolean doSaveInDB)
	throws Exception
	{	
		// A missing context, project or task list makes the call do nothing.
		if (ctx == null || !StringUtils.checkForValue(projectID) || VectorUtils.isEmptyOrNull(taskViewList))
			return;

		ProjectWcTaskMgrDB mgrDB = new ProjectWcTaskMgrDB();

		long diffHours = 0;
		Timestamp diffDate = null;
		// Stays true throughout, so the hour difference and the new dates count working days as
		// TimestampUtility defines them.
		boolean assume_working_days = true;
		
		try
		{
			StringBuilder taskIDSB = new StringBuilder();
			// Any task with a due date linked to an attribute stops the whole shift before any
			// date changes. The other tasks' IDs are joined with commas for the filter below.
			// Example: tasks A, B, C give "A,B,C".
			for (ProjectWcTaskView taskView : taskViewList)
			{				
				if (taskView.hasDueDateAttributeLink())
				{
					_logger.log(Level.SEVERE, "There are tasks with due dates linked to attributes. Cannot shift dates.");
					return;
				}
				
				if (taskIDSB.length() > 0)
					taskIDSB.append(","); 
				taskIDSB.append(taskView.getObjectID());
			}
			String taskIDs = taskIDSB.toString(); 
			
			if ((shiftOption == 2) || (shiftOption == 3))
			{
				if (newDate == null)
				{
					_logger.log(Level.SEVERE, "No new due date specified.");
					return;
				}
				Vector<Criteria> filterList = new Vector<Criteria>();
				Criteria aCriteria = new Criteria();
				aCriteria.setCategory(Parameters.Category.PROJECT_WCTASK);
				// Field 12 of the task filter receives the comma-joined IDs, so the date queries
				// cover only these tasks.
				aCriteria.setField(12);
				aCriteria.setFromValue(taskIDs);
				filterList.addElement(aCriteria);

				if (shiftOption == 2)
				{
					diffDate = mgrDB.getMaxProjectWcTaskDueDate(ctx, projectID, filterList);
					if (diffDate == null)
					{
						_logger.log(Level.SEVERE, "No task found to calculate a new due date.");
						return;
					}
					// The target is moved to a Friday, then the working-day difference in hours is
					// taken between the latest due date and that target.
					newDate = TimestampUtility.truncateDateToFriday(newDate);
					
					diffHours = TimestampUtility.getDateDiffInHours(timezoneOffset, diffDate, newDate, assume_working_days);
				}
				else if (shiftOption == 3)
				{
					diffDate = mgrDB.getMinProjectWcTaskStartDate(ctx, projectID, filterList);
					if (diffDate == null)
					{
						_logger.log(Level.SEVERE, "No task found to calculate a new due date.");
						return;
					}
					// Option 3 moves the target to a Monday and passes the earliest start date as
					// the reference; diffHours stays 0.
					newDate = TimestampUtility.extendDateToMonday(newDate);
				}
			}
			else if (shiftOption == 0)
			{
				if (newDate == null)
				{
					_logger.log(Level.SEVERE, "No new due date specified.");
					return;
				}
			}
			
			Timestamp curDueDate, newDueDate;
			
			for (ProjectWcTaskView taskView : taskViewList)
			{
				curDueDate = taskView.getDueDate();
				// diffHours is set only for option 2, and diffDate only for options 2 and 3; the
				// other options pass 0 and null.
				newDueDate = TimestampUtility.calculateNewDueDate(curDueDate,
							  shiftOption, newDate,
							  addDays, addHours, 
							  diffHours, diffDate, 
							  timezoneOffset, 
							  assume_working_days, false);
				// Only tasks whose due date actually changes are updated, so unchanged tasks cause
				// no database write.
				if (!TimestampUtility.compareTo(newDueDate, curDueDate))
				{
					taskView.setDueDate(newDueDate);
					if (doSaveInDB)
						taskDB.update(ctx, taskView);
				}
			}

		} catch(Exception ex)
		{
			// Any failure is logged and rethrown. Tasks saved before the failure keep their new
			// dates.
			_logger.log(Level.SEVERE, "Something went wrong during task due dates shifting.", ex);
			throw ex;
		}
	}

	/**
	 * One page of the overdue tasks for the due date notification, in assignee order after
	 * lastProcessedUserId; the legacy query while the legacy my-work flag is on.
	 */
	public boolean loadProjectWcTasksByPassedDueDate(AppContext ctx, Timestamp passedDate, List<ProjectWcTaskView> resultTaskViewList,
			short reminderType, Timestamp lastSentBefore, int numberOfRecordsToFetch, String lastProcessedUserId)
			throws SQLException, Exception
	{
		// Both branches use LegacyTaskTodoLoader; the flag only chooses between its two methods.
		if (FeatureFlag.WC_LEGACY_MY_WORK_LOADING.value()) {
			return LegacyTaskTodoLoader.loadProjectWcTasksByPassedDueDateOld(ctx, passedDate, resultTaskViewList, reminderType,
					lastSentBefore, numberOfRecordsToFetch, lastProcessedUserId);
		}
		return LegacyTaskTodoLoader.loadProjectWcTasksByPassedDueDate(ctx, passedDate, resultTaskViewList, reminderType,
				lastSentBefore, numberOfRecordsToFetch, lastProcessedUserId);
	}

	/**
	 * True when the loader finds the task among those assigned to the user directly or through
	 * groups. The task ID restricts the loader's query to that one task.
	 */
	public boolean isUserTaskAssignee(AppContext ctx, String taskId, String userId)
			throws SQLException
	{
		if (FeatureFlag.WC_LEGACY_MY_WORK_LOADING.value()) {
			return LegacyTaskTodoLoader.isUserTaskAssigneeOld(ctx, taskId, userId);
		}
		TaskMyWorkLoader taskLoader = new TaskMyWorkLoader() { 
			@Override
			protected void applyExtraGenericCriteria(SqlSelectFormatter formatter) {
				formatter.addIdWhereField(taskId, "PROJECT_WCTASKS.ID", (short)1);
			}
		};
		return CollectionUtils.checkForValue(taskLoader.assignedToMeOrMyGroups(ctx, userId));
	}

	/**
	 * For each of the tasks, whether the user is an assignee, directly or through one of their
	 * groups.
	 */
	public Map<String, Boolean> isUserTaskAssignee(AppContext ctx, Set<String> taskIds, String userId)
			throws SQLException
	{
		// Every requested task ID gets an entry. The legacy path asks once per task. The other
		// path runs one loader query for all IDs and marks the ones returned; an empty set skips
		// the query.
		Map<String, Boolean> assignees = new HashMap<>();
		if (FeatureFlag.WC_LEGACY_MY_WORK_LOADING.value()) {
			for (String taskId : taskIds) {
				assignees.put(taskId, LegacyTaskTodoLoader.isUserTaskAssigneeOld(ctx, taskId, userId));
			}
			return assignees;
		}
		Set<String> assigned = new HashSet<>();
		if (!taskIds.isEmpty()) {
			TaskMyWorkLoader taskLoader = new TaskMyWorkLoader() { 
				@Override
				protected void applyExtraGenericCriteria(SqlSelectFormatter formatter) {
					formatter.addIdSetWhereField(taskIds, "PROJECT_WCTASKS.ID");
				}
			};
			assigned.addAll(taskLoader.assignedToMeOrMyGroups(ctx, userId));
		}
		for (String taskId : taskIds) {
			assignees.put(taskId, assigned.contains(taskId));
		}
		return assignees;
	}
	
	
	/**
	 * Checks if the User can become an assignee for some Task in this project.
	 */
	public static boolean canUserBeTaskAssignee(AppContext ctx, String userID, Group mainAssignee, Project project)
	throws Exception
	{
		//Builtin user could be an assignee any time:
		if (User.isBuiltinUser(userID))
		{
			return true;
		}
		
		ProjectMgrDB projectMgrDB = new ProjectMgrDB();
		
		// User must be a Project Member.
		if (!projectMgrDB.isProjectMember(ctx, project.getObjectID(), userID, false, true)) 
		{
			return false;
		}			
		
		// With no main assignee, project membership is enough. A role main assignee requires the
		// user to hold that role in the project; a group main assignee requires membership of that
		// group.
		if (mainAssignee != null)
		{
			if (mainAssignee.isRole())
			{
				//Check if the User is assigned to that Role:
				if (!projectMgrDB.userIsAssignedToRole(ctx,
						project,
						userID, 
						null, 
						mainAssignee))
				{
					return false;
				}
			}
			else
			{
				GroupMgrDB groupMgrDB = new GroupMgrDB(); 
				if (!groupMgrDB.isUserMemberOfGroup(ctx, userID, mainAssignee.getObjectID()))
				{return false;}
			}
		}
		
		return true;
	}

	
	/**
	 * Checks if the Group Role can become an assignee for some Task in this project.
	 */
	public static boolean canGroupRoleBeTaskAssignee(AppContext ctx, Group group,
			Group mainAssignee, Project project) throws Exception
	{
		// Project membership of the group is checked first. If the main assignee is not a role,
		// the group must be that same group. If it is a role, a role group must be that role, and
		// any other group must hold the role in the project. Example: main assignee role R and
		// group G that is not a role, so G qualifies only if groupIsAssignedToRole confirms R for
		// G.
		ProjectMgrDB projectMgrDB = new ProjectMgrDB();
		
		// Group can become an assignee only if it is the project's member.
		if (!projectMgrDB.isProjectMember(ctx, project.getObjectID(), group.getObjectID(), true, true))
		{
			return false;
		}
		
		if (mainAssignee != null)
		{
			if (mainAssignee.isRole())
			{
				if (group.isRole())
				{
					return group.getObjectID().equals(mainAssignee.getObjectID());
				}
				else // main assignee must be exactly the role that is assigned to this group in the current project
				{
					return projectMgrDB.groupIsAssignedToRole(ctx, project, group.getObjectID(), mainAssignee);
				}
			}
			else
			{
				return group.getObjectID().equals(mainAssignee.getObjectID());
			}			
		}
		
		
		return true;
	}
	
	
	/**
	 * Attaches role assignment data to the current and previous owners of tasks owned by roles,
	 * loading each project-and-role pair once per call. Example: ten tasks of project P all owned
	 * by role R cause a single load.
	 */
	public void loadRoleAssignmentsForTaskViewList(AppContext ctx, List<ProjectWcTaskView> sourceTaskViews) throws SQLException
	{
		Hashtable<Pair<String, String>, RoleAssignmentDataView> loadedRoleAssignmentsMap = new Hashtable<>(sourceTaskViews.size());
		ProjectMgrDB projMgrDB = new ProjectMgrDB();
		for (ProjectWcTaskView curTaskView: sourceTaskViews) {
			ProjectWCTaskOwner curOwner = curTaskView.getTaskOwner();
			ProjectWCTaskOwner prevOwner = curTaskView.getPreviousTaskOwner();
			// Tasks where neither owner is a role are skipped before the parent project is read.
			if (!curOwner.isRole() && !prevOwner.isRole()) {
				continue;
			}
			Project parentProject = curTaskView.getParentProject();
			if (curOwner.isLoaded() && curOwner.isRole()) {
				// Keyed by project ID and role ID, so the same role in two projects is loaded
				// twice, while the current and previous owners within one project share the data.
				Pair<String, String> curProjectRoleInfo = new Pair<>(parentProject.getObjectID(), curOwner.getGroupOwner().getObjectID());
				RoleAssignmentDataView curOwnerRoleAssignmentData = loadedRoleAssignmentsMap.get(curProjectRoleInfo);
				if (curOwnerRoleAssignmentData == null) {
					curOwnerRoleAssignmentData = new RoleAssignmentDataView(curOwner.getGroupOwner(), parentProject);
					projMgrDB.loadRoleAssignmentDataView(ctx, parentProject.getObjectID(), curOwner.getGroupOwner().getObjectID(), curOwnerRoleAssignmentData);
					loadedRoleAssignmentsMap.put(curProjectRoleInfo, curOwnerRoleAssignmentData);
				}
				curOwner.setOwnerRoleAssignmentData(curOwnerRoleAssignmentData);
			}
			if (prevOwner.isLoaded() && prevOwner.isRole()) {
				Pair<String, String> curProjectRoleInfo = new Pair<>(parentProject.getObjectID(), prevOwner.getGroupOwner().getObjectID());
				RoleAssignmentDataView curPrevOwnerRoleAssignmentData = loadedRoleAssignmentsMap.get(curProjectRoleInfo);
				if (curPrevOwnerRoleAssignmentData == null) {
					curPrevOwnerRoleAssignmentData = new RoleAssignmentDataView(prevOwner.getGroupOwner(), parentProject);
					projMgrDB.loadRoleAssignmentDataView(ctx, parentProject.getObjectID(), prevOwner.getGroupOwner().getObjectID(), curPrevOwnerRoleAssignmentData);
					loadedRoleAssignmentsMap.put(curProjectRoleInfo, curPrevOwnerRoleAssignmentData);
				}
				prevOwner.setOwnerRoleAssignmentData(curPrevOwnerRoleAssignmentData);
			}			
		}
	}
	
	/**
	 * Stamps OverDue_Notification_Sent_At on the processed tasks in batches of 100 IDs, one UPDATE
	 * per batch. Example: 250 IDs run three updates of 100, 100 and 50. A failing batch is logged
	 * and rethrown, and the batches before it have already been executed.
	 */
	public void updateOverdueReminerSetItems(AppContext ctx, Set<String> processedTaskIDs)
			throws SQLException, Exception {
		Statement s = null;
		String statementString = "";
		if (processedTaskIDs==null || processedTaskIDs.size()==0)
			return;
		
		List<List<String>> bacthedTaskIDs = CollectionUtils.batch(processedTaskIDs, 100);
		
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();

		for (List<String> curIDsBatch : bacthedTaskIDs)
		{
			try
			{
				formatter.clear();
				formatter.setView("PROJECT_WCTASKS");
				formatter.addTimestampField("OverDue_Notification_Sent_At");
				formatter.addIdSetWhereField(curIDsBatch, "ID");

				statementString = formatter.getUpdateStatement();

				// A new statement per batch, closed in finally before the next batch starts.
				s = ctx.getConnection().createStatement();
				s.executeUpdate(statementString);

			} catch (SQLException ex) {
				_logger.log(Level.SEVERE, statementString, ex);
				throw ex;
			} catch (Exception ex) {
				_logger.log(Level.SEVERE, statementString, ex);
				throw ex;
			} finally {
				try {
					if (s != null) {
						s.close();
					}
				} catch (SQLException ex) {
					// nothing to do
				}
			}
		}
	}

    /**
     * True when at least one non-deleted task has a workflow signature; only a page of one row is
     * fetched. The plain statement text is kept only for the log message.
     */
    public boolean hasTasksWithSignature(AppContext ctx) throws SQLException {
        String statementString = "";

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField("ID");
        formatter.setView("PROJECT_WCTASKS");
        formatter.addIsNotNullWhereField("Workflow_Signature");
        formatter.addNotDeletedWhereField();
        formatter.addOrderByField("ID");

        statementString = formatter.getStatement();

        try (Statement s = ctx.getConnection().createStatement();
            ResultSet rs = s.executeQuery(formatter.getPagedStatement(0, 1));) {           
            // rs.next is true exactly when the one-row page holds a row.
            return rs.next();
        } 
        catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
    }
    
    /**
     * Calls the database function with both IDs and treats any positive integer result as a cycle;
     * 0 or a negative result means none.
     */
    public boolean checkForTaskMasterCyclicDependency(AppContext ctx, String taskID, String masterID)
    	throws SQLException
    {
    	String statementString = "{? = call CHECK_CYCLIC_DEPENDENCY_WFTASK(?,?)}";

    	SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    	formatter.clear();
    	
		// The function's integer return is registered as parameter 1, and the two IDs fill
		// parameters 2 and 3.
		try (CallableStatement cs = ctx.getConnection().prepareCall(statementString))
		{
			// out param
			cs.registerOutParameter(1, Types.INTEGER);
			// in param x2
			cs.setString(2, taskID);
			cs.setString(3, masterID);
			cs.execute();
			
			int number = cs.getInt(1);
			
			return (number > 0);
		}
    	catch(SQLException e)
    	{
    		_logger.log(Level.SEVERE, "SQLException while checking for cyclic dependencies", e);
    		throw e;
    	}
    }
    
    /**
     * Gives the task a name that is unique in the project. When a task already has exactly this
     * name, the database function returns a number for the name plus an underscore, with 0 turned
     * into 1, and the task becomes name_number; otherwise the name is used as given. Example:
     * "Review" exists and the function returns 3, giving "Review_3". The new name is written to
     * the task and returned.
     */
    public String updateTaskNameByTaskTypeName(AppContext ctx, String taskID, String projectID, String name) throws SQLException{
    	String taskName = "";
    	// Looks for a task in the project with exactly this name; only then is a numbered name
    	// needed.
    	ProjectWcTask taskWithoutNumber = new ProjectWcTaskDB().findTaskByProjectAndName(ctx, projectID, name);
    	if(taskWithoutNumber != null && taskWithoutNumber.isLoaded()) {
    		String statementString = "{? = call figureOutTaskName(?,?)}";
        	SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        	formatter.clear();
        	
    		try (CallableStatement cs = ctx.getConnection().prepareCall(statementString)) {
    			// out param
    			cs.registerOutParameter(1, Types.BIGINT);
    			// in param x2
    			cs.setString(2, projectID);
    			// The name is passed with a trailing underscore, the same prefix the numbered name
    			// takes.
    			cs.setString(3, name + "_");
    			cs.execute();

    			long number = cs.getLong(1);
    			// A result of 0 still produces a suffix, so one is always added once the plain
    			// name is taken.
    			if(number == 0) {
    				number = 1;
    			}

    			taskName = name + "_" + number;
    		}
    	} else {
    		taskName = name;
    	}
    	SqlUpdateFormatter updateFormatter = ctx.getSqlUpdateFormatter();
		updateFormatter.clear();
		updateFormatter.addStringField("Task_Name", taskName, false);
		updateFormatter.addIdWhereField(taskID, "ID", (short)1);
		updateFormatter.setView("PROJECT_WCTASKS");

		// The update runs on its own statement, closed by try-with-resources; an SQLException from
		// it reaches the caller without being logged.
		try (Statement s = ctx.getConnection().createStatement()) {
			s.executeUpdate(updateFormatter.getUpdateStatement());
		} 
    	return taskName;
    }
}
