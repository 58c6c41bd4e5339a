/*
 * Declares the Document_DAM_Link table, which pairs a document version with a DAM connection and a
 * 256-character external document id. Both id columns are non-nullable hard links, and the single
 * unique index allows at most one row per version and connection pair.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QDocumentDAMLinkTable extends QIdTable<QDocumentDAMLinkTable>
{

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Document_DAM_Link";
	public static final QDocumentDAMLinkTable TABLE = new QDocumentDAMLinkTable();

	public final ObjectIDColumn docVerId = objectIDColumn("Doc_Ver_Id").build();
	public final ObjectIDColumn damId = objectIDColumn("Dam_Id").build();
	public final StringColumn externalDocumentId = stringColumn("External_Document_Id").size(256).build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites)
	{
		// Selects the lastDocumentDAMLink column of the sites table for this table.
		return sites.lastDocumentDAMLink;
	}

	@Override
	public List<QLink> foreignKeys()
	{
		QDocVersionTable docVersion = new QDocVersionTable();
		QDAMConnectionsTable dAMConnections = new QDAMConnectionsTable();

		return List.of(
			QLink.hardLink(docVerId, docVersion).build(),
			QLink.hardLink(damId, dAMConnections).build()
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
	    // Because the index is unique over Doc_Ver_Id then Dam_Id, a second row with the same
	    // version and connection is rejected, while one version may still link to several
	    // different connections.
	    return List.of(
           QIndex.builder("idx_DocDAMLink_DocVerID_DAMID").columns(docVerId, damId).unique().build()
		);
	}

	public QDocumentDAMLinkTable(String alias)
	{
		super(QDocumentDAMLinkTable.class, alias, TABLE_NAME);
	}

	public QDocumentDAMLinkTable()
	{
		super(QDocumentDAMLinkTable.class, TABLE_NAME);
	}

}
