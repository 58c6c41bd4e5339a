/*
 * Builds a view of download formats paired with the groups that hold permission rows for them, and
 * marks whether each such group is an admin group. getQuery joins groups to their permission rows
 * and then right-joins download formats, so every format appears even when no group has a
 * permission row for it. The admin flag comes from the IS_ADMIN_GROUP procedure, which
 * procedureDependencies declares alongside the three tables.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QGroupDownloadPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.table.QDownloadFormatsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDownloadGroupPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class GroupDownloadPermissionsQView extends QView
{
    @Override
    public QGroupDownloadPermissionsQView getTable()
    {
        // The generated view definition supplying the target columns for the selection.
        return QGroupDownloadPermissionsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery()
    {
        QGroupDownloadPermissionsQView q = getTable();

        QDownloadGroupPermissionsTable downloadGroupPermissions = new QDownloadGroupPermissionsTable();
        QDownloadFormatsTable downloadFormats = new QDownloadFormatsTable();
        QGroupsTable groups = new QGroupsTable();

        // The IS_ADMIN_GROUP call is evaluated per row with the permission row's group ID, and its
        // result fills dgprIsAdmin.
        QList selection1 = list()
            .add(downloadGroupPermissions.id, q.dgprID)
            .add(downloadGroupPermissions.deleted, q.dgprDeleted)
            .add(downloadGroupPermissions.lastModified, q.dgprLastModified)
            .add(downloadGroupPermissions.formatId, q.dgprFormatID)
            .add(downloadGroupPermissions.groupId, q.dgprGroupID)
            .add(downloadGroupPermissions.granted, q.dgprGranted)
            .add(intFunction(ProcedureSpecification.IS_ADMIN_GROUP, downloadGroupPermissions.groupId), q.dgprIsAdmin)

            .add(downloadFormats.id, q.dfID)
            .add(downloadFormats.deleted, q.dfDeleted)
            .add(downloadFormats.lastModified, q.dfLastModified)
            .add(downloadFormats.formatName, q.dfFormatName)
            .add(downloadFormats.shortName, q.dfShortName)
            .add(downloadFormats.docTypeID, q.dfDocTypeID)
            .add(downloadFormats.enabled, q.dfEnabled)
            .add(downloadFormats.caching, q.dfCaching)
            .add(downloadFormats.presetID, q.dfPresetID)

            .add(groups.id, q.gID)
            .add(groups.deleted, q.gDeleted)
            .add(groups.lastModified, q.gLastModified)
            .add(groups.groupName, q.gGroupName)
            .build();

        // The right join keeps formats that have no permissions. For example, a format with no
        // rows in the permission table yields one row with its df columns set and the dgpr and g
        // columns null, while a format with permission rows for three groups yields three rows.
        return query()
            .select(selection1)
            .from(groups)
                .join(downloadGroupPermissions).on(groups.id.eq(downloadGroupPermissions.groupId))
                .rightJoin(downloadFormats).on(downloadGroupPermissions.formatId.eq(downloadFormats.id));

    }

    @Override
    public List<TableSpecification> tableDependencies()
    {
        return List.of(
            TableSpecification.DOWNLOAD_GROUP_PERMISSIONS,
            TableSpecification.GROUPS,
            TableSpecification.DOWNLOAD_FORMATS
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
        // Must list IS_ADMIN_GROUP because the selection calls it for the admin flag.
        return List.of(ProcedureSpecification.IS_ADMIN_GROUP);
    }
}
