/*
 * Builds a view of folder-level group permissions. Each row is paired with the same group's
 * project-level permission on the folder's project, plus group and folder details and an admin
 * flag. getQuery joins groups, folder permissions and folders on their IDs, then joins project
 * permissions by project ID and keeps only pairs whose group IDs match. Most permission flags come
 * from the folder permission row, while t and cB come from the project-level row. The dependency
 * methods name the four tables and the IS_ADMIN_GROUP procedure that the selection calls.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QGroupFolderPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.table.QFolderGroupPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectFolderTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupPermissionsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class GroupFolderPermissionsQView extends QView
{
    @Override
    public QGroupFolderPermissionsQView getTable()
    {
        // The generated view definition whose columns receive the selected values.
        return QGroupFolderPermissionsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery()
    {
        QGroupFolderPermissionsQView q = getTable();

        QFolderGroupPermissionsTable folderGroupPermissions = new QFolderGroupPermissionsTable();
        QProjectGroupPermissionsTable projectGroupPermissions = new QProjectGroupPermissionsTable();
        QGroupsTable groups = new QGroupsTable();
        QProjectFolderTable projectFolder = new QProjectFolderTable();

        // Every permission column except t and cB is read from the folder permission row. The
        // admin flag passes that row's group ID to IS_ADMIN_GROUP.
        QList selection1 = list()
            .add(folderGroupPermissions.id, q.prID)
            .add(folderGroupPermissions.deleted, q.prDeleted)
            .add(folderGroupPermissions.lastModified, q.prLastModified)
            .add(folderGroupPermissions.groupMemberId, q.prMemberID)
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
            .add(projectGroupPermissions.t, q.prT)
            .add(folderGroupPermissions.cA, q.prCA)
            .add(projectGroupPermissions.cB, q.prCB)

            .add(intFunction(
                ProcedureSpecification.IS_ADMIN_GROUP,
                folderGroupPermissions.groupId), q.prIsAdmin)

            .add(groups.id, q.gID)
            .add(groups.deleted, q.gDeleted)
            .add(groups.lastModified, q.gLastModified)
            .add(groups.groupName, q.gGroupName)

            .add(projectFolder.id, q.fFolderID)
            .add(projectFolder.deleted, q.fDeleted)
            .add(projectFolder.lastModified, q.fLastModified)
            .add(projectFolder.folderName, q.fFolderName)
            .add(projectFolder.description, q.fDescription)
            .add(projectFolder.thumbnailUrl, q.fThumbnailUrl)
            .add(projectFolder.thumbnailFPID, q.fThumbnailFPID)
            .build();

        // The project permission join matches on project only, so it first pairs a folder
        // permission with every group's permission on that project; the where clause then keeps
        // only the same group. For example, a folder permission for group 3 in project 10, with
        // project rows for groups 3 and 5, gives two joined rows and keeps group 3's. A folder
        // permission whose group has no project-level row drops out entirely.
        return query()
            .select(selection1)
            .from(groups)
                .join(folderGroupPermissions).on(groups.id.eq(folderGroupPermissions.groupId))
                .join(projectFolder).on(folderGroupPermissions.folderId.eq(projectFolder.id))
                .join(projectGroupPermissions).on(folderGroupPermissions.projectId.eq(projectGroupPermissions.projectId))
                .where(folderGroupPermissions.groupId.eq(projectGroupPermissions.groupId));

    }

    @Override
    public List<TableSpecification> tableDependencies()
    {
        // The four tables joined by the query; no views are read, so viewDependencies is empty.
        return List.of(
            TableSpecification.PROJECT_FOLDER,
            TableSpecification.GROUPS,
            TableSpecification.PROJECT_GROUP_PERMISSIONS,
            TableSpecification.FOLDER_GROUP_PERMISSIONS
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies()
    {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies()
    {
        // Declared because prIsAdmin is computed by IS_ADMIN_GROUP.
        return List.of(ProcedureSpecification.IS_ADMIN_GROUP);
    }
}
