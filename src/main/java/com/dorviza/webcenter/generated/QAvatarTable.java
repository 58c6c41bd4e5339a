/*
 * Describes the Avatar table for Querydsl SQL queries, with each public final field a typed column
 * whose ColumnMetadata sets the SQL column name, its ordinal position and, where notNull is
 * called, that it may not be null. Queries either use the shared TABLE instance or build another
 * instance with its own variable name.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

/**
 * QAvatarTable is a Querydsl query type for Avatar
 */
public class QAvatarTable extends QDSLWebcenterTable<QAvatarTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Avatar";

    public static final QAvatarTable TABLE = new QAvatarTable();

    /**
     * The first argument is the property name used in query paths, and named gives the SQL column,
     * so "iD" maps to "ID" at position 1.
     */
    public final ObjectIDColumn iD = createObjectIDColumn("iD", ColumnMetadata.named("ID").notNull().withIndex(1));

    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));

    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));

    public final ObjectIDColumn userID = createObjectIDColumn("userID", ColumnMetadata.named("User_ID").notNull().withIndex(4));

    public final ObjectIDColumn fPID = createObjectIDColumn("fPID", ColumnMetadata.named("FP_ID").notNull().withIndex(5));

    public final StringColumn fileName = createStringColumn("fileName", ColumnMetadata.named("File_Name").notNull().withSize(256).withIndex(6));

    public QAvatarTable(String variable) {
        super(QAvatarTable.class, variable, "Avatar");
    }

    public QAvatarTable() {
        super(QAvatarTable.class, "Avatar");
    }
}
