/*
 * Defines Named_Configuration: a named set with an optional description, which
 * Named_Configuration_Item rows link to through Named_Config_ID. Names are kept unique, and the
 * table links to no other table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QNamedConfigurationTable extends QIdTable<QNamedConfigurationTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Named_Configuration";
    public static final QNamedConfigurationTable TABLE = new QNamedConfigurationTable();

    public final StringColumn name = stringColumn("Name").size(256).build();
    public final StringColumn description = stringColumn("Description").size(256).nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Returns the sites table column this table uses as its counter, here
        // lastNamedConfigurationIndex.
        return sites.lastNamedConfigurationIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        return Collections.emptyList();
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // The unique index on Name alone means no two named configurations can share a name.
        return List.of(QIndex.builder("U_NAMED_CONFIG_NAME").columns(name).unique().build());
    }

    public QNamedConfigurationTable(String alias) {
        super(QNamedConfigurationTable.class, alias, TABLE_NAME);
    }

    public QNamedConfigurationTable() {
        super(QNamedConfigurationTable.class, TABLE_NAME);
    }
}
