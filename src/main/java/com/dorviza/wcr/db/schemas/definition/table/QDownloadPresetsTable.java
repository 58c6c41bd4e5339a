/*
 * Declares the Download_Presets table, where each preset has a required name, five short settings
 * that default to 0, three optional extension strings and three optional object id columns. It
 * declares no foreign keys and no indices, so both hooks return empty lists. Other tables point
 * into it, as Download_Formats does through its soft-linked Preset_ID.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QDownloadPresetsTable extends QIdTable<QDownloadPresetsTable>
{

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Download_Presets";
	public static final QDownloadPresetsTable TABLE = new QDownloadPresetsTable();

	public final StringColumn presetName = stringColumn("Preset_Name").size(200).build();
	/**
	 * Graphic, Image, Other, Scale and Factor are all non-nullable shorts defaulting to 0, so a
	 * preset inserted with only a name still has a value for each.
	 */
	public final ShortColumn graphic = shortColumn("Graphic").defaultValue(0).build();
	public final ShortColumn image = shortColumn("Image").defaultValue(0).build();
	public final ShortColumn other = shortColumn("Other").defaultValue(0).build();
	public final ShortColumn scale = shortColumn("Scale").defaultValue(0).build();
	public final ShortColumn factor = shortColumn("Factor").defaultValue(0).build();
	/**
	 * The three extension strings are nullable and limited to 200 characters each, the same size
	 * as Preset_Name.
	 */
	public final StringColumn graphicExtensions = stringColumn("Graphic_Extensions").size(200).nullable().build();
	public final StringColumn imageExtensions = stringColumn("Image_Extensions").size(200).nullable().build();
	public final StringColumn otherExtensions = stringColumn("Other_Extensions").size(200).nullable().build();
	public final ObjectIDColumn outputFormat = objectIDColumn("Output_Format").nullable().build();
	public final ObjectIDColumn dimension = objectIDColumn("Dimension").nullable().build();
	public final ObjectIDColumn unit = objectIDColumn("Unit").nullable().build();
	

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites)
	{
		// Selects sites.lastDownloadPresetsIndex for this table.
		return sites.lastDownloadPresetsIndex;
	}

	@Override
	public List<QLink> foreignKeys()
	{
		// Output_Format, Dimension and Unit hold object ids, yet no link is declared for them
		// here, so this method returns an empty list.
		return Collections.emptyList();
	}

	@Override
	public Optional<QDataList> defaultData()
	{
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() 
	{	
	    // No index is declared, not even on Preset_Name, so presets may share a name.
	    return Collections.emptyList();
	}

	public QDownloadPresetsTable(String alias)
	{
		// Passes the class, this alias and TABLE_NAME to the base constructor; the no-argument
		// form below passes no alias.
		super(QDownloadPresetsTable.class, alias, TABLE_NAME);
	}

	public QDownloadPresetsTable()
	{
		super(QDownloadPresetsTable.class, TABLE_NAME);
	}

}
