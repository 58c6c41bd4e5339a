/*
 * Defines managers_company_visibility, where each row pairs a user with a location. User_ID is
 * built without nullable and Location_ID with it. Both columns hard-link to the users and
 * locations tables, and a non-unique index covers the pair.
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

public class QManagersCompanyVisibilityTable extends QIdTable<QManagersCompanyVisibilityTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "managers_company_visibility";
    public static final QManagersCompanyVisibilityTable TABLE = new QManagersCompanyVisibilityTable();

    public final ObjectIDColumn userID = objectIDColumn("User_ID").build();
    /**
     * This is the only nullable column here, yet foreignKeys still gives it a hard link to
     * Locations.
     */
    public final ObjectIDColumn locationID = objectIDColumn("Location_ID").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Returns the sites table column this table uses as its counter, here
        // lastMgrCompanyVisIndex.
        return sites.lastMgrCompanyVisIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        final QUsersTable users = new QUsersTable();
        final QLocationsTable locations = new QLocationsTable();
        return List.of(QLink.hardLink(userID, users).build(), QLink.hardLink(locationID, locations).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // The index is not marked unique, so it covers lookups by user and location but still lets
        // the same pair be stored more than once.
        return List.of(QIndex.builder("managerscompanyvisibility").columns(userID, locationID).build());
    }

    public QManagersCompanyVisibilityTable(String alias) {
        super(QManagersCompanyVisibilityTable.class, alias, TABLE_NAME);
    }

    public QManagersCompanyVisibilityTable() {
        super(QManagersCompanyVisibilityTable.class, TABLE_NAME);
    }
}
