/*
 * Describes the User_Mail_Event_Ignore table to the query layer as three required columns. Each
 * column ties a Java property name to an SQL column name and a position. Queries use the shared
 * TABLE instance, or build an aliased copy when the table must appear more than once.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

public class QUserMailEventIgnoreTable extends QDSLWebcenterTable<QUserMailEventIgnoreTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "User_Mail_Event_Ignore";
    public static final QUserMailEventIgnoreTable TABLE = new QUserMailEventIgnoreTable();

    public final ObjectIDColumn userID = createObjectIDColumn("userID", ColumnMetadata.named("UserID").notNull().withIndex(1));
    /**
     * Event is limited to 16 characters by withSize. Like the other two columns it is marked
     * notNull, so no column here may be null.
     */
    public final StringColumn event = createStringColumn("event", ColumnMetadata.named("Event").withSize(16).notNull().withIndex(2));
    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));

    public QUserMailEventIgnoreTable(String alias) {
        super(QUserMailEventIgnoreTable.class, alias, TABLE_NAME);
    }

    public QUserMailEventIgnoreTable() {
        super(QUserMailEventIgnoreTable.class, TABLE_NAME);
    }
}
