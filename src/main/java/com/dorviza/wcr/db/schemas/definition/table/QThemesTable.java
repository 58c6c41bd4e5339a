/*
 * Defines the Themes table, which adds a single required binary Configuration column to whatever
 * the superclass provides. It declares no foreign keys, no indices and no default rows. The only
 * table-specific tie to the rest of the schema is the sites-table column that getSiteIndex
 * returns.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

@SuppressWarnings("Serial")
public class QThemesTable extends QIdTable<QThemesTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Themes";

    public static final QThemesTable TABLE = new QThemesTable();

    public final BinaryColumn configuration = binaryColumn( "Configuration" ).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable s) {
        return s.lastThemeIndex;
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

    /**
     * subAlias is forwarded to the superclass together with the class and table name; the
     * no-argument form leaves it out, and TABLE is built with that form.
     */
    public QThemesTable(String subAlias) {
        super(QThemesTable.class, subAlias, TABLE_NAME);
    }

    public QThemesTable() {
        super(QThemesTable.class, TABLE_NAME);
    }

}
