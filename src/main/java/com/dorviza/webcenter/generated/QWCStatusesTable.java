/*
 * Describes the WC_Statuses table for typed queries through nine columns bound to property names,
 * SQL names and positions 1 to 9. Status_Name is required, while Icon_URL, Icon_ID and
 * Translation_Tag are optional. Display_Order and Status_Type are required small-integer columns.
 * The static TABLE and the alias constructor supply instances for queries.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.ShortColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

public class QWCStatusesTable extends QDSLWebcenterTable<QWCStatusesTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "WC_Statuses";
    public static final QWCStatusesTable TABLE = new QWCStatusesTable();

    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));
    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));
    public final StringColumn statusName = createStringColumn("statusName", ColumnMetadata.named("Status_Name").notNull().withSize(255).withIndex(4));
    public final StringColumn iconURL = createStringColumn("iconURL", ColumnMetadata.named("Icon_URL").withSize(256).withIndex(5));
    /**
     * The factory is named createSmallIntColumn, after the SQL type, but the field it returns is a
     * ShortColumn. Look for this pairing when adding similar columns.
     */
    public final ShortColumn displayOrder = createSmallIntColumn("displayOrder", ColumnMetadata.named("Display_Order").notNull().withIndex(6));
    public final StringColumn translationTag = createStringColumn("translationTag", ColumnMetadata.named("Translation_Tag").withSize(100).withIndex(7));
    /**
     * Status_Type uses the same small-integer column kind as Display_Order and is also notNull.
     */
    public final ShortColumn statusType = createSmallIntColumn("statusType", ColumnMetadata.named("Status_Type").notNull().withIndex(8));
    public final ObjectIDColumn iconID = createObjectIDColumn("iconID", ColumnMetadata.named("Icon_ID").withIndex(9));

    /**
     * The alias constructor lets WC_Statuses be joined to itself, with each instance under its own
     * name.
     */
    public QWCStatusesTable(String alias) {
        super(QWCStatusesTable.class, alias, TABLE_NAME);
    }

    public QWCStatusesTable() {
        super(QWCStatusesTable.class, TABLE_NAME);
    }
}
