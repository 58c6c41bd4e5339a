/*
 * Defines the Board_Folder table, which holds only a folder name besides what QIdTable
 * contributes; it has no links or seed rows.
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

public class QBoardFolderTable extends QIdTable<QBoardFolderTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Board_Folder";
    public static final QBoardFolderTable TABLE = new QBoardFolderTable();

    /**
     * Required, up to 255 characters.
     */
    public final StringColumn folderName = stringColumn("folderName").size(255).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastBoardFolderIndex;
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
        // Plain index on folderName without unique(), so lookups by name are indexed but two
        // folders may share a name.
        return List.of(
                QIndex.builder("boardfolderNameindex").columns(folderName).build()
        );

    }

    public QBoardFolderTable(String alias) {
        super(QBoardFolderTable.class, alias, TABLE_NAME);
    }

    public QBoardFolderTable() {
        super(QBoardFolderTable.class, TABLE_NAME);
    }
}
