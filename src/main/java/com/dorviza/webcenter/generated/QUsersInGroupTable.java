/*
 * Defines the Users_in_Group table for typed queries: each row pairs a User_Id with a Group_Id,
 * alongside Id, Deleted, Last_Modified and an integer Group_Manager. Every column except Deleted
 * is declared notNull. Queries use the shared TABLE or an aliased instance from the String
 * constructor.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.IntColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

public class QUsersInGroupTable extends QDSLWebcenterTable<QUsersInGroupTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Users_in_Group";
    public static final QUsersInGroupTable TABLE = new QUsersInGroupTable();

    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
    /**
     * Deleted is the only column without notNull, so it may be null as well as true or false.
     */
    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));
    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));
    public final ObjectIDColumn userId = createObjectIDColumn("userId", ColumnMetadata.named("User_Id").notNull().withIndex(4));
    public final ObjectIDColumn groupId = createObjectIDColumn("groupId", ColumnMetadata.named("Group_Id").notNull().withIndex(5));
    /**
     * Group_Manager is declared as an integer column rather than a boolean.
     */
    public final IntColumn groupManager = createIntColumn("groupManager", ColumnMetadata.named("Group_Manager").notNull().withIndex(6));

    public QUsersInGroupTable(String alias) {
        super(QUsersInGroupTable.class, alias, TABLE_NAME);
    }

    public QUsersInGroupTable() {
        super(QUsersInGroupTable.class, TABLE_NAME);
    }
}
