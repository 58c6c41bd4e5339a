/*
 * Builds a database view with one row for each link between a project document entry and a project
 * WC task, on the version the entry points to. Each row joins that entry with the task-document
 * link, the task, its task type and its status. getQuery pairs source columns with the generated
 * view columns from getTable, adds a task name computed by a database procedure, and chains four
 * inner joins under a filter on deleted flags. Because the select list calls
 * GET_PROJECT_WCTASK_NAME, procedureDependencies reports that procedure alongside the five tables
 * listed in tableDependencies.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectWCTaskDocVersionInfoQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

public class ProjectWCTaskDocVersionInfoQView extends QView {


	@Override
	public QProjectWCTaskDocVersionInfoQView getTable() {
		return QProjectWCTaskDocVersionInfoQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery() {
		var q = getTable();
		var projectDocs = new QProjectDocsTable();
		var projectWCTaskDocuments = new QProjectWCTaskDocumentsTable();
		var projectWCTasks = new QProjectWCTasksTable();
		// Task types are reached through projectWCTasks.taskTypeID, which is used only in the
		// join; its value reaches the view as wcttID.
		var wCTaskType = new QWCTaskTypeTable();
		// Statuses are matched on taskStatusID, and only their statusName, statusType and
		// translationTag are selected, as the wctTaskStatus* columns.
		var wcStatuses = new QWCStatusesTable();


		// Source and view names differ in places: projectWCTasks.projectID fills q.pID,
		// estimatedDAte fills wctEstimatedDate and overDueNotificationSentAt fills
		// wctODueNotificationSentAt. Renaming either side therefore means editing the pair.
		// ptdvTaskName is not read from a column. stringFunction computes it per row by passing
		// the link's taskId to GET_PROJECT_WCTASK_NAME, which is why that procedure is listed in
		// procedureDependencies.
		var selection = list()
				.add(projectDocs.id, q.pfdvID)
				.add(projectDocs.deleted, q.pfdvDeleted)
				.add(projectDocs.lastModified, q.pfdvLastModified)
				.add(projectDocs.projectId, q.pfdvProjectID)
				.add(projectDocs.folderId, q.pfdvFolderID)
				.add(projectDocs.docId, q.pfdvDocID)
				.add(projectDocs.versionId, q.pfdvVersionID)
				.add(projectDocs.templateLink, q.pfdvTemplateLink)
				.add(projectWCTaskDocuments.id, q.ptdvID)
				.add(projectWCTaskDocuments.deleted, q.ptdvDeleted)
				.add(projectWCTaskDocuments.lastModified, q.ptdvLastModified)
				.add(projectWCTaskDocuments.projectId, q.ptdvProjectID)
				.add(projectWCTaskDocuments.taskId, q.ptdvTaskID)
				.add(projectWCTaskDocuments.docVersionID, q.ptdvDocVersionID)
				.add(stringFunction(ProcedureSpecification.GET_PROJECT_WCTASK_NAME, projectWCTaskDocuments.taskId), q.ptdvTaskName)
				.add(projectWCTasks.id, q.wctTaskID)
				.add(projectWCTasks.deleted, q.wctDeleted)
				.add(projectWCTasks.lastModified, q.wctLastModified)
				.add(projectWCTasks.projectID, q.pID)
				.add(wCTaskType.id, q.wcttID)
				.add(wCTaskType.deleted, q.wcttDeleted)
				.add(wCTaskType.lastModified, q.wcttLastModified)
				.add(wCTaskType.typeName, q.wcttTypeName)
				.add(wCTaskType.description, q.wcttDescription)
				.add(wCTaskType.creatorID, q.wcttCreatorID)
				.add(wCTaskType.finishIfCompeleted, q.wcttFinishIfCompeleted)
				.add(wCTaskType.approximateLength, q.wcttApproximateLength)
				.add(wCTaskType.approximateTime, q.wcttApproximateTime)
				.add(wCTaskType.properties, q.wcttProperties)
				.add(wCTaskType.defDocAttrCatId, q.wcttDefDocAttrCatID)
				.add(wCTaskType.defDocFolderName, q.wcttDefDocFolderName)
				.add(wCTaskType.documentsPrefs, q.wcttDocumentsPrefs)
				.add(wCTaskType.discussionsPrefs, q.wcttDiscussionsPrefs)
				.add(wCTaskType.discussionContext, q.wcttDiscussionContext)
				.add(wCTaskType.showDocumentDiscussions, q.wcttShowDocumentDiscussions)
				.add(wCTaskType.restrictAssignees, q.wcttRestrictAssignees)
				.add(wCTaskType.mainAssigneeID, q.wcttMainAssigneeID)
				.add(wCTaskType.emptySpecCleanProjAttr, q.wcttEmptySpecCleanProjAttr)
				.add(wCTaskType.notifyCreator, q.wcttNotifyCreator)
				.add(wCTaskType.automaticallyDeleted, q.wcttAutomaticallyDeleted)
				.add(wCTaskType.deepValidation, q.wcttDeepValidation)
				.add(wCTaskType.dueDateAttributeID, q.wcttDueDateAttributeID)
				.add(wCTaskType.dueDateOffset, q.wcttDueDateOffset)
				.add(wCTaskType.dueDateEditable, q.wcttDueDateEditable)
				.add(wCTaskType.passwdReqOnCompletion, q.wcttPasswdReqOnCompletion)
				.add(wCTaskType.dashboardID, q.wcttDashboardID)
				.add(wCTaskType.creationDashboardID, q.wcttCreationDashboardID)
				.add(wCTaskType.executionDashboardID, q.wcttExecutionDashboardID)
				.add(wCTaskType.executionDashboardOpensViewer, q.wcttExecutionDashboardOpensViewer)
				.add(projectWCTasks.taskName, q.wctTaskName)
				.add(projectWCTasks.taskDescription, q.wctTaskDescription)
				.add(projectWCTasks.taskStatusID, q.wctTaskStatusID)
				.add(wcStatuses.statusName, q.wctTaskStatusName)
				.add(wcStatuses.statusType, q.wctTaskStatusType)
				.add(wcStatuses.translationTag, q.wctTaskStatusTranslTag)
				.add(projectWCTasks.taskOwnerID, q.wctTaskOwnerID)
				.add(projectWCTasks.delegateId, q.wctTaskDelegateID)
				.add(projectWCTasks.groupOwner, q.wctGroupOwner)
				.add(projectWCTasks.taskCreatorID, q.wctTaskCreatorID)
				.add(projectWCTasks.creatorDelegateId, q.wctTaskCreatorDelegateID)
				.add(projectWCTasks.prevOwnerId, q.wctPrevOwnerID)
				.add(projectWCTasks.previousOwnerGroup, q.wctPreviousOwnerGroup)
				.add(projectWCTasks.dueDate, q.wctDueDate)
				.add(projectWCTasks.startedDate, q.wctStartedDate)
				.add(projectWCTasks.estimatedDAte, q.wctEstimatedDate)
				.add(projectWCTasks.completedDAte, q.wctCompletedDate)
				.add(projectWCTasks.createdDate, q.wctCreatedDate)
				.add(projectWCTasks.leadTime, q.wctLeadTime)
				.add(projectWCTasks.overDueNotificationSent, q.wctOverDueNotificationSent)
				.add(projectWCTasks.overDueNotificationSentAt, q.wctODueNotificationSentAt)
				.add(projectWCTasks.linkPredecessorsDocs, q.wctLinkPredecessorsDocs)
				.add(projectWCTasks.startTaskCondition, q.wctStartTaskCondition)
				.add(projectWCTasks.allowManualStart, q.wctAllowManualStart)
				.add(projectWCTasks.newProjectStatusID, q.wctNewProjectStatusID)
				.add(projectWCTasks.masterID, q.wctMasterID)
				.add(projectWCTasks.mainAssigneeID, q.wctMainAssigneeID)
				.add(projectWCTasks.iSWF, q.wctIsWF)
				.add(projectWCTasks.dueDateAttributeID, q.wctDueDateAttributeID)
				.add(projectWCTasks.dueDateOffset, q.wctDueDateOffset)
				.add(projectWCTasks.signedTask, q.wctSignedTask)
				.build();

		// The task-document link must have the same projectId as the project doc entry, and a
		// docVersionID equal to the entry's versionId. The task must then match that link on both
		// projectID and id, so a link is never paired with a task from another project. A version
		// linked to two tasks yields two rows, and an unlinked one yields none. Because every join
		// is inner, a task with no matching type or status also drops out. The where clause keeps
		// only rows whose five deleted flags are false, so every deleted column the view exposes
		// reads false.
		return query()
			.select(selection)
			.from(projectDocs)
			.join(projectWCTaskDocuments).on(projectWCTaskDocuments.projectId.eq(projectDocs.projectId)
					.and(projectWCTaskDocuments.docVersionID.eq(projectDocs.versionId))
			)
			.join(projectWCTasks).on(projectWCTasks.projectID.eq(projectWCTaskDocuments.projectId)
					.and(projectWCTasks.id.eq(projectWCTaskDocuments.taskId))
			)
			.join(wCTaskType).on(projectWCTasks.taskTypeID.eq(wCTaskType.id))
			.join(wcStatuses).on(projectWCTasks.taskStatusID.eq(wcStatuses.id))
			.where(
					projectDocs.deleted.isFalse()
					.and(projectWCTasks.deleted.isFalse())
					.and(projectWCTaskDocuments.deleted.isFalse())
					.and(wCTaskType.deleted.isFalse())
					.and(wcStatuses.deleted.isFalse())
			);
	}

	/**
	 * Names the five tables that getQuery joins; a join added there needs its table added here
	 * too.
	 */
	@Override
	public List<TableSpecification> tableDependencies() {
		return List.of(
				TableSpecification.PROJECT_WCTASK_DOCUMENTS,
				TableSpecification.PROJECT_DOCS,
				TableSpecification.WCTASK_TYPE,
				TableSpecification.WC_STATUSES,
				TableSpecification.PROJECT_TASKS);
	}

	/**
	 * No other view is read, so this list is empty.
	 */
	@Override
	public List<ViewSpecification> viewDependencies() {
		return Collections.emptyList();
	}

	/**
	 * Listed because getQuery calls this procedure to fill ptdvTaskName.
	 */
	@Override
	public List<ProcedureSpecification> procedureDependencies() {
		return List.of(ProcedureSpecification.GET_PROJECT_WCTASK_NAME);
	}

}
