/*
 * Defines sso_instance_config, one row per SSO configuration: a typeclass, a name, a priority,
 * four boolean flags and an optional binary config payload. It declares no foreign keys, no
 * indices and no seed data. QSessionTrackersTable soft-links its sSOIId column here. The table
 * name is lower-case, and the constructors repeat it as a literal.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QSsoInstanceConfigTable extends QIdTable<QSsoInstanceConfigTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "sso_instance_config";
    public static final QSsoInstanceConfigTable TABLE = new QSsoInstanceConfigTable();
    /**
     * typeclass and name are required strings of size 256. priority defaults to 0.
     */
    public final StringColumn typeclass = stringColumn("typeclass").size(256)
            .build();
    public final StringColumn name = stringColumn("name").size(256)
            .build();
    public final IntColumn priority = intColumn("priority")
            .defaultValue(0).build();
    /**
     * The four boolean columns enabled, listed, bypass and ALLOW declare neither a default nor
     * nullable().
     */
    public final BooleanColumn enabled = booleanColumn("enabled").build();
    public final BooleanColumn listed = booleanColumn("listed").build();
    public final BooleanColumn bypass = booleanColumn("bypass").build();
    /**
     * config is the only nullable column. It is a binary column with no declared size.
     */
    public final BinaryColumn config = binaryColumn("config")
            .nullable().build();
    /**
     * The column name ALLOW is upper-case while every other column name here is lower-case. The
     * builder receives it as written.
     */
    public final BooleanColumn allow = booleanColumn("ALLOW").build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Returns the SSO instance config column of QSitesTable.
        return sites.lastSsoInstanceConfigIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // No outgoing links, so this table depends on no other. Session_Trackers refers to it only
        // through a soft link.
        return Collections.emptyList();
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QSsoInstanceConfigTable(String alias) {
        super(QSsoInstanceConfigTable.class, alias, "sso_instance_config");
    }

    /**
     * Table name is "sso_instance_config", no alias given.
     */
    public QSsoInstanceConfigTable() {
        super(QSsoInstanceConfigTable.class, "sso_instance_config");
    }

}
