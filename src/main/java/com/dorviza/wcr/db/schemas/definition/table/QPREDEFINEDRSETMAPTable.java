/*
 * Describes PREDEFINED_RSET_MAP, which maps a predefined id to a restricted set, optionally scoped
 * to a location. It extends QIdTable, so it declares no id column or primary key here.
 * getSiteIndex supplies the column of QSitesTable that the base class asks for.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QPREDEFINEDRSETMAPTable extends QIdTable<QPREDEFINEDRSETMAPTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "PREDEFINED_RSET_MAP";
	public static final QPREDEFINEDRSETMAPTable TABLE = new QPREDEFINEDRSETMAPTable();

	public final ObjectIDColumn predefinedId = objectIDColumn("Predefined_Id").build();
	/**
	 * locationId is nullable and its link is soft, so a row can leave the location empty.
	 */
	public final ObjectIDColumn locationId = objectIDColumn("Location_Id").nullable().build();
	public final ObjectIDColumn rSetId = objectIDColumn("RSet_Id").build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastPredefinedRSetMapIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QRestrictedSetsTable restrictedSets = new QRestrictedSetsTable();
		return List.of(
				QLink.hardLink(rSetId, restrictedSets).build(),
				QLink.softLink(locationId, QLocationsTable.TABLE).build());
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		return Collections.emptyList();
	}

	public QPREDEFINEDRSETMAPTable(String alias) {
		super(QPREDEFINEDRSETMAPTable.class, alias, TABLE_NAME);
	}

	public QPREDEFINEDRSETMAPTable() {
		super(QPREDEFINEDRSETMAPTable.class, TABLE_NAME);
	}
}
