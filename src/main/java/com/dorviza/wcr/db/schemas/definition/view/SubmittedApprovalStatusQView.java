/*
 * Defines a database view of submitted approval identities joined to their approval status, built
 * as the union of two selects that fill the same columns. The first select covers statuses with no
 * copiedFrom value: it takes the version counter from the status's own document version and leaves
 * the copied-from submitted date null. The second covers statuses that have a copiedFrom value: it
 * joins each one to the status it points to and reports that source's version counter and
 * submitted date. getTable names the generated descriptor that both selects fill, and the
 * dependency methods list the three tables read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QSubmittedApprovalStatusQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QSubmittedApprovalIdentityTable;
import com.dorviza.wcr.db.schemas.definition.table.QSubmittedApprovalStatusTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

public class SubmittedApprovalStatusQView extends QView {
    @Override
    public QSubmittedApprovalStatusQView getTable() {
        return QSubmittedApprovalStatusQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        var q = getTable();

        // Aliases for the first branch: identity rows, their status and that status's document
        // version.
        var sai = new QSubmittedApprovalIdentityTable();
        var sas = new QSubmittedApprovalStatusTable();
        var dv = new QDocVersionTable();

        // This list and selectionCopied must fill the same view columns in the same order, because
        // a union lines up columns by position. addNull keeps the copied-from submitted date slot
        // filled in this branch, which has no source status to read it from.
        var selection = list()
                .add(sai.id,                                    q.id)
                .add(sai.deleted,                               q.deleted)
                .add(sai.lastModified,                          q.lastModified)
                .add(sas.docVersionId,                          q.docVersionID)
                .add(sas.docId,                                 q.docID)
                .add(sas.projectId,                             q.projectID)
                .add(sas.id,                                    q.submittedApprovalStatusID)
                .add(sas.approvalStatus,                        q.approvalStatus)
                .add(sas.approvalComment,                       q.approvalComment)
                .add(sas.reasonsForRejection,                   q.reasonsForRejection)
                .add(sas.stageID,                               q.stageID)
                .add(sas.stageName,                             q.stageName)
                .add(sas.stageCounter,                          q.stageCounter)
                .add(sai.userID,                                q.userID)
                .add(sai.delegateId,                            q.delegateID)
                .add(sai.groupID,                               q.groupID)
                .add(sai.approverId,                            q.approverID)
                .add(sai.approverGroupId,                       q.approverGroupID)
                .add(sai.forwardedApproverID,                   q.forwardedApproverID)
                .add(sai.versionPageIndex,                      q.versionPageIndex)
                .add(sai.signedApproval,                        q.signedApproval)
                .add(sas.copiedFrom,                            q.copiedFrom)
                .add(dv.versionCounter,                         q.copiedFromCounter)
                .add(sas.submittedDate,                         q.submittedDate)
                .addNull(                                                   q.copiedFromSubmittedDate)
                .build();

        // Inner joins drop identity rows whose status or document version is missing. The
        // copiedFrom null filter limits this branch to statuses that were not copied. Because dv
        // is the status's own version, copiedFromCounter here carries that status's own counter.
        var select1 = query()
                .select(selection)
                .from(sai)
                .join(sas)
                    .on(sai.submittedApprovalStatusID.eq(sas.id))
                .join(dv)
                    .on(sas.docVersionId.eq(dv.id))
                .where(sas.copiedFrom.isNull());

        // Fresh instances for the second branch. The status table appears twice in it, so
        // ref_status (the status with a copiedFrom value) and src_status (the status it points to)
        // get separate aliases.
        var sai2 = new QSubmittedApprovalIdentityTable();
        var refStatus = new QSubmittedApprovalStatusTable("ref_status");
        var dv2 = new QDocVersionTable();
        var srcStatus = new QSubmittedApprovalStatusTable("src_status");

        // Identity and status fields come from the copied status; only copiedFromCounter and
        // copiedFromSubmittedDate reach into the source. For example, if status 7 has copiedFrom
        // 3, the row for status 7 shows status 7's own docVersionID and submittedDate, the version
        // counter of status 3's document version, and status 3's submittedDate.
        var selectionCopied = list()
                .add(sai2.id,                                       q.id)
                .add(sai2.deleted,                                  q.deleted)
                .add(sai2.lastModified,                             q.lastModified)
                .add(refStatus.docVersionId,                        q.docVersionID)
                .add(refStatus.docId,                               q.docID)
                .add(refStatus.projectId,                           q.projectID)
                .add(refStatus.id,                                  q.submittedApprovalStatusID)
                .add(refStatus.approvalStatus,                      q.approvalStatus)
                .add(refStatus.approvalComment,                     q.approvalComment)
                .add(refStatus.reasonsForRejection,                 q.reasonsForRejection)
                .add(refStatus.stageID,                             q.stageID)
                .add(refStatus.stageName,                           q.stageName)
                .add(refStatus.stageCounter,                        q.stageCounter)
                .add(sai2.userID,                                   q.userID)
                .add(sai2.delegateId,                               q.delegateID)
                .add(sai2.groupID,                                  q.groupID)
                .add(sai2.approverId,                               q.approverID)
                .add(sai2.approverGroupId,                          q.approverGroupID)
                .add(sai2.forwardedApproverID,                      q.forwardedApproverID)
                .add(sai2.versionPageIndex,                         q.versionPageIndex)
                .add(sai2.signedApproval,                           q.signedApproval)
                .add(refStatus.copiedFrom,                          q.copiedFrom)
                .add(dv2.versionCounter,                            q.copiedFromCounter)
                .add(refStatus.submittedDate,                       q.submittedDate)
                .add(srcStatus.submittedDate,                       q.copiedFromSubmittedDate)
                .build();

        // dv2 joins on the source status's docVersionId, not on the copied status's own version.
        // The where clause negates the first branch's filter, so a status row lands in at most one
        // branch. A copy whose source status is missing is dropped by the inner join on srcStatus.
        var select2 = query()
                .select(selectionCopied)
                .from(refStatus)
                .join(srcStatus)
                    .on(refStatus.copiedFrom.eq(srcStatus.id))
                .join(sai2)
                    .on(sai2.submittedApprovalStatusID.eq(refStatus.id))
                .join(dv2)
                    .on(dv2.id.eq(srcStatus.docVersionId))
                .where(refStatus.copiedFrom.isNull().not());

        return select1.union(select2);
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Each table is listed once, although the second branch reads the submitted approval
        // status table twice under two aliases.
        return List.of(
                TableSpecification.SUBMITTED_APPROVAL_IDENTITY,
                TableSpecification.DOCUMENT_VERSION,
                TableSpecification.SUBMITTED_APPROVAL_STATUS
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        // Empty because both branches read base tables only.
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // Empty because neither branch calls a procedure.
        return Collections.emptyList();
    }
}
