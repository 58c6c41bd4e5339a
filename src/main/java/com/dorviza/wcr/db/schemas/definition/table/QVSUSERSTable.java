/*
 * Describes VS_USERS with an integer id primary key and four nullable string columns (address,
 * description, host and name), each declared with size 255. No foreign keys, seed rows or indices
 * are declared, so name is not declared unique.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QVSUSERSTable extends QTable<QVSUSERSTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "VS_USERS";
	/**
	 * Shared unaliased instance for code that does not need a separate alias.
	 */
	public static final QVSUSERSTable TABLE = new QVSUSERSTable();

	public final IntColumn id = intColumn( "id" ).build();
	public final StringColumn address = stringColumn( "address" ).size( 255 ).nullable().build();
	public final StringColumn description = stringColumn( "description" ).size( 255 ).nullable().build();
	public final StringColumn host = stringColumn( "host" ).size( 255 ).nullable().build();
	/**
	 * Every string column here is capped at 255 by size(), so a longer name would exceed the
	 * declared column width.
	 */
	public final StringColumn name = stringColumn( "name" ).size( 255 ).nullable().build();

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

	@Override
	public List<QIndex> indices() { return Collections.emptyList(); }

	public QVSUSERSTable( String alias ) {
		// Aliased constructor, for example to refer to VS_USERS twice in one statement.
		super( QVSUSERSTable.class, alias, TABLE_NAME );
	}

	public QVSUSERSTable() {
		super( QVSUSERSTable.class, TABLE_NAME );
	}

}
