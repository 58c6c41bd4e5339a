/*
 * Builds a database view that pairs every live project document row with every live
 * user-permission row of the same project. getQuery assembles the select from the two table
 * models, and getTable supplies the view's own column model, which is the output side of each
 * selection pair. The dependency methods name the two tables the query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocProjectUserPermQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserPermissionsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocProjectUserPermQView extends QView {


    @Override
    public QDocProjectUserPermQView getTable() {
        return QDocProjectUserPermQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QDocProjectUserPermQView Q = getTable();

        QProjectDocsTable pd = new QProjectDocsTable();
        QProjectUserPermissionsTable pu = new QProjectUserPermissionsTable();

        // Each add pairs a source column with the view column it feeds: first the document
        // location ids, then the permission row's project and user ids and its remaining columns.
        QList selection = list()
                .add(pd.projectId, Q.pfdvProjectID).add(pd.folderId, Q.pfdvFolderID).add(pd.docId, Q.pfdvDocID).add(pd.versionId, Q.pfdvVersionID)
                .add(pu.projectId, Q.prProjectID).add(pu.userId, Q.prUserID).add(pu.v, Q.prV).add(pu.a, Q.prA).add(pu.u, Q.prU).add(pu.d, Q.prD).add(pu.cH, Q.prCH).add(pu.sA, Q.prSA).add(pu.dL, Q.prDL)
                .build();

        // The inner join on project id fans out, so a project with 3 live document rows and 2 live
        // permission rows yields 6 view rows, and a project missing either side yields none. The
        // WHERE clause drops deleted rows from both tables.
        return query().select(selection).from(pd).join(pu).on(pd.projectId.eq(pu.projectId)).where(pu.deleted.isFalse().and(pd.deleted.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.PROJECT_DOCS, TableSpecification.PROJECT_USER_PERMISSIONS);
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
