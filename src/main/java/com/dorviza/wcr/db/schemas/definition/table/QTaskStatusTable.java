/*
 * Defines the Task_Status table, which holds only a unique status name beside the inherited
 * columns. It has no foreign keys or default rows, and asking for its site index throws, so
 * nothing can obtain an IntColumn of QSitesTable for it.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QTaskStatusTable extends QIdTable<QTaskStatusTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Task_Status";
    public static final QTaskStatusTable TABLE = new QTaskStatusTable();

    public final StringColumn statusName = stringColumn("Status_Name").size(256).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Every call fails with UnsupportedOperationException, so any code that asks every table
        // for its site index must skip this one.
        throw new UnsupportedOperationException("Table not in use, constants only.");
    }

    @Override
    public List<QLink> foreignKeys() {
        return Collections.emptyList();
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // The unique index rejects a second row with a status name that already exists.
        return List.of(
            QIndex.builder("TaskStatusName").columns(statusName).unique().build()
        );
    }

    public QTaskStatusTable(String alias) {
        super(QTaskStatusTable.class, alias, TABLE_NAME);
    }

    public QTaskStatusTable() {
        super(QTaskStatusTable.class, TABLE_NAME);
    }

}
