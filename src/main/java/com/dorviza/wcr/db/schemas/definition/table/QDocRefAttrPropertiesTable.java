/*
 * Models DocRefAttr_Properties, which stores attribute values belonging to a DocRef_Attributes
 * row, using a text column, a binary XML column and a flag like the document attribute tables. The
 * distinctive part is indices, which builds a covering index that depends on the database type:
 * one variant for Oracle and one for every other DBType, under the same name. foreignKeys ties the
 * parent row ID and the attribute ID to their tables.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.DBType;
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

public class QDocRefAttrPropertiesTable extends QIdTable<QDocRefAttrPropertiesTable>{

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "DocRefAttr_Properties";
	
	public static final QDocRefAttrPropertiesTable TABLE = new QDocRefAttrPropertiesTable();

	public final ObjectIDColumn docRefAttrID = objectIDColumn("DocRefAttrID").build();

	public final ObjectIDColumn attrID = objectIDColumn("Attr_ID").build();

	public final TextColumn attrValue = textColumn("Attr_Value").nullable().build();

	public final BinaryColumn attrValueXML = binaryColumn("Attr_Value_XML").nullable().build();

	public final BooleanColumn usesXMLValue = booleanColumn("Uses_XML_Value").description("Unexpected database column type: bit").build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastDocRefAttrPropIndex;
	}

	@Override
	public List<QLink> foreignKeys() {
		QDocRefAttributesTable docRefAttributes = new QDocRefAttributesTable();
		QAttributesTable attributes = new QAttributesTable();
		return List.of(
			QLink.hardLink(docRefAttrID, docRefAttributes).build(),
			QLink.hardLink(attrID, attributes).build()
		);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		// Held in a local so both database-specific variants share one index name. One variant is
		// excluded from Oracle and the other is restricted to it, so the name does not clash
		// within a single database.
		String deletedDocRefAttrIndexName = "IX_DOCREFATTRPROP_DELETEDDOCREFATTRID";
		// Both variants key on (deleted, docRefAttrID) and include extra columns, so reads of a
		// parent's properties can be served from the index. The Oracle variant leaves out
		// attrValue and attrValueXML and includes only id, attrID and usesXMLValue. The unique
		// DocRefAttrPropAttr_index allows one property row per parent and attribute.
		return List.of(
			QIndex.builder(deletedDocRefAttrIndexName)
				.excludeFromTypes(DBType.ORACLE)
				.columns(deleted, docRefAttrID)
				.includes(id, attrID, attrValue, attrValueXML, usesXMLValue)
				.build(),
			QIndex.builder(deletedDocRefAttrIndexName)
				.restrictToTypes(DBType.ORACLE)
				.columns(deleted, docRefAttrID)
				.includes(id, attrID, usesXMLValue)
				.build(),
			QIndex.builder("DocRefAttrPropAttr_index").columns(docRefAttrID, attrID).unique().build()
		);
	}

	public QDocRefAttrPropertiesTable(String alias) {
		super(QDocRefAttrPropertiesTable.class, alias, TABLE_NAME);
	}
	
	public QDocRefAttrPropertiesTable() {
		super(QDocRefAttrPropertiesTable.class, TABLE_NAME);
	}
}
