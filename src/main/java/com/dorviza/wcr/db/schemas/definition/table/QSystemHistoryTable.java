/*
 * Defines the System_History table, where each row records one event through a required eventID,
 * with the required operator, an optional object and delegator, and free-text details and version
 * comment. foreignKeys ties the event and operator to fresh events and users tables with hard
 * links and the delegator to the same users instance with a soft link. The table declares no
 * indices and no default rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QSystemHistoryTable extends QIdTable<QSystemHistoryTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "System_History";
    public static final QSystemHistoryTable TABLE = new QSystemHistoryTable();

    public final ObjectIDColumn eventID = objectIDColumn("Event_ID").build();
    /**
     * Nullable and, unlike the other ID columns here, not covered by any link in foreignKeys.
     */
    public final ObjectIDColumn objectID = objectIDColumn("Object_ID").nullable().build();
    public final ObjectIDColumn operatorID = objectIDColumn("Operator_ID").build(); // This is effectively the user_id.
    public final ObjectIDColumn delegatorID = objectIDColumn("Delegator_ID").nullable().build(); // This is effectively the user_id.
    public final TextColumn details = textColumn("Details").nullable().build();
    public final TextColumn versionComment = textColumn("Version_Comment").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // The base table gets its IntColumn of QSitesTable from here; this table returns
        // lastSystemHistoryIndex.
        return sites.lastSystemHistoryIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QWCEventsTable wCEvents = new QWCEventsTable();
        QUsersTable users = new QUsersTable();
        // eventID and operatorID are not nullable and use hard links; the nullable delegatorID
        // uses a soft link to the same users instance.
        return List.of(
            QLink.hardLink(eventID, wCEvents).build(),
            QLink.hardLink(operatorID, users).build(),
            QLink.softLink(delegatorID, users).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // Collections.emptyList returns an immutable empty list, so callers cannot add indices to
        // it.
        return Collections.emptyList();
    }

    public QSystemHistoryTable(String alias) {
        super(QSystemHistoryTable.class, alias, TABLE_NAME);
    }

    public QSystemHistoryTable() {
        super(QSystemHistoryTable.class, TABLE_NAME);
    }

}
