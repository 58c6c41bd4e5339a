/*
 * Models DocRef_Attributes, where each row belongs to a document version through docRefVersionId
 * and can point at up to four kinds of attribute row: a document attribute, a project attribute, a
 * project task specification or a subversion attribute. Those four IDs are nullable, and each is
 * hard-linked to its table and given its own index. docRefOrder is a non-null short that defaults
 * to 0. QDocRefAttrPropertiesTable refers back to these rows through its docRefAttrID column.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

public class QDocRefAttributesTable extends QIdTable<QDocRefAttributesTable>{

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "DocRef_Attributes";
	
	public static final QDocRefAttributesTable TABLE = new QDocRefAttributesTable();

	public final ShortColumn docRefOrder = shortColumn("Doc_Ref_Order").defaultValue(0).build();

	public final ObjectIDColumn docRefVersionId = objectIDColumn("DocRef_Version_Id").build();

	/**
	 * None of the four nullable reference columns is checked here, either for exactly one being
	 * set or for any being set, so a row may hold all four or none.
	 */
	public final ObjectIDColumn docAttrId = objectIDColumn("Doc_Attr_Id").nullable().build();

	public final ObjectIDColumn projAttrId = objectIDColumn("Proj_Attr_Id").nullable().build();

	public final ObjectIDColumn taskAttrId = objectIDColumn("Task_Attr_Id").nullable().build();

	public final ObjectIDColumn subVersionAttrId = objectIDColumn("Sub_Version_Attr_Id").nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastDocRefAttrIndex;
	}

	/**
	 * Builds one hard link per reference column, five in all, including the four nullable ones. It
	 * creates a new instance of each target table on every call.
	 */
	@Override
	public List<QLink> foreignKeys() {
		QDocVersionTable docVersion = new QDocVersionTable();
		QDocAttributesTable docAttributes = new QDocAttributesTable();
		QProjectAttributesTable projectAttributes = new QProjectAttributesTable();
		QProjectWCTaskSpecificationsTable projectWCTaskSpecifications = new QProjectWCTaskSpecificationsTable();
		QDocSubversionAttributesTable docSubversionAttributes = new QDocSubversionAttributesTable();
		return List.of(
			QLink.hardLink(docRefVersionId, docVersion).build(),
			QLink.hardLink(docAttrId, docAttributes).build(),
			QLink.hardLink(projAttrId, projectAttributes).build(),
			QLink.hardLink(taskAttrId, projectWCTaskSpecifications).build(),
			QLink.hardLink(subVersionAttrId, docSubversionAttributes).build()
		);
	}

	@Override
	public Optional<QDataList> defaultData() {
		return Optional.empty();
	}

	@Override
	public List<QIndex> indices() {
		// There is no unique index here, so one version may have several rows with the same
		// references. Each index covers a single reference column, so rows pointing at a given
		// version, document attribute, task, project attribute or subversion attribute can be
		// found by that column alone.
		return List.of(
			QIndex.builder("DocRefAtt_DocVersion_index").columns(docRefVersionId).build(),
			QIndex.builder("DocRefAtt_Doc_index").columns(docAttrId).build(),
			QIndex.builder("DocRefAtt_Task_index").columns(taskAttrId).build(),
			QIndex.builder("DocRefAtt_Proj_index").columns(projAttrId).build(),
			QIndex.builder("DocRefAtt_SubVersion_index").columns(subVersionAttrId).build()
		);
	}

	public QDocRefAttributesTable(String alias) {
		super(QDocRefAttributesTable.class, alias, TABLE_NAME);
	}
	
	public QDocRefAttributesTable() {
		super(QDocRefAttributesTable.class, TABLE_NAME);
	}

}
