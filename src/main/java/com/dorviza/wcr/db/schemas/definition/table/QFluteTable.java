/*
 * Defines the Flute table for the query layer. It has four columns on top of those inherited from
 * QIdTable, no foreign keys, no default rows and one unique index on fluteCode. The shared TABLE
 * instance and the alias constructor give queries the same column set under the default name or
 * under another one.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Flute Table definition file.
 *
 */
public class QFluteTable extends QIdTable<QFluteTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Flute";
	public static final QFluteTable TABLE = new QFluteTable();

	public final ObjectIDColumn fluteCode = objectIDColumn("fluteCode").build();
	public final DoubleColumn fluteheight = doubleColumn("fluteheight").build();
	/**
	 * flutePitch and takeupFactor may be null, while fluteCode and fluteheight are built without
	 * nullable().
	 */
	public final DoubleColumn flutePitch = doubleColumn("flutePitch").nullable().build();
	public final DoubleColumn takeupFactor = doubleColumn("takeupFactor").nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastFluteIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		return Collections.emptyList();
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	/**
	 * The unique index means no two flute rows can share a fluteCode.
	 */
	public List<QIndex> indices() {
		return List.of(QIndex.builder("FluteCodeindex").columns(fluteCode).unique().build());
	}

	public QFluteTable(String alias) {
		super(QFluteTable.class, alias, TABLE_NAME);
	}

	public QFluteTable() {
		super(QFluteTable.class, TABLE_NAME);
	}

}
