/*
 * Defines the design_Characteristics table directly on QTable, and the class is marked deprecated.
 * Because it does not use the id-table base, it names FullPath as its own primary key and has no
 * getSiteIndex. Code is kept unique through a separate index. The table has no foreign keys or
 * default rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

@Deprecated
public class QDesignCharacteristicsTable extends QTable<QDesignCharacteristicsTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "design_Characteristics";

    public static final QDesignCharacteristicsTable TABLE = new QDesignCharacteristicsTable();

    /**
     * Code is required and capped at 20 characters. The unique index below enforces it as a second
     * key next to FullPath.
     */
    public final StringColumn code = stringColumn("Code").size(20).build();
    public final StringColumn description = stringColumn("Description").size(256).nullable().build();
    public final StringColumn fullPath = stringColumn("FullPath").size(256).build();

    /**
     * FullPath, at up to 256 characters, is the sole primary key column, so two rows with the same
     * path are rejected.
     */
    public List<IColumn<?, ?>> primaryKey() {
        return Collections.singletonList(fullPath);
    }

    @Override
    public List<QLink> foreignKeys() {
        return Collections.emptyList();
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * The index is named codename but covers only the Code column, and it is unique. Description
     * is not indexed.
     */
    public List<QIndex> indices() {
        return List.of(QIndex.builder("codename").columns(code).unique().build());
    }

    public QDesignCharacteristicsTable(String alias) {
        super(QDesignCharacteristicsTable.class, alias, TABLE_NAME);
    }

    public QDesignCharacteristicsTable() {
        super(QDesignCharacteristicsTable.class, TABLE_NAME);
    }
}
