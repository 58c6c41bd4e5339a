/*
 * Defines the Cart_Item table, where each row belongs to one cart and may point at a project, a
 * document version, both or neither. The cart reference is required and hard-linked to the cart
 * table. The project and document version references are nullable and hard-linked to their own
 * tables.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import lombok.val;

import java.util.List;
import java.util.Optional;

import static com.dorviza.wcr.qdsl.core.tables.data.QLink.hardLink;

public class QCartItemTable extends QIdTable<QCartItemTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Cart_Item";
	public static final QCartItemTable TABLE = new QCartItemTable();


	public final ObjectIDColumn cartID = objectIDColumn("Cart_ID").build();
	/**
	 * Project and document version are each optional; nothing here requires at least one of them
	 * to be set.
	 */
	public final ObjectIDColumn projectID = objectIDColumn("Project_ID").nullable().build();
	public final ObjectIDColumn docVersionID = objectIDColumn("Doc_Version_ID").nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites)
	{
		return sites.lastCartItemIndex;
	}

	@Override
	public List<QLink> foreignKeys()
	{
		val cartTable = new QCartTable();
		val projectsTable = new QProjectsTable();
		val docVersionTable = new QDocVersionTable();
		return List.of(
				hardLink(cartID, cartTable).build(),
				hardLink(projectID, projectsTable).build(),
				hardLink(docVersionID, docVersionTable).build()
		);
	}

	public Optional<QDataList> defaultData()
	{
		return Optional.empty();
	}

	public List<QIndex> indices()
	{
		// Both indices lead with cartID, so lookups by cart, then by project or by version, can
		// use them; neither is unique, so the same project may appear in a cart more than once.
		return List.of(
			QIndex.builder("CART_ITEM_CART_DOCVER_ID_INDEX").columns(cartID, docVersionID).build(),
			QIndex.builder("CART_ITEM_CART_PROJ_ID_INDEX").columns(cartID, projectID).build()
		);
	}

	public QCartItemTable(String alias)
	{
		super(QCartItemTable.class, alias, TABLE_NAME);
	}

	public QCartItemTable()
	{
		super(QCartItemTable.class, TABLE_NAME);
	}
}
