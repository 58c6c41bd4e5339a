/*
 * Describes the DocVersionContentHash table, which pairs an integer hash and a content type of up
 * to 30 characters with a doc version. It also stores a creation time that defaults to the current
 * date. Its id column comes from QIdTable, getSiteIndex ties it to a counter column on the sites
 * table, and it declares no indexes or default rows. The class is marked deprecated, so the
 * compiler warns wherever it is still referenced.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

@Deprecated
public class QDocVersionContentHashTable extends QIdTable<QDocVersionContentHashTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "DocVersionContentHash";
    public static final QDocVersionContentHashTable TABLE = new QDocVersionContentHashTable();

    public final com.dorviza.wcr.qdsl.core.columns.IntColumn hash = intColumn("Hash").build();
    public final com.dorviza.wcr.qdsl.core.columns.StringColumn contentType = stringColumn("Content_Type").size(30).build();
    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn docVersionId = objectIDColumn("Doc_Version_Id").build();
    public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn created = timestampColumn("Created").defaultCurrentDate().build();

    /**
     * Overrides the QIdTable hook with the sites column kept for this table.
     */
    @Override
    protected com.dorviza.wcr.qdsl.core.columns.IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastDocVersionContentHashIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        var docVersion = new QDocVersionTable();
        return List.of(
            QLink.hardLink(docVersionId, docVersion).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QDocVersionContentHashTable(String alias) {
        super(QDocVersionContentHashTable.class, alias, TABLE_NAME);
    }

    public QDocVersionContentHashTable() {
        super(QDocVersionContentHashTable.class, TABLE_NAME);
    }
}
