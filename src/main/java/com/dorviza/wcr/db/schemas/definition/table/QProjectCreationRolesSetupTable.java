/*
 * Declares the Project_Creation_Roles_Setup table: per project, rows naming a role with show,
 * required and allowMultiple flags and an optional default assignee of up to 500 characters.
 * foreignKeys links projectId to projects and roleId to the groups table. indices adds one
 * non-unique index on projectId alone, so nothing declared here stops a role from being listed
 * twice for one project.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectCreationRolesSetupTable extends QIdTable<QProjectCreationRolesSetupTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_Creation_Roles_Setup";
    public static final QProjectCreationRolesSetupTable TABLE = new QProjectCreationRolesSetupTable();

    public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();

    public final ObjectIDColumn roleId = objectIDColumn("Role_Id").build();

    /**
     * The description records a database default of '1'; the builder itself sets no defaultValue.
     */
    public final BooleanColumn show = booleanColumn("Show")
            .description("Default value: '1'").build();

    /**
     * Like show and allowMultiple, declared without nullable(), so every row must give a value.
     */
    public final BooleanColumn required = booleanColumn("Required").build();

    public final BooleanColumn allowMultiple = booleanColumn("AllowMultiple").build();

    /**
     * Optional, and capped at 500 characters by size(500).
     */
    public final StringColumn defaultAssignee = stringColumn("Default_Assignee").size(500).nullable().build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastProjCreationRoleSetupIndex;
    }

    /**
     * roleId is tied to the groups table, so any role id stored here must exist there; targets are
     * rebuilt on each call.
     */
    @Override
    public List<QLink> foreignKeys() {
        final QProjectsTable projects = new QProjectsTable();
        final QGroupsTable groups = new QGroupsTable();

        return List.of(
                QLink.hardLink(projectId, projects).build(),
                QLink.hardLink(roleId, groups).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * A single non-unique index on projectId serves lookups of all role rows for one project.
     */
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("Project_Creation_Roles_Setup_index").columns(projectId).build());
    }

    public QProjectCreationRolesSetupTable(final String alias) {
        super(QProjectCreationRolesSetupTable.class, alias, TABLE_NAME);
    }

    public QProjectCreationRolesSetupTable() {
        super(QProjectCreationRolesSetupTable.class, TABLE_NAME);
    }

}
