/*
 * Exposes the Dashboard_Scripts table as Querydsl column paths, covering identity, deleted flag,
 * modification time, name, description, context, type and a binary script body. The default
 * constructor binds the static TABLE instance, and the other constructor creates aliased copies
 * with their own variable names.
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
 * QDashboardScriptsTable is a Querydsl query type for Dashboard_Scripts
 */
public class QDashboardScriptsTable extends QDSLWebcenterTable<QDashboardScriptsTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Dashboard_Scripts";

    /**
     * Built once during class initialization with the default constructor, so every use of TABLE
     * shares a single path object.
     */
    public static final QDashboardScriptsTable TABLE = new QDashboardScriptsTable();

    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));

    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));

    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));

    public final StringColumn name = createStringColumn("name", ColumnMetadata.named("Name").notNull().withSize(256).withIndex(4));

    /**
     * Description is the only string column without notNull, so it alone may be left null.
     */
    public final StringColumn description = createStringColumn("description", ColumnMetadata.named("Description").withSize(256).withIndex(5));

    public final StringColumn context = createStringColumn("context", ColumnMetadata.named("Context").notNull().withSize(200).withIndex(6));

    public final StringColumn type = createStringColumn("type", ColumnMetadata.named("Type").notNull().withSize(200).withIndex(7));

    /**
     * Script is stored as binary rather than as a sized string, so no withSize limit is recorded
     * for it.
     */
    public final BinaryColumn script = createBinaryColumn("script", ColumnMetadata.named("Script").notNull().withIndex(8));

    public QDashboardScriptsTable(String variable) {
        // The variable becomes the alias in generated SQL, letting two instances of this table
        // coexist in one query.
        super(QDashboardScriptsTable.class, variable, "Dashboard_Scripts");
    }

    public QDashboardScriptsTable() {
        super(QDashboardScriptsTable.class, "Dashboard_Scripts");
    }
}
