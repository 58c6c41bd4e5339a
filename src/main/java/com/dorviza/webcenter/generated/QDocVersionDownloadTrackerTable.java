/*
 * Maps the Doc_Version_Download_Tracker table to Querydsl columns holding an ID, a deleted flag,
 * the modification time, document version and document IDs, a download count and the first
 * download timestamp. Every column except Deleted is declared not null. Query code reaches the
 * columns through TABLE or through an instance built with its own variable.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.IntColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

/**
 * QDocVersionDownloadTrackerTable is a Querydsl query type for Doc_Version_Download_Tracker
 */
public class QDocVersionDownloadTrackerTable extends QDSLWebcenterTable<QDocVersionDownloadTrackerTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Doc_Version_Download_Tracker";

    public static final QDocVersionDownloadTrackerTable TABLE = new QDocVersionDownloadTrackerTable();

    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));

    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));

    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));

    /**
     * The property name keeps the "Id" casing of the SQL column Doc_Version_Id, unlike
     * docVersionID in the cloud content stream table.
     */
    public final ObjectIDColumn docVersionId = createObjectIDColumn("docVersionId", ColumnMetadata.named("Doc_Version_Id").notNull().withIndex(4));

    public final ObjectIDColumn documentId = createObjectIDColumn("documentId", ColumnMetadata.named("Document_Id").notNull().withIndex(5));

    /**
     * Download_Count is a required integer, so queries may compare it or add to it without a null
     * check in this metadata.
     */
    public final IntColumn downloadCount = createIntColumn("downloadCount", ColumnMetadata.named("Download_Count").notNull().withIndex(6));

    /**
     * First_Download_Date sits at the last position, 7, and is required like Last_Modified.
     */
    public final TimestampColumn firstDownloadDate = createTimestampColumn("firstDownloadDate", ColumnMetadata.named("First_Download_Date").notNull().withIndex(7));

    public QDocVersionDownloadTrackerTable(String variable) {
        super(QDocVersionDownloadTrackerTable.class, variable, "Doc_Version_Download_Tracker");
    }

    public QDocVersionDownloadTrackerTable() {
        super(QDocVersionDownloadTrackerTable.class, "Doc_Version_Download_Tracker");
    }
}
