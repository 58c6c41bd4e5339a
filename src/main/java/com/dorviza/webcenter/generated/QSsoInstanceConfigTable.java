/*
 * Describes the sso_instance_config table for QueryDSL SQL with eleven columns. All SQL names are
 * lower-case except ALLOW, and each name is passed verbatim to ColumnMetadata.named. Id,
 * last_modified, typeclass, name and priority are flagged not-null. The static TABLE is the
 * default reference, and the alias constructor creates extra references.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BinaryColumn;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.IntColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

@SuppressWarnings("unused")
public class QSsoInstanceConfigTable extends QDSLWebcenterTable<QSsoInstanceConfigTable> {


    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "sso_instance_config";
    /**
     * TABLE_NAME is a compile-time constant, so it is set when this static instance is built.
     */
    public static final QSsoInstanceConfigTable TABLE = new QSsoInstanceConfigTable();


    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("id").notNull().withIndex(1));
    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("deleted").withIndex(2));
    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("last_modified").notNull().withIndex(3));
    /**
     * typeclass and name are both not-null strings with a declared size of 256.
     */
    public final StringColumn typeclass = createStringColumn("typeclass", ColumnMetadata.named("typeclass").notNull().withSize(256).withIndex(4));
    public final StringColumn name = createStringColumn("name", ColumnMetadata.named("name").notNull().withSize(256).withIndex(5));
    /**
     * priority is an IntColumn here, while Registration_Options uses a ShortColumn for its
     * Priority.
     */
    public final IntColumn priority = createIntColumn("priority", ColumnMetadata.named("priority").notNull().withIndex(6));
    /**
     * enabled, listed and bypass are booleans without notNull.
     */
    public final BooleanColumn enabled = createBooleanColumn("enabled", ColumnMetadata.named("enabled").withIndex(7));
    public final BooleanColumn listed = createBooleanColumn("listed", ColumnMetadata.named("listed").withIndex(8));
    public final BooleanColumn bypass = createBooleanColumn("bypass", ColumnMetadata.named("bypass").withIndex(9));
    /**
     * config is a nullable BinaryColumn. It is the only binary column in this table.
     */
    public final BinaryColumn config = createBinaryColumn("config", ColumnMetadata.named("config").withIndex(10));
    /**
     * The Java field allow maps to upper-case ALLOW, unlike every other column name here, and the
     * string is passed exactly as written.
     */
    public final BooleanColumn allow = createBooleanColumn("allow", ColumnMetadata.named("ALLOW").withIndex(11));



    public QSsoInstanceConfigTable(String alias) {
        super(QSsoInstanceConfigTable.class, alias, TABLE_NAME);
    }

    public QSsoInstanceConfigTable() {
        super(QSsoInstanceConfigTable.class, TABLE_NAME);
    }


}
