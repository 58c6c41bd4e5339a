/*
 * Builds the query behind a view of submitted approvals, joining each one to its document version,
 * document, stage approval info, project and project status. The query is a union of two selects
 * over one shared sa alias. The first takes approvals whose groupID is null. The second takes
 * approvals whose groupID is set, and adds the group's name. Both selects fill the view's columns
 * in the same order, so the union lines up column by column. The three dependency methods list the
 * six tables, the one view and the (empty) set of procedures that getQuery reads, and must stay in
 * step with it.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QSubmittedApprovalStatusQView;
import com.dorviza.wcr.db.generated.definition.view.QSubmittedApprovalsQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionApprovalInfoTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

// DESCRIPTION:
//
// Combines the submitted approval statuses with their document versions,
// documents, approval info, projects and (for group approvals) groups.
public class SubmittedApprovalsQView extends QView {

    /**
     * Returns the generated view model; getQuery binds each selected expression to one of this
     * model's columns.
     */
    @Override
    public QSubmittedApprovalsQView getTable() {
        return QSubmittedApprovalsQView.TABLE;
    }

    /**
     * The two selects split on sa.groupID being null or not null, so any one sa row can satisfy
     * the conditions of only one branch.
     */
    @Override
    protected WCRQuery<?> getQuery() {
        // q only supplies the target columns; each .add pairs a source expression with the view
        // column it fills.
        QSubmittedApprovalsQView q = getTable();

        // User Approvals
        QSubmittedApprovalStatusQView vSa = new QSubmittedApprovalStatusQView("sa");
        // Only vSa is shared by both branches; every table gets its own instance per branch, such
        // as projects here and projects_2 below.
        QProjectsTable projects = new QProjectsTable();
        // Project statuses are reached only through projects.statusId, so an approval whose
        // project has no matching status row yields no row.
        QProjectStatusesTable projectStatuses = new QProjectStatusesTable();
        QDocVersionTable docVersion = new QDocVersionTable();
        QDocumentsTable documents = new QDocumentsTable();
        // Approval info is matched on both docVersionID and stageID, so it picks the info row for
        // the approval's own stage, not just for its version.
        QDocVersionApprovalInfoTable docVersionApprovalInfo = new QDocVersionApprovalInfoTable();
        // The order here must match selection_2 entry for entry, since the union pairs columns by
        // position. vSa.id is added twice, filling both q.id and q.submittedApprovalStatusID. This
        // branch has no groups table to read, so a string literal fills gGroupName to keep the
        // column count the same as in the group branch.
        QList selection_1 = list()
                .add(vSa.id, q.id)
                .add(vSa.deleted, q.deleted)
                .add(vSa.lastModified, q.lastModified)
                .add(vSa.docVersionID, q.docVersionID)
                .add(vSa.docID, q.docID)
                .add(vSa.projectID, q.projectID)
                .add(vSa.id, q.submittedApprovalStatusID)
                .add(vSa.approvalStatus, q.approvalStatus)
                .add(vSa.submittedDate, q.submittedDate)
                .add(vSa.approvalComment, q.approvalComment)
                .add(vSa.reasonsForRejection, q.reasonsForRejection)
                .add(vSa.userID, q.userID)
                .add(vSa.delegateID, q.delegateID)
                .add(vSa.groupID, q.groupID)
                .add(vSa.approverID, q.approverID)
                .add(vSa.approverGroupID, q.approverGroupID)
                .add(vSa.forwardedApproverID, q.forwardedApproverID)
                .add(vSa.versionPageIndex, q.versionPageIndex)
                .add(vSa.stageID, q.stageID)
                .add(vSa.stageName, q.stageName)
                .add(vSa.stageCounter, q.stageCounter)
                .add(vSa.copiedFrom, q.copiedFrom)
                .add(vSa.copiedFromCounter, q.copiedFromCounter)
                .add(vSa.copiedFromSubmittedDate, q.copiedFromSubmittedDate)
                .add(vSa.signedApproval, q.signedApproval)
                .add(projects.projectName, q.pProjectName)
                .add(projects.statusId, q.pStatusID)
                .add(projectStatuses.isActiveFlag, q.pIsProjectStatusActive)
                .addString("", q.gGroupName)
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
                .add(docVersion.romd, q.vROMD)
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
        // The tables are listed in from and linked only through where, so every link acts as an
        // inner join. An approval drops out if its version, document, stage approval info, project
        // or project status is missing, or if the document, version, project or status is marked
        // deleted. Example: an sa row with a null groupID and stageID 3, whose version has
        // approval info only for stage 2, yields no row here.
        WCRQuery<?> select_1 = query()
                .select(selection_1)
                .from(vSa, docVersion, documents, docVersionApprovalInfo, projects, projectStatuses)
                .where(
                        vSa.docVersionID.eq(docVersion.id)
                                .and(docVersion.docId.eq(documents.id))
                                .and(vSa.groupID.isNull())
                                .and(vSa.docVersionID.eq(docVersionApprovalInfo.docVerID))
                                .and(vSa.stageID.eq(docVersionApprovalInfo.stageID))
                                .and(documents.deleted.isFalse())
                                .and(docVersion.deleted.isFalse())
                                .and(projects.id.eq(vSa.projectID))
                                .and(projects.deleted.isFalse())
                                .and(projectStatuses.id.eq(projects.statusId))
                                .and(projectStatuses.deleted.isFalse())
                );

        // Group Approvals
        QProjectsTable projects_2 = new QProjectsTable();
        // Second-branch table instances carry the _2 suffix, and its conditions refer only to
        // these plus the shared vSa.
        QProjectStatusesTable projectStatuses_2 = new QProjectStatusesTable();
        // Groups are read only in this branch; groupName fills q.gGroupName, the slot that the
        // first branch fills with a literal.
        QGroupsTable groups = new QGroupsTable();
        QDocVersionTable docVersion_2 = new QDocVersionTable();
        QDocumentsTable documents_2 = new QDocumentsTable();
        QDocVersionApprovalInfoTable docVersionApprovalInfo_2 = new QDocVersionApprovalInfoTable();
        // The same columns in the same order as selection_1. The one difference is gGroupName,
        // which here comes from groups.groupName.
        QList selection_2 = list()
                .add(vSa.id, q.id)
                .add(vSa.deleted, q.deleted)
                .add(vSa.lastModified, q.lastModified)
                .add(vSa.docVersionID, q.docVersionID)
                .add(vSa.docID, q.docID)
                .add(vSa.projectID, q.projectID)
                .add(vSa.id, q.submittedApprovalStatusID)
                .add(vSa.approvalStatus, q.approvalStatus)
                .add(vSa.submittedDate, q.submittedDate)
                .add(vSa.approvalComment, q.approvalComment)
                .add(vSa.reasonsForRejection, q.reasonsForRejection)
                .add(vSa.userID, q.userID)
                .add(vSa.delegateID, q.delegateID)
                .add(vSa.groupID, q.groupID)
                .add(vSa.approverID, q.approverID)
                .add(vSa.approverGroupID, q.approverGroupID)
                .add(vSa.forwardedApproverID, q.forwardedApproverID)
                .add(vSa.versionPageIndex, q.versionPageIndex)
                .add(vSa.stageID, q.stageID)
                .add(vSa.stageName, q.stageName)
                .add(vSa.stageCounter, q.stageCounter)
                .add(vSa.copiedFrom, q.copiedFrom)
                .add(vSa.copiedFromCounter, q.copiedFromCounter)
                .add(vSa.copiedFromSubmittedDate, q.copiedFromSubmittedDate)
                .add(vSa.signedApproval, q.signedApproval)
                .add(projects_2.projectName, q.pProjectName)
                .add(projects_2.statusId, q.pStatusID)
                .add(projectStatuses_2.isActiveFlag, q.pIsProjectStatusActive)
                .add(groups.groupName, q.gGroupName)
                .add(docVersion_2.id, q.vID)
                .add(docVersion_2.deleted, q.vDeleted)
                .add(docVersion_2.lastModified, q.vLastModified)
                .add(docVersion_2.docId, q.vDocID)
                .add(docVersion_2.encodedName, q.vEncodedName)
                .add(docVersion_2.docDataFPID, q.vDocDataFPID)
                .add(docVersion_2.comments, q.vComments)
                .add(docVersion_2.categoryId, q.vCategoryID)
                .add(docVersion_2.authorId, q.vAuthorID)
                .add(docVersion_2.createdDate, q.vCreatedDate)
                .add(docVersion_2.romd, q.vROMD)
                .add(docVersion_2.rOMDDataFPID, q.vRomdDataFPID)
                .add(docVersion_2.versionCounter, q.vVersionCounter)
                .add(docVersion_2.uploadDocTypeId, q.vDocTypeID)
                .add(docVersion_2.origFileName, q.vOrigFileName)
                .add(docVersion_2.pDFProofing, q.vPDFProofing)
                .add(docVersion_2.fileSize, q.vFileSize)
                .add(docVersion_2.appStatusID, q.vAppStatusID)
                .add(docVersion_2.appCycle, q.vAppCycle)
                .add(docVersion_2.revision, q.vRevision)
                .add(documents_2.docName, q.dDocName)
                .add(documents_2.id, q.dID)
                .add(documents_2.deleted, q.dDeleted)
                .add(documents_2.lastModified, q.dLastModified)
                .add(documents_2.description, q.dDescription)
                .add(documents_2.checkedOwnerId, q.dCheckedOwnerID)
                .add(documents_2.checkedTS, q.dCheckedTS)
                .add(documents_2.thumbnailUrl, q.dThumbnailUrl)
                .add(documents_2.thumbnailFPID, q.dThumbnailFPID)
                .add(documents_2.lastVersionIndex, q.dLastVersionIndex)
                .add(documents_2.isUrl, q.dIsUrl)
                .add(documents_2.uRLName, q.dUrlName)
                .add(documents_2.lastRevision, q.dLastRevision)
                .add(docVersionApprovalInfo_2.id, q.dvaiID)
                .add(docVersionApprovalInfo_2.deleted, q.dvaiDeleted)
                .add(docVersionApprovalInfo_2.lastModified, q.dvaiLastModified)
                .add(docVersionApprovalInfo_2.approvalCycleState, q.dvaiApprovalCycleState)
                .add(docVersionApprovalInfo_2.approvalState, q.dvaiApprovalState)
                .add(docVersionApprovalInfo_2.approvalDueDate, q.dvaiApprovalDueDate)
                .add(docVersionApprovalInfo_2.overDueNotificationSent, q.dvaiOverDueNotificationSent)
                .add(docVersionApprovalInfo_2.overDueNotificationSentAt, q.dvaiODueNotificationSentAt)
                .add(docVersionApprovalInfo_2.stageName, q.dvaiStageName)
                .add(docVersionApprovalInfo_2.stageCounter, q.dvaiStageCounter)
                .add(docVersionApprovalInfo_2.condApprovalAllowed, q.dvaiCondApprovalAllowed)
                .add(docVersionApprovalInfo_2.dueDateAttributeID, q.dvaiDueDateAttributeID)
                .add(docVersionApprovalInfo_2.dueDateOffset, q.dvaiDueDateOffset)
                .add(docVersionApprovalInfo_2.workflowTaskID, q.dvaiWorkflowTaskID)
                .add(docVersionApprovalInfo_2.newVersionPinStatus, q.dvaiNewVersionPinStatus)
                .build();
        // Uses the same links as select_1, plus two more: groupID must be non-null and must match
        // groups.id. Example: an sa row with groupID 7 and no groups row with id 7 is excluded
        // here for lack of a match, and excluded from select_1 because its groupID is not null, so
        // it appears in neither branch.
        WCRQuery<?> select_2 = query()
                .select(selection_2)
                .from(vSa, docVersion_2, documents_2, docVersionApprovalInfo_2, groups, projects_2, projectStatuses_2)
                .where(
                        vSa.docVersionID.eq(docVersion_2.id)
                                .and(docVersion_2.docId.eq(documents_2.id))
                                .and(vSa.groupID.isNull().not())
                                .and(groups.id.eq(vSa.groupID))
                                .and(vSa.docVersionID.eq(docVersionApprovalInfo_2.docVerID))
                                .and(vSa.stageID.eq(docVersionApprovalInfo_2.stageID))
                                .and(documents_2.deleted.isFalse())
                                .and(docVersion_2.deleted.isFalse())
                                .and(projects_2.id.eq(vSa.projectID))
                                .and(projects_2.deleted.isFalse())
                                .and(projectStatuses_2.id.eq(projects_2.statusId))
                                .and(projectStatuses_2.deleted.isFalse())
                );

        // Final Query = selects from User Approvals Union'ed with selects from Group Approvals
        return select_1.union(select_2);
    }

    /**
     * Lists all six tables getQuery reads: the five joined in both branches, plus GROUPS, which
     * only the group branch joins.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        // List.of returns an unmodifiable list, so callers cannot add entries to it.
        return List.of(
                TableSpecification.PROJECT_STATUSES,
                TableSpecification.DOCUMENT_VERSION,
                TableSpecification.DOCVERSION_APPROVAL_INFO,
                TableSpecification.DOCUMENTS,
                TableSpecification.GROUPS,
                TableSpecification.PROJECTS
        );
    }

    /**
     * The single view dependency; getQuery reads exactly one view, aliased sa in both branches.
     */
    @Override
    public List<ViewSpecification> viewDependencies() {
        return List.of(
                ViewSpecification.SUBMITTED_APPROVAL_STATUS_Q
        );
    }

    /**
     * Empty because neither select calls a database procedure.
     */
    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
