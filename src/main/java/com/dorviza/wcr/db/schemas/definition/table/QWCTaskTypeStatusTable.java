/*
 * Describes the WCTask_Type_Status table, which links task types to statuses from
 * QWCStatusesTable. Status_ID is a hard link to the statuses table. Task_Type_ID is a soft link to
 * QWCTaskTypeTable.TABLE. A unique index on the pair allows each status once per task type. Rows
 * carry no order or extra data beyond the two references.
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

public class QWCTaskTypeStatusTable extends QIdTable<QWCTaskTypeStatusTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "WCTask_Type_Status";
    public static final QWCTaskTypeStatusTable TABLE = new QWCTaskTypeStatusTable();

    public final ObjectIDColumn taskTypeID = objectIDColumn("Task_Type_ID")
            .build();

    public final ObjectIDColumn statusID = objectIDColumn("Status_ID")
            .build();

    /** @noinspection SameParameterValue*/
    public QWCTaskTypeStatusTable(String alias) {
        super(QWCTaskTypeStatusTable.class, alias, TABLE_NAME);
    }

    public QWCTaskTypeStatusTable() {
        super(QWCTaskTypeStatusTable.class, TABLE_NAME);
    }

    @Override
    protected IntColumn getSiteIndex(QSitesTable sitesTable) {
        return sitesTable.lastWcTaskTypeStatusIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        QWCStatusesTable wcStatusesTable = new QWCStatusesTable();

        return List.of(
                QLink.hardLink(statusID, wcStatusesTable).build(),
                QLink.softLink(taskTypeID, QWCTaskTypeTable.TABLE).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // A task type may map to many statuses and a status to many task types, but each pairing
        // appears only once.
        return List.of(
                QIndex.builder("wctasktypestatusindex")
                        .columns(taskTypeID, statusID)
                        .unique()
                        .build()
        );
    }
}
