/*
 * Declares the Document_Storage table, which holds an optional binary blob per document and
 * perspective type. Both key columns hard-link to their tables. The unique docstoragedocindex
 * keeps one row per document and perspective type pair.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QDocumentStorageTable extends QIdTable<QDocumentStorageTable>
{

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Document_Storage";
	public static final QDocumentStorageTable TABLE = new QDocumentStorageTable();

	public final ObjectIDColumn docId = objectIDColumn("Doc_Id").build();
	public final ObjectIDColumn perspectiveTypeId = objectIDColumn("Perspective_type_id").build();
	/**
	 * Nullable, so a row may exist with no blob content at all.
	 */
	public final BinaryColumn fileBlob = binaryColumn("File_Blob").nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites)
	{
		// Selects sites.lastDocStoreIndex, whose name differs from this table's name.
		return sites.lastDocStoreIndex;
	}

	@Override
	public List<QLink> foreignKeys()
	{
		QDocumentsTable documents = new QDocumentsTable();
		QPerspectiveTypesTable perspectiveTypes = new QPerspectiveTypesTable();

		return List.of(
			QLink.hardLink(docId, documents).build(),
			QLink.hardLink(perspectiveTypeId, perspectiveTypes).build()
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
	    // With Doc_Id as the leading column, the index also serves lookups by document alone;
	    // storing a second blob for the same document and perspective type is rejected.
	    return List.of(
           QIndex.builder("docstoragedocindex").columns(docId, perspectiveTypeId).unique().build()
		);
	}

	public QDocumentStorageTable(String alias)
	{
		super(QDocumentStorageTable.class, alias, TABLE_NAME);
	}

	public QDocumentStorageTable()
	{
		super(QDocumentStorageTable.class, TABLE_NAME);
	}

}
