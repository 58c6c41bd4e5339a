/*
 * Builds the view that pairs each attribute with the category-map entries of the category named in
 * its referenceCategoryId. The attribute columns are aliased to attr-prefixed columns and the map
 * columns to refprop-prefixed columns of the generated view type. The tables it reads are reported
 * through tableDependencies.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QReferencePropertiesQView;
import com.dorviza.wcr.db.schemas.definition.table.QAttributeCategoryMapTable;
import com.dorviza.wcr.db.schemas.definition.table.QAttributesTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ReferencePropertiesQView extends QView {

	@Override
	public QReferencePropertiesQView getTable() {
		return QReferencePropertiesQView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery() {
		QReferencePropertiesQView q = getTable();
		QAttributesTable attributes = new QAttributesTable();
		QAttributeCategoryMapTable attributeCategoryMap = new QAttributeCategoryMapTable();

		// The attribute columns come first and the map columns follow. Each add pairs a source
		// column with its view column, so the selection and the view column set must name the same
		// columns.
		QList selection = list().add(attributes.id, q.attrID)
				.add(attributes.deleted, q.attrDeleted)
				.add(attributes.lastModified, q.attrLastModified)
				.add(attributes.attributeName, q.attrAttributeName)
				.add(attributes.description, q.attrDescription)
				.add(attributes.unitTypeId, q.attrUnitTypeID)
				.add(attributes.rSetId, q.attrRSetID)
				.add(attributes.attrType, q.attrType)
				.add(attributes.defExp, q.attrDefExp)
				.add(attributes.languageTag, q.attrLanguageTag)
				.add(attributes.rightToLeft, q.attrRightToLeft)
				.add(attributes.referenceCategoryId, q.attrRefCategoryID)
				.add(attributes.docReferenceMode, q.attrDocRefMode)

				// referenceProperties:
				.add(attributeCategoryMap.id, q.refpropID)
				.add(attributeCategoryMap.deleted, q.refpropDeleted)
				.add(attributeCategoryMap.lastModified, q.refpropLastModified)
				.add(attributeCategoryMap.categoryId, q.refpropCategoryID)
				.add(attributeCategoryMap.attrId, q.refpropAttrID)
				.add(attributeCategoryMap.displayOrder, q.refpropOrderField)
				.add(attributeCategoryMap.refPropRestrictedAttrId, q.refpropRefPropRestrictedAttrID)
				.build();

		// This is an inner join on the reference category, so an attribute is repeated once per
		// map row in that category. For example, an attribute whose referenceCategoryId is 7
		// yields three rows when category 7 has three map entries. An attribute with a null or
		// unmatched category yields none. No deleted filter is applied, so deleted rows from both
		// tables pass through with their flags exposed.
		return
		query()
				.select(selection)
				.from(attributes)
				.join(attributeCategoryMap)
				.on(attributes.referenceCategoryId.eq(attributeCategoryMap.categoryId));
	}

	@Override
	public List<TableSpecification> tableDependencies() {
		// Both tables read by the join must exist before the view is created.
		return List.of(TableSpecification.ATTRIBUTES, TableSpecification.ATTRIBUTE_CATEGORY_MAP);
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
