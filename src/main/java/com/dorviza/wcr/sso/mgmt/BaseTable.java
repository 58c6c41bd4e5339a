/*
 * Base jOOQ table declaring an NVARCHAR ID column that serves as the unique primary key, a DELETED
 * flag and a LAST_MODIFIED timestamp. It also keeps the record class that getRecordType reports
 * for rows.
 */
package com.dorviza.wcr.sso.mgmt;

import java.sql.Timestamp;

import org.jooq.Schema;
import org.jooq.TableField;
import org.jooq.UniqueKey;
import org.jooq.impl.CustomTable;

/**
 * this table is always identified by it's ID column
 */
public abstract class BaseTable<R extends BaseRecord<R, T>, T extends BaseTable<R, T>> extends CustomTable<R> {

    private static final long serialVersionUID = -5333299308973765476L;
    public final TableField<R, String>              ID               = createField("ID", org.jooq.impl.SQLDataType.NVARCHAR, this);
    /**
     * Built from ID, so ID must be declared above it: field initializers run in order, and a later
     * declaration would pass null.
     */
    public final UniqueKey<R> KEY              = Keys.createUniqueKey(this, ID);
    public final TableField<R, Boolean>              DELETED             = createField("DELETED", org.jooq.impl.SQLDataType.BOOLEAN, this);
    public final TableField<R, Timestamp>              LAST_MODIFIED             = createField("LAST_MODIFIED", org.jooq.impl.SQLDataType.TIMESTAMP, this);
    private final Class<? extends R> recordType;

    protected BaseTable(String name, Schema schema, Class<? extends R> recordType) {
        super(name, schema);
        this.recordType = recordType;
    }

    protected BaseTable(String name, Class<? extends R> recordType) {
        super(name);
        this.recordType = recordType;
    }

    public Class<? extends R> getRecordType() {
        return recordType;
    }


    public UniqueKey<R> getPrimaryKey() {
        return KEY;
    }
}
