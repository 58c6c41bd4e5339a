/*
 * Describes the board_location_def_vis table, which pairs a board with an optional location. It
 * has a required board reference and a nullable location reference, each hard-linked to the board
 * and locations tables. It has no seed rows and one unique index over the pair.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import lombok.val;

import java.util.List;
import java.util.Optional;

import static com.dorviza.wcr.qdsl.core.tables.data.QLink.hardLink;

public class QBoardLocationDefVisTable extends QIdTable<QBoardLocationDefVisTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "board_location_def_vis";
	public static final QBoardLocationDefVisTable TABLE = new QBoardLocationDefVisTable();


	public final ObjectIDColumn boardID = objectIDColumn("Board_ID").build();
	/**
	 * Nullable, unlike boardID, yet still part of the unique index; so how rows with the same
	 * board and a null location compare depends on how the database treats nulls in unique
	 * indexes.
	 */
	public final ObjectIDColumn locationID = objectIDColumn("Location_ID").nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites)
	{
		return sites.lastBoardLocationVisIndex;
	}

	@Override
	public List<QLink> foreignKeys()
	{
		// Fresh unaliased table instances are built on every call instead of reusing the shared
		// TABLE constants.
		val boardsTable = new QBoardTable();
		val locationsTable = new QLocationsTable();
		return List.of(
				hardLink(boardID, boardsTable).build(),
				hardLink(locationID, locationsTable).build());
	}

	public Optional<QDataList> defaultData()
	{
		return Optional.empty();
	}

	public List<QIndex> indices()
	{
		return List.of(
			QIndex.builder("boardlocationvisibilityindex").columns(boardID, locationID).unique().build()
		);
	}

	public QBoardLocationDefVisTable(String alias)
	{
		super(QBoardLocationDefVisTable.class, alias, TABLE_NAME);
	}

	public QBoardLocationDefVisTable()
	{
		super(QBoardLocationDefVisTable.class, TABLE_NAME);
	}
}
