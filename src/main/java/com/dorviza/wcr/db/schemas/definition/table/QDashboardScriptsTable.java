/*
 * Declares the Dashboard_Scripts table on the base id table. Each row holds a name, an optional
 * description, a context, a type and a required binary script. Name is kept unique by the single
 * index. There are no foreign keys or default rows. getSiteIndex ties the table to the
 * lastDashboardScriptIndex column of the sites table given to it.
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

public class QDashboardScriptsTable extends QIdTable<QDashboardScriptsTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Dashboard_Scripts";

    /**
     * Built at class load with no alias. Java runs the column field initializers below only after
     * the super constructor returns, so the base constructor cannot see these columns yet.
     */
    public static final QDashboardScriptsTable TABLE = new QDashboardScriptsTable();

    public final StringColumn name = stringColumn("Name").size(256).build();
    /**
     * Description is the only nullable column. Context and Type are capped at 200 characters,
     * below the 256 allowed for Name.
     */
    public final StringColumn description = stringColumn("Description").size(256).nullable().build();
    public final StringColumn context = stringColumn("Context").size(200).build();
    public final StringColumn type = stringColumn("Type").size(200).build();
    /**
     * Built without nullable(), so every row must carry a script body.
     */
    public final BinaryColumn script = binaryColumn("Script").build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastDashboardScriptIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        return Collections.emptyList();
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    /**
     * A unique index on Name alone, so two scripts with the same name are rejected even when their
     * Context or Type differ.
     */
    public List<QIndex> indices() {
        return List.of(QIndex.builder("dashboardscriptsnameindex").columns(name).unique().build());
    }

    public QDashboardScriptsTable(String alias) {
        super(QDashboardScriptsTable.class, alias, TABLE_NAME);
    }

    public QDashboardScriptsTable() {
        super(QDashboardScriptsTable.class, TABLE_NAME);
    }
}
