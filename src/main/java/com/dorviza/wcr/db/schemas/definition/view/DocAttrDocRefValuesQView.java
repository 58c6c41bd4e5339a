/*
 * Defines a database view of non-deleted document attributes, each paired with the
 * document-reference entries that point to it, each reference's properties, and the referenced
 * document version with its document name. getQuery chains left joins from attribute to reference,
 * to property, to version and to document, so an attribute with no references still yields one row
 * with nulls. Each attribute produces one row per reference, times that reference's properties
 * where it has any. tableDependencies lists the five tables read, and no views or procedures are
 * needed.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocAttrDocRefValuesQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttrPropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocAttrDocRefValuesQView extends QView {


    @Override
    public QDocAttrDocRefValuesQView getTable() {
        return QDocAttrDocRefValuesQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QDocAttrDocRefValuesQView q = getTable();

        // Every table is used once, so no aliases are needed to tell instances apart.
        QDocAttributesTable docAttributes = new QDocAttributesTable();
        QDocRefAttributesTable docRefAttributes = new QDocRefAttributesTable();
        QDocumentsTable documents = new QDocumentsTable();
        QDocVersionTable docVersion = new QDocVersionTable();
        QDocRefAttrPropertiesTable docRefAttrProperties = new QDocRefAttrPropertiesTable();

        // Prefixes mark the source: dattr and battr for the attribute, docref for the reference
        // together with its referenced version and document, drprop for reference properties.
        // docrefDocID comes from the referenced version's docId, which is the referenced document,
        // not the attribute's own document reported as dattrDocID.
        QList selection = list()
                .add(docAttributes.docId, q.dattrDocID)
                .add(docAttributes.versionId, q.dattrVersionId)
                .add(docAttributes.id, q.battrID)
                .add(docAttributes.deleted, q.battrDeleted)
                .add(docAttributes.lastModified, q.battrLastModified)
                .add(docAttributes.attrId, q.battrAttrID)
                .add(docAttributes.attrValue, q.battrAttrValue)
                .add(docAttributes.attrValueXML, q.battrAttrValueXML)
                .add(docAttributes.usesXMLValue, q.battrUsesXMLValue)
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

        // Deleted checks for references and properties sit in the ON clauses, so a deleted
        // reference or property just fails to match and the attribute row survives; only the
        // attribute's own deleted flag is in WHERE. Example: an attribute with two live
        // references, the first having three live properties and the second none, gives 3 + 1 = 4
        // rows. The version join reads docRefAttributes and the document join reads docVersion, so
        // this order is required.
        return query()
                .select(selection)
                .from(docAttributes)
                .leftJoin(docRefAttributes).on(docAttributes.id.eq(docRefAttributes.docAttrId)
                        .and(docRefAttributes.deleted.isFalse()))
                .leftJoin(docRefAttrProperties).on(docRefAttrProperties.docRefAttrID.eq(docRefAttributes.id)
                        .and(docRefAttrProperties.deleted.isFalse()))

                .leftJoin(docVersion).on(docRefAttributes.docRefVersionId.eq(docVersion.id))
                .leftJoin(documents).on(documents.id.eq(docVersion.docId))
                .where(docAttributes.deleted.isFalse());
    }

    /**
     * Names the five tables the query reads, which must exist before this view.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.DOC_ATTRIBUTES,
                TableSpecification.DOCUMENT_VERSION,
                TableSpecification.DOCREF_ATTRIBUTES,
                TableSpecification.DOCUMENTS,
                TableSpecification.DOCREFATTR_PROPERTIES
        );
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
