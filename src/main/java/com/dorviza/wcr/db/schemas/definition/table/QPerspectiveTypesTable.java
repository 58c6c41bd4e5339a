/*
 * Describes Perspective_Types, a lookup table of names and descriptions, both nullable and up to
 * 256 characters. It extends the id table base, supplies its sites-table counter column and has no
 * foreign keys or seed rows. Its only index makes the name unique.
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

public class QPerspectiveTypesTable extends QIdTable<QPerspectiveTypesTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Perspective_Types";

//==================================================================================================
    public static final QPerspectiveTypesTable TABLE = new QPerspectiveTypesTable();
//==================================================================================================

    public final StringColumn name = stringColumn("Name").size(256).nullable().build();
    public final StringColumn description = stringColumn("Description").size(256).nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastPerspTypeIndex;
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
        // The unique index persptypeindex covers name alone, so two types both named "Plan" cannot
        // be stored, and renaming one type to another type's name is rejected by the database.
        return List.of(
                QIndex.builder("persptypeindex")
                        .columns(name)
                        .unique()
                        .build()
        );
    }

    public QPerspectiveTypesTable(String alias) {
        super(QPerspectiveTypesTable.class, alias, TABLE_NAME);
    }

    public QPerspectiveTypesTable() {
        super(QPerspectiveTypesTable.class, TABLE_NAME);
    }
}
