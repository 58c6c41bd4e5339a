/*
 * Declares the Dashboard_User_Settings table, which stores a binary settings blob per row on the
 * base id table. Each row is tied to a user and optionally to a dashboard and a saved search
 * through hard links. The table defines no indices and no default data. getSiteIndex picks
 * lastDashboardUSIndex from the sites table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QDashboardUserSettingsTable extends QIdTable<QDashboardUserSettingsTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Dashboard_User_Settings";

    public static final QDashboardUserSettingsTable TABLE = new QDashboardUserSettingsTable();

    /**
     * Settings and User_ID are required. Dashboard_ID and Saved_Search_ID are nullable, so a row
     * may reference a dashboard, a saved search, both or neither.
     */
    public final BinaryColumn settings = binaryColumn("Settings").build();
    public final ObjectIDColumn userID = objectIDColumn("User_ID").build();
    public final ObjectIDColumn dashboardID = objectIDColumn("Dashboard_ID").nullable().build();
    public final ObjectIDColumn savedSearchID = objectIDColumn("Saved_Search_ID").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastDashboardUSIndex;
    }

    /**
     * Creates fresh default-alias instances of the three referenced tables on each call instead of
     * using their static TABLE fields. All three links are hard links, including the two on
     * nullable columns.
     */
    @Override
    public List<QLink> foreignKeys() {
        QUsersTable users = new QUsersTable();
        QDashboardsTable dashboards = new QDashboardsTable();
        QSavedSearchesTable savedSearches = new QSavedSearchesTable();

        return List.of(
                QLink.hardLink(userID, users).build(),
                QLink.hardLink(dashboardID, dashboards).build(),
                QLink.hardLink(savedSearchID, savedSearches).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * No indices are declared, so this definition gives no index to lookups by User_ID or
     * Dashboard_ID.
     */
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QDashboardUserSettingsTable(String alias) {
        super(QDashboardUserSettingsTable.class, alias, TABLE_NAME);
    }

    public QDashboardUserSettingsTable() {
        super(QDashboardUserSettingsTable.class, TABLE_NAME);
    }
}
