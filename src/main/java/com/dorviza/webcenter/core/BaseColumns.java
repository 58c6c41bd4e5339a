/*
 * Builds column objects for the id, deleted and lastModified columns of any table passed in. Every
 * call creates a new column object for that table, so the column name is the only thing shared
 * between tables.
 */
package com.dorviza.webcenter.core;

import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.sql.RelationalPath;

//Columns shared by every base object table.
public class BaseColumns {
    public static ObjectIDColumn id(RelationalPath<?> table) { return new ObjectIDColumn(table, "id"); }

    public static BooleanColumn deleted(RelationalPath<?> table) { return new BooleanColumn(table, "deleted"); }

    public static TimestampColumn lastModified(RelationalPath<?> table) { return new TimestampColumn(table, "lastModified"); }

    private BaseColumns() {}
}
