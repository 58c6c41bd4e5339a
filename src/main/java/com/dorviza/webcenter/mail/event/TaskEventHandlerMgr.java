package com.dorviza.webcenter.mail.event;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.mail.RecipientList;
import com.dorviza.webcenter.mail.TaskNotificationProperties;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;

/**
 * Builds the data and recipient list for task notifications, using the name, email and language
 * lookups of EventHandlerMgr.
 */
public class TaskEventHandlerMgr extends EventHandlerMgr {

	public TaskEventHandlerMgr(AppContext ctx, String sourceActionUserID) {
		super(ctx, sourceActionUserID);
	}
	
	/**
	 * Adds the current assignee of the task to the recipientList container specified. An individual user is added
	 * directly; a group assignee is added as a group recipient, flagged when the group is not a member of the project.
	 * @param task
	 * @param recipientListConatiner 
	 * @throws SQLException 
	 * @throws Exception
	 */
	public void addTaskAssigneeToRecipientList(ProjectWcTask task, RecipientList recipientListConatiner) throws SQLException, Exception {
		String curTaskOwnerID = task.getOwnerID();
		// An owner ID with no value adds no recipient at all.
		if (StringUtils.checkForValue(curTaskOwnerID)){
			boolean curOwnerIsGroup = task.isOwnerGroup();
			if (!curOwnerIsGroup){ // user (could be a non-project member)
				String language = getUserLanguage(curTaskOwnerID);
				String address = getUserEmail(curTaskOwnerID);
				recipientListConatiner.addSimpleRecipient(language, address);
			} else { // group
				// Membership is checked for the group ID itself. The result is passed inverted as
				// the non-member flag below.
				boolean isProjectMember = new ProjectMgrDB().isProjectMember(ctx, task.getProjectID(), curTaskOwnerID, true, false);
				addGroupOrRoleAsRecipient(curTaskOwnerID, task.getProjectID(), false, !isProjectMember, null, null, recipientListConatiner);
			}
		}
	}
	
	/**
	 * Gathers project, task and acting-user data for a task notification. Returns null, after a
	 * FINER log, when the project cannot be loaded. Manager, customer, status and assignee values
	 * are passed on as null when their lookups give nothing.
	 */
	public TaskNotificationProperties getTaskNotificationProperties(ProjectWcTask task) throws SQLException, Exception {
		TaskNotificationProperties notificationProperties = null;
		String projectID = task.getProjectID();
		Project project =  getProject(projectID);
		if (project == null){
			logger.log(Level.FINER, "TaskEventHandlerMgr:getTaskNotificationProperties > Since the appropriate Project (with ID: "+ projectID +") wasnt loaded from the DB, the data used by " +
					"notification framework cannot be retrieved!");
			return null;
		}
		// Project related data
		String PMName = null;
		String PMEmail = null;
		Hashtable<String, String> projManagerInfo = getProjectManagerNameAndEmail(project);
		// Only a manager of type "user" contributes an email. For any other type PMEmail stays
		// null and only the name is passed on.
		if (projManagerInfo != null){
			String PMType = projManagerInfo.get("type");
			PMName = projManagerInfo.get("name");
			if (PMType.equalsIgnoreCase("user")){ // Project Manager is individual user
				PMEmail = projManagerInfo.get("email");
			}
		}
		String projCustomer = getProjectCustomerName(project);
		String projStatusName = null;
		CustomProjectStatus projStatus = getProjectStatus(project.getStatusID());
		if (projStatus != null)
			projStatusName = projStatus.getStatusName();
		// Task related data
		String taskStatusName = null;
		WcStatus taskStatus = this.getTaskStatus(task.getStatusID());
		if (taskStatus != null)
			taskStatusName = taskStatus.getStatusName();
		String taskAssignee = getTaskAssigneeName(task);
		// Set the Task Assignee email address if the assignee isn't a group
		String taskAssigneeEmail = null;
		if (!task.isOwnerGroup())
			taskAssigneeEmail = getUserEmail(task.getOwnerID());
		//Source user data
		String sourceActionUserName = null;
		String sourceActionUserEmail = null;
		// This is the same ID UserEventHandlerMgr passes to its super constructor. For it the name
		// is the literal "SYSTEM" and the email stays null.
		if (getSourceActionUserID().equals("SYSTEM_000000001")){  // System is running the action
			sourceActionUserName = "SYSTEM";
		} else {
			sourceActionUserName = getUserName(getSourceActionUserID());
			sourceActionUserEmail = getUserEmail(getSourceActionUserID());
		}
		notificationProperties = new TaskNotificationProperties(getHostURL(), project, PMName, PMEmail, projCustomer, projStatusName, 
				task, taskStatusName, taskAssignee, taskAssigneeEmail, sourceActionUserName, sourceActionUserEmail);
		 
		return notificationProperties;
	}
	
	/**
	 * 
	 * @param task
	 * 
	 * @return Name of the task Owner or Blank String if the method parameter or assignee is null
	 * 
	 * @throws SQLException
	 * @throws Exception
	 */
	public String getTaskAssigneeName(ProjectWcTask task) throws SQLException, Exception{
		// Starts as "", so a null task yields a blank name. An owner ID with no value also returns
		// "".
		String assigneeName = "";
		if (task != null){
			String taskOwnerID = task.getOwnerID();
			if (!StringUtils.checkForValue(taskOwnerID))
				return "";
			if (task.isOwnerGroup()){ 
				assigneeName = getGroupName(taskOwnerID); 
			}else {
				assigneeName = getUserName(taskOwnerID);
			}
		}
		return assigneeName;
	}

	/**
	 * Loads the task with the given ID.
	 * @param taskID
	 * @return the task, or null if it could not be loaded or is deleted
	 * @throws SQLException
	 * @throws Exception
	 */
	public ProjectWcTask getTask(String taskID) throws SQLException, Exception{
		// Returns null both when the load fails and when the task is marked deleted. Both cases
		// log the same FINER message, so callers cannot tell them apart.
		ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
		ProjectWcTask task = new ProjectWcTask();
		if (taskDB.load(ctx, taskID, task)){
			if (!task.isDeleted())
				return task;
			else {
				logger.log(Level.FINER, "TaskEventHandlerMgr:getTask > The system could not load ProjectWcTask with ID:"+ taskID +". It might have also been deleted.");
				return null;
			}	
		} else {
			logger.log(Level.FINER, "TaskEventHandlerMgr:getTask > The system could not load ProjectWcTask with ID:"+ taskID +". It might have also been deleted.");
			return null;
		}
	}
	
	/**
	 * Loads the task status with the given ID.
	 * @param taskStatusID
	 * @return the status, or null if it could not be loaded or is deleted
	 * @throws SQLException
	 * @throws Exception
	 */
	public WcStatus getTaskStatus(String taskStatusID) throws SQLException, Exception{
		// Same contract as getTask: a failed load and a deleted status both yield null with the
		// same log message.
		WcStatusDB taskStatusDB = new WcStatusDB();
		WcStatus status = new WcStatus();
		if (taskStatusDB.load(ctx, taskStatusID, status)){
			if (!status.isDeleted())
				return status;
			else {
				logger.log(Level.FINER, "TaskEventHandlerMgr:getTaskStatus > The system could not load WCStatus with ID:"+ taskStatusID +". It might have also been deleted.");
				return null;
			}	
		} else {
			logger.log(Level.FINER, "TaskEventHandlerMgr:getTaskStatus > The system could not load WCStatus with ID:"+ taskStatusID +". It might have also been deleted.");
			return null;
		}
	}


}
