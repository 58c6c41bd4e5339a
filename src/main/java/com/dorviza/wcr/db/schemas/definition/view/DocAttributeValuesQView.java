/*
 * Defines a view that pairs each document attribute value with its live document references and,
 * for each reference, its live reference properties. getQuery selects from the attribute table,
 * left-joins the other two and maps each picked column onto a column of the generated view table.
 * tableDependencies names those three tables.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocAttributeValuesQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttrPropertiesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocRefAttributesTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocAttributeValuesQView extends QView {

    /**
     * Returns the generated view table whose fields are the target columns used in getQuery.
     */
    @Override
    public QDocAttributeValuesQView getTable() {
        return QDocAttributeValuesQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QDocAttributeValuesQView q = getTable();
        QDocAttributesTable docAttributes = new QDocAttributesTable();
        QDocRefAttributesTable docRefAttributes = new QDocRefAttributesTable();
        QDocRefAttrPropertiesTable docRefAttrProperties = new QDocRefAttrPropertiesTable();

        // Columns prefixed dattr and battr come from the attribute row, docref from the reference
        // and drprop from the property. battrDeleted is passed through, since nothing here filters
        // attribute rows on deleted.
        QList selection = list()
                .add(docAttributes.docId, q.dattrDocID)
                .add(docAttributes.versionId, q.dattrVersionID)
                .add(docAttributes.id, q.battrID)
                .add(docAttributes.deleted, q.battrDeleted)
                .add(docAttributes.lastModified, q.battrLastModified)
                .add(docAttributes.attrId, q.battrAttrId)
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
                .add(docRefAttrProperties.id, q.drpropID)
                .add(docRefAttrProperties.docRefAttrID, q.drpropDocRefAttrID)
                .add(docRefAttrProperties.attrID, q.drpropAttrID)
                .add(docRefAttrProperties.attrValue, q.drpropAttrValue)
                .add(docRefAttrProperties.attrValueXML, q.drpropAttrValueXML)
                .add(docRefAttrProperties.usesXMLValue, q.drpropUsesXMLValue)
                .build();

        // The deleted checks sit in the ON clauses, not in a WHERE, so an attribute with no live
        // reference still yields one row with null docref and drprop columns; moving them to a
        // WHERE would drop those rows. Example: an attribute with 2 live references, each with 3
        // live properties, yields 6 rows, while one with only deleted references yields 1 row.
        return query()
                .select(selection)
                .from(docAttributes)
                .leftJoin(docRefAttributes)
                .on(
                        docAttributes.id.eq(docRefAttributes.docAttrId)
                                .and(docRefAttributes.deleted.isFalse())
                )
                .leftJoin(docRefAttrProperties)
                .on(
                        docRefAttrProperties.docRefAttrID.eq(docRefAttributes.id)
                                .and(docRefAttrProperties.deleted.isFalse())
                );

    }

    /**
     * Lists exactly the three tables that getQuery reads.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.DOC_ATTRIBUTES,
                TableSpecification.DOCREF_ATTRIBUTES,
                TableSpecification.DOCREFATTR_PROPERTIES
        );
    }

    /**
     * The query reads only tables, so no view or procedure is listed here or below.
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
