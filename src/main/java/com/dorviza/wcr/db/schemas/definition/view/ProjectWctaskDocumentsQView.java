/*
 * Defines a database view that lists tasks with their project, project status, task type, task
 * status and any linked documents, one row per task and document pair. getQuery pairs each source
 * column with a column of the generated view table from getTable. It adds a document name computed
 * by a stored function from the document version id and joins six tables. Unlike
 * ProjectWctasksQView, it has no WHERE clause, so soft-deleted tasks, task types, projects and
 * document links still appear. The task, task type and document deleted flags are exposed as
 * columns, and only deleted task statuses are excluded, through the join condition.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectWctaskDocumentsQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectWctaskDocumentsQView extends QView {

  /**
   * Returns the shared static view table whose columns receive the select list built in getQuery.
   */
  @Override
  public QProjectWctaskDocumentsQView getTable() {
    return QProjectWctaskDocumentsQView.TABLE;
  }

  @Override
  protected WCRQuery<?> getQuery() {
    QProjectWctaskDocumentsQView q = getTable();

    // Each call builds new expressions for the six tables joined below.
    QProjectWCTasksTable projectWctasks = new QProjectWCTasksTable();
    QProjectsTable projects = new QProjectsTable();
    QProjectStatusesTable projectStatuses = new QProjectStatusesTable();
    QWCTaskTypeTable wCTaskType = new QWCTaskTypeTable();
    QWCStatusesTable wCStatuses = new QWCStatusesTable();
    QProjectWCTaskDocumentsTable projectWctaskDocuments = new QProjectWCTaskDocumentsTable();

    // Each add pairs a source expression with the view column it fills. Project data is limited to
    // name, status, group PM and manager, plus the project status active flag. pID is read from
    // the task row's projectID rather than projects.id; the join makes the two equal. wctIconURL
    // takes the task status icon, while the task type icon goes to wcttIconURL. wcptdDocName comes
    // from GET_DOC_NAME_BY_VERSION applied to docVersionID, so for a task with no document link
    // that function receives a null version id.
    QList selection = list()
        .add(projectWctasks.id, q.wctTaskId)
        .add(projectWctasks.deleted, q.wctDeleted)
        .add(projectWctasks.lastModified, q.wctLastModified)
        .add(projectWctasks.projectID, q.pID)

        .add(projects.projectName, q.pProjectName)
        .add(projects.statusId, q.pStatusId)
        .add(projects.groupPM, q.pGroupPM)
        .add(projects.managerId, q.pManagerID)
        .add(projectStatuses.isActiveFlag, q.pIsProjectStatusActive)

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

        .add(projectWctasks.taskName, q.wctTaskName)
        .add(projectWctasks.taskDescription, q.wctTaskDescription)
        .add(projectWctasks.taskStatusID, q.wctTaskStatusID)

        .add(wCStatuses.statusName, q.wctTaskStatusName)
        .add(wCStatuses.statusType, q.wctTaskStatusType)
        .add(wCStatuses.translationTag, q.wctTaskStatusTranslTag)
        .add(wCStatuses.iconURL, q.wctIconURL)
        .add(wCStatuses.displayOrder, q.wctTaskStatusDisplayOrder)

        .add(projectWctasks.taskOwnerID, q.wctTaskOwnerID)
        .add(projectWctasks.delegateId, q.wctTaskDelegateID)
        .add(projectWctasks.groupOwner, q.wctGroupOwner)
        .add(projectWctasks.taskCreatorID, q.wctTaskCreatorID)
        .add(projectWctasks.creatorDelegateId, q.wctTaskCreatorDelegateID)
        .add(projectWctasks.prevOwnerId, q.wctPrevOwnerID)
        .add(projectWctasks.previousOwnerGroup, q.wctPreviousOwnerGroup)

        .add(projectWctasks.dueDate, q.wctDueDate)
        .add(projectWctasks.startedDate, q.wctStartedDate)
        .add(projectWctasks.estimatedDAte, q.wctEstimatedDate)
        .add(projectWctasks.completedDAte, q.wctCompletedDate)
        .add(projectWctasks.createdDate, q.wctCreatedDate)
        .add(projectWctasks.leadTime, q.wctLeadTime)
        .add(projectWctasks.overDueNotificationSent, q.wctOverDueNotificationSent)
        .add(projectWctasks.overDueNotificationSentAt, q.wctODueNotificationSentAt)
        .add(projectWctasks.linkPredecessorsDocs, q.wctLinkPredecessorsDocs)
        .add(projectWctasks.startTaskCondition, q.wctStartTaskCondition)
        .add(projectWctasks.allowManualStart, q.wctAllowManualStart)
        .add(projectWctasks.newProjectStatusID, q.wctNewProjectStatusID)
        .add(projectWctasks.masterID, q.wctMasterID)
        .add(projectWctasks.mainAssigneeID, q.wctMainAssigneeID)
        .add(projectWctasks.iSWF, q.wctIsWF)
        .add(projectWctasks.dueDateAttributeID, q.wctDueDateAttributeID)
        .add(projectWctasks.dueDateOffset, q.wctDueDateOffset)
        .add(projectWctasks.signedTask, q.wctSignedTask)

        .add(projectWctaskDocuments.docVersionID, q.wcptdDocVersionID)
        .add(stringFunction(ProcedureSpecification.GET_DOC_NAME_BY_VERSION, projectWctaskDocuments.docVersionID),
             q.wcptdDocName)
        .add(projectWctaskDocuments.deleted, q.wcptdDeleted)

        .build();

    // Rows multiply by documents. A task with three document rows matching its project and id
    // yields three rows, and a task with none yields one row whose wcptd columns are null. The
    // status deleted check sits in the ON clause of an inner join, so a task whose status is
    // deleted or missing is dropped. A task with no matching project, task type or project status
    // row is also dropped by the inner joins, while no other deleted flag is filtered.
    return query()
        .select(selection)
        .from(projectWctasks)
        .join(wCStatuses)
        .on(projectWctasks.taskStatusID.eq(wCStatuses.id)
                                       .and(wCStatuses.deleted.isFalse()))
        // Left join keeps tasks that have no documents
        .leftJoin(projectWctaskDocuments)
        .on(projectWctasks.projectID.eq(projectWctaskDocuments.projectId)
                                    .and(projectWctasks.id.eq(projectWctaskDocuments.taskId)))
        .join(projects)
        .on(projectWctasks.projectID.eq(projects.id))
        .join(wCTaskType)
        .on(projectWctasks.taskTypeID.eq(wCTaskType.id))
        .join(projectStatuses)
        .on(projects.statusId.eq(projectStatuses.id));
  }

  /**
   * Six entries, one for each table joined in getQuery.
   */
  @Override
  public List<TableSpecification> tableDependencies() {
    return List.of(
        TableSpecification.PROJECT_WCTASK_DOCUMENTS,
        TableSpecification.PROJECT_STATUSES,
        TableSpecification.WCTASK_TYPE,
        TableSpecification.WC_STATUSES,
        TableSpecification.PROJECT_TASKS,
        TableSpecification.PROJECTS);
  }

  /**
   * Empty because every join source is a table.
   */
  @Override
  public List<ViewSpecification> viewDependencies() {
    return Collections.emptyList();
  }

  /**
   * Names GET_DOC_NAME_BY_VERSION, the one function the select list calls to fill wcptdDocName.
   */
  @Override
  public List<ProcedureSpecification> procedureDependencies() {
    return List.of(ProcedureSpecification.GET_DOC_NAME_BY_VERSION);
  }
}
