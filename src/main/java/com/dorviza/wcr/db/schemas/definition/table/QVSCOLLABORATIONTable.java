/*
 * Describes the VS_COLLABORATION table for the qdsl layer: an integer id key plus nullable created
 * and modified timestamps, a 255-character imageId string and a usersId integer. A shared default
 * instance is exposed as TABLE, and aliased copies come from the String constructor. The
 * overridden methods report the key, and an empty set of links, seed rows and indices.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QVSCOLLABORATIONTable extends QTable<QVSCOLLABORATIONTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "VS_COLLABORATION";
	/**
	 * Shared unaliased instance. It can read TABLE_NAME during static initialisation because that
	 * field is a compile-time constant.
	 */
	public static final QVSCOLLABORATIONTable TABLE = new QVSCOLLABORATIONTable();

	/**
	 * The only column without nullable(), which fits its role as the sole primary-key column
	 * below.
	 */
	public final IntColumn id = intColumn( "id" ).build();
	public final TimestampColumn createdDate = timestampColumn( "createdDate" ).nullable().build();
	public final StringColumn imageId = stringColumn( "imageId" ).size( 255 ).nullable().build();
	public final TimestampColumn modifiedDate = timestampColumn( "modifiedDate" ).nullable().build();
	public final IntColumn usersId = intColumn( "usersId" ).nullable().build();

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

	public QVSCOLLABORATIONTable( String alias ) {
		super( QVSCOLLABORATIONTable.class, alias, TABLE_NAME );
	}

	public QVSCOLLABORATIONTable() {
		super( QVSCOLLABORATIONTable.class, TABLE_NAME );
	}

}
