/*
 * Describes PageList_DocVersion_Properties, which holds page-list data for one document version:
 * its position in the page list and its page count. The unique index on docVersionId allows at
 * most one row per document version, and the hard link requires that version to exist in the
 * document-version table. As a QIdTable it declares no id column of its own. getSiteIndex points
 * the base class at lastPLDocVersionIndex in the sites table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QPageListDocVersionPropertiesTable extends QIdTable<QPageListDocVersionPropertiesTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "PageList_DocVersion_Properties";
	public static final QPageListDocVersionPropertiesTable TABLE = new QPageListDocVersionPropertiesTable();

	public final ObjectIDColumn docVersionId = objectIDColumn("DocVersion_Id").build();
	/**
	 * Both counts are not nullable and default to 0, so an insert can omit them and still store 0.
	 */
	public final IntColumn indexInPageList = intColumn("IndexInPageList").defaultValue(0).build();
	public final IntColumn versionNrPages = intColumn("VersionNrPages").defaultValue(0).build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastPLDocVersionIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QDocVersionTable docVersion = new QDocVersionTable();
		return List.of(
				QLink.hardLink(docVersionId, docVersion).build());
	}

	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	public List<QIndex> indices() {
		return List.of(
				QIndex.builder("pagelistdocversionpropertiesindex").columns(docVersionId).unique().build());
	}

	public QPageListDocVersionPropertiesTable(String alias) {
		super(QPageListDocVersionPropertiesTable.class, alias, TABLE_NAME);
	}

	public QPageListDocVersionPropertiesTable() {
		super(QPageListDocVersionPropertiesTable.class, TABLE_NAME);
	}
}
