/*
 * Models doc_subversion_char, which attaches characteristics to a document version per owner and
 * has no value column of its own. foreignKeys hard-links versionId to document versions and charId
 * to characteristics. ownerId is part of the unique key but gets no link in this definition.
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

public class QDocSubversionCharTable extends QIdTable<QDocSubversionCharTable>{

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "doc_subversion_char";
	
	public static final QDocSubversionCharTable TABLE = new QDocSubversionCharTable();

	public final ObjectIDColumn versionId = objectIDColumn("Version_Id").build();

	/**
	 * Unlike the matching column in QDocSubversionAttributesTable, foreignKeys gives this owner ID
	 * no foreign key.
	 */
	public final ObjectIDColumn ownerId = objectIDColumn("Owner_id").build();

	public final ObjectIDColumn charId = objectIDColumn("Char_id").build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastDocSubCharIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QDocVersionTable docVersion = new QDocVersionTable();
		QCharacteristicsTable characteristics = new QCharacteristicsTable();
		return List.of(
			QLink.hardLink(versionId, docVersion).build(),
			QLink.hardLink(charId, characteristics).build()
		);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		// Example: owner A may attach characteristic C to version V once, while the same C on V
		// for owner B is a separate, allowed row.
		return List.of(
			QIndex.builder("DocSubCharIndex").columns(versionId, ownerId, charId).unique().build()
		);
	}

	public QDocSubversionCharTable(String alias) {
		super(QDocSubversionCharTable.class, alias, TABLE_NAME);
	}
	
	public QDocSubversionCharTable() {
		super(QDocSubversionCharTable.class, TABLE_NAME);
	}
}
