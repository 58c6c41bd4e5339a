/*
 * Defines a view that flattens approval rules, their stages and each stage's approver entries into
 * one row per approver entry, with columns from all three tables. Inner joins link each stage to
 * its rule and each approver to its stage. A rule without stages, or a stage without approvers,
 * therefore produces no rows. Rows are kept only when the rule, stage and approver are all not
 * deleted.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QAppRuleStageApproversQView;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalRuleTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalStageTable;
import com.dorviza.wcr.db.schemas.definition.table.QStageApproversTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class AppRuleStageApproversQView extends QView {

    public AppRuleStageApproversQView() {
    }

    @Override
    public QAppRuleStageApproversQView getTable() {
        return QAppRuleStageApproversQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {

        final QAppRuleStageApproversQView q = getTable();
        final QApprovalRuleTable approvalRule = new QApprovalRuleTable();
        final QApprovalStageTable approvalStage = new QApprovalStageTable();
        final QStageApproversTable stageApprovers = new QStageApproversTable();

        // Two columns are redundant by construction. approvalRuleID equals id in every row because
        // of the join condition, and deleted is false in every row because the where clause
        // filters on the rule's deleted flag. The active flag is passed through without filtering,
        // so rows appear for entries whatever its value.
        final QList selection = list()
                .add(approvalRule.id, q.id)
                .add(approvalRule.deleted, q.deleted)
                .add(approvalRule.projectID, q.projectID)
                .add(approvalRule.folderID, q.folderID)
                .add(approvalRule.documentID, q.documentID)
                .add(approvalRule.docVersionID, q.docversionID)
                .add(approvalRule.uponNewVersion, q.uponNewVersion)
                .add(approvalStage.approvalRuleID, q.approvalRuleID)
                .add(approvalStage.id, q.stageID)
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
                .add(stageApprovers.id, q.saID)
                .add(stageApprovers.userID, q.userID)
                .add(stageApprovers.groupID, q.groupID)
                .add(stageApprovers.approverType, q.approverType)
                .add(stageApprovers.originalApproverID, q.originalApproverID)
                .add(stageApprovers.originalApproverGroupID, q.originalApproverGroupID)
                .add(stageApprovers.originalApproverType, q.originalApproverType)
                .add(stageApprovers.active, q.active)
                .build();


        // The where clause checks only deletion flags. Project, folder, document and version IDs
        // are copied as they are, without any condition on them.
        return query().select(selection).from(approvalRule)
                .join(approvalStage).on(approvalRule.id.eq(approvalStage.approvalRuleID))
                .join(stageApprovers).on(stageApprovers.stageID.eq(approvalStage.id))
                .where(approvalRule.deleted.isFalse().and(stageApprovers.deleted.isFalse()).and(approvalStage.deleted.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // These are the tables joined in getQuery; a table added to the joins should be listed
        // here as well.
        return List.of(
                TableSpecification.APPROVAL_STAGE,
                TableSpecification.STAGE_APPROVERS,
                TableSpecification.APPROVAL_RULE
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        // Only tables are read, so no view or procedure dependencies are declared.
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
