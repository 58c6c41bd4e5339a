/*
 * Binds each column of the project task table to the ProjectWcTask getter and setter used to read
 * and write it, then groups the bindings into two mappings. dataLoader covers the task's data
 * columns, and migrationXMLLoader reads only status and the workflow flag. ID, the deleted flag
 * and last-modified time are bound but kept out of both mappings. Every member is static and
 * package-private, so classes in this package can build queries from them. Lead time and due-date
 * offset convert between seconds and milliseconds: a held 90,500 ms is written as 90 and read back
 * as 90,000 ms.
 */
package com.dorviza.webcenter.dal.workflowtask;

import com.dorviza.webcenter.core.BindingLink;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.generated.QPROJECTWCTasksTable;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.ProjectWcTask;

import java.sql.Timestamp;

class ProjectTaskDB {
	/**
	 * Every binding and both mappings refer to this one generated table instance.
	 */
	final static QPROJECTWCTasksTable TABLE = QPROJECTWCTasksTable.TABLE;

	/**
	 * ID, DELETED and LAST_MODIFIED use BaseObject method references, which work for ProjectWcTask
	 * because it inherits from BaseObject. None of the three is added to dataLoader or
	 * migrationXMLLoader.
	 */
	final static BindingLink<ProjectWcTask, String> ID = TABLE.id
			.link(BaseObject::getObjectID, BaseObject::setObjectID);

	/**
	 * Flag columns such as this one are bound as Short, so their getters and setters exchange
	 * short values, not booleans. The same holds for the other Short bindings below.
	 */
	final static BindingLink<ProjectWcTask, Short> DELETED = TABLE.deleted
			.link(BaseObject::isDeleted, BaseObject::setDeleted);

	final static BindingLink<ProjectWcTask, Timestamp> LAST_MODIFIED = TABLE.lastModified
			.link(BaseObject::getModTimeStamp, BaseObject::setModTimeStamp);

	final static BindingLink<ProjectWcTask, String> PROJECT_ID = TABLE.projectID
			.link(ProjectWcTask::getProjectID, ProjectWcTask::setProjectID);

	final static BindingLink<ProjectWcTask, String> TASK_TYPE_ID = TABLE.taskTypeID
			.link(ProjectWcTask::getTaskTypeID, ProjectWcTask::setTaskTypeID);

	final static BindingLink<ProjectWcTask, String> NAME = TABLE.taskName
			.link(ProjectWcTask::getName, ProjectWcTask::setName);

	final static BindingLink<ProjectWcTask, String> DESCRIPTION = TABLE.taskDescription
			.link(ProjectWcTask::getDescription, ProjectWcTask::setDescription);

	final static BindingLink<ProjectWcTask, String> STATUS_ID = TABLE.taskStatusID
			.link(ProjectWcTask::getStatusID, ProjectWcTask::setStatusID);

	/**
	 * Loading writes the owner through configureOwnerId instead of a plain setter, so whatever
	 * that method does runs for every loaded row. PREVIOUS_OWNER_ID does the same through
	 * configurePreviousOwnerId.
	 */
	final static BindingLink<ProjectWcTask, String> OWNER_ID = TABLE.taskOwnerID
			.link(ProjectWcTask::getOwnerID, ProjectWcTask::configureOwnerId);

	final static BindingLink<ProjectWcTask, String> CREATOR_ID = TABLE.taskCreatorID
			.link(ProjectWcTask::getCreatorID, ProjectWcTask::setCreatorID);

	/**
	 * The date bindings pass Timestamp values straight through with no conversion, unlike the lead
	 * time and due-date offset bindings.
	 */
	final static BindingLink<ProjectWcTask, Timestamp> DUE_DATE = TABLE.dueDate
			.link(ProjectWcTask::getDueDate, ProjectWcTask::setDueDate);

	final static BindingLink<ProjectWcTask, Timestamp> STARTED_DATE = TABLE.startedDate
			.link(ProjectWcTask::getStartedDate, ProjectWcTask::setStartedDate);

	final static BindingLink<ProjectWcTask, Timestamp> ESTIMATED_DATE = TABLE.estimatedDAte
			.link(ProjectWcTask::getEstimatedDate, ProjectWcTask::setEstimatedDate);

	final static BindingLink<ProjectWcTask, Timestamp> COMPLETED_DATE = TABLE.completedDAte
			.link(ProjectWcTask::getActualCompletedDate, ProjectWcTask::setActualCompletedDate);

	final static BindingLink<ProjectWcTask, String> PREVIOUS_OWNER_ID = TABLE.prevOwnerId
			.link(ProjectWcTask::getPreviousOwnerID, ProjectWcTask::configurePreviousOwnerId);

	final static BindingLink<ProjectWcTask, Timestamp> CREATED_DATE = TABLE.createdDate
			.link(ProjectWcTask::getCreatedDate, ProjectWcTask::setCreatedDate);

	/**
	 * The sent flag and OVERDUE_NOTIFICATION_SENT_AT are separate columns, each bound and written
	 * on its own.
	 */
	final static BindingLink<ProjectWcTask, Short> OVERDUE_NOTIFICATION_SENT = TABLE.overDueNotificationSent
			.link(ProjectWcTask::isOverdueNotificationSent, ProjectWcTask::setOverdueNotificationSent);

	final static BindingLink<ProjectWcTask, Short> GROUP_OWNER = TABLE.groupOwner
			.link(ProjectWcTask::isOwnerGroup, ProjectWcTask::setOwnerIsGroup);

	final static BindingLink<ProjectWcTask, Short> PREVIOUS_GROUP_OWNER = TABLE.previousOwnerGroup
			.link(ProjectWcTask::isPreviousOwnerGroup, ProjectWcTask::setPreviousOwnerIsGroup);

	final static BindingLink<ProjectWcTask, Short> START_TASK_CONDITION = TABLE.startTaskCondition
			.link(ProjectWcTask::getStartTaskOption, ProjectWcTask::setStartTaskOption);

	final static BindingLink<ProjectWcTask, Short> ALLOW_MANUAL_START = TABLE.allowManualStart
			.link(ProjectWcTask::getAllowManualStart, ProjectWcTask::setAllowManualStart);

	final static BindingLink<ProjectWcTask, String> NEW_PROJECT_STATUS_ID = TABLE.newProjectStatusID
			.link(ProjectWcTask::getNewProjectStatusID, ProjectWcTask::setNewProjectStatus);

	// Stored in seconds, held in milliseconds
	final static BindingLink<ProjectWcTask, Integer> LEAD_TIME = TABLE.leadTime
			.link(task -> (int) (task.getLeadTime() / 1000L), (task, value) -> task.setLeadTime(value * 1000L));

	final static BindingLink<ProjectWcTask, Short> LINK_PREDECESSOR_DOCS = TABLE.linkPredecessorsDocs
			.link(ProjectWcTask::getLinkPredecsDocs, ProjectWcTask::setLinkPredecsDocs);

	/**
	 * These XML bindings target ProjectWcTask, while OldProjectTaskDataTable binds the same two
	 * columns to WorkflowTaskData. Both bind them as byte[].
	 */
	final static BindingLink<ProjectWcTask, byte[]> WORKFLOW_XML = TABLE.workflowXML
			.link(ProjectWcTask::getWorkflowXML, ProjectWcTask::setWorkflowXML);

	final static BindingLink<ProjectWcTask, byte[]> REPORT_XML = TABLE.wfReportXML
			.link(ProjectWcTask::getWfReportXML, ProjectWcTask::setWfReportXML);

	final static BindingLink<ProjectWcTask, String> MASTER_ID = TABLE.masterID
			.link(ProjectWcTask::getMasterID, ProjectWcTask::setMasterID);

	final static BindingLink<ProjectWcTask, Timestamp> OVERDUE_NOTIFICATION_SENT_AT = TABLE.overDueNotificationSentAt
			.link(ProjectWcTask::getOverdueNotificationSentAt, ProjectWcTask::setOverdueNotificationSentAt);

	final static BindingLink<ProjectWcTask, String> MAIN_ASSIGNEE_ID = TABLE.mainAssigneeID
			.link(ProjectWcTask::getMainAssigneeID, ProjectWcTask::setMainAssigneeID);

	final static BindingLink<ProjectWcTask, Short> IS_WORKFLOW = TABLE.iSWF
			.link(ProjectWcTask::isWorkflowTask, ProjectWcTask::setIsWorkflowTask);

	final static BindingLink<ProjectWcTask, String> DUE_DATE_ATTRIBUTE_ID = TABLE.dueDateAttributeID
			.link(ProjectWcTask::getDueDateAttributeID, ProjectWcTask::setDueDateAttributeID);

	// Stored in seconds, held in milliseconds
	final static BindingLink<ProjectWcTask, Integer> DUE_DATE_OFFSET = TABLE.dueDateOffset
			.link(task -> (int) (task.getDueDateOffset() / 1000L), (task, integer) -> task.setDueDateOffset(integer * 1000L));

	final static BindingLink<ProjectWcTask, String> DELEGATE_ID = TABLE.delegateId
			.link(ProjectWcTask::getDelegateID, ProjectWcTask::setDelegateID);

	final static BindingLink<ProjectWcTask, String> CREATOR_DELEGATE_ID = TABLE.creatorDelegateId
			.link(ProjectWcTask::getCreatorDelegateID, ProjectWcTask::setCreatorDelegateID);

	final static BindingLink<ProjectWcTask, Short> SIGNED_TASK = TABLE.signedTask
			.link(ProjectWcTask::isSigned, ProjectWcTask::setIsSigned);

	final static BindingLink<ProjectWcTask, String> WORKFLOW_SIGNATURE = TABLE.workflowSignature
			.link(ProjectWcTask::getWorkflowSignature, ProjectWcTask::setWorkflowSignature);

	/**
	 * Includes both XML blobs, so every load through this mapping reads them along with the other
	 * data columns, unlike the XML-only mappings in OldProjectTaskDataTable.
	 */
	final static MappingDefinition<ProjectWcTask> dataLoader = MappingDefinition.builder(ProjectWcTask.class, TABLE)
			.add(PROJECT_ID)
			.add(TASK_TYPE_ID)
			.add(NAME)
			.add(DESCRIPTION)
			.add(STATUS_ID)
			.add(OWNER_ID)
			.add(CREATOR_ID)
			.add(DUE_DATE)
			.add(STARTED_DATE)
			.add(ESTIMATED_DATE)
			.add(COMPLETED_DATE)
			.add(PREVIOUS_OWNER_ID)
			.add(CREATED_DATE)
			.add(OVERDUE_NOTIFICATION_SENT)
			.add(GROUP_OWNER)
			.add(PREVIOUS_GROUP_OWNER)
			.add(START_TASK_CONDITION)
			.add(ALLOW_MANUAL_START)
			.add(NEW_PROJECT_STATUS_ID)
			.add(LEAD_TIME)
			.add(LINK_PREDECESSOR_DOCS)
			.add(WORKFLOW_XML)
			.add(REPORT_XML)
			.add(MASTER_ID)
			.add(OVERDUE_NOTIFICATION_SENT_AT)
			.add(MAIN_ASSIGNEE_ID)
			.add(IS_WORKFLOW)
			.add(DUE_DATE_ATTRIBUTE_ID)
			.add(DUE_DATE_OFFSET)
			.add(DELEGATE_ID)
			.add(CREATOR_DELEGATE_ID)
			.add(SIGNED_TASK)
			.add(WORKFLOW_SIGNATURE)
			.build();

	/**
	 * Reuses the STATUS_ID and IS_WORKFLOW bindings from dataLoader, so both mappings convert
	 * these two columns the same way and a change to either binding affects both.
	 */
	final static MappingDefinition<ProjectWcTask> migrationXMLLoader = MappingDefinition.builder(ProjectWcTask.class, TABLE)
			.add(STATUS_ID)
			.add(IS_WORKFLOW)
			.build();
}
