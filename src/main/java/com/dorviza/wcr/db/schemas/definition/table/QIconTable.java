/*
 * Describes the Icon table, where each row names an icon file and refers to a file-pointer record.
 * The file name is unique across the whole table. The file-pointer id is required but only
 * soft-linked to QFilePointerTable.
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

public class QIconTable extends QIdTable<QIconTable> {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Icon";

	public static final QIconTable TABLE = new QIconTable();

	/**
	 * Not marked nullable, unlike the column behind the soft link in QGroupsTable, so every icon
	 * must carry a file-pointer id.
	 */
	public final ObjectIDColumn fPID = objectIDColumn("FP_ID").build();
	public final StringColumn fileName = stringColumn("File_Name").size(256).build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastIconIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QFilePointerTable filePointer = new QFilePointerTable();
		return List.of(QLink.softLink(fPID, filePointer).build());
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		// Unique on File_Name alone, so two icons named logo.png cannot coexist even when their
		// FP_ID values differ.
		return List.of(QIndex.builder("U_ICO_FILENAME").columns(fileName).unique().build());
	}

	public QIconTable(String alias) {
		super(QIconTable.class, alias, TABLE_NAME);
	}

	public QIconTable() {
		super(QIconTable.class, TABLE_NAME);
	}
}
