/*
 * Declares the doc_tasks table: each row is one task for a document version and view type, with a
 * status reference, message, start and finish times, log file, retry count and optional
 * regeneration request. foreignKeys targets the id columns of the shared static TABLE instances
 * directly. The link to a regeneration request cascades on delete, so removing a request row also
 * removes its task rows. A unique index allows only one task per version and view type.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.enums.KeyAction;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.io.Serial;
import java.util.List;
import java.util.Optional;

/**
 * QDocTasksTable is a QuerydslSQL query type for QDocTasksTable
 */
public class QDocTasksTable extends QIdTable<QDocTasksTable> {

    @Serial
    private static final long serialVersionUID = 1L;

    @Override
    protected IntColumn getSiteIndex(QSitesTable tbl){
        return tbl.lastDocTaskIndex;
    }


    public static final String TABLE_NAME = "doc_tasks";

    public static final QDocTasksTable TABLE = new QDocTasksTable();

    /**
     * Required, and together with viewType it forms the unique key.
     */
    public final ObjectIDColumn docVersionId = objectIDColumn("Doc_Version_Id").build();


    public final ObjectIDColumn statisId = objectIDColumn("Statis_id").build();


    public final StringColumn message = stringColumn("Message").
            size(800).
            nullable().
            build();

    /**
     * Defaults to 0, so tasks inserted without a view type all take slot 0 of the unique index.
     */
    public final ShortColumn viewType = shortColumn("View_type").
            defaultValue(0).
            build();


    /**
     * Set to the current date/time when an insert omits it.
     */
    public final TimestampColumn startedDate = timestampColumn("Started_Date").
            defaultCurrentDate().
            build();

    /**
     * Nullable with no default.
     */
    public final TimestampColumn finishedDate = timestampColumn("Finished_Date").
            nullable().
            build();


    public final StringColumn logFile = stringColumn("Log_File").
            size(256).
            nullable().
            build();


    /**
     * Has a default of 0 but, unlike viewType and retry, may also be null.
     */
    public final ShortColumn annotation = shortColumn("annotation").
            defaultValue(0).
            nullable().
            build();


    public final StringColumn cloudData = stringColumn("cloud_data").
            size(800).
            nullable().
            build();

    /**
     * Required, with 0 as its default.
     */
    public final ShortColumn retry = shortColumn("retry").
            defaultValue(0).
            build();

    public final StringColumn indesignData = stringColumn("indesign_data").
            size(800).
            nullable().
            build();

    /**
     * Nullable, so tasks with no regeneration request are allowed.
     */
    public final ObjectIDColumn regenRequestId = objectIDColumn("Regen_Request_Id").
            nullable().
            build();

    /**
     * Passes explicit id columns as targets, unlike the tables that pass whole table instances.
     */
    @Override
    public List<QLink> foreignKeys() {
        return List.of(
                QLink.hardLink(docVersionId, QDocVersionTable.TABLE.id).build(),
                QLink.hardLink(statisId, QTaskStatusTable.TABLE.id).build(),
                QLink.hardLink(regenRequestId, QDocTaskRegenerationRequestTable.TABLE.id).onDelete(KeyAction.CASCADE).build()
        );
    }

    public Optional<QDataList> defaultData(){
        return Optional.empty();
    }

    /**
     * Unique on (docVersionId, viewType): a second task for version v1 with view type 0 is
     * rejected, while one with view type 1 is accepted.
     */
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("doctasksindex").
                        columns(docVersionId, viewType).
                        unique().
                        build()
        );
    }
    public QDocTasksTable(String variable) {
        super(QDocTasksTable.class, variable, TABLE_NAME);
    }

    public QDocTasksTable() {
        super(QDocTasksTable.class, TABLE_NAME);
    }

}
