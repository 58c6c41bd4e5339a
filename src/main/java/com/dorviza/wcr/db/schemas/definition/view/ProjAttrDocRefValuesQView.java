/*
 * Defines a database view that lists each non-deleted project attribute together with the document
 * references attached to it, the referenced document version and document name, and the properties
 * of each reference. getQuery fills the view columns supplied by getTable with source columns,
 * then joins outward from project attributes with left joins so an attribute row survives even
 * when nothing hangs off it. The dependency methods report the five tables that query reads and
 * state that no view or procedure is involved.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjAttrDocRefValuesQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttrPropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectAttributesTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjAttrDocRefValuesQView extends QView {

    @Override
    public QProjAttrDocRefValuesQView getTable() {
        return QProjAttrDocRefValuesQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        // q supplies only the target columns; each source table is a fresh path object used just
        // inside this query.
        QProjAttrDocRefValuesQView q = getTable();
        QProjectAttributesTable projectAttributes = new QProjectAttributesTable();
        QDocRefAttributesTable docRefAttributes = new QDocRefAttributesTable();
        QDocumentsTable documents = new QDocumentsTable();
        QDocVersionTable docVersion = new QDocVersionTable();
        QDocRefAttrPropertiesTable docRefAttrProperties = new QDocRefAttrPropertiesTable();

        // Each add pairs a source column with the view column it fills: battr columns come from
        // the attribute, docref columns from the reference, its document version and document
        // name, and drprop columns from the reference properties. battrDeleted is always false in
        // the result because of the WHERE filter, while docrefDeleted is false or null.
        QList selection =
                list()
                        .add(projectAttributes.projectId, q.pattrProjectID)
                        .add(projectAttributes.id, q.battrID)
                        .add(projectAttributes.deleted, q.battrDeleted)
                        .add(projectAttributes.lastModified, q.battrLastModified)
                        .add(projectAttributes.attrId, q.battrAttrID)
                        .add(projectAttributes.attrValue, q.battrAttrValue)
                        .add(projectAttributes.attrValueXML, q.battrAttrValueXML)
                        .add(projectAttributes.usesXMLValue, q.battrUsesXMLValue)

                        .add(docRefAttributes.id, q.docrefID)
                        .add(docRefAttributes.deleted, q.docrefDeleted)
                        .add(docRefAttributes.lastModified, q.docrefLastModified)
                        .add(docRefAttributes.docRefOrder, q.docrefOrder)
                        .add(docRefAttributes.docRefVersionId, q.docrefDocVersionID)
                        .add(docRefAttributes.docAttrId, q.docrefDocAttrID)
                        .add(docRefAttributes.projAttrId, q.docrefProjAttrID)
                        .add(docRefAttributes.taskAttrId, q.docrefTaskAttrID)
                        .add(docRefAttributes.subVersionAttrId, q.docrefSubVersionAttrID)
                        .add(documents.docName, q.docrefDocname)
                        .add(docVersion.docId, q.docrefDocID)
                        .add(docVersion.appStatusID, q.docrefAppStatus)
                        .add(docVersion.appCycle, q.docrefAppCycle)
                        .add(docVersion.versionCounter, q.docrefVersionCounter)
                        .add(docVersion.uploadDocTypeId, q.docrefDocTypeID)

                        .add(docRefAttrProperties.id, q.drpropID)
                        .add(docRefAttrProperties.docRefAttrID, q.drpropDocRefAttrID)
                        .add(docRefAttrProperties.attrID, q.drpropAttrID)
                        .add(docRefAttrProperties.attrValue, q.drpropAttrValue)
                        .add(docRefAttrProperties.attrValueXML, q.drpropAttrValueXML)
                        .add(docRefAttrProperties.usesXMLValue, q.drpropUsesXMLValue)
                        .build();

        // Since every join is a left join, an attribute with no live reference gives one row with
        // all docref and drprop columns null, and a reference with several properties repeats the
        // attribute and reference columns once per property. For example, one attribute with two
        // references, the first having three properties and the second none, gives four rows. The
        // deleted checks on references and properties sit in the ON clauses so deleted children
        // drop out without removing the parent row, which a WHERE filter on them would do. The
        // version and document joins carry no deleted check.
        return query()
                .select(selection)
                .from(projectAttributes)
                .leftJoin(docRefAttributes).on(projectAttributes.id.eq(docRefAttributes.projAttrId).and(docRefAttributes.deleted.isFalse()))
                .leftJoin(docRefAttrProperties).on(docRefAttributes.id.eq(docRefAttrProperties.docRefAttrID).and(docRefAttrProperties.deleted.isFalse()))
                .leftJoin(docVersion).on(docRefAttributes.docRefVersionId.eq(docVersion.id))
                .leftJoin(documents).on(documents.id.eq(docVersion.docId))
                .where(projectAttributes.deleted.isFalse());
    }

    /**
     * Names the same five tables that getQuery reads from, listed in a different order than they
     * are joined.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.DOCUMENT_VERSION,
                TableSpecification.DOCREF_ATTRIBUTES,
                TableSpecification.DOCUMENTS,
                TableSpecification.PROJECT_ATTRIBUTES,
                TableSpecification.DOCREFATTR_PROPERTIES
        );
    }

    /**
     * The query reads only base tables, so no views or procedures are reported here or below.
     */
    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }


}
