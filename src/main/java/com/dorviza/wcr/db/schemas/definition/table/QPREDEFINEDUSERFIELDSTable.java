/*
 * Describes PREDEFINED_USERFIELDS, a QTable with its own default id column as its single-column
 * primary key. It also holds a name of up to 40 characters, an allow-manual flag and a required
 * unit reference. QPREDEFINEDUSERFIELDValuesTable hard-links its predefinedId to this table's id
 * column, so value rows depend on rows here.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QPREDEFINEDUSERFIELDSTable extends QTable<QPREDEFINEDUSERFIELDSTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "PREDEFINED_USERFIELDS";
	public static final QPREDEFINEDUSERFIELDSTable TABLE = new QPREDEFINEDUSERFIELDSTable();

	public final ObjectIDColumn id = defaultIDColumn();
	public final StringColumn predefinedName = stringColumn("PredefinedName").size(40).build();
	public final BooleanColumn allowManual = booleanColumn("AllowManual").build();
	public final ObjectIDColumn unitId = objectIDColumn("Unit_Id").build();

	/**
	 * A one-element list holding id. Unlike the QIdTable-based tables, this table names its key
	 * explicitly.
	 */
	public List<IColumn<?, ?>> primaryKey() {
		return Collections.singletonList(id);
	}

	@Override
	public List<QLink> foreignKeys() {
		QAttribUnitsTable attribUnits = new QAttribUnitsTable();
		return List.of(
				QLink.hardLink(unitId, attribUnits.id).build());
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		return Collections.emptyList();
	}

	public QPREDEFINEDUSERFIELDSTable(String alias) {
		super(QPREDEFINEDUSERFIELDSTable.class, alias, TABLE_NAME);
	}

	public QPREDEFINEDUSERFIELDSTable() {
		super(QPREDEFINEDUSERFIELDSTable.class, TABLE_NAME);
	}
}
