/*
 * Defines a view that pairs each document in a project with every group permission granted on that
 * project as a whole, excluding deleted rows on both sides, and maps the columns onto the
 * generated view table.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocProjectGroupPermQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupPermissionsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocProjectGroupPermQView extends QView {

    /**
     * Returns the generated view table whose fields are the selection targets.
     */
    @Override
    public QDocProjectGroupPermQView getTable() {
        return QDocProjectGroupPermQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QDocProjectGroupPermQView q = getTable();
        QProjectDocsTable projectDocs = new QProjectDocsTable();
        QProjectGroupPermissionsTable projectGroupPermissions = new QProjectGroupPermissionsTable();


        // No folder column is taken from the permission side; pfdvFolderID still records the
        // document's own folder.
        QList selection = list()
                .add(projectDocs.projectId, q.pfdvProjectID)
                .add(projectDocs.folderId, q.pfdvFolderID)
                .add(projectDocs.docId, q.pfdvDocID)
                .add(projectDocs.versionId, q.pfdvVersionID)
                .add(projectGroupPermissions.projectId, q.prProjectID)
                .add(projectGroupPermissions.groupId, q.prGroupID)
                .add(projectGroupPermissions.v, q.prV)
                .add(projectGroupPermissions.a, q.prA)
                .add(projectGroupPermissions.u, q.prU)
                .add(projectGroupPermissions.d, q.prD)
                .add(projectGroupPermissions.cH, q.prCH)
                .add(projectGroupPermissions.sA, q.prSA)
                .add(projectGroupPermissions.dL, q.prDL)
                .build();

        // The join matches on project only, so every live document in the project, whatever its
        // folder, gets one row per live group permission. Example: 10 documents and 2 permission
        // rows give 20 rows.
        return query()
                .select(selection)
                .from(projectDocs)
                .join(projectGroupPermissions)
                .on(
                       projectDocs.projectId.eq(projectGroupPermissions.projectId)
                )
                .where(
                        projectGroupPermissions.deleted.isFalse().and(projectDocs.deleted.isFalse())
                );

    }

    /**
     * Names the two tables read; neither a view nor a procedure is used.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.PROJECT_DOCS,
                TableSpecification.PROJECT_GROUP_PERMISSIONS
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
