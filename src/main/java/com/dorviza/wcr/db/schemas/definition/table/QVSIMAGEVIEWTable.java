/*
 * Describes VS_IMAGEVIEW with an integer id key, a nullable 255-character imageId, a nullable
 * usersId and a nullable text value. No foreign keys, seed data or indices are declared, so
 * imageId and usersId are not tied to other tables by this definition.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QVSIMAGEVIEWTable extends QTable<QVSIMAGEVIEWTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "VS_IMAGEVIEW";
	public static final QVSIMAGEVIEWTable TABLE = new QVSIMAGEVIEWTable();

	public final IntColumn id = intColumn( "id" ).build();
	public final StringColumn imageId = stringColumn( "imageId" ).size( 255 ).nullable().build();
	public final IntColumn usersId = intColumn( "usersId" ).nullable().build();
	/**
	 * Uses textColumn rather than a sized stringColumn, so no 255 limit is declared for value.
	 */
	public final TextColumn value = textColumn( "value" ).nullable().build();

	@Override
	public List<IColumn<?, ?>> primaryKey() {
		// singletonList gives an immutable one-column key, so callers cannot add columns to it.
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

	public QVSIMAGEVIEWTable( String alias ) {
		super( QVSIMAGEVIEWTable.class, alias, TABLE_NAME );
	}

	public QVSIMAGEVIEWTable() {
		super( QVSIMAGEVIEWTable.class, TABLE_NAME );
	}

}
