/*
 * Describes index_transaction_log, keyed by a typed id string rather than by a generated id. It
 * extends QTable directly instead of QIdTable, so it declares its own primary key and has no site
 * index override. It links to nothing and has no indices or default rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QIndexTransactionLogTable extends QTable<QIndexTransactionLogTable> {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "index_transaction_log";

	public static final QIndexTransactionLogTable TABLE = new QIndexTransactionLogTable();

	public final StringColumn typedId = stringColumn("Typed_Id").size(20).build();
	/**
	 * Built by the inherited defaultLastModifiedColumn helper instead of a named column builder
	 * like typedId.
	 */
	public final TimestampColumn lastModified = defaultLastModifiedColumn();

	@Override
	public List<IColumn<?, ?>> primaryKey() {
		// The 20-character Typed_Id is the only key column, so each value can appear in at most
		// one row.
		return Collections.singletonList(typedId);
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
		return Collections.emptyList();
	}

	public QIndexTransactionLogTable(String alias) {
		super(QIndexTransactionLogTable.class, alias, TABLE_NAME);
	}

	public QIndexTransactionLogTable() {
		super(QIndexTransactionLogTable.class, TABLE_NAME);
	}
}
