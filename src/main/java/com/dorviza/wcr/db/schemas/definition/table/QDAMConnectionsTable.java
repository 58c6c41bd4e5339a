/*
 * Describes the DAMConnections table as a schema object built on the base id table, with a name,
 * url, provider and optional binary payload per row. A shared instance lives in TABLE, and the
 * alias constructor makes separate instances. The table declares no foreign keys and no seed rows,
 * and one unique index on Name. getSiteIndex points the base class at this table's column in a
 * sites table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QDAMConnectionsTable extends QIdTable<QDAMConnectionsTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "DAMConnections";

    public static final QDAMConnectionsTable TABLE = new QDAMConnectionsTable();

    public final StringColumn name = stringColumn("Name").size(256).build();
    public final StringColumn url = stringColumn("Url").size(512).build();
    public final StringColumn provider = stringColumn("Provider").size(256).build();
    /**
     * Data is the only nullable column, so a row can hold a name, url and provider without any
     * binary payload.
     */
    public final BinaryColumn data = binaryColumn("Data").nullable().build();

    /**
     * Returns the lastDAMConnectionIndex column of whichever sites table instance the base class
     * passes in.
     */
    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastDAMConnectionIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        return Collections.emptyList();
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * The unique index stops two rows from sharing a Name. Url and Provider are neither indexed
     * nor unique.
     */
    public List<QIndex> indices() {
        return List.of(QIndex.builder("damconnectionnameindex").columns(name).unique().build());
    }

    /**
     * The alias goes to the base class together with the fixed table name. The no-argument
     * constructor below passes only the name.
     */
    public QDAMConnectionsTable(String alias) {
        super(QDAMConnectionsTable.class, alias, TABLE_NAME);
    }

    public QDAMConnectionsTable() {
        super(QDAMConnectionsTable.class, TABLE_NAME);
    }
}
