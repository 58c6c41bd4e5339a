/*
 * Describes the Project_User_Members table for QueryDSL SQL queries. Each public final field
 * registers one column through the base class's factory methods, with its SQL name, its position
 * and, where set, a not-null flag. The static TABLE is the shared default reference, and the alias
 * constructor gives a second, separately named reference to the same table, such as one side of a
 * self-join.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

/**
 * The class binds the base's type parameter to itself and hands its own class literal to both base
 * constructors.
 */
@SuppressWarnings("unused")
public class QProjectUserMembersTable extends QDSLWebcenterTable<QProjectUserMembersTable> {


    /**
     * Fixed at 1L, so adding or removing columns does not change the serialization identity the
     * way a computed default would.
     */
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Project_User_Members";
    /**
     * TABLE_NAME is a compile-time constant, so it is already set when this instance is built
     * during class initialization.
     */
    public static final QProjectUserMembersTable TABLE = new QProjectUserMembersTable();


    /**
     * Java runs field initializers after super(...) returns, so each column is created once the
     * base holds the class and the table name. The withIndex values 1 to 6 follow declaration
     * order.
     */
    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));
    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));
    public final ObjectIDColumn projectId = createObjectIDColumn("projectId", ColumnMetadata.named("Project_Id").notNull().withIndex(4));
    public final ObjectIDColumn userId = createObjectIDColumn("userId", ColumnMetadata.named("User_Id").notNull().withIndex(5));
    /**
     * Role_ID is the only id column declared without notNull.
     */
    public final ObjectIDColumn roleID = createObjectIDColumn("roleID", ColumnMetadata.named("Role_ID").withIndex(6));



    public QProjectUserMembersTable(String alias) {
        super(QProjectUserMembersTable.class, alias, TABLE_NAME);
    }

    public QProjectUserMembersTable() {
        super(QProjectUserMembersTable.class, TABLE_NAME);
    }


}
