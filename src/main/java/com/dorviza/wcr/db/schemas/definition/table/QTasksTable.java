/*
 * Defines the deprecated Tasks table, whose rows hold a required task name and label tag plus
 * three optional strings of up to 256 characters each. It declares no foreign keys or default
 * rows, and indexes taskName as unique. getSiteIndex always throws, so it cannot supply an
 * IntColumn of QSitesTable.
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

@Deprecated
public class QTasksTable extends QIdTable<QTasksTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Tasks";
    public static final QTasksTable TABLE = new QTasksTable();

    /**
     * Required and limited to 256 characters; the unique TaskName index rejects duplicate names.
     */
    public final StringColumn taskName = stringColumn("Task_Name").size(256).build();
    public final StringColumn labelTag = stringColumn("Label_Tag").size(256).build();
    /**
     * Like the two columns after it, this column is nullable, so a task row needs only a name and
     * label tag.
     */
    public final StringColumn launchJSP = stringColumn("Launch_JSP").size(256).nullable().build();
    public final StringColumn detailsJSP = stringColumn("Details_JSP").size(256).nullable().build();
    public final StringColumn taskEXE = stringColumn("Task_EXE").size(256).nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Each call throws UnsupportedOperationException, so site-index handling cannot include
        // this table.
        throw new UnsupportedOperationException("Table not in use.");
    }

    @Override
    public List<QLink> foreignKeys() {
        return Collections.emptyList();
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return List.of(
            QIndex.builder("TaskName").columns(taskName).unique().build()
        );
    }

    public QTasksTable(String alias) {
        super(QTasksTable.class, alias, TABLE_NAME);
    }

    public QTasksTable() {
        super(QTasksTable.class, TABLE_NAME);
    }

}
