/*
 * Describes the Characteristics table: a name column, a path column and two indices over them,
 * with no foreign keys and no seed rows. Like the other tables here it extends QIdTable and
 * overrides getSiteIndex to pick its own column of the sites table.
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

public class QCharacteristicsTable extends QIdTable<QCharacteristicsTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Characteristics";
    public static final QCharacteristicsTable TABLE = new QCharacteristicsTable();

    @Override
    protected IntColumn getSiteIndex(QSitesTable siteTable) {
        return siteTable.lastCharacteristicIndex;
    }

    public final StringColumn charName = stringColumn("CharName").size(256).build();
    /**
     * Built without nullable(); its declared default is the string "0", not an empty value, so
     * readers may see "0" where no path was given.
     */
    public final StringColumn fullPath = stringColumn("FullPath").size(256).defaultValue("0").build();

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
        // Each index covers a single column and neither calls unique(), so names and paths are not
        // declared unique, unlike the companyname index in QCompaniesTable.
        return List.of(
                QIndex.builder("characteristicname").columns(charName).build(),
                QIndex.builder("characteristicpath").columns(fullPath).build()
        );
    }

    public QCharacteristicsTable (String alias) {
        super(QCharacteristicsTable.class, alias, TABLE_NAME);
    }

    public QCharacteristicsTable () {
        super(QCharacteristicsTable.class, TABLE_NAME);
    }
}
