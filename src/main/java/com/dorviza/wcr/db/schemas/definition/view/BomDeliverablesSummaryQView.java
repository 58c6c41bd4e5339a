/*
 * Defines a view that counts a project's bill-of-materials document rows per approval type and
 * approval-cycle value. Each undeleted BOM row is left-joined to its project-doc entry, then that
 * entry's document version, then the version's approval type, and the result is grouped. Where no
 * approval type is found, fixed placeholder values fill the type columns. An appCycle of 0 or -1
 * replaces the icon, and 0 replaces the label tag.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QBomDeliverablesSummaryQView;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalTypeTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocBomTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.TableSpecification.APPROVAL_TYPE;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENT_VERSION;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_DOCS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_DOC_BOM;

public class BomDeliverablesSummaryQView extends QView {
    @Override
    public QBomDeliverablesSummaryQView getTable() {
        return QBomDeliverablesSummaryQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QBomDeliverablesSummaryQView q = getTable();
        QProjectDocBomTable projectDocBom = new QProjectDocBomTable();
        QApprovalTypeTable approvalType = new QApprovalTypeTable();
        QDocVersionTable docVersion = new QDocVersionTable();
        QProjectDocsTable projectDocs = new QProjectDocsTable();

        // These defaults apply when any left join in the chain found nothing, leaving approvalType
        // null: the id becomes a single space and the name becomes NO_APP_CYCLE.
        var coalesceApprovalTypeId = coalesce(approvalType.id, constant(" "));
        var coalesceApprovalTypeName = coalesce(approvalType.typeName, constant("NO_APP_CYCLE"));
        // Icon chosen from appCycle: 0 gives stopped-approval.png, -1 gives
        // setup-approval-cycle.png, and any other value takes approvalType.icon, which is null
        // when no type matched.
        var caseBuilderIcon = caseBuilder(docVersion.appCycle)
                .when(constant(0)).then(constant("stopped-approval.png"))
                .when(constant(-1)).then(constant("setup-approval-cycle.png"))
                .otherwise(approvalType.icon);
        // Rows without an approval type get display order 999.
        var coalesceApprovalTypeDisplayOrder = coalesce(approvalType.displayOrder, constant(999));
        var coalesceApprovalTypeLabelTag = coalesce(approvalType.labelTag, constant("NO_APP_CYCLE"));
        // Only appCycle 0 overrides the label. For example, appCycle -1 with no type gives icon
        // setup-approval-cycle.png but label NO_APP_CYCLE from the coalesce.
        var caseBuilderLabelTag = caseBuilder(docVersion.appCycle)
                .when(constant(0))
                .then(constant("APPROVAL_PAUSED"))
                .otherwise(coalesceApprovalTypeLabelTag);

        // Worked example: a project with three undeleted BOM rows whose versions all have appCycle
        // 0 and no matching approval type yields one row. That row has aID " ", aTypeName
        // NO_APP_CYCLE, aIcon stopped-approval.png, aDisplayOrder 999, aLabelTag APPROVAL_PAUSED,
        // aAppCycle 0 and aCount 3.
        var selection =
                list().add(projectDocBom.projectId, q.pProjectID)
                        .add(
                                coalesceApprovalTypeId,
                                q.aID)
                        .add(
                                coalesceApprovalTypeName,
                                q.aTypeName)
                        .add(
                                caseBuilderIcon,
                                q.aIcon)
                        .add(
                                coalesceApprovalTypeDisplayOrder,
                                q.aDisplayOrder)
                        .add(
                                caseBuilderLabelTag,
                                q.aLabelTag)
                        .add(
                                docVersion.appCycle,
                                q.aAppCycle
                        )
                        .add(
                                count(all()),
                                q.aCount
                        )
                        .build();

        // The groupBy lists the raw columns behind each derived select expression; any column used
        // in a select expression must stay in the groupBy. count(all()) counts joined rows, so if
        // several project-doc rows match one BOM row, each one is counted.
        return query()
                .select(selection)
                .from(projectDocBom)
                .leftJoin(projectDocs)
                .on(
                        projectDocBom.docId
                                .eq(projectDocs.docId)
                                .and(projectDocBom.projectId.eq(projectDocs.projectId))
                )
                .leftJoin(docVersion)
                .on(
                        projectDocs.versionId.eq(docVersion.id)
                )
                .leftJoin(approvalType)
                .on(
                        docVersion.appStatusID.eq(approvalType.id)
                )
                .where(
                        projectDocBom.deleted.isFalse()
                )
                .groupBy(
                        projectDocBom.projectId,
                        approvalType.id,
                        approvalType.typeName,
                        approvalType.icon,
                        approvalType.displayOrder,
                        approvalType.labelTag,
                        docVersion.appCycle
                );
    }

    /**
     * The four tables joined in getQuery.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                DOCUMENT_VERSION,
                PROJECT_DOCS,
                APPROVAL_TYPE,
                PROJECT_DOC_BOM
        );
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
