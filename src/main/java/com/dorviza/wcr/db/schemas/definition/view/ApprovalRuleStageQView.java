/*
 * Defines a view that flattens approval rules together with their stages, giving one row per
 * stage. Each row carries the owning rule's scope columns (project, folder, document, version) and
 * its uponNewVersion setting next to all of the stage's settings. The view is a plain inner join
 * with no filters on either table.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QApprovalRuleStageQView;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalRuleTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalStageTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ApprovalRuleStageQView extends QView {
    @Override
    public QApprovalRuleStageQView getTable() {
        return QApprovalRuleStageQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QApprovalRuleStageQView q = getTable();

        QApprovalRuleTable approvalRule = new QApprovalRuleTable();
        QApprovalStageTable approvalStage = new QApprovalStageTable();

        // The two deleted flags are exposed separately as deleted and stageDeleted, and neither is
        // filtered here, so readers must check each one themselves. approvalRuleID always equals
        // id, because the join condition makes them equal.
        QList selection = list()
                .add(approvalRule.id, q.id)
                .add(approvalRule.deleted, q.deleted)
                .add(approvalRule.projectID, q.projectID)
                .add(approvalRule.folderID, q.folderID)
                .add(approvalRule.documentID, q.documentID)
                .add(approvalRule.docVersionID, q.docVersionID)
                .add(approvalRule.uponNewVersion, q.uponNewVersion)
                .add(approvalStage.approvalRuleID, q.approvalRuleID)
                .add(approvalStage.id, q.stageID)
                .add(approvalStage.deleted, q.stageDeleted)
                .add(approvalStage.stageName, q.stageName)
                .add(approvalStage.stageCounter, q.stageCounter)
                .add(approvalStage.dueDate, q.dueDate)
                .add(approvalStage.leadTime, q.leadTime)
                .add(approvalStage.condApprovalAllowed, q.condApprovalAllowed)
                .add(approvalStage.fwdApprovalLinkAllowed, q.fwdApprovalLinkAllowed)
                .add(approvalStage.keepFwdAppUponNewVersion, q.keepFwdAppUponNewVersion)
                .add(approvalStage.uponRejection, q.uponRejection)
                .add(approvalStage.requireReviewState, q.requireReviewState)
                .add(approvalStage.inheritPreviousApprovals, q.inheritPreviousApprovals)
                .add(approvalStage.dueDateAttributeID, q.dueDateAttributeID)
                .add(approvalStage.dueDateOffset, q.dueDateOffset)
                .build();

        // The inner join drops rules that have no stage at all. A rule with three stages yields
        // three rows that share the same rule columns.
        return query()
                .select(selection)
                .from(approvalRule)
                .join(approvalStage).on(approvalRule.id.eq(approvalStage.approvalRuleID));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // The only tables getQuery reads; this view uses no other view and calls no procedure.
        return List.of(TableSpecification.APPROVAL_STAGE, TableSpecification.APPROVAL_RULE);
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
