/*
 * Describes the Characteristics_Map table as typed column objects, plus the links, indices and
 * seed data that callers read through the overridden methods. Each instance builds its own four
 * column objects, so the shared TABLE and every aliased copy each carry separate columns.
 * foreignKeys ties characteristicId to the characteristics table and locationId to the locations
 * table, while defaultData and indices report nothing.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QCharacteristicsMapTable extends QIdTable<QCharacteristicsMapTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Characteristics_Map";
    public static final QCharacteristicsMapTable TABLE = new QCharacteristicsMapTable();

    @Override
    protected IntColumn getSiteIndex(QSitesTable siteTable) {
        // Selects the lastCharacteristicMapIndex column of the given sites table; each table class
        // here picks a different column of QSitesTable.
        return siteTable.lastCharacteristicMapIndex;
    }

    public final StringColumn code = stringColumn("Code").size(20).nullable().build();
    public final StringColumn fullPath = stringColumn("FullPath").size(256).build();
    /**
     * Nullable, and linked below with softLink, whereas characteristicId uses hardLink.
     */
    public final ObjectIDColumn locationId = objectIDColumn("Location_Id").nullable().build();
    public final ObjectIDColumn characteristicId = objectIDColumn("Characteristic_Id").build();

    @Override
    public List<QLink> foreignKeys() {
        // Every call builds fresh unaliased table instances instead of reusing their TABLE
        // constants.
        var tCharacteristicsTable = new QCharacteristicsTable();
        var tLocationsTable = new QLocationsTable();
        return List.of(
                QLink.hardLink(characteristicId,tCharacteristicsTable).build(),
                QLink.softLink(locationId,tLocationsTable).build());
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    @Override
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QCharacteristicsMapTable (String alias) {
        super(QCharacteristicsMapTable.class, alias, TABLE_NAME);
    }

    public QCharacteristicsMapTable () {
        super(QCharacteristicsMapTable.class, TABLE_NAME);
    }
}
