/*
 * Produces a view that lists each document subversion attribute value together with any document
 * references attached to it and the properties of those references. The query starts from the
 * subversion attribute table and left-joins the other two, giving one flat relation. Both
 * subversion attribute views in this package use this relation as a join source through
 * QDocSubVerAttributeValuesQView. Its table dependencies name exactly the three tables the query
 * reads, and it uses no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocSubVerAttributeValuesQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttrPropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocSubversionAttributesTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocSubVerAttributeValuesQView extends QView{

    @Override
    public QDocSubVerAttributeValuesQView getTable() {
        return QDocSubVerAttributeValuesQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QDocSubVerAttributeValuesQView Q = getTable();

        QDocSubversionAttributesTable dsva = new QDocSubversionAttributesTable();
        QDocRefAttributesTable dra = new QDocRefAttributesTable();
        QDocRefAttrPropertiesTable drap = new QDocRefAttrPropertiesTable();

        // Columns are grouped by source: first the base value row (dsvattr and battr prefixes),
        // then the reference row (docref), then the reference property row (drprop).
        QList selection = list()
                .add(dsva.versionId, Q.dsvattrVersionID).add(dsva.ownerId, Q.dsvattrOwnerID)
                .add(dsva.id, Q.battrID).add(dsva.deleted, Q.battrDeleted).add(dsva.lastModified, Q.battrLastModified).add(dsva.attrId, Q.battrAttrID).add(dsva.attrValue, Q.battrAttrValue).add(dsva.attrValueXML, Q.battrAttrValueXML).add(dsva.usesXMLValue, Q.battrUsesXMLValue)
                .add(dra.id, Q.docrefID).add(dra.deleted, Q.docrefDeleted).add(dra.lastModified, Q.docrefLastModified).add(dra.docRefOrder, Q.docrefOrder).add(dra.docRefVersionId, Q.docrefDocVersionID).add(dra.docAttrId, Q.docrefDocAttrID).add(dra.projAttrId, Q.docrefProjAttrID).add(dra.taskAttrId, Q.docrefTaskAttrID).add(dra.subVersionAttrId, Q.docrefSubVersionAttrID)
                .add(drap.id, Q.drpropID).add(drap.docRefAttrID, Q.drpropDocRefAttrID).add(drap.attrID, Q.drpropAttrID).add(drap.attrValue, Q.drpropAttrValue).add(drap.attrValueXML, Q.drpropAttrValueXML).add(drap.usesXMLValue, Q.drpropUsesXMLValue)
                .build();

        // The left joins keep every subversion attribute row whether or not it is deleted, and its
        // flag is exposed as battrDeleted. The deleted checks for references and properties sit in
        // the ON clauses rather than a WHERE. As a result, a value whose references are all
        // deleted still appears once with null reference columns instead of vanishing. A value
        // with 2 live references, each with 3 live properties, yields 6 rows.
        return query().select(selection).from(dsva).leftJoin(dra).on(dsva.id.eq(dra.subVersionAttrId).and(dra.deleted.isFalse())).leftJoin(drap).on(dra.id.eq(drap.docRefAttrID).and(drap.deleted.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.DOCREF_ATTRIBUTES, TableSpecification.DOC_SUBVERSION_ATTRIBUTES, TableSpecification.DOCREFATTR_PROPERTIES);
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
