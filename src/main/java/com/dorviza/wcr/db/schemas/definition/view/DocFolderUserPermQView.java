/*
 * Defines a view that pairs each document placed in a project folder with every user permission on
 * that same project and folder, excluding deleted rows on both sides, and maps the columns onto
 * the generated view table. It follows the same shape as the folder group view but carries userId
 * and userMemberId in place of groupId.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocFolderUserPermQView;
import com.dorviza.wcr.db.schemas.definition.table.QFolderUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocFolderUserPermQView extends QView {

    /**
     * Returns the generated view table whose fields receive the selected columns.
     */
    @Override
    public QDocFolderUserPermQView getTable() {
        return QDocFolderUserPermQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QDocFolderUserPermQView q = getTable();
        QProjectDocsTable projectDocs = new QProjectDocsTable();
        QFolderUserPermissionsTable folderUserPermissions = new QFolderUserPermissionsTable();

        // The dL flag is written to the view column pRDL; the other flags go to pr-prefixed
        // columns with the same letters.
        QList selection = list()
                .add(projectDocs.projectId, q.pfdvProjectID)
                .add(projectDocs.folderId, q.pfdvFolderID)
                .add(projectDocs.docId, q.pfdvDocID)
                .add(projectDocs.versionId, q.pfdvVersionID)
                .add(folderUserPermissions.projectId, q.prProjectID)
                .add(folderUserPermissions.folderId, q.prFolderID)
                .add(folderUserPermissions.userId, q.prUserID)
                .add(folderUserPermissions.userMemberId, q.prUserMemberID)
                .add(folderUserPermissions.v, q.prV)
                .add(folderUserPermissions.a, q.prA)
                .add(folderUserPermissions.u, q.prU)
                .add(folderUserPermissions.d, q.prD)
                .add(folderUserPermissions.cH, q.prCH)
                .add(folderUserPermissions.sA, q.prSA)
                .add(folderUserPermissions.dL, q.pRDL)
                .build();

        // Matching on both project and folder means only permissions set on the document's own
        // folder apply, and a document whose folder has no live user permission is left out.
        // Example: 2 live permission rows on a folder give 2 rows for each live document in it.
        return query()
                .select(selection)
                .from(projectDocs)
                .join(folderUserPermissions)
                .on(
                        projectDocs.projectId.eq(folderUserPermissions.projectId)
                                .and(
                                        projectDocs.folderId.eq(folderUserPermissions.folderId)
                                )

                )
                .where(
                        folderUserPermissions.deleted.isFalse()
                                .and(
                                        projectDocs.deleted.isFalse()
                                )
                );

    }
    /**
     * Names the two tables read; no view or procedure is used, so the other lists are empty.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.PROJECT_DOCS,
                TableSpecification.FOLDER_USER_PERMISSIONS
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
