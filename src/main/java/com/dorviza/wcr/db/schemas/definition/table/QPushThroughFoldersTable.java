/*
 * Declares the Push_Through_Folders table as typed column fields and supplies its site counter
 * column, one foreign key, seed rows and one index. Column objects are built per instance by the
 * inherited builders, with TABLE as the shared unaliased instance. The workflow_connection column
 * soft-links to PROJECT_WORKFLOW, which in turn hard-links its Workflow_ID to this table, so the
 * two definitions refer to each other.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

/**
 * Represents the Push_Through_Folders table in the DB
 *
 */
public class QPushThroughFoldersTable extends QIdTable<QPushThroughFoldersTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Push_Through_Folders";
    public static final QPushThroughFoldersTable TABLE = new QPushThroughFoldersTable();

    public final StringColumn name = stringColumn("Name").size(256).nullable().build();
    public final StringColumn destinationUNC = stringColumn("DestinationUNC").size(256).nullable().build();
    /**
     * Not nullable and without a default, so every insert has to give a value, unlike the other
     * string columns here.
     */
    public final StringColumn renameTo = stringColumn("RenameTo").size(256).build();
    public final ShortColumn type = shortColumn("Type").defaultValue(0).nullable().build();
    /**
     * Active and Status both default to 1 but remain nullable.
     */
    public final ShortColumn active = shortColumn("Active").defaultValue(1).nullable().build();
    public final ShortColumn status = shortColumn("Status").defaultValue(1).nullable().build();
    /**
     * Not nullable and defaults to 0; it is the only column this table links out from.
     */
    public final ShortColumn workflowConnection = shortColumn("workflow_connection").defaultValue(0).build();
    public final ShortColumn synchronizationType = shortColumn("Synchronization_Type").defaultValue(1).build();
    public final StringColumn docArchiveLocationUNC = stringColumn("Doc_Archive_LocationUNC").size(256).nullable().build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        // Returns the column object of the passed sites instance, keeping that instance's alias.
        return sites.lastPushThroughFolderIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // A soft link, so the link itself does not force matching rows in PROJECT_WORKFLOW; a new
        // target instance is built on each call.
        return List.of(QLink.softLink(workflowConnection, new QProjectWorkflowTable()).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // Unique over the pair, so the same name may appear again with a different
        // workflow_connection value, but not twice with the same one.
        return List.of(QIndex.builder("ui_PushThroughFolderName").columns(name, workflowConnection).unique().build());
    }

    public QPushThroughFoldersTable(final String alias) {
        super(QPushThroughFoldersTable.class, alias, TABLE_NAME);
    }

    public QPushThroughFoldersTable() {
        super(QPushThroughFoldersTable.class, TABLE_NAME);
    }
}
