/*
 * Defines the Menus table: a menu name, an optional description and an optional binary Menu_XML
 * value. It declares no foreign keys, indices or seed rows.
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

public class QMenusTable extends QIdTable<QMenusTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Menus";
    public static final QMenusTable TABLE = new QMenusTable();

    /**
     * Menu_Name is not marked nullable and has no unique index here, so two menus may share a
     * name.
     */
    public final StringColumn menuName = stringColumn("Menu_Name").size(256).build();
    public final StringColumn menuDescription = stringColumn("Menu_Description").size(512).nullable().build();
    /**
     * Menu_XML is a binary column, so it has no size limit set here, unlike the two text columns.
     */
    public final BinaryColumn menuXML = binaryColumn("Menu_XML").nullable().build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Returns the sites table column this table uses as its counter, here lastMenuIndex.
        return sites.lastMenuIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // Nothing in this table references another table.
        return Collections.emptyList();
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QMenusTable(String alias) {
        super(QMenusTable.class, alias, TABLE_NAME);
    }

    public QMenusTable() {
        super(QMenusTable.class, TABLE_NAME);
    }
}
