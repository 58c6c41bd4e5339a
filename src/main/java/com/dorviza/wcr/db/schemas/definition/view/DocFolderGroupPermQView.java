/*
 * Defines a view that pairs each document placed in a project folder with every group permission
 * granted on that same project and folder, excluding deleted rows on both sides. getQuery builds
 * the join and maps each column onto the generated view table. The pfdv columns come from the
 * document placement and the pr columns from the permission.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocFolderGroupPermQView;
import com.dorviza.wcr.db.schemas.definition.table.QFolderGroupPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocFolderGroupPermQView extends QView {

    /**
     * Returns the generated view table whose fields are the targets of the selection.
     */
    @Override
    public QDocFolderGroupPermQView getTable() {
        return QDocFolderGroupPermQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QDocFolderGroupPermQView q = getTable();
        QProjectDocsTable projectDocs = new QProjectDocsTable();
        QFolderGroupPermissionsTable folderGroupPermissions = new QFolderGroupPermissionsTable();

        // The permission flags v, a, u, d, cH, sA and dL are copied unchanged into the pr-prefixed
        // view columns with the same letters.
        QList selection = list()
                .add(projectDocs.projectId, q.pfdvProjectID)
                .add(projectDocs.folderId, q.pfdvFolderID)
                .add(projectDocs.docId, q.pfdvDocID)
                .add(projectDocs.versionId, q.pfdvVersionID)
                .add(folderGroupPermissions.projectId, q.prProjectID)
                .add(folderGroupPermissions.folderId, q.prFolderID)
                .add(folderGroupPermissions.groupId, q.prGroupID)
                .add(folderGroupPermissions.v, q.prV)
                .add(folderGroupPermissions.a, q.prA)
                .add(folderGroupPermissions.u, q.prU)
                .add(folderGroupPermissions.d, q.prD)
                .add(folderGroupPermissions.cH, q.prCH)
                .add(folderGroupPermissions.sA, q.prSA)
                .add(folderGroupPermissions.dL, q.prDL)
                .build();

        // The inner join needs both project and folder to match. A document in a folder with no
        // live group permission yields no row, and one with several yields one row per permission.
        // Example: a document in a folder granted to 3 groups, with one permission row per group,
        // gives 3 rows.
        return query()
                .select(selection)
                .from(projectDocs)
                .join(folderGroupPermissions)
                .on(
                        projectDocs.projectId.eq(folderGroupPermissions.projectId)
                                .and(
                                        projectDocs.folderId.eq(folderGroupPermissions.folderId)
                                )
                )
                .where(
                        folderGroupPermissions.deleted.isFalse()
                                .and(
                                        projectDocs.deleted.isFalse()
                                )
                );

    }

    /**
     * Names the two tables read; the view and procedure lists are empty because the query uses
     * neither.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.PROJECT_DOCS,
                TableSpecification.FOLDER_GROUP_PERMISSIONS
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
