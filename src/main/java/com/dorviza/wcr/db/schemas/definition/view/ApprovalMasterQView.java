/*
 * Defines a database view of approval assignments whose approval is on its current stage. Each row
 * is widened with the columns of its project, project status, document version, document and
 * approval-info row. getQuery reads the resolve-PM view under the alias "am", inner-joins the
 * other tables with deleted rows filtered out, and returns the union of two branches. The first
 * branch keeps the user carried by the approval row. The second joins the project
 * users-groups-roles view and yields one row for each user of the assigned group in that project.
 * The dependency methods name the tables, views and procedure that getQuery reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QApprovalMasterQView;
import com.dorviza.wcr.db.generated.definition.view.QApprovalMasterResolvePMQView;
import com.dorviza.wcr.db.generated.definition.view.QProjectUsersGroupsRolesQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionApprovalInfoTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.List;

public class ApprovalMasterQView extends QView {
    @Override
    public QApprovalMasterQView getTable() {
        // Returns the shared generated metadata instance; getQuery uses it only as the set of
        // target columns that both selections fill.
        return QApprovalMasterQView.TABLE;
    }

    /**
     * Each call builds both branches from newly created table metadata and returns their union;
     * nothing is kept between calls.
     */
    @Override
    protected WCRQuery<?> getQuery() {
        // q supplies only the target column names; every value comes from the source objects
        // created below.
        QApprovalMasterQView q = getTable();

        // The resolve-PM view has already swapped in the project manager as user or group when the
        // approval row marks the PM as master, so userID and groupID read from vAm are resolved
        // values.
        QApprovalMasterResolvePMQView vAm = new QApprovalMasterResolvePMQView("am");
        QProjectsTable projects = new QProjectsTable();
        QProjectStatusesTable projectStatuses = new QProjectStatusesTable();
        QDocVersionTable docVersion = new QDocVersionTable();
        QDocumentsTable documents = new QDocumentsTable();
        QDocVersionApprovalInfoTable docVersionApprovalInfo = new QDocVersionApprovalInfoTable();

        // Each add pairs a source expression with the view column it fills. This list must match
        // selectionPug entry for entry, because a union pairs columns by position, so a column
        // added here goes at the same place there. gGroupName is an empty string rather than null
        // when the row has no group; otherwise it is looked up through the GET_GROUP_NAME
        // procedure, which is why procedureDependencies lists it.
        QList selection = list()
                .add(vAm.id, q.id)
                .add(vAm.deleted, q.deleted)
                .add(vAm.lastModified, q.lastModified)
                .add(vAm.docVersionID, q.docVersionID)
                .add(vAm.userID, q.userID)
                .add(vAm.groupID, q.groupID)
                .add(vAm.projectID, q.projectID)
                .add(vAm.pmIsMaster, q.pmIsMaster)
                .add(projects.projectName, q.pProjectName)
                .add(projects.statusId, q.pStatusID)
                .add(projectStatuses.isActiveFlag, q.pIsProjectStatusActive)
                .add(caseBuilder()
                                .when(vAm.groupID.isNull())
                                .then("")
                                .otherwise(stringFunction(ProcedureSpecification.GET_GROUP_NAME, vAm.groupID))
                        , q.gGroupName)
                .add(docVersion.id, q.vID)
                .add(docVersion.deleted, q.vDeleted)
                .add(docVersion.lastModified, q.vLastModified)
                .add(docVersion.docId, q.vDocID)
                .add(docVersion.encodedName, q.vEncodedName)
                .add(docVersion.docDataFPID, q.vDocDataFPID)
                .add(docVersion.comments, q.vComments)
                .add(docVersion.categoryId, q.vCategoryID)
                .add(docVersion.authorId, q.vAuthorID)
                .add(docVersion.createdDate, q.vCreatedDate)
                .add(docVersion.romd, q.vRomd)
                .add(docVersion.rOMDDataFPID, q.vRomdDataFPID)
                .add(docVersion.versionCounter, q.vVersionCounter)
                .add(docVersion.uploadDocTypeId, q.vDocTypeID)
                .add(docVersion.origFileName, q.vOrigFileName)
                .add(docVersion.pDFProofing, q.vPDFProofing)
                .add(docVersion.fileSize, q.vFileSize)
                .add(docVersion.appStatusID, q.vAppStatusID)
                .add(docVersion.appCycle, q.vAppCycle)
                .add(docVersion.revision, q.vRevision)
                .add(documents.docName, q.dDocName)
                .add(documents.id, q.dID)
                .add(documents.deleted, q.dDeleted)
                .add(documents.lastModified, q.dLastModified)
                .add(documents.description, q.dDescription)
                .add(documents.checkedOwnerId, q.dCheckedOwnerID)
                .add(documents.checkedTS, q.dCheckedTS)
                .add(documents.thumbnailUrl, q.dThumbnailUrl)
                .add(documents.thumbnailFPID, q.dThumbnailFPID)
                .add(documents.lastVersionIndex, q.dLastVersionIndex)
                .add(documents.isUrl, q.dIsUrl)
                .add(documents.uRLName, q.dUrlName)
                .add(documents.lastRevision, q.dLastRevision)
                .add(docVersionApprovalInfo.id, q.dvaiID)
                .add(docVersionApprovalInfo.deleted, q.dvaiDeleted)
                .add(docVersionApprovalInfo.lastModified, q.dvaiLastModified)
                .add(docVersionApprovalInfo.approvalCycleState, q.dvaiApprovalCycleState)
                .add(docVersionApprovalInfo.approvalState, q.dvaiApprovalState)
                .add(docVersionApprovalInfo.approvalDueDate, q.dvaiApprovalDueDate)
                .add(docVersionApprovalInfo.overDueNotificationSent, q.dvaiOverDueNotificationSent)
                .add(docVersionApprovalInfo.overDueNotificationSentAt, q.dvaiODueNotificationSentAt)
                .add(docVersionApprovalInfo.stageName, q.dvaiStageName)
                .add(docVersionApprovalInfo.stageCounter, q.dvaiStageCounter)
                .add(docVersionApprovalInfo.condApprovalAllowed, q.dvaiCondApprovalAllowed)
                .add(docVersionApprovalInfo.dueDateAttributeID, q.dvaiDueDateAttributeID)
                .add(docVersionApprovalInfo.dueDateOffset, q.dvaiDueDateOffset)
                .add(docVersionApprovalInfo.workflowTaskID, q.dvaiWorkflowTaskID)
                .add(docVersionApprovalInfo.newVersionPinStatus, q.dvaiNewVersionPinStatus)
                .build();

        // All joins are inner joins, so an assignment appears only when several conditions hold.
        // It needs an approval-info row with isCurrentStage equal to 1. Its version must not be
        // deleted, and its document must not be deleted and must have a lastVersionIndex equal to
        // that version's versionCounter. Its project must exist, must not be deleted and must have
        // a matching status row. For example, a document with lastVersionIndex 3 drops every
        // assignment on its version with versionCounter 2, so only assignments on the latest
        // version survive.
        WCRQuery<?> select = query()
                .select(selection)
                .from(vAm)
                .join(docVersionApprovalInfo).on(vAm.docVersionID.eq(docVersionApprovalInfo.docVerID).and(docVersionApprovalInfo.isCurrentStage.eq(1)))
                .join(docVersion).on(vAm.docVersionID.eq(docVersion.id).and(docVersion.deleted.isFalse()))
                .join(documents).on(documents.id.eq(docVersion.docId).and(documents.deleted.isFalse()).and(documents.lastVersionIndex.eq(docVersion.versionCounter)))
                .join(projects).on(projects.id.eq(vAm.projectID).and(projects.deleted.isFalse()))
                .join(projectStatuses).on(projects.statusId.eq(projectStatuses.id));

        // The second branch gets its own instances of each table; only vAm is reused from the
        // first branch, keeping the "am" alias in both.
        QProjectUsersGroupsRolesQView vPug = new QProjectUsersGroupsRolesQView("pug");
        QProjectsTable projectsPug = new QProjectsTable();
        QProjectStatusesTable projectStatusesPug = new QProjectStatusesTable();
        QDocVersionTable docVersionPug = new QDocVersionTable();
        QDocumentsTable documentsPug = new QDocumentsTable();
        QDocVersionApprovalInfoTable docVersionApprovalInfoPug = new QDocVersionApprovalInfoTable();

        // Same as the first selection except for userID, which comes from vPug.uID, so each member
        // of the assigned group gets a row of their own. groupID, the gGroupName case and every
        // other column are taken exactly as in the first branch.
        QList selectionPug = list()
                .add(vAm.id, q.id)
                .add(vAm.deleted, q.deleted)
                .add(vAm.lastModified, q.lastModified)
                .add(vAm.docVersionID, q.docVersionID)
                .add(vPug.uID, q.userID)
                .add(vAm.groupID, q.groupID)
                .add(vAm.projectID, q.projectID)
                .add(vAm.pmIsMaster, q.pmIsMaster)
                .add(projectsPug.projectName, q.pProjectName)
                .add(projectsPug.statusId, q.pStatusID)
                .add(projectStatusesPug.isActiveFlag, q.pIsProjectStatusActive)
                .add(caseBuilder()
                                .when(vAm.groupID.isNull())
                                .then("")
                                .otherwise(stringFunction(ProcedureSpecification.GET_GROUP_NAME, vAm.groupID))
                        , q.gGroupName)
                .add(docVersionPug.id, q.vID)
                .add(docVersionPug.deleted, q.vDeleted)
                .add(docVersionPug.lastModified, q.vLastModified)
                .add(docVersionPug.docId, q.vDocID)
                .add(docVersionPug.encodedName, q.vEncodedName)
                .add(docVersionPug.docDataFPID, q.vDocDataFPID)
                .add(docVersionPug.comments, q.vComments)
                .add(docVersionPug.categoryId, q.vCategoryID)
                .add(docVersionPug.authorId, q.vAuthorID)
                .add(docVersionPug.createdDate, q.vCreatedDate)
                .add(docVersionPug.romd, q.vRomd)
                .add(docVersionPug.rOMDDataFPID, q.vRomdDataFPID)
                .add(docVersionPug.versionCounter, q.vVersionCounter)
                .add(docVersionPug.uploadDocTypeId, q.vDocTypeID)
                .add(docVersionPug.origFileName, q.vOrigFileName)
                .add(docVersionPug.pDFProofing, q.vPDFProofing)
                .add(docVersionPug.fileSize, q.vFileSize)
                .add(docVersionPug.appStatusID, q.vAppStatusID)
                .add(docVersionPug.appCycle, q.vAppCycle)
                .add(docVersionPug.revision, q.vRevision)
                .add(documentsPug.docName, q.dDocName)
                .add(documentsPug.id, q.dID)
                .add(documentsPug.deleted, q.dDeleted)
                .add(documentsPug.lastModified, q.dLastModified)
                .add(documentsPug.description, q.dDescription)
                .add(documentsPug.checkedOwnerId, q.dCheckedOwnerID)
                .add(documentsPug.checkedTS, q.dCheckedTS)
                .add(documentsPug.thumbnailUrl, q.dThumbnailUrl)
                .add(documentsPug.thumbnailFPID, q.dThumbnailFPID)
                .add(documentsPug.lastVersionIndex, q.dLastVersionIndex)
                .add(documentsPug.isUrl, q.dIsUrl)
                .add(documentsPug.uRLName, q.dUrlName)
                .add(documentsPug.lastRevision, q.dLastRevision)
                .add(docVersionApprovalInfoPug.id, q.dvaiID)
                .add(docVersionApprovalInfoPug.deleted, q.dvaiDeleted)
                .add(docVersionApprovalInfoPug.lastModified, q.dvaiLastModified)
                .add(docVersionApprovalInfoPug.approvalCycleState, q.dvaiApprovalCycleState)
                .add(docVersionApprovalInfoPug.approvalState, q.dvaiApprovalState)
                .add(docVersionApprovalInfoPug.approvalDueDate, q.dvaiApprovalDueDate)
                .add(docVersionApprovalInfoPug.overDueNotificationSent, q.dvaiOverDueNotificationSent)
                .add(docVersionApprovalInfoPug.overDueNotificationSentAt, q.dvaiODueNotificationSentAt)
                .add(docVersionApprovalInfoPug.stageName, q.dvaiStageName)
                .add(docVersionApprovalInfoPug.stageCounter, q.dvaiStageCounter)
                .add(docVersionApprovalInfoPug.condApprovalAllowed, q.dvaiCondApprovalAllowed)
                .add(docVersionApprovalInfoPug.dueDateAttributeID, q.dvaiDueDateAttributeID)
                .add(docVersionApprovalInfoPug.dueDateOffset, q.dvaiDueDateOffset)
                .add(docVersionApprovalInfoPug.workflowTaskID, q.dvaiWorkflowTaskID)
                .add(docVersionApprovalInfoPug.newVersionPinStatus, q.dvaiNewVersionPinStatus)
                .build();

        // Uses the same filters as the first branch, plus the join on vPug matching both group and
        // project. Because an equality against a null groupID is never true in SQL, assignments
        // without a group produce nothing here. A group with no pug entries for that project
        // produces nothing either. For example, group 7 in project 12 with three users in pug
        // gives three rows, each carrying one of those users' IDs.
        WCRQuery<?> selectPug = query()
                .select(selectionPug)
                .from(vAm)
                .join(docVersionApprovalInfoPug).on(vAm.docVersionID.eq(docVersionApprovalInfoPug.docVerID).and(docVersionApprovalInfoPug.isCurrentStage.eq(1)))
                .join(docVersionPug).on(vAm.docVersionID.eq(docVersionPug.id).and(docVersionPug.deleted.isFalse()))
                .join(documentsPug).on(
                        documentsPug.id.eq(docVersionPug.docId)
                                .and(documentsPug.lastVersionIndex.eq(docVersionPug.versionCounter))
                                .and(documentsPug.deleted.isFalse()))
                .join(vPug).on(vAm.groupID.eq(vPug.gID).and(vAm.projectID.eq(vPug.pID)))
                .join(projectsPug).on(projectsPug.id.eq(vAm.projectID).and(projectsPug.deleted.isFalse()))
                .join(projectStatusesPug).on(projectsPug.statusId.eq(projectStatusesPug.id));

        // Combines the direct rows with the per-user rows. A group assignment therefore shows up
        // with the userID of its resolved approval row and again once for each group member found
        // in pug.
        return select.union(selectPug);
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // The tables read by getQuery; keep this list in step with its joins when one is added or
        // removed.
        return List.of(TableSpecification.PROJECT_STATUSES, TableSpecification.DOCUMENT_VERSION,
                TableSpecification.DOCVERSION_APPROVAL_INFO, TableSpecification.DOCUMENTS, TableSpecification.PROJECTS);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        // The resolve-PM view is the base of both branches, and the users-groups-roles view is
        // joined only in the second.
        return List.of(ViewSpecification.APPROVAL_MASTER_RESOLVE_PMQ, ViewSpecification.PROJECT_USERS_GROUPS_ROLES_Q);
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // Called from the gGroupName case in both selections.
        return List.of(ProcedureSpecification.GET_GROUP_NAME);
    }
}
