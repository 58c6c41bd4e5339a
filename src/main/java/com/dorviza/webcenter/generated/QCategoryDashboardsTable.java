/*
 * Maps the CategoryDashboards table onto Querydsl columns holding a category ID, a dashboard ID, a
 * deleted flag, a modification time and a type string. The static TABLE instance serves as the
 * default path, and the constructor taking a variable gives a separate alias so the table can
 * appear twice in one query, such as a self-join.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

/**
 * QCategoryDashboardsTable is a Querydsl query type for CategoryDashboards
 */
public class QCategoryDashboardsTable extends QDSLWebcenterTable<QCategoryDashboardsTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "CategoryDashboards";

    public static final QCategoryDashboardsTable TABLE = new QCategoryDashboardsTable();

    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("ID").notNull().withIndex(1));

    /**
     * Deleted has no notNull call, so this metadata lets it be null, unlike the three columns
     * before and after it.
     */
    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));

    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));

    public final ObjectIDColumn categoryID = createObjectIDColumn("categoryID", ColumnMetadata.named("Category_ID").notNull().withIndex(4));

    public final ObjectIDColumn dashboardID = createObjectIDColumn("dashboardID", ColumnMetadata.named("Dashboard_ID").notNull().withIndex(5));

    /**
     * withSize(40) records the declared length of Type, and it is also nullable here.
     */
    public final StringColumn type = createStringColumn("type", ColumnMetadata.named("Type").withSize(40).withIndex(6));

    public QCategoryDashboardsTable(String variable) {
        super(QCategoryDashboardsTable.class, variable, "CategoryDashboards");
    }

    public QCategoryDashboardsTable() {
        super(QCategoryDashboardsTable.class, "CategoryDashboards");
    }
}
