/*
 * Defines a narrow view of the same rule-to-stage inner join. It gives one row per stage, carrying
 * the rule's ID, deleted flag and project, folder and document scope, plus the stage's ID and
 * name.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QApprovalRuleStageView;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalRuleTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalStageTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ApprovalRuleStageView extends QView {
    @Override
    public QApprovalRuleStageView getTable() {
        return QApprovalRuleStageView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QApprovalRuleStageView q = getTable();

        QApprovalRuleTable approvalRule = new QApprovalRuleTable();
        QApprovalStageTable approvalStage = new QApprovalStageTable();

        // Unlike the wider rule-stage view, this projection has no version ID, no stage deleted
        // flag and no stage settings. Stages marked deleted therefore still appear here, and their
        // rows look like any other.
        QList selection = list()
                .add(approvalRule.id, q.id)
                .add(approvalRule.deleted, q.deleted)
                .add(approvalRule.projectID, q.projectID)
                .add(approvalRule.folderID, q.folderID)
                .add(approvalRule.documentID, q.documentID)
                .add(approvalStage.id, q.stageID)
                .add(approvalStage.stageName, q.stageName)
                .build();

        // The inner join drops rules without stages; each remaining stage yields exactly one row.
        return query()
                .select(selection)
                .from(approvalRule)
                .join(approvalStage).on(approvalRule.id.eq(approvalStage.approvalRuleID));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // The only tables getQuery reads; the view needs no other view or procedure.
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
