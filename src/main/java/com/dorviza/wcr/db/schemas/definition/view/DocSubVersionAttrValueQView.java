/*
 * Lists, for each category, its mapped attributes crossed with the subversion storage rows
 * assigned to that category, along with any stored values, document references and reference
 * properties for those attributes. Values are read through the view modelled by
 * QDocSubVerAttributeValuesQView, which is why that view is a dependency. Category, mapping,
 * referenced-version and referenced-document columns are added on top. Attributes with no stored
 * value still get a row, with the value columns null.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocSubVerAttributeValuesQView;
import com.dorviza.wcr.db.generated.definition.view.QDocSubVersionAttrValueQView;
import com.dorviza.wcr.db.schemas.definition.table.QAttributeCategoryMapTable;
import com.dorviza.wcr.db.schemas.definition.table.QCategoriesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocSubversionStorageTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocSubVersionAttrValueQView extends QView{

    @Override
    public QDocSubVersionAttrValueQView getTable() {
        return QDocSubVersionAttrValueQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QDocSubVersionAttrValueQView Q = getTable();

        QDocSubversionStorageTable s = new QDocSubversionStorageTable();
        QCategoriesTable c = new QCategoriesTable();
        QAttributeCategoryMapTable acm = new QAttributeCategoryMapTable();
        // The generated model of the attribute-values view is used here as an ordinary join
        // source, the same way the table models are.
        QDocSubVerAttributeValuesQView dsvav = new QDocSubVerAttributeValuesQView();
        QDocumentsTable d = new QDocumentsTable();
        QDocVersionTable v = new QDocVersionTable();

        // vID comes from the storage row rather than the value row, so it is filled even when an
        // attribute has no stored value; it is null only when no storage row uses the category.
        QList selection = list()
                .add(s.docVersionId, Q.vID)
                .add(c.id, Q.catID).add(c.deleted, Q.catDeleted).add(c.lastModified, Q.catLastModified).add(c.categoryName, Q.catCategoryName).add(c.description, Q.catDescription).add(c.categoryXML, Q.catCategoryXML)
                .add(acm.id, Q.attrcatID).add(acm.deleted, Q.attrcatDeleted).add(acm.lastModified, Q.attrcatLastModified).add(acm.categoryId, Q.attrcatCategoryID).add(acm.attrId, Q.attrcatAttrID).add(acm.displayOrder, Q.attrcatOrderField).add(acm.refPropRestrictedAttrId, Q.attrcatRefPropRestrictedAttrID)
                .add(dsvav.dsvattrVersionID, Q.dsvattrVersionID).add(dsvav.dsvattrOwnerID, Q.dsvattrOwnerID).add(dsvav.battrID, Q.battrID).add(dsvav.battrDeleted, Q.battrDeleted).add(dsvav.battrLastModified, Q.battrLastModified).add(dsvav.battrAttrID, Q.battrAttrID).add(dsvav.battrAttrValue, Q.battrAttrValue).add(dsvav.battrAttrValueXML, Q.battrAttrValueXML).add(dsvav.battrUsesXMLValue, Q.battrUsesXMLValue)
                .add(dsvav.docrefID, Q.docrefID).add(dsvav.docrefDeleted, Q.docrefDeleted).add(dsvav.docrefLastModified, Q.docrefLastModified).add(dsvav.docrefOrder, Q.docrefOrder).add(dsvav.docrefDocVersionID, Q.docrefDocVersionID).add(dsvav.docrefDocAttrID, Q.docrefDocAttrID).add(dsvav.docrefProjAttrID, Q.docrefProjAttrID).add(dsvav.docrefTaskAttrID, Q.docrefTaskAttrID).add(dsvav.docrefSubVersionAttrID, Q.docrefSubVersionAttrID)
                .add(d.docName, Q.docrefDocName).add(d.id, Q.docrefDocID)
                .add(v.appStatusID, Q.docrefAppStatus).add(v.appCycle, Q.docrefAppCycle).add(v.versionCounter, Q.docrefVersionCounter).add(v.uploadDocTypeId, Q.docrefDocTypeID)
                .add(dsvav.drpropID, Q.drpropID).add(dsvav.drpropDocRefAttrID, Q.drpropDocRefAttrID).add(dsvav.drpropAttrID, Q.drpropAttrID).add(dsvav.drpropAttrValue, Q.drpropAttrValue).add(dsvav.drpropAttrValueXML, Q.drpropAttrValueXML).add(dsvav.drpropUsesXMLValue, Q.drpropUsesXMLValue)
                .build();

        // The inner join to the mapping table drops categories with no mapped attributes, and a
        // category with 4 mapped attributes used by 2 storage rows gives 8 rows before value
        // fan-out. The value join must match both attribute and version; when the storage side is
        // null, the equality cannot hold and the value columns stay null. Categories and mappings
        // expose their deleted flags as columns, and storage rows are not filtered at all.
        return query().select(selection).from(c)
                .join(acm).on(acm.categoryId.eq(c.id))
                .leftJoin(s).on(s.categoryId.eq(c.id))
                .leftJoin(dsvav).on(dsvav.battrAttrID.eq(acm.attrId).and(dsvav.dsvattrVersionID.eq(s.docVersionId)))
                .leftJoin(v).on(dsvav.docrefDocVersionID.eq(v.id))
                .leftJoin(d).on(v.docId.eq(d.id));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.CATEGORIES, TableSpecification.DOCUMENT_VERSION, TableSpecification.DOCUMENTS, TableSpecification.DOC_SUBVERSION_STORAGE, TableSpecification.ATTRIBUTE_CATEGORY_MAP);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return List.of(ViewSpecification.DOC_SUB_VER_ATTRIBUTE_VALUES_Q);
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
