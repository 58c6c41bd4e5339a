/*
 * Describes the Registration_Options table for QueryDSL SQL. It has eight columns, six of them
 * flagged not-null; only Deleted and Extensions lack the flag. The static TABLE is the default
 * reference, and the alias constructor supplies extra references for queries that name the table
 * more than once.
 */
package com.dorviza.webcenter.generated;

import com.dorviza.webcenter.core.QDSLWebcenterTable;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.ShortColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.ColumnMetadata;

@SuppressWarnings("unused")
public class QRegistrationOptionsTable extends QDSLWebcenterTable<QRegistrationOptionsTable> {


    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Registration_Options";
    /**
     * TABLE_NAME is a compile-time constant, so it is set before this static instance is
     * constructed.
     */
    public static final QRegistrationOptionsTable TABLE = new QRegistrationOptionsTable();


    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));
    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));
    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(3));
    /**
     * Name is declared at size 200 and marked not-null.
     */
    public final StringColumn name = createStringColumn("name", ColumnMetadata.named("Name").notNull().withSize(200).withIndex(4));
    public final ObjectIDColumn docTypeId = createObjectIDColumn("docTypeId", ColumnMetadata.named("Doc_Type_Id").notNull().withIndex(5));
    /**
     * Extensions and Metadata both declare size 1024, but only Metadata is not-null.
     */
    public final StringColumn extensions = createStringColumn("extensions", ColumnMetadata.named("Extensions").withSize(1024).withIndex(6));
    public final StringColumn metadata = createStringColumn("metadata", ColumnMetadata.named("Metadata").notNull().withSize(1024).withIndex(7));
    /**
     * Priority is a not-null ShortColumn made through createSmallIntColumn. The
     * sso_instance_config table instead declares its priority as an IntColumn.
     */
    public final ShortColumn priority = createSmallIntColumn("priority", ColumnMetadata.named("Priority").notNull().withIndex(8));



    public QRegistrationOptionsTable(String alias) {
        super(QRegistrationOptionsTable.class, alias, TABLE_NAME);
    }

    public QRegistrationOptionsTable() {
        super(QRegistrationOptionsTable.class, TABLE_NAME);
    }


}
