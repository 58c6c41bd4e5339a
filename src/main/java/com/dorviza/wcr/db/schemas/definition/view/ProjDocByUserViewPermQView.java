/*
 * Defines a view that pairs every non-deleted document in a project with every non-deleted user
 * membership of that project, reporting the member's user and role ids and a view permission for
 * that pair. The permission comes from a live folder permission row for the document's folder and
 * that membership, defaulting to 1 when there is none. getTable supplies the target columns, and
 * the dependency methods name the three tables read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjDocByUserViewPermQView;
import com.dorviza.wcr.db.schemas.definition.table.QFolderUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjDocByUserViewPermQView extends QView {

    @Override
    public QProjDocByUserViewPermQView getTable() {
        return QProjDocByUserViewPermQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QProjDocByUserViewPermQView q = getTable();
        QProjectDocsTable projectDocs = new QProjectDocsTable();
        QProjectUserMembersTable projectUserMembers = new QProjectUserMembersTable();
        QFolderUserPermissionsTable folderUserPermissions = new QFolderUserPermissionsTable();

        // A missing or deleted folder permission leaves every joined permission column null, so
        // the null deleted test yields 1; a live row yields its v value unchanged.
        QList selection =
                list()
                        .add(projectDocs.id, q.projdocId)
                        .add(projectUserMembers.userId, q.userId)
                        .add(projectUserMembers.roleID, q.roleId)
                        .add(
                                caseBuilder()
                                        .when(folderUserPermissions.deleted.isNull()).then(1)
                                        .otherwise(folderUserPermissions.v),
                                q.viewPermission)
                        .build();
        // The inner join on project id gives one row per membership and document of the same
        // project, for example 4 members and 5 documents give 20 rows. The deleted check on
        // permissions is in the ON clause so a deleted permission falls back to the default
        // instead of dropping the pair. Duplicate live permission rows for one folder and member
        // repeat the pair.
        return query()
                .select(selection)
                .from(projectUserMembers)
                .join(projectDocs).on(projectUserMembers.projectId.eq(projectDocs.projectId))
                .leftJoin(folderUserPermissions).on(
                        projectDocs.folderId.eq(folderUserPermissions.folderId)
                                .and(projectUserMembers.id.eq(folderUserPermissions.userMemberId))
                                .and(folderUserPermissions.deleted.isFalse())
                )
                .where(projectUserMembers.deleted.isFalse().and(projectDocs.deleted.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.PROJECT_DOCS,
                TableSpecification.PROJECT_USER_MEMBERS,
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
