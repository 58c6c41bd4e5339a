/*
 * Defines Querydsl metadata for the Dashboards table: an ID, deleted flag, modification time,
 * binary configuration, owner-style ID columns, name, context and tasktype reference. Columns are
 * declared in ordinal order from 1 to 9, which is how ColumnMetadata records their positions.
 * Queries use TABLE directly or an aliased instance.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BinaryColumn;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

/**
 * QDashboardsTable is a Querydsl query type for Dashboards
 */
public class QDashboardsTable extends QDSLWebcenterTable<QDashboardsTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Dashboards";

    public static final QDashboardsTable TABLE = new QDashboardsTable();

    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));

    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));

    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));

    /**
     * Configuration is the last not-null column, and every column from position 5 on is nullable,
     * so a row need not carry a user, company or tasktype ID.
     */
    public final BinaryColumn configuration = createBinaryColumn("configuration", ColumnMetadata.named("Configuration").notNull().withIndex(4));

    public final ObjectIDColumn userID = createObjectIDColumn("userID", ColumnMetadata.named("User_ID").withIndex(5));

    public final ObjectIDColumn companyID = createObjectIDColumn("companyID", ColumnMetadata.named("Company_ID").withIndex(6));

    /**
     * Name and Context each record a size of 200.
     */
    public final StringColumn name = createStringColumn("name", ColumnMetadata.named("Name").withSize(200).withIndex(7));

    public final StringColumn context = createStringColumn("context", ColumnMetadata.named("Context").withSize(200).withIndex(8));

    /**
     * Position 9 is the final column, and any new column added here would take index 10.
     */
    public final ObjectIDColumn tasktypeID = createObjectIDColumn("tasktypeID", ColumnMetadata.named("Tasktype_ID").withIndex(9));

    public QDashboardsTable(String variable) {
        super(QDashboardsTable.class, variable, "Dashboards");
    }

    public QDashboardsTable() {
        super(QDashboardsTable.class, "Dashboards");
    }
}
