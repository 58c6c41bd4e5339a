/*
 * Describes Viewer_Workspaces with a nullable name of up to 256 characters and a required binary
 * config column, with its key inherited from QIdTable. getSiteIndex maps it to the sites table's
 * lastWorkspaceIndex column. No links, seed rows or indices are declared.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QViewerWorkspacesTable extends QIdTable<QViewerWorkspacesTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Viewer_Workspaces";
	public static final QViewerWorkspacesTable TABLE = new QViewerWorkspacesTable();

	/**
	 * Nullable and without a unique index, so several workspaces may share a name or have none.
	 */
	public final StringColumn name = stringColumn( "Name" ).size( 256 ).nullable().build();
	/**
	 * Required binary column, and the code here sets no size for it.
	 */
	public final BinaryColumn config = binaryColumn( "Config" ).build();

	@Override
	protected IntColumn getSiteIndex(final QSitesTable sites ) {
		return sites.lastWorkspaceIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		return Collections.emptyList();
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		return Collections.emptyList();
	}

	public QViewerWorkspacesTable( String alias ) {
		super( QViewerWorkspacesTable.class, alias, TABLE_NAME );
	}

	public QViewerWorkspacesTable() {
		super( QViewerWorkspacesTable.class, TABLE_NAME );
	}

}
