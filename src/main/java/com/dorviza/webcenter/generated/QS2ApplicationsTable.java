/*
 * Describes the S2Applications table for QueryDSL SQL with eight columns. Id, Last_Modified,
 * Application_Id and URL are flagged not-null, and the other four carry no flag. The static TABLE
 * is the default reference, and the alias constructor yields extra, independently named references
 * to the same table.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

@SuppressWarnings("unused")
public class QS2ApplicationsTable extends QDSLWebcenterTable<QS2ApplicationsTable> {


    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "S2Applications";
    /**
     * Initialized during class loading, using the compile-time constant TABLE_NAME.
     */
    public static final QS2ApplicationsTable TABLE = new QS2ApplicationsTable();


    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));
    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));
    /**
     * Application_Id is a not-null string of declared size 128, not an ObjectIDColumn.
     */
    public final StringColumn applicationId = createStringColumn("applicationId", ColumnMetadata.named("Application_Id").notNull().withSize(128).withIndex(4));
    /**
     * The Java field url maps to the upper-case SQL name URL, which is passed exactly as written.
     * URL is not-null with size 512.
     */
    public final StringColumn url = createStringColumn("url", ColumnMetadata.named("URL").notNull().withSize(512).withIndex(5));
    /**
     * Extensions is size 256 here, against 1024 in Registration_Options, so each table's declared
     * size must be checked separately.
     */
    public final StringColumn extensions = createStringColumn("extensions", ColumnMetadata.named("Extensions").withSize(256).withIndex(6));
    public final StringColumn translationKey = createStringColumn("translationKey", ColumnMetadata.named("Translation_Key").withSize(128).withIndex(7));
    /**
     * Translation_Key and Icon are each nullable with size 128.
     */
    public final StringColumn icon = createStringColumn("icon", ColumnMetadata.named("Icon").withSize(128).withIndex(8));



    public QS2ApplicationsTable(String alias) {
        super(QS2ApplicationsTable.class, alias, TABLE_NAME);
    }

    public QS2ApplicationsTable() {
        super(QS2ApplicationsTable.class, TABLE_NAME);
    }


}
