/*
 * Declares the WcTasks_Relations table, where each row pairs a task ID with an optional
 * predecessor ID, both pointing into the project-task table. It extends QIdTable, which supplies
 * the deleted column that both indices use.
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

public class QWcTasksRelationsTable extends QIdTable<QWcTasksRelationsTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "WcTasks_Relations";
    public static final QWcTasksRelationsTable TABLE = new QWcTasksRelationsTable();

    public final ObjectIDColumn wcTaskId = objectIDColumn("WcTask_Id").build();

    /**
     * Nullable, so a row may carry a task with no predecessor; a task with two predecessors takes
     * two rows, since each row holds one ID per column.
     */
    public final ObjectIDColumn predecessorId = objectIDColumn("Predecessor_Id").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastWcTasksRelationsIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // One new instance serves both links; the required task column is a hard link and the
        // nullable predecessor a soft link.
        QProjectWCTasksTable pROJECTWCTasks = new QProjectWCTasksTable();
        return List.of(
                QLink.hardLink(wcTaskId, pROJECTWCTasks).build(),
                QLink.softLink(predecessorId, pROJECTWCTasks).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * Neither index is unique, so duplicate pairs are not blocked; both lead with deleted, then
     * one of the two ID columns.
     */
    public List<QIndex> indices() {
        return List.of(
                QIndex.builder("index_102_08_01").columns(deleted, wcTaskId).build(),
                QIndex.builder("index_102_08_00").columns(deleted, predecessorId).build());
    }

    public QWcTasksRelationsTable(String alias) {
        super(QWcTasksRelationsTable.class, alias, TABLE_NAME);
    }

    public QWcTasksRelationsTable() {
        super(QWcTasksRelationsTable.class, TABLE_NAME);
    }
}
