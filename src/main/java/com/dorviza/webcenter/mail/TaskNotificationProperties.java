/*
 * Extends the project event data with one task and writes a task element after everything the
 * project part writes. Both constructors store the task data at once, which also builds the task
 * link from the task's ID and its project ID; updateTaskLink can replace that link later. The task
 * event code then calls only the setters its event needs, and the inherited field and list helpers
 * leave out the details that were never set.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.Xml;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The data of a task event mail: the project data, the task with its status and assignee, the
 * link to the task's execution page, and the details the single task events add.
 */
public class TaskNotificationProperties extends ProjectNotificationProperties {

	private static final long serialVersionUID = 1L;

	/**
	 * Must not be null: setTaskData reads its IDs, and writeDataXML reads its name, description
	 * and due date.
	 */
	private ProjectWcTask task;
	private String taskStatusName;
	private String taskAssignee;
	private String taskAssigneeEmail;
	private String taskLink;

	/**
	 * Null when unchanged, so only a changed name or description gets an element.
	 */
	private String changedName;
	private String changedDescription;
	private Vector<ProjectWcTask> originalPredecessors;
	private Vector<ProjectWcTask> currentPredecessors;
	private Map<String, String> changedSpecifications;
	private List<DocVersionView> changedDocuments;
	private boolean unlink;
	/**
	 * When set, the checklist element shows the definition's item name, or the item's object ID
	 * when no definition was given.
	 */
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
		// Built from the task's own project ID and not from the project passed to the constructor.
		this.taskLink = generateTaskLink(task.getObjectID(), task.getProjectID());
	}

	public String getTaskLink() {
		return taskLink;
	}

	/**
	 * The given value replaces the generated link and is what writeDataXML writes from then on.
	 */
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

	/** The project data, then the task and the details its event set. */
	@Override
	protected void writeDataXML(StringBuffer buf) {
		// The project part comes first, so the task element follows the source-user element in the
		// XML.
		super.writeDataXML(buf);
		buf.append(Xml.getBeginTag("task"));
		field(buf, "id", task.getObjectID());
		field(buf, "name", task.getName());
		field(buf, "description", task.getDescription());
		field(buf, "due_date", task.getDueDate());
		field(buf, "status", taskStatusName);
		field(buf, "assignee", taskAssignee);
		field(buf, "assignee_email", taskAssigneeEmail);
		field(buf, "link", taskLink);
		field(buf, "changed_name", changedName);
		field(buf, "changed_description", changedDescription);
		// Both predecessor lists are written, as task names, so that the template can compare the
		// old set with the new one.
		list(buf, "original_predecessors", originalPredecessors == null ? null : originalPredecessors.stream().map(ProjectWcTask::getName).toList());
		list(buf, "current_predecessors", currentPredecessors == null ? null : currentPredecessors.stream().map(ProjectWcTask::getName).toList());
		// Each changed specification becomes a name and value pair; a null value leaves only its
		// name element.
		if (changedSpecifications != null) {
			buf.append(Xml.getBeginTag("changed_specifications"));
			for (Map.Entry<String, String> spec : changedSpecifications.entrySet()) {
				buf.append(Xml.getBeginTag("specification"));
				field(buf, "name", spec.getKey());
				field(buf, "value", spec.getValue());
				buf.append(Xml.getEndTag("specification"));
			}
			buf.append(Xml.getEndTag("changed_specifications"));
		}
		// Each changed document is written by the name of its document, read through getDoc().
		list(buf, "changed_documents", changedDocuments == null ? null : changedDocuments.stream().map(d -> d.getDoc().getName()).toList());
		// Like the other primitive flags, this is always written, as "true" or "false".
		field(buf, "unlink", unlink);
		if (changedChecklistItem != null) {
			field(buf, "checklist_item", checklistItemDefinition != null ? checklistItemDefinition.getItemName() : changedChecklistItem.getObjectID());
		}
		buf.append(Xml.getEndTag("task")).append("\r\n");
	}
}
