/*
 * Defines the Project_WCTask_Documents table, which attaches a document version to a task within a
 * project. Its hooks return the sites-table counter column, hard links to projects, tasks and
 * document versions, no seed rows and four indexes.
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

public class QProjectWCTaskDocumentsTable extends QIdTable<QProjectWCTaskDocumentsTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Project_WCTask_Documents";
    public static final QProjectWCTaskDocumentsTable TABLE = new QProjectWCTaskDocumentsTable();

    public final ObjectIDColumn projectId = objectIDColumn("Project_Id").build();
    public final ObjectIDColumn taskId = objectIDColumn("task_Id").build();
    public final ObjectIDColumn docVersionID = objectIDColumn("doc_version_ID").build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable s) {
        return s.lastProjWcTaskDocIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // New table instances are built on each call, so the returned immutable list is rebuilt
        // every time.
        final QProjectsTable projectsTable = new QProjectsTable();
        final QProjectWCTasksTable projectwcTasksTable = new QProjectWCTasksTable();
        final QDocVersionTable docVersionTable = new QDocVersionTable();
        return List.of(
            QLink.hardLink(projectId, projectsTable).build(),
            QLink.hardLink(taskId, projectwcTasksTable).build(),
            QLink.hardLink(docVersionID, docVersionTable).build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        // projwctaskdocversionindex is the only unique one, so a version is attached once per
        // project and task. index_102_21_00 puts deleted ahead of project and task.
        // projtask_version_index serves lookups by version alone.
        return List.of(
            QIndex.builder("projwctaskdocsdeletedindex").columns(deleted).build(),
            QIndex.builder("index_102_21_00").columns(deleted, projectId, taskId).build(),
            QIndex.builder("projwctaskdocversionindex").columns(projectId, taskId,docVersionID).unique().build(),
            QIndex.builder("projtask_version_index").columns(docVersionID).build()
        );
    }

    /**
     * Builds an instance under the given alias; the no-alias form below is the one used for TABLE.
     */
    public QProjectWCTaskDocumentsTable(String tableAlias) {
        super(QProjectWCTaskDocumentsTable.class, tableAlias, TABLE_NAME);
    }

    public QProjectWCTaskDocumentsTable() {
        super(QProjectWCTaskDocumentsTable.class, TABLE_NAME);
    }

}
