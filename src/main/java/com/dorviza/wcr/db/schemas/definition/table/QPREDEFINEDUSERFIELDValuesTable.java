/*
 * Describes PREDEFINED_USERFIELD_Values, which holds optional string values of up to 256
 * characters for rows of PREDEFINED_USERFIELDS. Each row carries its own default id plus the
 * required id of the entry it belongs to.
 */
package com.dorviza.wcr.db.schemas.definition.table;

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

public class QPREDEFINEDUSERFIELDValuesTable extends QTable<QPREDEFINEDUSERFIELDValuesTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "PREDEFINED_USERFIELD_Values";
	public static final QPREDEFINEDUSERFIELDValuesTable TABLE = new QPREDEFINEDUSERFIELDValuesTable();

	public final ObjectIDColumn id = defaultIDColumn();
	public final ObjectIDColumn predefinedId = objectIDColumn("Predefined_id").build();
	public final StringColumn value = stringColumn("Value").size(256).nullable().build();

	/**
	 * A composite key of id, then predefinedId, so identifying a row by key takes both values. As
	 * far as this key goes, the same id may appear under two different predefinedId values.
	 */
	public List<IColumn<?, ?>> primaryKey() {
		return List.of(id, predefinedId);
	}

	@Override
	public List<QLink> foreignKeys() {
		// A new PREDEFINEDUSERFIELDS instance supplies the target column, and the hard link points
		// predefinedId at its id.
		QPREDEFINEDUSERFIELDSTable pREDEFINEDUSERFIELDS = new QPREDEFINEDUSERFIELDSTable();
		return List.of(
				QLink.hardLink(predefinedId, pREDEFINEDUSERFIELDS.id).build());
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		return Collections.emptyList();
	}

	public QPREDEFINEDUSERFIELDValuesTable(String alias) {
		super(QPREDEFINEDUSERFIELDValuesTable.class, alias, TABLE_NAME);
	}

	public QPREDEFINEDUSERFIELDValuesTable() {
		super(QPREDEFINEDUSERFIELDValuesTable.class, TABLE_NAME);
	}
}
