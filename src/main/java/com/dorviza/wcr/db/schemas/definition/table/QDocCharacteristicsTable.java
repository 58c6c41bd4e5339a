/*
 * Models doc_characteristics, a link table that pairs a document with a characteristic. Both IDs
 * are hard foreign keys to their tables, no seed rows are defined, and getSiteIndex names the
 * sites table's lastDocCharIndex column.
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

public class QDocCharacteristicsTable extends QIdTable<QDocCharacteristicsTable>{

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "doc_characteristics";
	
	public static final QDocCharacteristicsTable TABLE = new QDocCharacteristicsTable();

	public final ObjectIDColumn docId = objectIDColumn("Doc_Id").build();

	public final ObjectIDColumn charId = objectIDColumn("Char_Id").build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastDocCharIndex;
	}

	/**
	 * Creates new target table instances on each call instead of reusing their static TABLE
	 * fields; each hard link ties one column here to one of those tables.
	 */
	@Override
	public List<QLink> foreignKeys() {
		QDocumentsTable documents = new QDocumentsTable();
		QCharacteristicsTable characteristics = new QCharacteristicsTable();
		return List.of(
			QLink.hardLink(docId, documents).build(),
			QLink.hardLink(charId, characteristics).build()
		);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		// Unique on (docId, charId), so a characteristic can be attached to a given document at
		// most once.
		return List.of(
			QIndex.builder("DocCharindex").columns(docId, charId).unique().build()
		);
	}

	public QDocCharacteristicsTable(String alias) {
		super(QDocCharacteristicsTable.class, alias, TABLE_NAME);
	}
	
	public QDocCharacteristicsTable() {
		super(QDocCharacteristicsTable.class, TABLE_NAME);
	}
}
