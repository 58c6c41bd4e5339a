/*
 * Describes the Doc_Wc_Event table, which ties a document, a project and an event row together,
 * optionally for one doc version, along with two short flags and a NotifyAt value. Only the
 * project link uses hardLink; the document, doc version and event links use softLink. Ids come
 * from QIdTable, with getSiteIndex returning lastDocEventIndex from the sites table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QDocWcEventTable extends QIdTable<QDocWcEventTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Doc_Wc_Event";
    public static final QDocWcEventTable TABLE = new QDocWcEventTable();

    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn docId = objectIDColumn("Doc_id").build();
    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn projectId = objectIDColumn("Project_id").build();
    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn eventId = objectIDColumn("Event_id").build();
    public final com.dorviza.wcr.qdsl.core.columns.ShortColumn fireHistoryEvent = shortColumn("Fire_History_Event").defaultValue(0).build();
    public final com.dorviza.wcr.qdsl.core.columns.ShortColumn fireMailEvent = shortColumn("Fire_Mail_Event").defaultValue(0).build();
    /**
     * NotifyAt defaults to -1 while both fire flags default to 0, so a row inserted with only its
     * ids gets those values.
     */
    public final com.dorviza.wcr.qdsl.core.columns.IntColumn notifyAt = intColumn("NotifyAt").defaultValue(-1).build();
    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn docversionId = objectIDColumn("docversion_id").nullable().build();

    @Override
    protected com.dorviza.wcr.qdsl.core.columns.IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastDocEventIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        var projects = new QProjectsTable();
        var events = new QWCEventsTable();
        return List.of(
            QLink.hardLink(projectId, projects).build(),
            QLink.softLink(docId, new QDocumentsTable()).build(),
            QLink.softLink(docversionId, new QDocVersionTable()).build(),
            QLink.softLink(eventId, events).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return List.of(
            QIndex.builder("doceventindex")
                .columns(docversionId, docId, projectId, eventId)
                .unique()
                .build()
        );
    }

    public QDocWcEventTable(String alias) {
        super(QDocWcEventTable.class, alias, TABLE_NAME);
    }

    public QDocWcEventTable() {
        super(QDocWcEventTable.class, TABLE_NAME);
    }
}
