package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.view.DocVersionView;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The data of a task event mail: the project data, the task with its status and assignee, the
 * link to the task's execution page, and the details the single task events add.
 */
public class TaskNotificationProperties extends ProjectNotificationProperties {

	private static final long serialVersionUID = 1L;

	private ProjectWcTask task;
	private String taskStatusName;
	private String taskAssignee;
	private String taskAssigneeEmail;
	private String taskLink;

	private String changedName;
	private String changedDescription;
	private Vector<ProjectWcTask> originalPredecessors;
	private Vector<ProjectWcTask> currentPredecessors;
	private Map<String, String> changedSpecifications;
	private List<DocVersionView> changedDocuments;
	private boolean unlink;
	private ProjectWcTaskChecklistItem changedChecklistItem;
	private WcTaskTypeChecklistItem checklistItemDefinition;

	public TaskNotificationProperties(String hostURL, Project project, String projectManager, String projectManagerEmail,
			String projectCustomer, String projectStatusName, ProjectWcTask task, String taskStatusName, String taskAssignee,
			String taskAssigneeEmail, Operator operator) {
		super(hostURL, project, projectManager, projectManagerEmail, projectCustomer, projectStatusName, operator);
		setTaskData(task, taskStatusName, taskAssignee, taskAssigneeEmail);
	}

	public TaskNotificationProperties(String hostURL, Project project, String projectManager, String projectManagerEmail,
			String projectCustomer, String projectStatusName, ProjectWcTask task, String taskStatusName, String taskAssignee,
			String taskAssigneeEmail, String sourceActionUserName, String sourceActionUserEmail) {
		super(hostURL, project, projectManager, projectManagerEmail, projectCustomer, projectStatusName, sourceActionUserName,
				sourceActionUserEmail);
		setTaskData(task, taskStatusName, taskAssignee, taskAssigneeEmail);
	}

	private void setTaskData(ProjectWcTask task, String taskStatusName, String taskAssignee, String taskAssigneeEmail) {
		this.task = task;
		this.taskStatusName = taskStatusName;
		this.taskAssignee = taskAssignee;
		this.taskAssigneeEmail = taskAssigneeEmail;
		this.taskLink = generateTaskLink(task.getObjectID(), task.getProjectID());
	}

	public String getTaskLink() {
		return taskLink;
	}

	public void updateTaskLink(String URLValue) {
		this.taskLink = URLValue;
	}

	/** An unchanged name or description is passed as null. */
	public void setTaskGeneralInfoData(String changedName, String changedDescription) {
		this.changedName = changedName;
		this.changedDescription = changedDescription;
	}

	public void setPredecessorsData(Vector<ProjectWcTask> originalPredecessors, Vector<ProjectWcTask> currentPredecessors) {
		this.originalPredecessors = originalPredecessors;
		this.currentPredecessors = currentPredecessors;
	}

	public void setSpecificationsData(Map<String, String> changedSpecifications) {
		this.changedSpecifications = changedSpecifications;
	}

	public void setChangedDocumentList(List<DocVersionView> changedDocuments) {
		this.changedDocuments = changedDocuments;
	}

	public void setIsUnlink(boolean unlink) {
		this.unlink = unlink;
	}

	public void setChangedChecklistItem(ProjectWcTaskChecklistItem changedChecklistItem, WcTaskTypeChecklistItem checklistItemDefinition) {
		this.changedChecklistItem = changedChecklistItem;
		this.checklistItemDefinition = checklistItemDefinition;
	}
}
