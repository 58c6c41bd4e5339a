/*
 * Describes Perspective_Status, which records one processing run per row: a perspective name, the
 * document version and user it belongs to, a status id, an optional message and optional cloud
 * data, and start and finish times. Started_Date defaults to the current date, while Finished_Date
 * is nullable, so a row can be written with only its start time. It links to document versions and
 * users, supplies its own sites-table counter column and declares no indices or seed rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QPerspectiveStatusTable extends QIdTable<QPerspectiveStatusTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Perspective_Status";

//==================================================================================================
    public static final QPerspectiveStatusTable TABLE = new QPerspectiveStatusTable();
//==================================================================================================

    public final StringColumn perspectiveName = stringColumn("Perspective_Name").size(100).build();
    public final ObjectIDColumn docVersionId = objectIDColumn("Doc_Version_Id").build();
    public final ObjectIDColumn userId = objectIDColumn("User_Id").build();
    /**
     * statusId has no entry in foreignKeys, so nothing in this table ties it to another table.
     */
    public final ObjectIDColumn statusId = objectIDColumn("Status_Id").build();
    /**
     * message and cloudData are both capped at 800 characters and may be null.
     */
    public final StringColumn message = stringColumn("Message").size(800).nullable().build();
    public final TimestampColumn startedDate = timestampColumn("Started_Date").defaultCurrentDate().build();
    public final TimestampColumn finishedDate = timestampColumn("Finished_Date").nullable().build();
    public final StringColumn cloudData = stringColumn("Cloud_Data").size(800).nullable().build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        return sites.lastPerspectiveStatusIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // The document version link is a hard link on a new QDocVersionTable, while the user link
        // is a soft link on the shared QUsersTable.TABLE instance; changing the link kind changes
        // only that column.
        final QDocVersionTable docVersion = new QDocVersionTable();
        return List.of(
                QLink.hardLink(docVersionId, docVersion).build(),
                QLink.softLink(userId, QUsersTable.TABLE).build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QPerspectiveStatusTable(final String alias) {
        super(QPerspectiveStatusTable.class, alias, TABLE_NAME);
    }

    public QPerspectiveStatusTable() {
        super(QPerspectiveStatusTable.class, TABLE_NAME);
    }
}
