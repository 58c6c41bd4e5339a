/*
 * Describes JavaScript_Script, which stores named scripts as binary content with an optional
 * description. Names are required, up to 256 characters long and unique through the table's only
 * index. There are no links and no default rows.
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

public class QJavaScriptScriptTable extends QIdTable<QJavaScriptScriptTable> {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "JavaScript_Script";

	public static final QJavaScriptScriptTable TABLE = new QJavaScriptScriptTable();

	public final StringColumn name = stringColumn("Name").size(256).build();
	public final StringColumn description = stringColumn("Description").size(256).nullable().build();
	/**
	 * A binaryColumn with no nullable call, so every row must carry script bytes.
	 */
	public final BinaryColumn script = binaryColumn("Script").build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		// Returns lastJavaScriptIndex from the sites table passed in.
		return sites.lastJavaScriptIndex;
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
		// The index name string is used exactly as given; the index covers Name alone, so two
		// scripts cannot share a name.
		return List.of(QIndex.builder("UQ__JavaScri__737584F69F6FC440").columns(name).unique().build());
	}

	public QJavaScriptScriptTable(String alias) {
		super(QJavaScriptScriptTable.class, alias, TABLE_NAME);
	}

	public QJavaScriptScriptTable() {
		super(QJavaScriptScriptTable.class, TABLE_NAME);
	}
}
