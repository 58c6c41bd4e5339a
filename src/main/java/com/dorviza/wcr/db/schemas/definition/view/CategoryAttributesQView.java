/*
 * Defines a database view that lists categories together with the attributes mapped to them, as a
 * QueryDSL query over the category, attribute-category map and attribute tables. getQuery pairs
 * each source column with a field of the generated view type returned by getTable. It then starts
 * from categories and left-joins the map and the attributes. The three dependency methods report
 * the tables the query reads, and that it uses no other views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QCategoryAttributesQView;
import com.dorviza.wcr.db.schemas.definition.table.QAttributeCategoryMapTable;
import com.dorviza.wcr.db.schemas.definition.table.QAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QCategoriesTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class CategoryAttributesQView extends QView {

    @Override
    public QCategoryAttributesQView getTable() {
        return QCategoryAttributesQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QCategoryAttributesQView q = getTable();
        QAttributeCategoryMapTable attributeCategoryMap = new QAttributeCategoryMapTable();
        QAttributesTable attributes = new QAttributesTable();
        QCategoriesTable categories = new QCategoriesTable();

        // Map columns come first, then attribute columns, then category columns. Each add takes a
        // source column and the view field it fills, so a new view column needs both an entry here
        // and a matching field in the generated type.
        QList selection = list()
                .add(attributeCategoryMap.id, q.attrcatID)
                .add(attributeCategoryMap.deleted, q.attrcatDeleted)
                .add(attributeCategoryMap.lastModified, q.attrcatLastModified)
                .add(attributeCategoryMap.categoryId, q.attrcatCategoryID)
                .add(attributeCategoryMap.attrId, q.attrcatAttrID)
                .add(attributeCategoryMap.displayOrder, q.attrcatOrderField)
                .add(attributeCategoryMap.refPropRestrictedAttrId, q.attrcatRefPropRestrictedAttrID)
                .add(attributes.id, q.attrID)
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
                .add(attributes.referenceCategoryId, q.attrRefCategoryId)
                .add(attributes.docReferenceMode, q.attrDocRefMode)
                .add(categories.id, q.catID)
                .add(categories.deleted, q.catDeleted)
                .add(categories.lastModified, q.catLastModified)
                .add(categories.categoryName, q.catCategoryName)
                .add(categories.description, q.catDescription)
                .add(categories.categoryXML, q.catCategoryXML)
                .build();

        // Both joins are left joins from categories. A category with no map rows still yields one
        // row, with null map and attribute columns, and a category with three map rows yields
        // three rows. No deleted flag is filtered, so deleted rows from all three tables appear,
        // with their flags selected.
        return query()
                .select(selection)
                .from(categories)
                .leftJoin(attributeCategoryMap).on(attributeCategoryMap.categoryId.eq(categories.id))
                .leftJoin(attributes).on(attributeCategoryMap.attrId.eq(attributes.id));
    }

    /**
     * Lists the three tables that getQuery reads; keep this list in step with the joins there.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.CATEGORIES, TableSpecification.ATTRIBUTES,
                TableSpecification.ATTRIBUTE_CATEGORY_MAP);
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
