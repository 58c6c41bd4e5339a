/*
 * Describes VS_SETTINGSCHAR, which holds text values per settingsId and usersId under an integer
 * id primary key. It has the same id, settingsId and usersId columns as VS_SETTINGSINT and differs
 * only in the type of value.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QVSSETTINGSCHARTable extends QTable<QVSSETTINGSCHARTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "VS_SETTINGSCHAR";
	public static final QVSSETTINGSCHARTable TABLE = new QVSSETTINGSCHARTable();

	public final IntColumn id = intColumn( "id" ).build();
	/**
	 * Nullable and not declared unique, so nothing here stops several rows with the same
	 * settingsId and usersId pair.
	 */
	public final IntColumn settingsId = intColumn( "settingsId" ).nullable().build();
	public final IntColumn usersId = intColumn( "usersId" ).nullable().build();
	public final TextColumn value = textColumn( "value" ).nullable().build();

	@Override
	public List<IColumn<?, ?>> primaryKey() {
		return Collections.singletonList( this.id );
	}

	@Override
	public List<QLink> foreignKeys() {
		// No links are declared, so settingsId and usersId carry no foreign-key constraint from
		// this definition.
		return Collections.emptyList();
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() { return Collections.emptyList(); }

	public QVSSETTINGSCHARTable( String alias ) {
		super( QVSSETTINGSCHARTable.class, alias, TABLE_NAME );
	}

	public QVSSETTINGSCHARTable() {
		super( QVSSETTINGSCHARTable.class, TABLE_NAME );
	}

}
