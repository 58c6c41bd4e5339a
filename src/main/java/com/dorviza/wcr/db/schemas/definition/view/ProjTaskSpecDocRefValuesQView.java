/*
 * Defines a database view that lists each non-deleted task specification of a project together
 * with the document references attached to it, the referenced document version and document name,
 * and the properties of each reference. getQuery fills the view columns supplied by getTable with
 * source columns and joins outward from the task specifications with left joins, so a
 * specification stays in the result even without references. The dependency methods report the
 * five tables read and state that no view or procedure is involved.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjTaskSpecDocRefValuesQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttrPropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTaskSpecificationsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjTaskSpecDocRefValuesQView extends QView {

    @Override
    public QProjTaskSpecDocRefValuesQView getTable() {
        return QProjTaskSpecDocRefValuesQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        // q supplies only the target columns; each source table is a fresh path object used just
        // inside this query.
        QProjTaskSpecDocRefValuesQView q = getTable();
        QProjectWCTaskSpecificationsTable projectWCTaskSpecifications = new QProjectWCTaskSpecificationsTable();
        QDocRefAttributesTable docRefAttributes = new QDocRefAttributesTable();
        QDocumentsTable documents = new QDocumentsTable();
        QDocVersionTable docVersion = new QDocVersionTable();
        QDocRefAttrPropertiesTable docRefAttrProperties = new QDocRefAttrPropertiesTable();

        // The task and project ids come first and the remaining specification columns reuse the
        // battr column names, followed by the same docref and drprop columns as in the project
        // attribute view. battrDeleted is always false in the output because of the WHERE filter,
        // and docrefDeleted is false or null.
        QList selection =
                list()
                        .add(projectWCTaskSpecifications.taskID, q.pwctattrTaskID)
                        .add(projectWCTaskSpecifications.projectID, q.pwctattrProjectID)
                        .add(projectWCTaskSpecifications.id, q.battrID)
                        .add(projectWCTaskSpecifications.deleted, q.battrDeleted)
                        .add(projectWCTaskSpecifications.lastModified, q.battrLastModified)
                        .add(projectWCTaskSpecifications.attrID, q.battrAttrID)
                        .add(projectWCTaskSpecifications.attrValue, q.battrAttrValue)
                        .add(projectWCTaskSpecifications.attrValueXML, q.battrAttrValueXML)
                        .add(projectWCTaskSpecifications.usesXMLValue, q.battrUsesXMLValue)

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

        // References are matched through taskAttrId rather than projAttrId, so a reference that
        // points only at a project attribute never appears here. With left joins, a specification
        // with no live reference gives one row with null docref and drprop columns, and a
        // reference with several properties repeats once per property; a specification with one
        // reference carrying two properties gives two rows. The deleted checks sit in the ON
        // clauses so deleted references or properties vanish without dropping the specification
        // row. The version and document joins have no deleted check, so a reference whose version
        // id matches no version row keeps null version and document columns.
        return query()
                .select(selection)
                .from(projectWCTaskSpecifications)
                .leftJoin(docRefAttributes).on(projectWCTaskSpecifications.id.eq(docRefAttributes.taskAttrId).and(docRefAttributes.deleted.isFalse()))
                .leftJoin(docRefAttrProperties).on(docRefAttributes.id.eq(docRefAttrProperties.docRefAttrID).and(docRefAttrProperties.deleted.isFalse()))
                .leftJoin(docVersion).on(docRefAttributes.docRefVersionId.eq(docVersion.id))
                .leftJoin(documents).on(documents.id.eq(docVersion.docId))
                .where(projectWCTaskSpecifications.deleted.isFalse());
    }

    /**
     * Names the same five tables that getQuery reads from.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.DOCUMENT_VERSION,
                TableSpecification.DOCREF_ATTRIBUTES,
                TableSpecification.DOCUMENTS,
                TableSpecification.PROJECT_WCTASK_SPECIFICATIONS,
                TableSpecification.DOCREFATTR_PROPERTIES
        );
    }

    /**
     * Only base tables are read, so no views or procedures are reported here or below.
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
