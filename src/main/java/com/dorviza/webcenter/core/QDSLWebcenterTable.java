/*
 * Base for table descriptors in the "webcenter" schema. Each create method builds a typed column
 * wrapper on this table and registers its path with the given metadata, forced to a fixed JDBC
 * type and, for some types, a fixed size. It then returns the wrapper for the subclass to keep as
 * a field. Booleans are stored as SMALLINT and object IDs as VARCHAR of 16.
 */
package com.dorviza.webcenter.core;

import com.dorviza.webcenter.core.columns.BinaryColumn;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.DoubleColumn;
import com.dorviza.webcenter.core.columns.IPathProvider;
import com.dorviza.webcenter.core.columns.IntColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.ShortColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TextColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.RelationalPathBase;

import java.sql.Types;

public abstract class QDSLWebcenterTable<T> extends RelationalPathBase<T> {

    public static final String SCHEMA = "webcenter";

    private static final long serialVersionUID = 1L;

    /**
     * alias is the variable name used in generated queries, and table is the physical table name.
     */
    protected QDSLWebcenterTable(Class<? extends T> type, String alias, String table) {
        super(type, PathMetadataFactory.forVariable(alias), SCHEMA, table);
    }

    /**
     * Uses the table name as the alias too, so two occurrences of one table in a single query need
     * the other constructor with distinct aliases.
     */
    protected QDSLWebcenterTable(Class<? extends T> type, String table) {
        this(type, table, table);
    }

    /**
     * Booleans live in a SMALLINT(5) column; BooleanColumn translates true and false to 1 and 0.
     */
    protected BooleanColumn createBooleanColumn(String alias, ColumnMetadata md) {
        return this.addMetadata(new BooleanColumn(this, alias), md.ofType(Types.SMALLINT).withSize(5));
    }

    /**
     * Size 23 with 3 fractional digits matches a text form like yyyy-MM-dd HH:mm:ss.SSS, that is,
     * millisecond precision.
     */
    protected TimestampColumn createTimestampColumn(String alias, ColumnMetadata md) {
        return this.addMetadata(new TimestampColumn(this, alias),
                md.ofType(Types.TIMESTAMP).withSize(23).withDigits(3));
    }

    /**
     * VARBINARY with the largest size an int can express, so no length limit is declared for the
     * column.
     */
    protected BinaryColumn createBinaryColumn(String alias, ColumnMetadata md) {
        md = md.ofType(Types.VARBINARY).withSize(Integer.MAX_VALUE);
        if (!md.hasSize()) {
            md = md.withSize(Integer.MAX_VALUE);
        }
        return this.addMetadata(new BinaryColumn(this, alias), md);
    }

    /**
     * IDs are stored as VARCHAR(16); the format itself is checked by ObjectIDColumn, not by the
     * metadata.
     */
    protected ObjectIDColumn createObjectIDColumn(String alias, ColumnMetadata md) {
        return this.addMetadata(new ObjectIDColumn(this, alias), md.ofType(Types.VARCHAR).withSize(16));
    }

    protected StringColumn createStringColumn(String alias, ColumnMetadata md) {
        return this.addMetadata(new StringColumn(this, alias), md.ofType(Types.VARCHAR));
    }

    protected TextColumn createTextColumn(String alias, ColumnMetadata md) {
        return this.addMetadata(new TextColumn(this, alias), md.ofType(Types.CLOB));
    }

    protected ShortColumn createSmallIntColumn(String alias, ColumnMetadata md) {
        return this.addMetadata(new ShortColumn(this, alias), md.ofType(Types.SMALLINT).withSize(5));
    }

    protected IntColumn createIntColumn(String alias, ColumnMetadata md) {
        return this.addMetadata(new IntColumn(this, alias), md.ofType(Types.INTEGER).withSize(10));
    }

    protected DoubleColumn createDoubleColumn(String alias, ColumnMetadata md) {
        return this.addMetadata(new DoubleColumn(this, alias), md.ofType(Types.DOUBLE));
    }

    /**
     * Returns the database column name as recorded in the column's metadata.
     */
    public static String getColumnName(IPathProvider<?> column) {
        return ColumnMetadata.getName(column.getPath());
    }


    /**
     * Adds the path to this table's column list and attaches its metadata; returning the wrapper
     * lets create calls serve as field initializers.
     */
    private <V extends IPathProvider<?>> V addMetadata(V column, ColumnMetadata md) {
        this.addMetadata(this.add(column.getPath()), md);
        return column;
    }
}
