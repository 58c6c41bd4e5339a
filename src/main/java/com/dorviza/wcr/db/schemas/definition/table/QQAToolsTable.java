/*
 * Declares the QATools table as typed column fields and supplies its site counter column, foreign
 * keys, seed rows and index. Each instance builds its own column objects through the inherited
 * builders, and TABLE is the shared unaliased instance. The table has no foreign keys and no seed
 * rows, and one unique index on the tool name.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Represents the QATools table in the DB
 *
 */
public class QQAToolsTable extends QIdTable<QQAToolsTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "QATools";
    public static final QQAToolsTable TABLE = new QQAToolsTable();

    /**
     * Required; the unique index below allows each name only once.
     */
    public final StringColumn name = stringColumn("Name").size(256).build();
    public final StringColumn url = stringColumn("Url").size(512).build();
    public final StringColumn provider = stringColumn("Provider").size(256).build();
    /**
     * A text column with no size limit, unlike the sized string columns around it.
     */
    public final TextColumn data = textColumn("Data").nullable().build();
    /**
     * Rows that give no suffix get "_report".
     */
    public final StringColumn reportSuffix = stringColumn("ReportSuffix").size(256).defaultValue("_report").build();
    public final ShortColumn reportFolderType = shortColumn("ReportFolderType").defaultValue(0).build();
    /**
     * Nullable, while ReportFolderType beside it defaults to 0 and is required.
     */
    public final StringColumn reportFolder = stringColumn("ReportFolder").size(256).nullable().build();

    @Override
    protected IntColumn getSiteIndex(final QSitesTable sites) {
        // Returns the column object of the passed sites instance, keeping that instance's alias.
        return sites.lastQAToolIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // An immutable empty list: no links are declared from this table.
        return Collections.emptyList();
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // Enforces the uniqueness of Name.
        return List.of(
                QIndex.builder("qatoolnameindex").columns(name).unique().build()
        );
    }

    public QQAToolsTable(final String alias) {
        super(QQAToolsTable.class, alias, TABLE_NAME);
    }

    public QQAToolsTable() {
        super(QQAToolsTable.class, TABLE_NAME);
    }
}
