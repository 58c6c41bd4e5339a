/*
 * Describes the WCTask_Type_Checklist table, which holds the named checklist items of a task type
 * in a display order. Task_Type_ID is a hard link to QWCTaskTypeTable. A unique index over task
 * type and item name stops one task type from listing the same item twice. No default rows are
 * supplied, so the table starts empty.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QWCTaskTypeChecklistTable extends QIdTable<QWCTaskTypeChecklistTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "WCTask_Type_Checklist";
    public static final QWCTaskTypeChecklistTable TABLE = new QWCTaskTypeChecklistTable();

    public final ObjectIDColumn taskTypeID = objectIDColumn("Task_Type_ID")
            .build();

    public final StringColumn itemName = stringColumn("Item_Name").size(255)
            .build();

    /**
     * Defaults to 0, so items inserted without an order tie; no uniqueness is declared on this
     * column.
     */
    public final ShortColumn displayOrder = shortColumn("Display_Order")
            .defaultValue(0)
            .build();


    /** @noinspection SameParameterValue*/
    public QWCTaskTypeChecklistTable(String alias) {
        super(QWCTaskTypeChecklistTable.class, alias, TABLE_NAME);
    }

    public QWCTaskTypeChecklistTable() {
        super(QWCTaskTypeChecklistTable.class, TABLE_NAME);
    }

    @Override
    protected IntColumn getSiteIndex(QSitesTable sitesTable) {
        return sitesTable.lastWcTaskTypeCheckIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // Built fresh here, while the task type status table links to task types through
        // QWCTaskTypeTable.TABLE.
        QWCTaskTypeTable wcTaskTypeTable = new QWCTaskTypeTable();

        return List.of(
                QLink.hardLink(taskTypeID, wcTaskTypeTable).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // For task type T, items "Inspect" and "Sign off" can coexist, but a second "Inspect"
        // under T is rejected; the same name under another task type is allowed.
        return List.of(
                QIndex.builder("wctasktypecheckindex")
                        .columns(taskTypeID, itemName)
                        .unique()
                        .build()
        );
    }
}
