/*
 * Defines a view over approval-master rows that replaces the stored user or group with the project
 * manager when the row marks the PM as master. It left-joins projects on projectID and picks
 * userID and groupID through two case expressions that read the project's groupPM flag. Every
 * other column passes through unchanged.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QApprovalMasterResolvePMQView;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalMasterTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ApprovalMasterResolvePMQView extends QView {
    @Override
    public QApprovalMasterResolvePMQView getTable() {
        return QApprovalMasterResolvePMQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QApprovalMasterResolvePMQView q = getTable();

        QApprovalMasterTable am = new QApprovalMasterTable("am");
        QProjectsTable p = new QProjectsTable("p");

         // When pMIsMaster and groupPM are both true, the manager ID becomes groupID and userID is
         // null. When pMIsMaster is true and groupPM is false, the manager ID becomes userID and
         // groupID is null. In every other case the stored userID and groupID are kept. For
         // example, pMIsMaster true, groupPM false and managerId 40 give userID 40 and groupID
         // null.
         QList selection = list()
                 .add(am.id, q.id)
                 .add(am.deleted, q.deleted)
                 .add(am.lastModified, q.lastModified)
                 .add(am.docVersionID, q.docVersionID)
                 .add(caseBuilder()
                                 .when(am.pMIsMaster.isTrue().and(p.groupPM.isTrue()))
                                 .then(nullValue())
                                 .when(am.pMIsMaster.isTrue().and(p.groupPM.isFalse()))
                                 .then(p.managerId)
                                 .otherwise(am.userID)
                         , q.userID)
                 .add(caseBuilder()
                                 .when(am.pMIsMaster.isTrue().and(p.groupPM.isTrue()))
                                 .then(p.managerId)
                                 .when(am.pMIsMaster.isTrue().and(p.groupPM.isFalse()))
                                 .then(nullValue())
                                 .otherwise(am.groupID)
                         , q.groupID)
                 .add(am.projectID, q.projectID)
                 .add(am.pMIsMaster, q.pmIsMaster)
                 .build();

        // The left join keeps approval rows whose project has no row in projects. In that case
        // p.groupPM is null, neither isTrue nor isFalse matches, and both cases fall through to
        // the stored userID and groupID.
        return query()
                .select(selection)
                .from(am)
                .leftJoin(p).on(am.projectID.eq(p.id));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // The only tables getQuery reads; it uses no other view and calls no procedure.
        return List.of(TableSpecification.APPROVAL_MASTER, TableSpecification.PROJECTS);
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
