/*
 * Describes VS_KEYS, a two-column table with an integer id primary key and a nullable integer
 * keyValue, and with no links, seed rows or indices.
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

public class QVSKEYSTable extends QTable<QVSKEYSTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "VS_KEYS";
	public static final QVSKEYSTable TABLE = new QVSKEYSTable();

	public final IntColumn id = intColumn( "id" ).build();
	/**
	 * Nullable, so a row may exist with only its id set.
	 */
	public final IntColumn keyValue = intColumn( "keyValue" ).nullable().build();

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
		// Optional.empty() means no rows are declared to be inserted with the table.
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() { return Collections.emptyList(); }

	public QVSKEYSTable( String alias ) {
		// The alias is passed to QTable together with TABLE_NAME, so aliased instances still refer
		// to VS_KEYS.
		super( QVSKEYSTable.class, alias, TABLE_NAME );
	}

	public QVSKEYSTable() {
		super( QVSKEYSTable.class, TABLE_NAME );
	}

}
