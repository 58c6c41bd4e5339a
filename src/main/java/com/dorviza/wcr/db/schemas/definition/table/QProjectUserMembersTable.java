/*
 * Defines the Project_User_Members table for the query DSL, where each row ties a project to a
 * user and optionally to a role held in the groups table. The overridden hooks give the base table
 * class its sites-table counter column, three foreign keys, no seed rows and seven indexes.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectUserMembersTable extends QIdTable<QProjectUserMembersTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Project_User_Members";
    /**
     * Built during class initialisation; TABLE_NAME is a compile-time constant, so the constructor
     * already sees its value.
     */
    public static final QProjectUserMembersTable TABLE = new QProjectUserMembersTable();

    public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
    public final ObjectIDColumn userId = objectIDColumn("User_Id").build();
    /**
     * Nullable, yet linked to the groups table below in the same way as the two required columns.
     */
    public final ObjectIDColumn roleID = objectIDColumn("Role_ID").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable s) {
        return s.lastProjUserIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // New table instances are built on each call, so the returned immutable list is rebuilt
        // every time.
        final QProjectsTable projectsTable = new QProjectsTable();
        final QUsersTable usersTable = new QUsersTable();
        final QGroupsTable groupsTable = new QGroupsTable();
        return List.of(
            QLink.hardLink(projectId, projectsTable).build(),
            QLink.hardLink(userId, usersTable).build(),
            QLink.hardLink(roleID, groupsTable).build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // Only the last index is unique, allowing one row per project, user and role. Deleted is
        // not in it, so the rule spans rows whatever their deleted value. How a null roleID counts
        // as a duplicate is up to the database.
        return List.of(
            QIndex.builder("IX_141_PROJECTUSERMEMBERS1_5").columns(userId, id, projectId, roleID, deleted).build(),
            QIndex.builder("idx_proj_user_role_21_11").columns(deleted, projectId).includes(userId, roleID).build(),
            QIndex.builder("index_102_10_01").columns(deleted, userId).build(),
            QIndex.builder("index_102_10_02").columns(projectId).build(),
            QIndex.builder("projectusermembersdeletedindex").columns(deleted).build(),
            QIndex.builder("projusermember_index").columns(userId).build(),
            QIndex.builder("ui_ProjUserMembersWRole").columns(projectId, userId, roleID).unique().build()
        );

    }

    /**
     * Builds an instance under the given alias; TABLE and the foreign key lists use the no-alias
     * form below.
     */
    public QProjectUserMembersTable(String tableAlias) {
        super(QProjectUserMembersTable.class, tableAlias, TABLE_NAME);
    }

    public QProjectUserMembersTable() {
        super(QProjectUserMembersTable.class, TABLE_NAME);
    }
}
