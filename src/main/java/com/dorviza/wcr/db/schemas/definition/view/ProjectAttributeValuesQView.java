/*
 * Defines a view that flattens project attribute values with their document references and each
 * reference's properties. getQuery selects from the project attributes table and left joins the
 * two document reference tables, writing into the generated view type from getTable.
 * ProjectAttributeQView selects from this view by the column names set here.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectAttributeValuesQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttrPropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectAttributesTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectAttributeValuesQView extends QView {

	@Override
	public QProjectAttributeValuesQView getTable() {
		return QProjectAttributeValuesQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery() {
		QProjectAttributeValuesQView q = getTable();
		QProjectAttributesTable projectAttributes = new QProjectAttributesTable();
		QDocRefAttributesTable docRefAttributes = new QDocRefAttributesTable();
		QDocRefAttrPropertiesTable docRefAttrProperties = new QDocRefAttrPropertiesTable();

		// The pattr and battr columns come from project attributes, docref from document
		// references and drprop from their properties.
		QList selection_1 =
			list().
				add(projectAttributes.projectId, q.pattrProjectID).
				add(projectAttributes.id, q.battrID).
				add(projectAttributes.deleted, q.battrDeleted).
				add(projectAttributes.lastModified, q.battrLastModified).
				add(projectAttributes.attrId, q.battrAttrID).
				add(projectAttributes.attrValue, q.battrAttrValue).
				add(projectAttributes.attrValueXML, q.battrAttrValueXML).
				add(projectAttributes.usesXMLValue, q.battrUsesXMLValue).
				add(docRefAttributes.id, q.docrefID).
				add(docRefAttributes.deleted, q.docrefDeleted).
				add(docRefAttributes.lastModified, q.docrefLastModified).
				add(docRefAttributes.docRefOrder, q.docrefOrder).
				add(docRefAttributes.docRefVersionId, q.docrefDocVersionID).
				add(docRefAttributes.docAttrId, q.docrefDocAttrID).
				add(docRefAttributes.projAttrId, q.docrefProjAttrID).
				add(docRefAttributes.taskAttrId, q.docrefTaskAttrID).
				add(docRefAttributes.subVersionAttrId, q.docrefSubVersionAttrID).
				add(docRefAttrProperties.id, q.drpropID).
				add(docRefAttrProperties.docRefAttrID, q.drpropDocRefAttrID).
				add(docRefAttrProperties.attrID, q.drpropAttrID).
				add(docRefAttrProperties.attrValue, q.drpropAttrValue).
				add(docRefAttrProperties.attrValueXML, q.drpropAttrValueXML).
				add(docRefAttrProperties.usesXMLValue, q.drpropUsesXMLValue).
				build();

		// The deleted filters for the two joined tables sit in the ON clauses rather than in a
		// WHERE. As a result, a project attribute whose references are all deleted keeps one row
		// with null docref and drprop columns instead of vanishing. Rows multiply along the joins:
		// an attribute with two live references, each with three live properties, yields six rows,
		// and an attribute with none yields one. Deleted project attributes are not filtered;
		// battrDeleted carries the flag.
		return query().select(selection_1).
			from(projectAttributes).
			leftJoin(docRefAttributes).on(projectAttributes.id.eq(docRefAttributes.projAttrId).and(
				docRefAttributes.deleted.isFalse())).
			leftJoin(docRefAttrProperties).on(docRefAttributes.id.eq(docRefAttrProperties.docRefAttrID).and(
				docRefAttrProperties.deleted.isFalse()));
	}

	/**
	 * Names the three tables the query joins; keep it in step with getQuery.
	 */
	@Override
	public List<TableSpecification> tableDependencies() {
		return List.of(TableSpecification.DOCREF_ATTRIBUTES, TableSpecification.PROJECT_ATTRIBUTES
			, TableSpecification.DOCREFATTR_PROPERTIES);
	}

	@Override
	public List<ViewSpecification> viewDependencies() {
		return Collections.emptyList();
	}

	@Override
	public List<ProcedureSpecification> procedureDependencies() {
		return Collections.emptyList();
	}
}
