/*
 * Defines OneRow_table, a QTable with a single nullable one-character column, an empty primary
 * key, no foreign keys and no default data.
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

public class QOneRowTableTable extends QTable<QOneRowTableTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "OneRow_table";
	public static final QOneRowTableTable TABLE = new QOneRowTableTable();

	/**
	 * size(1) limits values to one character. The description text goes to the column builder
	 * unchanged.
	 */
	public final StringColumn oneColumn = stringColumn("OneColumn").size(1).nullable()
			.description("Unexpected database column type: char").build();

	/**
	 * Returns an empty list, so the table has no primary key. The unique index on oneColumn is its
	 * only uniqueness rule.
	 */
	public List<IColumn<?, ?>> primaryKey() {
		return Collections.emptyList();
	}

	@Override
	public List<QLink> foreignKeys() {
		return Collections.emptyList();
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		return List.of(
				QIndex.builder("onerowindex").columns(oneColumn).unique().build());
	}

	public QOneRowTableTable(String alias) {
		super(QOneRowTableTable.class, alias, TABLE_NAME);
	}

	public QOneRowTableTable() {
		super(QOneRowTableTable.class, TABLE_NAME);
	}
}
