/*
 * Describes the Doc_Version_Cloud_Content_Stream table for Querydsl, linking a document version ID
 * and a file pointer ID to a node name, a content ID string and an integer content version. Unlike
 * the other tables in this package, it declares no separate ID column, so its ordinal positions
 * start with Deleted. The static TABLE instance and the variable constructor work as in the
 * sibling table classes.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.IntColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

/**
 * QDocVersionCloudContentStreamTable is a Querydsl query type for Doc_Version_Cloud_Content_Stream
 */
public class QDocVersionCloudContentStreamTable extends QDSLWebcenterTable<QDocVersionCloudContentStreamTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Doc_Version_Cloud_Content_Stream";

    public static final QDocVersionCloudContentStreamTable TABLE = new QDocVersionCloudContentStreamTable();

    /**
     * Position 1 belongs to Deleted because no ID column precedes it, and, as elsewhere, Deleted
     * is nullable.
     */
    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(1));

    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(2));

    public final ObjectIDColumn docVersionID = createObjectIDColumn("docVersionID", ColumnMetadata.named("Doc_Version_ID").notNull().withIndex(3));

    public final ObjectIDColumn filePointerID = createObjectIDColumn("filePointerID", ColumnMetadata.named("File_Pointer_ID").notNull().withIndex(4));

    /**
     * Node_Name may be null, whereas Content_ID below is required, though both record a size of
     * 256.
     */
    public final StringColumn nodeName = createStringColumn("nodeName", ColumnMetadata.named("Node_Name").withSize(256).withIndex(5));

    public final StringColumn contentID = createStringColumn("contentID", ColumnMetadata.named("Content_ID").notNull().withSize(256).withIndex(6));

    /**
     * IntColumn gives integer comparisons and arithmetic in queries, and Content_Version must
     * always be present.
     */
    public final IntColumn contentVersion = createIntColumn("contentVersion", ColumnMetadata.named("Content_Version").notNull().withIndex(7));

    public QDocVersionCloudContentStreamTable(String variable) {
        super(QDocVersionCloudContentStreamTable.class, variable, "Doc_Version_Cloud_Content_Stream");
    }

    public QDocVersionCloudContentStreamTable() {
        super(QDocVersionCloudContentStreamTable.class, "Doc_Version_Cloud_Content_Stream");
    }
}
