/*
 * Models the Content_Mapping table for Querydsl, with an ID, deleted flag, creation and
 * modification timestamps, a type string and a binary generator definition. Each column's SQL name
 * and position come from ColumnMetadata, while the property names are what query code refers to.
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
 * QContentMappingTable is a Querydsl query type for Content_Mapping
 */
public class QContentMappingTable extends QDSLWebcenterTable<QContentMappingTable> {
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Content_Mapping";

    public static final QContentMappingTable TABLE = new QContentMappingTable();

    /**
     * The SQL name here is "Id", not the "ID" used by Avatar, so each table's column names must be
     * copied exactly as they are.
     */
    public final ObjectIDColumn id = createObjectIDColumn("id", ColumnMetadata.named("Id").notNull().withIndex(1));

    public final BooleanColumn deleted = createBooleanColumn("deleted", ColumnMetadata.named("Deleted").withIndex(2));

    public final TimestampColumn createdDate = createTimestampColumn("createdDate", ColumnMetadata.named("Created_Date").notNull().withIndex(3));

    public final TimestampColumn lastModified = createTimestampColumn("lastModified", ColumnMetadata.named("Last_Modified").notNull().withIndex(4));

    public final StringColumn type = createStringColumn("type", ColumnMetadata.named("Type").notNull().withSize(255).withIndex(5));

    /**
     * BinaryColumn carries raw bytes, and notNull marks GeneratorDefinition as required in this
     * metadata.
     */
    public final BinaryColumn generatorDefinition = createBinaryColumn("generatorDefinition", ColumnMetadata.named("GeneratorDefinition").notNull().withIndex(6));

    public QContentMappingTable(String variable) {
        // The name string repeats TABLE_NAME, so both must change together if the table is
        // renamed.
        super(QContentMappingTable.class, variable, "Content_Mapping");
    }

    public QContentMappingTable() {
        super(QContentMappingTable.class, "Content_Mapping");
    }
}
