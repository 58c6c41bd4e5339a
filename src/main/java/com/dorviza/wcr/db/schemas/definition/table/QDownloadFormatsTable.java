/*
 * Declares the Download_Formats table, where each row names a format for one document type, with
 * an enabled flag, a caching code, an optional preset and an extension string. The document type
 * is a hard link and the preset a soft link to Download_Presets. A unique index keeps format names
 * distinct within each document type.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QDownloadFormatsTable extends QIdTable<QDownloadFormatsTable>
{

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Download_Formats";
	public static final QDownloadFormatsTable TABLE = new QDownloadFormatsTable();

	public final StringColumn formatName = stringColumn("FormatName").size(200).build();
	public final StringColumn shortName = stringColumn("ShortName").size(100).build();
	public final ObjectIDColumn docTypeID = objectIDColumn("Doc_Type_ID").build();
	public final BooleanColumn enabled = booleanColumn("Enabled").build();
	/**
	 * Caching defaults to 1 but is nullable, so null and 1 are different stored states.
	 */
	public final ShortColumn caching = shortColumn("Caching").defaultValue(1).nullable().build();
	public final ObjectIDColumn presetID = objectIDColumn("Preset_ID").nullable().build();
	public final StringColumn extensions = stringColumn("Extensions").size(200).nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites)
	{
		// Selects sites.lastDownloadFormatIndex for this table.
		return sites.lastDownloadFormatIndex;
	}

	@Override
	public List<QLink> foreignKeys()
	{
		QDocTypesTable docTypes = new QDocTypesTable();

		// The preset table is created inline for its soft link; unlike docTypeID, presetID is
		// nullable.
		return List.of(
			QLink.hardLink(docTypeID, docTypes).build(),
			QLink.softLink(presetID, new QDownloadPresetsTable()).build()
		);
	}

	@Override
	public Optional<QDataList> defaultData()
	{
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() 
	{	
	    // Unique over FormatName then Doc_Type_ID: adding the same format name twice under one
	    // document type is rejected, while the same name under two document types is allowed.
	    return List.of(
	    	QIndex.builder("DownloadFormatsname").columns(formatName, docTypeID).unique().build()
		);
	}

	public QDownloadFormatsTable(String alias)
	{
		super(QDownloadFormatsTable.class, alias, TABLE_NAME);
	}

	public QDownloadFormatsTable()
	{
		super(QDownloadFormatsTable.class, TABLE_NAME);
	}

}
