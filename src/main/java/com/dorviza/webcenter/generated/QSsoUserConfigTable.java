/*
 * Describes the sso_user_config table for QueryDSL SQL with eight columns. Two not-null object-id
 * columns, sso_id and user_id, sit next to a nullable reverse_lookup string, a binary config and
 * an ALLOW boolean. Column names follow the same lower-case spelling as sso_instance_config,
 * except the upper-case ALLOW. The static TABLE is the default reference, and the alias
 * constructor supplies further ones.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BinaryColumn;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

@SuppressWarnings("unused")
public class QSsoUserConfigTable extends QDSLWebcenterTable<QSsoUserConfigTable> {


    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "sso_user_config";
    /**
     * Initialized during class loading with the compile-time constant TABLE_NAME.
     */
    public static final QSsoUserConfigTable TABLE = new QSsoUserConfigTable();


    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("id").notNull().withIndex(1));
    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("deleted").withIndex(2));
    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("last_modified").notNull().withIndex(3));
    /**
     * sso_id and user_id are both flagged not-null.
     */
    public final ObjectIDColumn ssoId = createObjectIDColumn("ssoId", ColumnMetadata.named("sso_id").notNull().withIndex(4));
    public final ObjectIDColumn userId = createObjectIDColumn("userId", ColumnMetadata.named("user_id").notNull().withIndex(5));
    /**
     * reverse_lookup is nullable with a declared size of 1024.
     */
    public final StringColumn reverseLookup = createStringColumn("reverseLookup", ColumnMetadata.named("reverse_lookup").withSize(1024).withIndex(6));
    /**
     * config is a nullable BinaryColumn, the same kind as the config column in
     * sso_instance_config.
     */
    public final BinaryColumn config = createBinaryColumn("config", ColumnMetadata.named("config").withIndex(7));
    /**
     * ALLOW is the last column, at index 8, and the only SQL name here in upper case.
     */
    public final BooleanColumn allow = createBooleanColumn("allow", ColumnMetadata.named("ALLOW").withIndex(8));



    public QSsoUserConfigTable(String alias) {
        super(QSsoUserConfigTable.class, alias, TABLE_NAME);
    }

    public QSsoUserConfigTable() {
        super(QSsoUserConfigTable.class, TABLE_NAME);
    }


}
