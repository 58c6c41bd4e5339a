/*
 * Describes VS_SETTINGSINT, the integer-valued counterpart of VS_SETTINGSCHAR. It has the same id
 * key and nullable settingsId and usersId columns, with value held in an IntColumn. No links, seed
 * data or indices are declared.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QVSSETTINGSINTTable extends QTable<QVSSETTINGSINTTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "VS_SETTINGSINT";
	public static final QVSSETTINGSINTTable TABLE = new QVSSETTINGSINTTable();

	public final IntColumn id = intColumn( "id" ).build();
	public final IntColumn settingsId = intColumn( "settingsId" ).nullable().build();
	public final IntColumn usersId = intColumn( "usersId" ).nullable().build();
	/**
	 * Nullable IntColumn, so a stored setting can be null, which is distinct from zero.
	 */
	public final IntColumn value = intColumn( "value" ).nullable().build();

	@Override
	public List<IColumn<?, ?>> primaryKey() {
		return Collections.singletonList( this.id );
	}

	@Override
	public List<QLink> foreignKeys() {
		return Collections.emptyList();
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	/**
	 * No index is declared, so lookups by settingsId or usersId get no index from this definition.
	 */
	@Override
	public List<QIndex> indices() { return Collections.emptyList(); }

	public QVSSETTINGSINTTable( String alias ) {
		super( QVSSETTINGSINTTable.class, alias, TABLE_NAME );
	}

	public QVSSETTINGSINTTable() {
		// Unaliased form, used for the static TABLE instance.
		super( QVSSETTINGSINTTable.class, TABLE_NAME );
	}

}
