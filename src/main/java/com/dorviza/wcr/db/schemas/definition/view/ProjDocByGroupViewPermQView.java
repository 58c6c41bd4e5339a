/*
 * Defines a view that pairs every non-deleted document in a project with every non-deleted group
 * membership of that project, and reports the group's role flag and a view permission for that
 * pair. The permission comes from a live folder permission row that matches the document's folder
 * and that membership, and falls back to 1 when no such row exists. getTable supplies the target
 * columns, and the dependency methods list the four tables the query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjDocByGroupViewPermQView;
import com.dorviza.wcr.db.schemas.definition.table.QFolderGroupPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjDocByGroupViewPermQView extends QView {

    @Override
    public QProjDocByGroupViewPermQView getTable() {
        return QProjDocByGroupViewPermQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QProjDocByGroupViewPermQView q = getTable();
        QProjectDocsTable projectDocs = new QProjectDocsTable();
        QProjectGroupMembersTable projectGroupMembers = new QProjectGroupMembersTable();
        QGroupsTable groups = new QGroupsTable();
        QFolderGroupPermissionsTable folderGroupPermissions = new QFolderGroupPermissionsTable();

        // When the left join finds no live folder permission, all of its columns are null, so a
        // null deleted value selects the constant 1; otherwise the row's v value is passed
        // through. A deleted permission row is excluded in the ON clause and so also falls back to
        // 1.
        QList selection =
                list()
                        .add(projectDocs.id, q.projdocID)
                        .add(projectGroupMembers.groupId, q.groupID)
                        .add(groups.isRole, q.isRole)
                        .add(
                                caseBuilder()
                                        .when(folderGroupPermissions.deleted.isNull()).then(constant(1))
                                        .otherwise(folderGroupPermissions.v),
                                q.viewPermission)
                        .build();

        // The inner joins give one row per membership and document of the same project, so 2
        // memberships and 3 documents give 6 rows. More than one live permission row for the same
        // folder and membership repeats that pair once per row. The groups join has no deleted
        // check, and a membership whose group id matches no group row yields no rows.
        return query()
                .select(selection)
                .from(projectGroupMembers)
                .join(projectDocs).on(projectGroupMembers.projectId.eq(projectDocs.projectId))
                .join(groups).on(projectGroupMembers.groupId.eq(groups.id))
                .leftJoin(folderGroupPermissions).on(
                        projectDocs.folderId.eq(folderGroupPermissions.folderId)
                                .and(projectGroupMembers.id.eq(folderGroupPermissions.groupMemberId))
                                .and(folderGroupPermissions.deleted.isFalse())
                )
                .where(projectGroupMembers.deleted.isFalse().and(projectDocs.deleted.isFalse()));

    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.PROJECT_GROUP_MEMBERS,
                TableSpecification.PROJECT_DOCS,
                TableSpecification.GROUPS,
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
