/*
 * jOOQ definition of SSO_USER_CONFIG, whose SSO_ID column references the ID key of
 * SSO_INSTANCE_CONFIG. That foreign key is exposed through getReferences as an unmodifiable
 * one-element list built once when the table is constructed.
 */
package com.dorviza.wcr.sso.mgmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jooq.ForeignKey;
import org.jooq.Schema;
import org.jooq.TableField;

public class SSOUserConfigTable extends BaseTable<SSOUserConfigRecord, SSOUserConfigTable> {


    private static final long serialVersionUID = -5348556282374535029L;

    private static final String TABLE_NAME = "SSO_USER_CONFIG";

    public final TableField<SSOUserConfigRecord, String>              SSO_ID             = createField("SSO_ID", org.jooq.impl.SQLDataType.NVARCHAR, this);
    public final TableField<SSOUserConfigRecord, String>              USER_ID             = createField("USER_ID", org.jooq.impl.SQLDataType.NVARCHAR, this);
    public final TableField<SSOUserConfigRecord, String>              REVERSE_LOOKUP             = createField("REVERSE_LOOKUP", org.jooq.impl.SQLDataType.NVARCHAR, this);
    public final TableField<SSOUserConfigRecord, byte[]>              CONFIG             = createField("CONFIG", org.jooq.impl.SQLDataType.BLOB, this);
    public final TableField<SSOUserConfigRecord, Short>              ALLOW             = createField("ALLOW", org.jooq.impl.SQLDataType.SMALLINT, this);

    /**
     * Reads Tables.SSO_INSTANCE_CONFIG while initializing, so that table must already exist;
     * Tables declares it before this one.
     */
    public final ForeignKey<SSOUserConfigRecord, SSOInstanceConfigRecord> FK_SSO_ID   = Keys.createForeignKey(Tables.SSO_INSTANCE_CONFIG.KEY, this, SSO_ID);

    /**
     * Must follow FK_SSO_ID, since buildReferences reads it and fields initialize in declaration
     * order.
     */
    public final List<ForeignKey<SSOUserConfigRecord, ?>> REFERENCES = buildReferences();

    SSOUserConfigTable(Schema schema) {
       super(TABLE_NAME,schema,SSOUserConfigRecord.class);
    }

    SSOUserConfigTable() {
        super(TABLE_NAME,SSOUserConfigRecord.class);
    }

    @SuppressWarnings("unchecked")
    private List<ForeignKey<SSOUserConfigRecord, ?>> buildReferences() {
        ArrayList<ForeignKey<SSOUserConfigRecord, ?>> list = new ArrayList<>();
        list.add(FK_SSO_ID);
        return Collections.unmodifiableList(list);
    }


    /**
     * Returns the same cached list on every call instead of building a new one.
     */
    @Override
    public List<ForeignKey<SSOUserConfigRecord, ?>> getReferences() {
        return REFERENCES;
    }

}
