/*
 * Defines the Project_User_Permissions table, whose rows point at a project member row as well as
 * directly at the project and the user, followed by eight boolean and two short columns. The hooks
 * return the sites-table counter column, three hard links, no seed rows and two indexes.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectUserPermissionsTable extends QIdTable<QProjectUserPermissionsTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Project_User_Permissions";
    public static final QProjectUserPermissionsTable TABLE = new QProjectUserPermissionsTable();

    public final ObjectIDColumn userMemberId = objectIDColumn("User_Member_Id").build();
    public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
    public final ObjectIDColumn userId = objectIDColumn("User_Id").build();
    public final BooleanColumn v = booleanColumn("V").description("Default value: '1'").build();
    public final BooleanColumn a = booleanColumn("A").build();
    public final BooleanColumn u = booleanColumn("U").build();
    public final BooleanColumn d = booleanColumn("D").build();
    public final BooleanColumn cH = booleanColumn("CH").build();
    public final BooleanColumn dL = booleanColumn("DL").build();
    public final BooleanColumn t = booleanColumn("T").build();
    public final BooleanColumn cA = booleanColumn("CA").build();
    /**
     * cB and sA are the only columns here given a default, 0 in each case.
     */
    public final ShortColumn cB = shortColumn("CB").defaultValue(0).build();
    public final ShortColumn sA = shortColumn("SA").defaultValue(0).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable s) {
        return s.lastProjUserPermIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // Nothing in this definition makes projectId and userId match the values on the member row
        // that userMemberId links to; each link targets its own table separately.
        final QProjectUserMembersTable projectMembersTable = new QProjectUserMembersTable();
        final QProjectsTable projectsTable = new QProjectsTable();
        final QUsersTable usersTable = new QUsersTable();
        return List.of(
            QLink.hardLink(userMemberId, projectMembersTable).build(),
            QLink.hardLink(projectId, projectsTable).build(),
            QLink.hardLink(userId, usersTable).build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // The unique index allows one row per project, user and member row. Deleted is listed as
        // included rather than as a key, so an existing row blocks a second one for the same
        // triple whatever its deleted value. nui_ProjUserMemberPerm serves lookups by member row
        // alone.
        return List.of(
            QIndex.builder("nui_ProjUserMemberPerm").columns(userMemberId).build(),
            QIndex.builder("ui_ProjUserMemberPerm_21_11").columns(projectId, userId, userMemberId).includes(deleted).unique().build()
        );

    }

    /**
     * Builds an instance under the given alias; TABLE and the foreign key lists use the no-alias
     * form below.
     */
    public QProjectUserPermissionsTable(String tableAlias) {
        super(QProjectUserPermissionsTable.class, tableAlias, TABLE_NAME);
    }

    public QProjectUserPermissionsTable() {
        super(QProjectUserPermissionsTable.class, TABLE_NAME);
    }

}
