/*
 * Defines a database view of tasks that are not deleted, each row joined to its project, project
 * status, task type and task status. getQuery pairs source columns with columns of the generated
 * view table from getTable. These cover the task's own fields, the full task type record, the
 * status name, type, translation tag and display order, the full project record and the project
 * status active flag. Inner joins and a WHERE clause keep only rows whose task, project, task type
 * and task status are all not deleted. The project status row must exist, but its deleted flag is
 * not checked.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectWctasksQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectWctasksQView extends QView {

  /**
   * Returns the shared static view table; getQuery reads its columns as the targets of the select
   * list.
   */
  @Override
  public QProjectWctasksQView getTable() {
    return QProjectWctasksQView.TABLE;
  }

  @Override
  protected WCRQuery<?> getQuery() {
    // q is the view table itself, and its fields name the target columns.
    QProjectWctasksQView q = getTable();

    // Five table expressions are created on every call; the task table is the FROM source and the
    // other four are joined to it.
    QProjectWCTasksTable pROJECTWCTasks = new QProjectWCTasksTable();
    QWCTaskTypeTable wCTaskType = new QWCTaskTypeTable();
    QWCStatusesTable wCStatuses = new QWCStatusesTable();
    QProjectsTable projects = new QProjectsTable();
    QProjectStatusesTable projectStatuses = new QProjectStatusesTable();

    // Each add pairs a source expression with the view column it fills. Because of the WHERE
    // filter, wctDeleted, wcttDeleted and pDeleted are false in every returned row. The task
    // status block has no icon column, unlike ProjectWctaskDocumentsQView. Project columns come
    // from projects itself, so pID holds projects.id. The project status contributes only its
    // active flag, so pIsProjectStatusActive is the one way to tell an active project status here.
    QList selection = list()
        .add(pROJECTWCTasks.id, q.wctTaskID)
        .add(pROJECTWCTasks.deleted, q.wctDeleted)
        .add(pROJECTWCTasks.lastModified, q.wctLastModified)

        .add(wCTaskType.id, q.wcttID)
        .add(wCTaskType.deleted, q.wcttDeleted)
        .add(wCTaskType.lastModified, q.wcttLastModified)
        .add(wCTaskType.typeName, q.wcttTypeName)
        .add(wCTaskType.description, q.wcttDescription)
        .add(wCTaskType.creatorID, q.wcttCreatorID)
        .add(wCTaskType.finishIfCompeleted, q.wcttFinishIfCompleted)
        .add(wCTaskType.approximateLength, q.wcttApproximateLength)
        .add(wCTaskType.approximateTime, q.wcttApproximateTime)
        .add(wCTaskType.properties, q.wcttProperties)
        .add(wCTaskType.defDocAttrCatId, q.wcttDefDocAttrCatID)
        .add(wCTaskType.defDocFolderName, q.wcttDefDocFolderName)
        .add(wCTaskType.documentsPrefs, q.wcttDocumentsPrefs)
        .add(wCTaskType.discussionsPrefs, q.wcttDiscussionsPrefs)
        .add(wCTaskType.discussionContext, q.wcttDiscussionContext)
        .add(wCTaskType.showDocumentDiscussions, q.wcttShowDocumentDiscussions)
        .add(wCTaskType.iconURL, q.wcttIconURL)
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

        .add(pROJECTWCTasks.taskName, q.wctTaskName)
        .add(pROJECTWCTasks.taskDescription, q.wctTaskDescription)
        .add(pROJECTWCTasks.taskStatusID, q.wctTaskStatusID)

        .add(wCStatuses.statusName, q.wctTaskStatusName)
        .add(wCStatuses.statusType, q.wctTaskStatusType)
        .add(wCStatuses.translationTag, q.wctTaskStatusTranslTag)
        .add(wCStatuses.displayOrder, q.wctTaskStatusDisplayOrder)

        .add(pROJECTWCTasks.taskOwnerID, q.wctTaskOwnerID)
        .add(pROJECTWCTasks.delegateId, q.wctTaskDelegateID)
        .add(pROJECTWCTasks.groupOwner, q.wctGroupOwner)
        .add(pROJECTWCTasks.taskCreatorID, q.wctTaskCreatorID)
        .add(pROJECTWCTasks.creatorDelegateId, q.wctTaskCreatorDelegateID)
        .add(pROJECTWCTasks.prevOwnerId, q.wctPrevOwnerID)
        .add(pROJECTWCTasks.previousOwnerGroup, q.wctPreviousOwnerGroup)

        .add(pROJECTWCTasks.dueDate, q.wctDueDate)
        .add(pROJECTWCTasks.startedDate, q.wctStartedDate)
        .add(pROJECTWCTasks.estimatedDAte, q.wctEstimatedDate)
        .add(pROJECTWCTasks.completedDAte, q.wctCompletedDate)
        .add(pROJECTWCTasks.createdDate, q.wctCreatedDate)
        .add(pROJECTWCTasks.leadTime, q.wctLeadTime)
        .add(pROJECTWCTasks.overDueNotificationSent, q.wctOverDueNotificationSent)
        .add(pROJECTWCTasks.overDueNotificationSentAt, q.wctODueNotificationSentAt)
        .add(pROJECTWCTasks.linkPredecessorsDocs, q.wctLinkPredecessorsDocs)
        .add(pROJECTWCTasks.startTaskCondition, q.wctStartTaskCondition)
        .add(pROJECTWCTasks.allowManualStart, q.wctAllowManualStart)
        .add(pROJECTWCTasks.newProjectStatusID, q.wctNewProjectStatusID)
        .add(pROJECTWCTasks.masterID, q.wctMasterID)
        .add(pROJECTWCTasks.mainAssigneeID, q.wctMainAssigneeID)
        .add(pROJECTWCTasks.iSWF, q.wctIsWF)
        .add(pROJECTWCTasks.dueDateAttributeID, q.wctDueDateAttributeID)
        .add(pROJECTWCTasks.dueDateOffset, q.wctDueDateOffset)
        .add(pROJECTWCTasks.signedTask, q.wctSignedTask)

        .add(projects.id, q.pID)
        .add(projects.deleted, q.pDeleted)
        .add(projects.lastModified, q.pLastModified)
        .add(projects.projectName, q.pProjectName)
        .add(projects.managerId, q.pManagerID)
        .add(projects.description, q.pDescription)
        .add(projects.thumbnailUrl, q.pThumbnailUrl)
        .add(projects.thumbnailFPID, q.pThumbnailFPID)
        .add(projects.isTemplate, q.pIsTemplate)
        .add(projects.customerId, q.pCustomerID)
        .add(projects.locationId, q.pLocationID)
        .add(projects.salespersonId, q.pSalespersonID)
        .add(projects.modifiedDate, q.pModifiedDate)
        .add(projects.categoryId, q.pCategoryID)
        .add(projects.createdDate, q.pCreatedDate)
        .add(projects.creatorId, q.pCreatorID)
        .add(projects.creatorDelegateId, q.pCreatorDelegateID)
        .add(projects.statusId, q.pStatusID)
        .add(projects.dueDate, q.pDueDate)
        .add(projects.dueDateAttributeID, q.pDueDateAttributeID)
        .add(projects.dueDateOffset, q.pDueDateOffset)
        .add(projects.groupPM, q.pGroupPM)

        .add(projectStatuses.isActiveFlag, q.pIsProjectStatusActive)
        .build();

    // For example, a live task whose project has deleted set to true is absent, and the same holds
    // for a deleted task type or task status. A task whose projectID, taskTypeID or taskStatusID
    // matches no row is dropped by the inner joins, as is a project whose statusId matches no
    // project status. The status deleted check sits in WHERE here rather than in the ON clause;
    // for inner joins both give the same rows.
    return query()
        .select(selection)
        .from(pROJECTWCTasks)
        .join(projects)
        .on(pROJECTWCTasks.projectID.eq(projects.id))
        .join(wCTaskType)
        .on(pROJECTWCTasks.taskTypeID.eq(wCTaskType.id))
        .join(wCStatuses)
        .on(pROJECTWCTasks.taskStatusID.eq(wCStatuses.id))
        .join(projectStatuses)
        .on(projects.statusId.eq(projectStatuses.id))
        .where(projects.deleted.isFalse().and(pROJECTWCTasks.deleted.isFalse()).and(wCTaskType.deleted.isFalse())
                             .and(wCStatuses.deleted.isFalse()));
  }

  /**
   * Five entries, one for each table joined in getQuery.
   */
  @Override
  public List<TableSpecification> tableDependencies() {
    return List.of(
        TableSpecification.PROJECT_STATUSES,
        TableSpecification.WCTASK_TYPE,
        TableSpecification.WC_STATUSES,
        TableSpecification.PROJECT_TASKS,
        TableSpecification.PROJECTS
    );
  }

  /**
   * Empty because every join source is a table.
   */
  @Override
  public List<ViewSpecification> viewDependencies() {
    return Collections.emptyList();
  }

  /**
   * Empty since the select list holds only plain columns and calls no stored function.
   */
  @Override
  public List<ProcedureSpecification> procedureDependencies() {
    return Collections.emptyList();
  }
}
