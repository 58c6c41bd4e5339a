/*
 * Defines User_Roles, which assigns role definitions to users through two hard-linked id columns.
 * The deleted column used by its indices is not declared here and is inherited. A unique index
 * over userId and roleId passes deleted to includes(), and a second, non-unique index covers
 * deleted on its own.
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

@SuppressWarnings("Serial")
public class QUserRolesTable extends QIdTable<QUserRolesTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "User_Roles";

    public static final QUserRolesTable TABLE = new QUserRolesTable();

    public final ObjectIDColumn userId = objectIDColumn( "User_Id" ).build();
    public final ObjectIDColumn roleId = objectIDColumn( "Role_Id" ).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable s) {
        return s.lastUserRoleIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QUsersTable usr = new QUsersTable();
        QRoleDefinitionsTable rld = new QRoleDefinitionsTable();
        // Each call builds new users and role-definitions instances as the link targets.
        return List.of( QLink.hardLink( userId, usr ).build(),
                        QLink.hardLink( roleId, rld ).build() );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // deleted is given to includes() rather than to columns(), so the unique key is declared
        // over userId and roleId only.
        return List.of( QIndex.builder("ui_userrole_21_11").columns(userId, roleId).includes(deleted).unique().build(),
                        QIndex.builder("userrolesdeletedindex").columns(deleted).build() );
    }

    public QUserRolesTable(String subAlias) {
        super(QUserRolesTable.class, subAlias, TABLE_NAME);
    }

    public QUserRolesTable() {
        super(QUserRolesTable.class, TABLE_NAME);
    }

}
