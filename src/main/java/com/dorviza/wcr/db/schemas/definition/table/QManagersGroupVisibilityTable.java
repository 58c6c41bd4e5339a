/*
 * Defines managers_group_visibility, where each row pairs a user with a group. User_ID is built
 * without nullable and Group_ID with it. Both columns hard-link to the users and groups tables,
 * and a non-unique index covers the pair.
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

public class QManagersGroupVisibilityTable extends QIdTable<QManagersGroupVisibilityTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "managers_group_visibility";
    public static final QManagersGroupVisibilityTable TABLE = new QManagersGroupVisibilityTable();

    public final ObjectIDColumn userID = objectIDColumn("User_ID").build();
    /**
     * This is the only nullable column here, yet foreignKeys still gives it a hard link to the
     * groups table.
     */
    public final ObjectIDColumn groupID = objectIDColumn("Group_ID").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Returns the sites table column this table uses as its counter, here
        // lastMgrGroupVisIndex.
        return sites.lastMgrGroupVisIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        final QUsersTable users = new QUsersTable();
        final QGroupsTable groups = new QGroupsTable();
        return List.of(QLink.hardLink(userID, users).build(), QLink.hardLink(groupID, groups).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // The index is not marked unique, so the same user and group pair can be stored more than
        // once.
        return List.of(QIndex.builder("managersgroupvisibility").columns(userID, groupID).build());
    }

    public QManagersGroupVisibilityTable(String alias) {
        super(QManagersGroupVisibilityTable.class, alias, TABLE_NAME);
    }

    public QManagersGroupVisibilityTable() {
        super(QManagersGroupVisibilityTable.class, TABLE_NAME);
    }
}
