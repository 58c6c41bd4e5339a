/*
 * Describes JMS_USERS, a table of user ids with a password field, an optional client id and three
 * flags. Like index_transaction_log, it extends QTable directly and names its own primary key, the
 * USERID column. It declares no links, indices or default rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QJMSUSERSTable extends QTable<QJMSUSERSTable> {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "JMS_USERS";

	public static final QJMSUSERSTable TABLE = new QJMSUSERSTable();

	/**
	 * Size 32 and not nullable; as the sole primary key column it must also be unique.
	 */
	public final StringColumn uSERID = stringColumn("USERID").size(32).description("Unexpected database column type: varchar").build();
	public final StringColumn pASSWD = stringColumn("PASSWD").size(32).description("Unexpected database column type: varchar").build();
	public final StringColumn cLIENTID = stringColumn("CLIENTID").size(128).nullable().description("Unexpected database column type: varchar").build();
	/**
	 * BLOCKED and UPSTREAM carry no default note, while the default of 1 for DOWNSTREAM lives only
	 * in its description and not in a defaultValue call.
	 */
	public final BooleanColumn bLOCKED = booleanColumn("BLOCKED").build();
	public final BooleanColumn uPSTREAM = booleanColumn("UPSTREAM").build();
	public final BooleanColumn dOWNSTREAM = booleanColumn("DOWNSTREAM").description("Default value: '1'") .build();

	@Override
	public List<IColumn<?, ?>> primaryKey() {
		// A single-column key: the same USERID cannot occur twice, and CLIENTID plays no part in
		// it.
		return Collections.singletonList(uSERID);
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

	public QJMSUSERSTable(String alias) {
		super(QJMSUSERSTable.class, alias, TABLE_NAME);
	}

	public QJMSUSERSTable() {
		super(QJMSUSERSTable.class, TABLE_NAME);
	}
}
