/*
 * Defines the CategoryDashboards table, which joins a category to a dashboard with an optional
 * type label of up to 40 characters. Both references are required and hard-linked to the
 * categories and dashboards tables, and there are no seed rows.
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

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import static com.dorviza.wcr.qdsl.core.tables.data.QLink.hardLink;

public class QCategoryDashboardsTable extends QIdTable<QCategoryDashboardsTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "CategoryDashboards";
	public static final QCategoryDashboardsTable TABLE = new QCategoryDashboardsTable();

	public final ObjectIDColumn categoryID = objectIDColumn("Category_ID").build();
	public final ObjectIDColumn dashboardID = objectIDColumn("Dashboard_ID").build();
	public final StringColumn type = stringColumn("Type").size(40).nullable().build();

	/**
	 * Points this table at the lastCategoryDashboardsIndex column of the sites table; each table
	 * shown here overrides this with its own sites column.
	 */
	@Override
	protected IntColumn getSiteIndex(QSitesTable sites)
	{
		return sites.lastCategoryDashboardsIndex;
	}

	@Override
	public List<QLink> foreignKeys()
	{
		// New unaliased instances are built on each call.
		val categoriesTable = new QCategoriesTable();
		val dashboardsTable = new QDashboardsTable();
		return List.of(
				hardLink(categoryID, categoriesTable).build(),
				hardLink(dashboardID, dashboardsTable).build()
		);
	}

	public Optional<QDataList> defaultData()
	{
		return Optional.empty();
	}

	public List<QIndex> indices()
	{
		// No indices are declared, so nothing here stops the same category and dashboard pair from
		// being stored twice.
		return Collections.emptyList();
	}

	public QCategoryDashboardsTable(String alias)
	{
		super(QCategoryDashboardsTable.class, alias, TABLE_NAME);
	}

	public QCategoryDashboardsTable()
	{
		super(QCategoryDashboardsTable.class, TABLE_NAME);
	}
}
