/*
 * Declares the DocTask_Regeneration_Requests table: one row per regeneration request, with its
 * creator, name, optional saved search, status text and document count. foreignKeys makes soft
 * links to the users and saved-search tables through their shared static TABLE instances. The
 * table has no indices of its own and no seed data. QDocTasksTable points its regenRequestId
 * column here with a cascading delete.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.io.Serial;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * QDocTaskRegenerationRequestTable is a QuerydslSQL query type for QDocTaskRegenerationRequestTable
 */
public class QDocTaskRegenerationRequestTable extends QIdTable<QDocTaskRegenerationRequestTable> {

    public static final String TABLE_NAME = "DocTask_Regeneration_Requests";

    public static final QDocTaskRegenerationRequestTable TABLE = new QDocTaskRegenerationRequestTable();

    /**
     * Filled with the current date/time when an insert leaves it out.
     */
    public final TimestampColumn createdDate = timestampColumn("Created_Date").
            defaultCurrentDate().
            description("Date/time when the request was created").
            build();


    public final ObjectIDColumn creatorID = objectIDColumn("Creator_ID")
            .description("User ID of the person who created the request").
            build();


    public final StringColumn name = stringColumn("Name").
            size(200).
            description("The name of the request").
            build();

    public final ObjectIDColumn savedSearch = objectIDColumn("Saved_Search").
            description("The ID of the saved search that was used").
            nullable().
            build();


    /**
     * Plain text of at most 16 characters; the longest value named in its description, INPROGRESS,
     * is 10 characters long, and nothing here restricts the column to those values.
     */
    public final StringColumn status = stringColumn("Status").
            size(16).
            description("Status (CREATED,INPROGRESS,COMPLETED)").
            build();

    /**
     * Required and without a default, so every insert must supply the count.
     */
    public final IntColumn documentCount = intColumn("DocumentCount").description("Number of documents that result from the saved search for this request").
            build();

    @Serial
    private static final long serialVersionUID = 1L;

    public QDocTaskRegenerationRequestTable(String variable) {
        super(QDocTaskRegenerationRequestTable.class, variable, TABLE_NAME);
    }

    public QDocTaskRegenerationRequestTable() {
        super(QDocTaskRegenerationRequestTable.class, TABLE_NAME);

    }

    /**
     * Gives the base class this table's counter column, lastDocTaskRegenerationRequestIndex, from
     * the sites table.
     */
    @Override
    protected IntColumn getSiteIndex(QSitesTable tbl) {
        return tbl.lastDocTaskRegenerationRequestIndex;
    }

    public Optional<QDataList> defaultData(){ return Optional.empty(); }

    /**
     * Returns an empty list, so this table declares no indices beyond whatever QIdTable adds.
     */
    public List<QIndex> indices() {
        return Collections.emptyList();
    }


    /**
     * Uses softLink for both columns, unlike the hardLink used by the other tables here;
     * savedSearch is nullable, so a request may have no search.
     */
    @Override
    public List<QLink> foreignKeys() {
        return List.of(
                QLink.softLink(creatorID, QUsersTable.TABLE).build(),
                QLink.softLink(savedSearch, QSavedSearchesTable.TABLE).build()
        );
    }
}
