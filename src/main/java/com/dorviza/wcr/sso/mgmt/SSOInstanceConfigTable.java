/*
 * jOOQ definition of the SSO_INSTANCE_CONFIG table, adding per-instance columns to the inherited
 * ID, DELETED and LAST_MODIFIED and binding rows to SSOInstanceConfigRecord.
 */
package com.dorviza.wcr.sso.mgmt;

import org.jooq.Schema;
import org.jooq.TableField;

public class SSOInstanceConfigTable extends BaseTable<SSOInstanceConfigRecord, SSOInstanceConfigTable> {


    private static final long serialVersionUID = -5348556282374535029L;

    private static final String TABLE_NAME = "SSO_INSTANCE_CONFIG";

    public final TableField<SSOInstanceConfigRecord, String>              TYPECLASS             = createField("TYPECLASS", org.jooq.impl.SQLDataType.NVARCHAR, this);
    public final TableField<SSOInstanceConfigRecord, String>              NAME             = createField("NAME", org.jooq.impl.SQLDataType.NVARCHAR, this);
    public final TableField<SSOInstanceConfigRecord, Integer>              PRIORITY             = createField("PRIORITY", org.jooq.impl.SQLDataType.INTEGER, this);
    public final TableField<SSOInstanceConfigRecord, Boolean>              ENABLED             = createField("ENABLED", org.jooq.impl.SQLDataType.BOOLEAN, this);
    public final TableField<SSOInstanceConfigRecord, Boolean>              LISTED            = createField("LISTED", org.jooq.impl.SQLDataType.BOOLEAN, this);
    public final TableField<SSOInstanceConfigRecord, Boolean>              BYPASS             = createField("BYPASS", org.jooq.impl.SQLDataType.BOOLEAN, this);
    /**
     * Holds raw bytes with no conversion; any compression or encryption is applied by record code,
     * not by the column.
     */
    public final TableField<SSOInstanceConfigRecord, byte[]>              CONFIG            = createField("CONFIG", org.jooq.impl.SQLDataType.BLOB, this);
    /**
     * Boolean here, while SSO_USER_CONFIG declares its ALLOW column as SMALLINT, so values of the
     * two columns are not interchangeable in code.
     */
    public final TableField<SSOInstanceConfigRecord, Boolean>              ALLOW            = createField("ALLOW", org.jooq.impl.SQLDataType.BOOLEAN, this);

	/**
	 * Package-private; Tables builds its shared instance through this form with the WEBCENTER
	 * schema.
	 */
	SSOInstanceConfigTable(Schema schema) {
       super(TABLE_NAME,schema,SSOInstanceConfigRecord.class);
    }

	/**
	 * Builds the table without a schema, so its name is not qualified by one.
	 */
	SSOInstanceConfigTable() {
        super(TABLE_NAME,SSOInstanceConfigRecord.class);
    }

}
