/*
 * Describes the Doc_Version_Download_Tracker table, which keeps a download count and a first
 * download time for a doc version and its document. The count starts at 0 and the time defaults to
 * the current date. Through QIdTable it takes its id column, with getSiteIndex pointing at this
 * table's counter column on the sites table. The doc version is linked with hardLink and the
 * document with softLink.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QDocVersionDownloadTrackerTable extends QIdTable<QDocVersionDownloadTrackerTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Doc_Version_Download_Tracker";
    public static final QDocVersionDownloadTrackerTable TABLE = new QDocVersionDownloadTrackerTable();

    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn docVersionId = objectIDColumn("Doc_Version_Id").build();
    public final com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn documentId = objectIDColumn("Document_Id").build();
    public final com.dorviza.wcr.qdsl.core.columns.IntColumn downloadCount = intColumn("Download_Count").defaultValue(0).build();
    public final com.dorviza.wcr.qdsl.core.columns.TimestampColumn firstDownloadDate = timestampColumn("First_Download_Date").defaultCurrentDate().build();

    @Override
    protected com.dorviza.wcr.qdsl.core.columns.IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastDocVersionDownloadTrackerIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        var docVersion = new QDocVersionTable();
        var documents = new QDocumentsTable();
        return List.of(
            QLink.hardLink(docVersionId, docVersion).build(),
            QLink.softLink(documentId, documents).build()
        );
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * The unique index on Doc_Version_Id alone allows at most one tracker row per doc version, so
     * a later download of the same version has to update the existing row's count rather than
     * insert another row.
     */
    public List<QIndex> indices() {
        return List.of(
            QIndex.builder("UQ__Doc_Vers__209C3C3CD13E2EDA")
                .columns(docVersionId)
                .unique()
                .build()
        );
    }

    public QDocVersionDownloadTrackerTable(String alias) {
        super(QDocVersionDownloadTrackerTable.class, alias, TABLE_NAME);
    }

    public QDocVersionDownloadTrackerTable() {
        super(QDocVersionDownloadTrackerTable.class, TABLE_NAME);
    }
}
