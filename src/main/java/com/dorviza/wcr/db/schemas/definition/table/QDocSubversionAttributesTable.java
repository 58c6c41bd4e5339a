/*
 * Models Doc_subversion_Attributes, which holds attribute values per document version and per
 * owner, stored in text and binary XML columns with a flag. The owner ID is hard-linked to the
 * users table. The unique index makes (versionId, attrId, ownerId) a key, and DocRef_Attributes
 * rows can reference these rows through subVersionAttrId.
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

public class QDocSubversionAttributesTable extends QIdTable<QDocSubversionAttributesTable>{

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Doc_subversion_Attributes";
	
	public static final QDocSubversionAttributesTable TABLE = new QDocSubversionAttributesTable();

	public final ObjectIDColumn versionId = objectIDColumn("Version_Id").build();

	/**
	 * foreignKeys links this column to QUsersTable, so each value row is tied to a user row.
	 */
	public final ObjectIDColumn ownerId = objectIDColumn("Owner_id").build();

	public final ObjectIDColumn attrId = objectIDColumn("Attr_Id").build();

	public final TextColumn attrValue = textColumn("Attr_Value").nullable().build();

	public final BinaryColumn attrValueXML = binaryColumn("Attr_Value_XML").nullable().build();

	public final BooleanColumn usesXMLValue = booleanColumn("Uses_XML_Value").description("Unexpected database column type: bit").build();

	/**
	 * Names the lastDocSubVerAttrIndex column of the given sites table as the column the base
	 * class uses for this table.
	 */
	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastDocSubVerAttrIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QDocVersionTable docVersion = new QDocVersionTable();
		QUsersTable users = new QUsersTable();
		QAttributesTable attributes = new QAttributesTable();
		return List.of(
			QLink.hardLink(versionId, docVersion).build(),
			QLink.hardLink(ownerId, users).build(),
			QLink.hardLink(attrId, attributes).build()
		);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		// The column order in the unique index is version, attribute, owner, which differs from
		// the field order. For example, two users holding values for the same attribute on one
		// version form two allowed rows, but one user cannot hold two such rows.
		return List.of(
			QIndex.builder("DocSubAttrindex").columns(versionId, attrId, ownerId).unique().build()
		);
	}

	public QDocSubversionAttributesTable(String alias) {
		super(QDocSubversionAttributesTable.class, alias, TABLE_NAME);
	}
	
	public QDocSubversionAttributesTable() {
		super(QDocSubversionAttributesTable.class, TABLE_NAME);
	}
}
