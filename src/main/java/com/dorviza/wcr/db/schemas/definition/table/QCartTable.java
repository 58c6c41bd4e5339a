/*
 * Defines the Cart table: each cart belongs to a required user, hard-linked to the users table,
 * and has an optional name of up to 700 characters, with no seed rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import lombok.val;

import java.util.List;
import java.util.Optional;

import static com.dorviza.wcr.qdsl.core.tables.data.QLink.hardLink;

public class QCartTable extends QIdTable<QCartTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Cart";
	public static final QCartTable TABLE = new QCartTable();

	public final ObjectIDColumn userID = objectIDColumn("User_ID").build();
	public final StringColumn name = stringColumn("Name").size(700).nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites)
	{
		return sites.lastCartIndex;
	}

	@Override
	public List<QLink> foreignKeys()
	{
		val usersTable = new QUsersTable();
		return List.of(
				hardLink(userID, usersTable).build()
		);
	}

	public Optional<QDataList> defaultData()
	{
		return Optional.empty();
	}

	public List<QIndex> indices()
	{
		// Unique over user and name, so one user cannot own two carts with the same name, while
		// different users may reuse a name; carts with a null name follow the database's handling
		// of nulls in unique indexes.
		return List.of(
			QIndex.builder("CART_USER_ID_NAME_INDEX").columns(userID, name).unique().build()
		);
	}

	public QCartTable(String alias)
	{
		super(QCartTable.class, alias, TABLE_NAME);
	}

	public QCartTable()
	{
		super(QCartTable.class, TABLE_NAME);
	}
}
