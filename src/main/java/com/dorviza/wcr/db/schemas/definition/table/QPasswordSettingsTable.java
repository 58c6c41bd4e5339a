/*
 * Describes Password_Settings, a key–value table whose rows are found by a name of up to 60
 * characters and hold a value of up to 250 characters plus a last-modified stamp. It extends the
 * plain table base rather than the id table, so it names its own primary key and returns no
 * sites-table counter. It declares no links, seed rows or indices.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QPasswordSettingsTable extends QTable<QPasswordSettingsTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Password_Settings";

//==================================================================================================
    public static final QPasswordSettingsTable TABLE = new QPasswordSettingsTable();
//==================================================================================================

    public final StringColumn defaultName = stringColumn("DefaultName").size(60).build();
    public final StringColumn value = stringColumn("Value").size(250).build();
    /**
     * Built by the inherited defaultLastModifiedColumn helper instead of a builder chain.
     */
    public final TimestampColumn lastModified = defaultLastModifiedColumn();

    @Override
    public List<IColumn<?, ?>> primaryKey() {
        return Collections.singletonList(defaultName);
    }

    @Override
    public List<QLink> foreignKeys() {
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

    public QPasswordSettingsTable(String alias) {
        super(QPasswordSettingsTable.class, alias, TABLE_NAME);
    }
    public QPasswordSettingsTable() {
        super(QPasswordSettingsTable.class, TABLE_NAME);
    }
}
