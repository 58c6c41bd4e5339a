/*
 * Defines the Medium table, where each row pairs a board with a flute. Both IDs hard-link to their
 * tables, and a unique index allows each pairing only once.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QMediumTable extends QIdTable<QMediumTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Medium";
    public static final QMediumTable TABLE = new QMediumTable();

    public final ObjectIDColumn boardid = objectIDColumn("boardid").build();
    public final ObjectIDColumn fluteid = objectIDColumn("fluteid").build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        // Returns the sites table column this table uses as its counter, here lastMediumIndex.
        return sites.lastMediumIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        final QBoardTable board = new QBoardTable();
        final QFluteTable flute = new QFluteTable();
        // The board link is built with delayed() and the flute link is not; otherwise the two
        // links differ only in their column and target table.
        return List.of(QLink.hardLink(boardid, board).delayed().build(), QLink.hardLink(fluteid, flute).build());
    }

    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }

    public List<QIndex> indices() {
        // The index is unique over both columns together, so a board may pair with several flutes
        // but not with the same flute twice. For example, board 1 may pair with flutes 2 and 3,
        // but not with flute 2 twice.
        return List.of(QIndex.builder("Mediumindex").columns(boardid, fluteid).unique().build());
    }

    public QMediumTable(String alias) {
        super(QMediumTable.class, alias, TABLE_NAME);
    }

    public QMediumTable() {
        super(QMediumTable.class, TABLE_NAME);
    }
}
