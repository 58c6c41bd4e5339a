/*
 * Describes PageList_Document_Properties, which holds page-list data for one document: an optional
 * name, a page count defaulting to 0 and an optional short binding value. Each row hard-links to a
 * document, and the unique index on docId allows at most one row per document. It extends QIdTable
 * and uses lastPLDocumentIndex from the sites table as its site index.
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

import java.util.List;
import java.util.Optional;

public class QPageListDocumentPropertiesTable extends QIdTable<QPageListDocumentPropertiesTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "PageList_Document_Properties";
	public static final QPageListDocumentPropertiesTable TABLE = new QPageListDocumentPropertiesTable();

	public final StringColumn name = stringColumn("Name").size(256).nullable().build();
	public final ObjectIDColumn docId = objectIDColumn("Doc_Id").build();
	public final IntColumn nrPages = intColumn("NrPages").defaultValue(0).build();
	/**
	 * binding is nullable yet defaults to 0, so an insert that omits it stores 0, while an
	 * explicit null stays null.
	 */
	public final ShortColumn binding = shortColumn("Binding").defaultValue(0).nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastPLDocumentIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QDocumentsTable documents = new QDocumentsTable();
		return List.of(
				QLink.hardLink(docId, documents).build());
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		return List.of(
				QIndex.builder("pagelistdocpropertiesindex").columns(docId).unique().build());
	}

	public QPageListDocumentPropertiesTable(String alias) {
		super(QPageListDocumentPropertiesTable.class, alias, TABLE_NAME);
	}

	public QPageListDocumentPropertiesTable() {
		super(QPageListDocumentPropertiesTable.class, TABLE_NAME);
	}
}
