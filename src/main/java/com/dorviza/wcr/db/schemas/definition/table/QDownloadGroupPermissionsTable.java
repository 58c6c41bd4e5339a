/*
 * Declares the Download_Group_Permissions table, linking a download format to a group with a
 * granted flag. Both id columns are hard links, and a unique index on the pair stores at most one
 * flag per format and group.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QDownloadGroupPermissionsTable extends QIdTable<QDownloadGroupPermissionsTable>
{

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Download_Group_Permissions";
	public static final QDownloadGroupPermissionsTable TABLE = new QDownloadGroupPermissionsTable();

	public final ObjectIDColumn formatId = objectIDColumn("Format_Id").build();
	public final ObjectIDColumn groupId = objectIDColumn("Group_Id").build();
	/**
	 * Granted gets no defaultValue call; its default of 1 appears only in the description text.
	 */
	public final BooleanColumn granted = booleanColumn("Granted").description("Default value: '1'").build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites)
	{
		// Selects sites.lastDownloadGroupPermIndex for this table.
		return sites.lastDownloadGroupPermIndex;
	}

	@Override
	public List<QLink> foreignKeys()
	{
		QDownloadFormatsTable downloadFormats = new QDownloadFormatsTable();
		QGroupsTable groups = new QGroupsTable();

		return List.of(
			QLink.hardLink(formatId, downloadFormats).build(),
			QLink.hardLink(groupId, groups).build()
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
	    // Unique over Format_Id then Group_Id, so a second row for the same format and group is
	    // rejected; a change must update the existing row.
	    return List.of(
	    	QIndex.builder("downloadGroupperm").columns(formatId, groupId).unique().build()
		);
	}

	public QDownloadGroupPermissionsTable(String alias)
	{
		super(QDownloadGroupPermissionsTable.class, alias, TABLE_NAME);
	}

	public QDownloadGroupPermissionsTable()
	{
		super(QDownloadGroupPermissionsTable.class, TABLE_NAME);
	}

}
