/*
 * Declares Project_Wc_Event, which ties a project, and optionally one of its folders, to an event
 * definition, with flags controlling history, mail and workflow syncing for that pairing. Columns
 * are built from the inherited builders, and the overrides return its site index column, three
 * foreign-key links and two indices. The unique index allows only one row per project, folder and
 * event combination.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QProjectWcEventTable extends QIdTable<QProjectWcEventTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Project_Wc_Event";

    public static final QProjectWcEventTable TABLE = new QProjectWcEventTable();

    public final ObjectIDColumn projectId = objectIDColumn("Project_id").build();
    public final ObjectIDColumn eventId = objectIDColumn("Event_id").build();
    /**
     * Short flags default to 0 in the schema, so inserts may omit them.
     */
    public final ShortColumn fireHistoryEvent = shortColumn("Fire_History_Event").defaultValue(0).build();
    public final ShortColumn fireMailEvent = shortColumn("Fire_Mail_Event").defaultValue(0).build();
    /**
     * Defaults to -1, a value kept apart from any non-negative setting.
     */
    public final IntColumn notifyAt = intColumn("NotifyAt").defaultValue(-1).build();
    public final ObjectIDColumn folderId = objectIDColumn("Folder_id").nullable().build();
    public final ShortColumn syncToWF = shortColumn("SyncToWF").defaultValue(0).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
    	// Points at the lastProjEventHistIndex column of the sites table, which this table uses
    	// for its per-site index.
    	return sites.lastProjEventHistIndex;
    }
    
    @Override
    public List<QLink> foreignKeys() {
        QProjectsTable projects = new QProjectsTable();
        QWCEventsTable wCEvents = new QWCEventsTable();
        return List.of(
            QLink.hardLink(projectId, projects).build()
            , QLink.softLink(folderId, new QProjectFolderTable()).build()
            , QLink.hardLink(eventId, wCEvents).build()
        );
    }
    
    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }
    
    @Override
    public List<QIndex> indices() {
        // The first index starts with the inherited deleted column, serving lookups that filter
        // out deleted rows by project and event. The unique index rejects a second row for the
        // same project, folder and event; whether rows with a null folder collide depends on how
        // the database treats nulls in unique indexes.
        return List.of(
            QIndex.builder("index_102_22_00")
                .columns(deleted, projectId, eventId
                ).build()
            , QIndex.builder("projeventindex")
                .columns(projectId, folderId, eventId
                ).unique().build()
        );
    }
    
    public QProjectWcEventTable(String alias) {
        super(QProjectWcEventTable.class, alias, TABLE_NAME);
        
    }
    
    public QProjectWcEventTable() {
        super(QProjectWcEventTable.class, TABLE_NAME);
    }
}
