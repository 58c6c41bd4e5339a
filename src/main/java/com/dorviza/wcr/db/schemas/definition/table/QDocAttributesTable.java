/*
 * Models the Doc_Attributes table, where each row holds one attribute's value for a document at a
 * given version, in a text column, a binary XML column, or both, plus a flag column. foreignKeys
 * ties the document, version and attribute IDs to their own tables. indices adds uniqueness and
 * lookup indexes, and getSiteIndex points the base class at a column of the sites table.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QDocAttributesTable extends QIdTable<QDocAttributesTable>{

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Doc_Attributes";
	
	public static final QDocAttributesTable TABLE = new QDocAttributesTable();

	public final ObjectIDColumn docId = objectIDColumn("Doc_Id").build();

	public final ObjectIDColumn versionId = objectIDColumn("Version_Id").build();

	public final ObjectIDColumn attrId = objectIDColumn("Attr_Id").build();

	public final TextColumn attrValue = textColumn("Attr_Value").nullable().build();

	/**
	 * Both value columns are nullable, so a row may hold neither of them; this definition adds no
	 * constraint tying usesXMLValue to either column.
	 */
	public final BinaryColumn attrValueXML = binaryColumn("Attr_Value_XML").nullable().build();

	public final BooleanColumn usesXMLValue = booleanColumn("Uses_XML_Value").description("Unexpected database column type: bit").build();

	/**
	 * Returns the lastDocAttrIndex column of the sites instance the caller passes in, rather than
	 * a column of this table.
	 */
	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastDocAttrIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QDocumentsTable documents = new QDocumentsTable();
		QDocVersionTable docVersion = new QDocVersionTable();
		QAttributesTable attributes = new QAttributesTable();
		return List.of(
			QLink.hardLink(docId, documents).build(),
			QLink.hardLink(versionId, docVersion).build(),
			QLink.hardLink(attrId, attributes).build()
		);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		// The unique docattr index allows one row per document, version and attribute. The two
		// index_102_03 indexes lead with the inherited deleted column, so queries that filter on
		// it together with the version, or with the document and version, can use them.
		return List.of(
			QIndex.builder("index_102_03_01").columns(deleted, docId, versionId).build(),
			QIndex.builder("docattrversion_index").columns(versionId).build(),
			QIndex.builder("docattr").columns(docId, versionId, attrId).unique().build(),
			QIndex.builder("index_102_03_00").columns(deleted, versionId).build()
		);
	}

	public QDocAttributesTable(String alias) {
		super(QDocAttributesTable.class, alias, TABLE_NAME);
	}
	
	public QDocAttributesTable() {
		super(QDocAttributesTable.class, TABLE_NAME);
	}
}
