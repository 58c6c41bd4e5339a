/*
 * Describes Hierarchical_Boards, whose rows carry an optional board id, an optional folder id and
 * a required key string of up to 255 characters. The two ids are hard-linked to QBoardTable and
 * QBoardFolderTable respectively. The key string is the only indexed column.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QHierarchicalBoardsTable extends QIdTable<QHierarchicalBoardsTable> {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Hierarchical_Boards";

	public static final QHierarchicalBoardsTable TABLE = new QHierarchicalBoardsTable();

	/**
	 * Both id columns are nullable even though their links are hard, so the column definitions let
	 * a row leave either one empty.
	 */
	public final ObjectIDColumn boardid = objectIDColumn("boardid").nullable().build();
	public final ObjectIDColumn folderid = objectIDColumn("folderid").nullable().build();
	public final StringColumn boardFolderKey = stringColumn("board_folder_key").size(255).build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		// Returns lastHierBoardIndex from the sites table passed in.
		return sites.lastHierBoardIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QBoardTable board = new QBoardTable();
		QBoardFolderTable boardFolder = new QBoardFolderTable();
		return List.of(QLink.hardLink(boardid, board).build(), QLink.hardLink(folderid, boardFolder).build());
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		// A plain index rather than a unique one, so two rows may share the same board_folder_key
		// value.
		return List.of(QIndex.builder("hierboardkeyindex").columns(boardFolderKey).build());
	}

	public QHierarchicalBoardsTable(String alias) {
		super(QHierarchicalBoardsTable.class, alias, TABLE_NAME);
	}

	public QHierarchicalBoardsTable() {
		super(QHierarchicalBoardsTable.class, TABLE_NAME);
	}
}
