/*
 * Defines the database view listing open tasks in live projects as the SQL union of two selects
 * over the project tasks table, one for tasks owned by a group and one for tasks owned by a user.
 * Each select joins the task's project, project status, task status, task type and previous owner,
 * and maps every source expression onto a column of the generated view model returned by getTable.
 * The two selects must produce the same columns in the same order. The dependency methods name the
 * tables and the one view that the query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectUsersGroupsRolesQView;
import com.dorviza.wcr.db.generated.definition.view.QProjectWCtaskTodoQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectWCtaskTodoQView  extends QView {

	@Override
	public QProjectWCtaskTodoQView getTable() {
		// Returns the shared static view model, whose column paths serve as the output aliases for
		// both halves of the union.
		return QProjectWCtaskTodoQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery() {
		// The same q is used for both selection lists, so each view column has exactly one target
		// path. SQL matches UNION ALL columns by position, so any column added to, removed from or
		// moved in one list must get the same change at the same place in the other.
		QProjectWCtaskTodoQView q = getTable();

		// ---------------------- First part of union: tasks owned by a group
		QProjectWCTasksTable task = new QProjectWCTasksTable("Task");
		QProjectsTable project = new QProjectsTable("Project");   
		QProjectStatusesTable projectStatus  =  new QProjectStatusesTable("ProjectStatus");
		QWCTaskTypeTable taskType = new QWCTaskTypeTable("TaskType");
		QWCStatusesTable status = new QWCStatusesTable("Status");
		QGroupsTable ownerG = new QGroupsTable("OwnerG");
		// The GroupRole view is left-joined on the owning group and the task's project. Its
		// assignedToGroup column decides in the where clause whether a task owned by a role group
		// is kept, and its uID fills wctOwnerUserID.
		QProjectUsersGroupsRolesQView vGroupRole = new QProjectUsersGroupsRolesQView("GroupRole");
		QGroupsTable prevOwnerG = new QGroupsTable("PrevOwnerG");
		QUsersTable prevOwnerU = new QUsersTable("PrevOwnerU");
		
		// Pairs each source expression with its view column. wcttHasWorkflow is derived rather
		// than copied: it is "0" when the task type has no workflowXML (including when no task
		// type row joined) and "1" otherwise. The four previous-owner columns first test whether
		// any previous owner exists and then which kind it is. For example, prevOwnerId 7 with
		// previousOwnerGroup false gives an empty group name, a null isRole, and the first and
		// last names of user 7. The same id with previousOwnerGroup true gives the group's name
		// and isRole, and empty user names.
		QList selections= list()
			.add(task.id,							q.wctTaskID)
			.add(task.deleted,						q.wctDeleted)
			.add(task.lastModified,					q.wctLastModified)
			.add(task.projectID,					q.pID)
			.add(project.projectName,				q.pProjectName)
			.add(project.statusId,					q.pStatusID)
			.add(projectStatus.isActiveFlag,		q.pIsProjectStatusActive)
			.add(project.groupPM,					q.pGroupPM)
			.add(project.managerId,					q.pManagerID)
			.add(project.thumbnailUrl,				q.pThumbnailUrl)
			.add(project.thumbnailFPID,				q.pThumbnailFPID)
			.add(taskType.id,						q.wcttID)
			.add(taskType.deleted,					q.wcttDeleted)
			.add(taskType.lastModified,				q.wcttLastModified)
			.add(taskType.typeName,					q.wcttTypeName)
			.add(taskType.description,				q.wcttDescription)
			.add(taskType.creatorID,				q.wcttCreatorID)
			.add(taskType.finishIfCompeleted,		q.wcttFinishIfCompeleted)
			.add(taskType.approximateLength,		q.wcttApproximateLength)
			.add(taskType.approximateTime,			q.wcttApproximateTime)
			.add(taskType.properties,				q.wcttProperties)
			.add(taskType.defDocAttrCatId,			q.wcttDefDocAttrCatID)
			.add(taskType.defDocFolderName,			q.wcttDefDocFolderName)
			.add(taskType.documentsPrefs,			q.wcttDocumentsPrefs)
			.add(taskType.discussionsPrefs,			q.wcttDiscussionsPrefs)
			.add(taskType.discussionContext, 		q.wcttDiscussionContext)
			.add(taskType.showDocumentDiscussions,	q.wcttShowDocumentDiscussions)
			.add(taskType.restrictAssignees,		q.wcttRestrictAssignees)
			.add(taskType.mainAssigneeID,			q.wcttMainAssigneeID)
			.add(taskType.emptySpecCleanProjAttr,	q.wcttEmptySpecCleanProjAttr)
			.add(taskType.notifyCreator,			q.wcttNotifyCreator)
			.add(taskType.automaticallyDeleted,		q.wcttAutomaticallyDeleted)
			.add(taskType.deepValidation,			q.wcttDeepValidation)
			.add(taskType.iconURL,					q.wcttIconURL)
			.add(caseBuilder()
						.when(taskType.workflowXML.isNull()).then(constant("0"))
						.otherwise(constant("1")),
																		q.wcttHasWorkflow)
			.add(taskType.dueDateAttributeID,		q.wcttDueDateAttributeID)
			.add(taskType.dueDateOffset,			q.wcttDueDateOffset)
			.add(taskType.dueDateEditable,			q.wcttDueDateEditable)
			.add(taskType.passwdReqOnCompletion,	q.wcttPasswdReqOnCompletion)
			.add(taskType.dashboardID,				q.wcttDashboardID)
			.add(taskType.creationDashboardID,		q.wcttCreationDashboardID)
			.add(taskType.executionDashboardID,		q.wcttExecutionDashboardID)
			.add(taskType.executionDashboardOpensViewer,		q.wcttExecutionDashboardOpensViewer)
			.add(task.taskName,						q.wctTaskName)
			.add(task.taskDescription,				q.wctTaskDescription)
			.add(task.taskStatusID,					q.wctTaskStatusID)
			.add(status.statusName,					q.wctTaskStatusName)
			.add(status.statusType,					q.wctTaskStatusType)
			.add(status.translationTag,				q.wctTaskStatusTranslTag)
			.add(status.iconURL,					q.wctIconURL)
			.add(task.taskOwnerID,					q.wctTaskOwnerID)
			.add(task.delegateId,					q.wctTaskDelegateID)
			.add(task.groupOwner,					q.wctGroupOwner)
			.add(ownerG.isRole,						q.wctOwnerIsRole)
			.add(vGroupRole.assignedToGroup,		q.pugrAssignedToGroup)
			.add(task.taskCreatorID,				q.wctTaskCreatorID)
			.add(task.creatorDelegateId, 			q.wctTaskCreatorDelegateID)
			.add(task.prevOwnerId,					q.wctPrevOwnerID)
			.add(task.previousOwnerGroup,			q.wctPreviousOwnerGroup)
			.add(task.dueDate,						q.wctDueDate)
			.add(task.startedDate,					q.wctStartedDate)
			.add(task.estimatedDAte,				q.wctEstimatedDate)
			.add(task.completedDAte,				q.wctCompletedDate)
			.add(task.createdDate,					q.wctCreatedDate)
			.add(task.leadTime,						q.wctLeadTime)
			.add(task.overDueNotificationSent,		q.wctOverDueNotificationSent)
			.add(task.overDueNotificationSentAt,	q.wctODueNotificationSentAt)
			.add(task.linkPredecessorsDocs,			q.wctLinkPredecessorsDocs)
			.add(task.startTaskCondition,			q.wctStartTaskCondition)
			.add(task.allowManualStart,				q.wctAllowManualStart)
			.add(task.newProjectStatusID,			q.wctNewProjectStatusID)
			.add(task.masterID,						q.wctMasterID)
			.add(task.mainAssigneeID,				q.wctMainAssigneeID)
			.add(task.iSWF,							q.wctIsWF)
			.add(task.dueDateAttributeID,			q.wctDueDateAttributeID)
			.add(task.dueDateOffset,				q.wctDueDateOffset)
			.add(task.signedTask,					q.wctSignedTask)
			.add(vGroupRole.uID,					q.wctOwnerUserID)
			.add(ownerG.groupName,					q.todoOwnerGroupName)
			.add(caseBuilder()
					.when(task.prevOwnerId.isNull()).then(constant(""))							// 		todoPrevOwnerGroupName
	   				.when(task.previousOwnerGroup.isFalse()).then(constant(""))
	   				.otherwise(prevOwnerG.groupName),		q.todoPrevOwnerGroupName)		
			.add(caseBuilder()
					.when(task.prevOwnerId.isNull()).then(nullValue())										// 		todoPrevOwnerIsRole
					.when(task.previousOwnerGroup.isFalse()).then(nullValue())
					.otherwise(prevOwnerG.isRole),			q.todoPrevOwnerIsRole)
					
			.add(caseBuilder()
					.when(task.prevOwnerId.isNull()).then(constant(""))							//		todoPrevOwnerUserFName
					.when(task.previousOwnerGroup.isTrue()).then(constant(""))
					.otherwise(prevOwnerU.firstName),		q.todoPrevOwnerUserFName)
			.add(caseBuilder()
					.when(task.prevOwnerId.isNull()).then(constant(""))							//		todoPrevOwnerUserLName
					.when(task.previousOwnerGroup.isTrue()).then(constant(""))
					.otherwise(prevOwnerU.lastName),		q.todoPrevOwnerUserLName).build();
		
		QUsersTable ownerU = new QUsersTable("OwnerU");
		// The inner joins drop a task when its project is a template or deleted, when its status
		// is deleted or has statusType 3 or higher, or when the project has no matching project
		// status row. The left joins keep the task and give nulls when the task type, owner or
		// previous owner row is missing. The where clause keeps undeleted, owned, group-owned
		// tasks whose owner group is not a role, or that have a GroupRole row for the task's
		// project. For example, a role group with no GroupRole row for the project gives a null
		// assignedToGroup, so the task is excluded. If the owner group is deleted, ownerG.isRole
		// is null and isFalse does not hold, so the task then survives only through a GroupRole
		// row.
		final WCRQuery<?> groupOwnerQuery = query()
				.select(selections)
				.from(task)
				.join(project)
					.on(project.isTemplate.isFalse()
						.and(project.deleted.isFalse())
						.and(project.id.eq(task.projectID)))
				.join(status)
					.on(status.statusType.lt(3)
						.and(status.deleted.isFalse())
						.and(status.id.eq(task.taskStatusID)))
				.leftJoin(taskType)
					.on(taskType.deleted.isFalse()
						.and(taskType.id.eq(task.taskTypeID)))
				.leftJoin(ownerU)
					.on(task.groupOwner.isFalse()
						.and(ownerU.id.eq(task.taskOwnerID))
						.and(ownerU.deleted.isFalse()))
				.leftJoin(prevOwnerU)
					.on(task.previousOwnerGroup.isFalse()
						.and(prevOwnerU.id.eq(task.prevOwnerId)))
				.leftJoin(ownerG)
					.on(task.groupOwner.isTrue()
						.and(ownerG.id.eq(task.taskOwnerID))
						.and(ownerG.deleted.isFalse()))
				.leftJoin(vGroupRole)
					.on(vGroupRole.gID.eq(task.taskOwnerID)
						.and(vGroupRole.pID.eq(task.projectID)))
				.leftJoin(prevOwnerG)
					.on(task.previousOwnerGroup.isTrue()
						.and(prevOwnerG.id.eq(task.prevOwnerId)))
				.join(projectStatus)
					.on(projectStatus.id.eq(project.statusId))
				.where(task.deleted.isFalse()
					.and(task.taskOwnerID.isNotNull())
					.and(task.groupOwner.isTrue())
					.and(ownerG.isRole.isFalse().or(vGroupRole.assignedToGroup.isNotNull())));
		
		// ---------------------- Second part of union: tasks owned by a user
		QProjectsTable otherProject = new QProjectsTable("Project");   
		// These second-half aliases reuse the same SQL alias names as the first half. Each SELECT
		// of a union has its own alias scope, so the names cannot clash. The task path is shared
		// by both halves.
		QProjectStatusesTable otherProjectStatus  =  new QProjectStatusesTable("ProjectStatus");
		QWCTaskTypeTable otherTaskType = new QWCTaskTypeTable("TaskType");
		QWCStatusesTable otherStatus = new QWCStatusesTable("Status");
		QUsersTable otherOwnerU = new QUsersTable("OwnerU");
		QGroupsTable otherPrevOwnerG = new QGroupsTable("PrevOwnerG");
		QUsersTable otherPrevOwnerU = new QUsersTable("PrevOwnerU");
		
		final QList otherSelections= list()
			.add(task.id,							q.wctTaskID)
			.add(task.deleted,						q.wctDeleted)
			.add(task.lastModified,					q.wctLastModified)
			.add(task.projectID,					q.pID)
			.add(otherProject.projectName,				q.pProjectName)
			.add(otherProject.statusId,					q.pStatusID)
			.add(otherProjectStatus.isActiveFlag,		q.pIsProjectStatusActive)
			.add(otherProject.groupPM,					q.pGroupPM)
			.add(otherProject.managerId,					q.pManagerID)
			.add(otherProject.thumbnailUrl,				q.pThumbnailUrl)
			.add(otherProject.thumbnailFPID,				q.pThumbnailFPID)
			.add(otherTaskType.id,						q.wcttID)
			.add(otherTaskType.deleted,					q.wcttDeleted)
			.add(otherTaskType.lastModified,				q.wcttLastModified)
			.add(otherTaskType.typeName,					q.wcttTypeName)
			.add(otherTaskType.description,				q.wcttDescription)
			.add(otherTaskType.creatorID,				q.wcttCreatorID)
			.add(otherTaskType.finishIfCompeleted,		q.wcttFinishIfCompeleted)
			.add(otherTaskType.approximateLength,		q.wcttApproximateLength)
			.add(otherTaskType.approximateTime,			q.wcttApproximateTime)
			.add(otherTaskType.properties,				q.wcttProperties)
			.add(otherTaskType.defDocAttrCatId,			q.wcttDefDocAttrCatID)
			.add(otherTaskType.defDocFolderName,			q.wcttDefDocFolderName)
			.add(otherTaskType.documentsPrefs,			q.wcttDocumentsPrefs)
			.add(otherTaskType.discussionsPrefs,			q.wcttDiscussionsPrefs)
			.add(otherTaskType.discussionContext, 		q.wcttDiscussionContext)
			.add(otherTaskType.showDocumentDiscussions,	q.wcttShowDocumentDiscussions)
			.add(otherTaskType.restrictAssignees,		q.wcttRestrictAssignees)
			.add(otherTaskType.mainAssigneeID,			q.wcttMainAssigneeID)
			.add(otherTaskType.emptySpecCleanProjAttr,	q.wcttEmptySpecCleanProjAttr)
			.add(otherTaskType.notifyCreator,			q.wcttNotifyCreator)
			.add(otherTaskType.automaticallyDeleted,		q.wcttAutomaticallyDeleted)
			.add(otherTaskType.deepValidation,			q.wcttDeepValidation)
			.add(otherTaskType.iconURL,					q.wcttIconURL)
			.add(caseBuilder()
						.when(otherTaskType.workflowXML.isNull()).then(constant("0"))
						.otherwise(constant("1")),
																		q.wcttHasWorkflow)
			.add(otherTaskType.dueDateAttributeID,		q.wcttDueDateAttributeID)
			.add(otherTaskType.dueDateOffset,			q.wcttDueDateOffset)
			.add(otherTaskType.dueDateEditable,			q.wcttDueDateEditable)
			.add(otherTaskType.passwdReqOnCompletion,	q.wcttPasswdReqOnCompletion)
			.add(otherTaskType.dashboardID,				q.wcttDashboardID)
			.add(otherTaskType.creationDashboardID,		q.wcttCreationDashboardID)
			.add(otherTaskType.executionDashboardID,		q.wcttExecutionDashboardID)
			.add(otherTaskType.executionDashboardOpensViewer,		q.wcttExecutionDashboardOpensViewer)
			.add(task.taskName,						q.wctTaskName)
			.add(task.taskDescription,				q.wctTaskDescription)
			.add(task.taskStatusID,					q.wctTaskStatusID)
			.add(otherStatus.statusName,					q.wctTaskStatusName)
			.add(otherStatus.statusType,					q.wctTaskStatusType)
			.add(otherStatus.translationTag,				q.wctTaskStatusTranslTag)
			.add(otherStatus.iconURL,					q.wctIconURL)
			.add(task.taskOwnerID,					q.wctTaskOwnerID)
			.add(task.delegateId,					q.wctTaskDelegateID)
			.add(task.groupOwner,					q.wctGroupOwner)
			.addNull(q.wctOwnerIsRole)
			.addString("0", q.pugrAssignedToGroup)
			.add(task.taskCreatorID,				q.wctTaskCreatorID)
			.add(task.creatorDelegateId,			q.wctTaskCreatorDelegateID)
			.add(task.prevOwnerId,					q.wctPrevOwnerID)
			.add(task.previousOwnerGroup,			q.wctPreviousOwnerGroup)
			.add(task.dueDate,						q.wctDueDate)
			.add(task.startedDate,					q.wctStartedDate)
			.add(task.estimatedDAte,				q.wctEstimatedDate)
			.add(task.completedDAte,				q.wctCompletedDate)
			.add(task.createdDate,					q.wctCreatedDate)
			.add(task.leadTime,						q.wctLeadTime)
			.add(task.overDueNotificationSent,		q.wctOverDueNotificationSent)
			.add(task.overDueNotificationSentAt,	q.wctODueNotificationSentAt)
			.add(task.linkPredecessorsDocs,			q.wctLinkPredecessorsDocs)
			.add(task.startTaskCondition,			q.wctStartTaskCondition)
			.add(task.allowManualStart,				q.wctAllowManualStart)
			.add(task.newProjectStatusID,			q.wctNewProjectStatusID)
			.add(task.masterID,						q.wctMasterID)
			.add(task.mainAssigneeID,				q.wctMainAssigneeID)
			.add(task.iSWF,							q.wctIsWF)
			.add(task.dueDateAttributeID,			q.wctDueDateAttributeID)
			.add(task.dueDateOffset,				q.wctDueDateOffset)
			.add(task.signedTask,					q.wctSignedTask)
			.add(otherOwnerU.id,					q.wctOwnerUserID)
			.addString("", q.todoOwnerGroupName)
			.add(caseBuilder()
					.when(task.prevOwnerId.isNull()).then(constant(""))							// 		todoPrevOwnerGroupName
	   				.when(task.previousOwnerGroup.isFalse()).then(constant(""))
	   				.otherwise(otherPrevOwnerG.groupName),		q.todoPrevOwnerGroupName)		
			.add(caseBuilder()
					.when(task.prevOwnerId.isNull()).then(nullValue())										// 		todoPrevOwnerIsRole
					.when(task.previousOwnerGroup.isFalse()).then(nullValue())
					.otherwise(otherPrevOwnerG.isRole),			q.todoPrevOwnerIsRole)
					
			.add(caseBuilder()
					.when(task.prevOwnerId.isNull()).then(constant(""))							//		todoPrevOwnerUserFName
					.when(task.previousOwnerGroup.isTrue()).then(constant(""))
					.otherwise(otherPrevOwnerU.firstName),		q.todoPrevOwnerUserFName)
			.add(caseBuilder()
					.when(task.prevOwnerId.isNull()).then(constant(""))							//		todoPrevOwnerUserLName
					.when(task.previousOwnerGroup.isTrue()).then(constant(""))
					.otherwise(otherPrevOwnerU.lastName),		q.todoPrevOwnerUserLName)
			.build();
		
		// Applies the same project, task-status, task-type and project-status joins and filters as
		// the group half, but has no group or GroupRole join and no role test. The where clause
		// requires groupOwner false. Because OwnerU is a left join that also requires the user to
		// be undeleted, a task whose owner user is deleted still appears, with a null
		// wctOwnerUserID.
		final WCRQuery<?> userOwnerQuery = query()
				.select(otherSelections)
				.from(task)
				.join(otherProject)
					.on(otherProject.isTemplate.isFalse()
						.and(otherProject.deleted.isFalse())
						.and(otherProject.id.eq(task.projectID)))
				.join(otherStatus)
					.on(otherStatus.statusType.lt(3)
						.and(otherStatus.deleted.isFalse())
						.and(otherStatus.id.eq(task.taskStatusID)))
				.leftJoin(otherTaskType)
					.on(otherTaskType.deleted.isFalse()
						.and(otherTaskType.id.eq(task.taskTypeID)))
				.leftJoin(otherOwnerU)
					.on(task.groupOwner.isFalse()
						.and(otherOwnerU.id.eq(task.taskOwnerID))
						.and(otherOwnerU.deleted.isFalse()))
				.leftJoin(otherPrevOwnerU)
					.on(task.previousOwnerGroup.isFalse()
						.and(otherPrevOwnerU.id.eq(task.prevOwnerId)))
				.leftJoin(otherPrevOwnerG)
					.on(task.previousOwnerGroup.isTrue()
						.and(otherPrevOwnerG.id.eq(task.prevOwnerId)))
				.join(otherProjectStatus)
					.on(otherProjectStatus.id.eq(otherProject.statusId))
				.where(task.deleted.isFalse()
					.and(task.taskOwnerID.isNotNull())
					.and(task.groupOwner.isFalse()));
				
		// UNION ALL keeps every row without removing duplicates. The halves cannot share a task
		// because groupOwner is true in one and false in the other.
		return groupOwnerQuery.unionAll(userOwnerQuery);
	}

	/**
	 * Names each of the seven tables that getQuery joins or selects from. A table added to the
	 * query should also be listed here.
	 */
	@Override
	public List<TableSpecification> tableDependencies() {
		return List.of(TableSpecification.PROJECT_STATUSES,	TableSpecification.WCTASK_TYPE, TableSpecification.USERS,
				TableSpecification.GROUPS, TableSpecification.WC_STATUSES, TableSpecification.PROJECT_TASKS, TableSpecification.PROJECTS);
	}

	@Override
	public List<ViewSpecification> viewDependencies() {
		// The GroupRole join in the group-owner half is the only view the query reads.
		return List.of(ViewSpecification.PROJECT_USERS_GROUPS_ROLES_Q);
	}

	@Override
	public List<ProcedureSpecification> procedureDependencies() {
		// The query calls no stored procedures.
		return Collections.emptyList();
	}

}
