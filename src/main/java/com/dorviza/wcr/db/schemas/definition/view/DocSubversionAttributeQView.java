/*
 * Lists each subversion storage row with the attribute values stored for its document version,
 * restricted to attributes mapped into the storage row's category. Values come through the view
 * modelled by QDocSubVerAttributeValuesQView and attribute definitions come from the attributes
 * table. Referenced version and document details are added when a value carries a reference. The
 * neighbouring category view starts from categories, but this one starts from storage rows and
 * drops any storage row that has no matching value.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocSubVerAttributeValuesQView;
import com.dorviza.wcr.db.generated.definition.view.QDocSubversionAttributeQView;
import com.dorviza.wcr.db.schemas.definition.table.QAttributeCategoryMapTable;
import com.dorviza.wcr.db.schemas.definition.table.QAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocSubversionStorageTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocSubversionAttributeQView extends QView{

    @Override
    public QDocSubversionAttributeQView getTable() {
        return QDocSubversionAttributeQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QDocSubversionAttributeQView Q = getTable();

        QDocSubversionStorageTable s = new QDocSubversionStorageTable();
        QAttributesTable a = new QAttributesTable();
        // The attribute-values view model serves as a join source, which is why that view is
        // listed in viewDependencies.
        QDocSubVerAttributeValuesQView dsvav = new QDocSubVerAttributeValuesQView();
        QDocumentsTable d = new QDocumentsTable();
        QDocVersionTable v = new QDocVersionTable();
        QAttributeCategoryMapTable acm = new QAttributeCategoryMapTable();

        QList selection = list()
                .add(s.id, Q.dsvID).add(s.deleted, Q.dsvDeleted).add(s.lastModified, Q.dsvLastModified).add(s.docVersionId, Q.dsvDocVersionID).add(s.perspectiveTypeId, Q.dsvPerspectiveTypeID).add(s.ownerId, Q.dsvOwnerID).add(s.name, Q.dsvName).add(s.description, Q.dsvDescription).add(s.categoryId, Q.dsvCategoryID)
                .add(a.id, Q.attrID).add(a.deleted, Q.attrDeleted).add(a.lastModified, Q.attrLastModified).add(a.attributeName, Q.attrAttributeName).add(a.description, Q.attrDescription).add(a.unitTypeId, Q.attrUnitTypeID).add(a.rSetId, Q.attrRSetID).add(a.attrType, Q.attrType).add(a.defExp, Q.attrDefExp).add(a.languageTag, Q.attrLanguageTag).add(a.rightToLeft, Q.attrRightToLeft).add(a.referenceCategoryId, Q.attrRefCategoryID).add(a.docReferenceMode, Q.attrDocRefMode)
                .add(dsvav.dsvattrVersionID, Q.dsvattrVersionID).add(dsvav.dsvattrOwnerID, Q.dsvattrOwnerID).add(dsvav.battrID, Q.battrID).add(dsvav.battrDeleted, Q.battrDeleted).add(dsvav.battrLastModified, Q.battrLastModified).add(dsvav.battrAttrID, Q.battrAttrID).add(dsvav.battrAttrValue, Q.battrAttrValue).add(dsvav.battrAttrValueXML, Q.battrAttrValueXML).add(dsvav.battrUsesXMLValue, Q.battrUsesXMLValue)
                .add(dsvav.docrefID, Q.docrefID).add(dsvav.docrefDeleted, Q.docrefDeleted).add(dsvav.docrefLastModified, Q.docrefLastModified).add(dsvav.docrefOrder, Q.docrefOrder).add(dsvav.docrefDocVersionID, Q.docrefDocVersionID).add(dsvav.docrefDocAttrID, Q.docrefDocAttrID).add(dsvav.docrefProjAttrID, Q.docrefProjAttrID).add(dsvav.docrefTaskAttrID, Q.docrefTaskAttrID).add(dsvav.docrefSubVersionAttrID, Q.docrefSubVersionAttrID)
                .add(d.docName, Q.docrefDocName).add(d.id, Q.docrefDocID)
                .add(v.appStatusID, Q.docrefAppStatus).add(v.appCycle, Q.docrefAppCycle).add(v.versionCounter, Q.docrefVersionCounter).add(v.uploadDocTypeId, Q.docrefDocTypeID)
                .add(acm.displayOrder, Q.attrcatOrderField).add(acm.refPropRestrictedAttrId, Q.attrcatRefPropRestrictedAttrId).add(acm.deleted, Q.attrcatDeleted)
                .add(dsvav.drpropID, Q.drpropID).add(dsvav.drpropDocRefAttrID, Q.drpropDocRefAttrID).add(dsvav.drpropAttrID, Q.drpropAttrID).add(dsvav.drpropAttrValue, Q.drpropAttrValue).add(dsvav.drpropAttrValueXML, Q.drpropAttrValueXML).add(dsvav.drpropUsesXMLValue, Q.drpropUsesXMLValue)
                .build();

        // The first three joins are inner, so a storage row appears only if its version has a
        // value whose attribute exists and is mapped to the row's category. Values are matched on
        // version id, not owner id. So when a version has two storage rows in the same category,
        // each matching value is repeated under both.
        return query().select(selection).from(s)
                .join(dsvav).on(s.docVersionId.eq(dsvav.dsvattrVersionID))
                .join(a).on(dsvav.battrAttrID.eq(a.id))
                .join(acm).on(acm.categoryId.eq(s.categoryId).and(dsvav.battrAttrID.eq(acm.attrId)))
                .leftJoin(v).on(dsvav.docrefDocVersionID.eq(v.id))
                .leftJoin(d).on(v.docId.eq(d.id));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.DOCUMENT_VERSION, TableSpecification.DOCUMENTS, TableSpecification.ATTRIBUTES, TableSpecification.DOC_SUBVERSION_STORAGE, TableSpecification.ATTRIBUTE_CATEGORY_MAP);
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
