/*
 * Defines a view that pairs each task type status link row, which holds a statusID and a
 * taskTypeID, with the full task type row and the full status row it points to. getQuery joins the
 * link table to both tables and keeps only links whose status and task type are not deleted.
 * tableDependencies names the three tables read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWCTaskTypeStatusQView;
import com.dorviza.wcr.db.schemas.definition.table.QWCStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeStatusTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class WCTaskTypeStatusQView extends QView {

    @Override
    public QWCTaskTypeStatusQView getTable() {
        return QWCTaskTypeStatusQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QWCTaskTypeStatusQView q = getTable();

        final QWCTaskTypeStatusTable wctaskTypeStatus = new QWCTaskTypeStatusTable();
        final QWCTaskTypeTable wCTaskType = new QWCTaskTypeTable();
        final QWCStatusesTable wCStatuses = new QWCStatusesTable();

        // Link columns carry the wct prefix, task type columns the wctt prefix and status columns
        // the wcs prefix. The link's statusID is exposed as wctTaskStatusID. Because of the join
        // conditions, wctTaskStatusID always equals wcsID and wctTaskTypeID always equals wcttID
        // in the same row.
        final QList selection =
                list()
                .add(wctaskTypeStatus.id, q.wctID)
                .add(wctaskTypeStatus.deleted, q.wctDeleted)
                .add(wctaskTypeStatus.statusID, q.wctTaskStatusID)
                .add(wctaskTypeStatus.taskTypeID, q.wctTaskTypeID)

                .add(wCTaskType.id, q.wcttID)
                .add(wCTaskType.deleted, q.wcttDeleted)
                .add(wCTaskType.lastModified, q.wcttLastModified)
                .add(wCTaskType.typeName, q.wcttTypeName)
                .add(wCTaskType.description, q.wcttDescription)
                .add(wCTaskType.finishIfCompeleted, q.wcttFinishIfCompleted)
                .add(wCTaskType.approximateLength, q.wcttApproximateLength)
                .add(wCTaskType.approximateTime, q.wcttApproximateTime)
                .add(wCTaskType.creatorID, q.wcttCreatorID)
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

                .add(wCStatuses.id, q.wcsID)
                .add(wCStatuses.deleted, q.wcsDeleted)
                .add(wCStatuses.statusName, q.wcsStatusName)
                .add(wCStatuses.statusType, q.wcsStatusType)
                .add(wCStatuses.translationTag, q.wcsTranslationTag)
                .add(wCStatuses.iconURL, q.wcsIconURL)
                .add(wCStatuses.displayOrder, q.wcsDisplayOrder)

                .build();

        // Both joins are inner joins, so a link that points to a missing or deleted status or task
        // type is dropped. The link row's own deleted flag is not filtered: a deleted link to
        // non-deleted rows is still returned, with its value in wctDeleted. A task type with 4
        // surviving links yields 4 rows, each repeating the same task type columns.
        return query().select(selection)
                      .from(wctaskTypeStatus)
                      .join(wCStatuses).on(wctaskTypeStatus.statusID.eq(wCStatuses.id))
                      .join(wCTaskType).on(wCTaskType.id.eq(wctaskTypeStatus.taskTypeID))
                      .where(wCStatuses.deleted.isFalse().and(wCTaskType.deleted.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Lists the three tables the query reads. The query reads no other view and calls no
        // procedure, so the other two dependency lists are empty.
        return List.of(TableSpecification.WCTASK_TYPE_STATUS, TableSpecification.WCTASK_TYPE, TableSpecification.WC_STATUSES);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
