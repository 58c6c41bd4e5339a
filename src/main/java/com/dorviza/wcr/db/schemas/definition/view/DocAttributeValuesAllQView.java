/*
 * Defines a database view that lists, for every attribute mapped to a category, each document
 * version in that category with that version's attribute values, document references and reference
 * properties. getQuery starts from categories and joins the category-attribute map. It then
 * left-joins the versions, the rows of the DocAttributeValuesQ view, the referenced version and
 * its document, and maps each picked column onto a column of the generated view table. The
 * dependency methods name the tables and the one view that the query reads, so they must change
 * together with the joins.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocAttributeValuesAllQView;
import com.dorviza.wcr.db.generated.definition.view.QDocAttributeValuesQView;
import com.dorviza.wcr.db.schemas.definition.table.QAttributeCategoryMapTable;
import com.dorviza.wcr.db.schemas.definition.table.QCategoriesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocAttributeValuesAllQView extends QView {

    /**
     * Returns the shared generated table instance whose fields are the target columns that
     * getQuery fills.
     */
    @Override
    public QDocAttributeValuesAllQView getTable() {
        return QDocAttributeValuesAllQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QDocAttributeValuesAllQView q = getTable();
        // The version table is joined twice: once for the document's own version and once for the
        // referenced version. Each instance therefore gets its own alias; with one alias the two
        // joins would share a name and their columns could not be told apart.
        QDocVersionTable docVersionTable = new QDocVersionTable("Doc_VersionTable");
        QDocAttributeValuesQView vDocAttributeValuesQ = new QDocAttributeValuesQView();
        QDocumentsTable documents = new QDocumentsTable();
        QDocVersionTable docRefVersionTable = new QDocVersionTable("DocRef_VersionTable");
        QAttributeCategoryMapTable attributeCategoryMap = new QAttributeCategoryMapTable();

        // Each add pairs a source expression with the view column it fills. The columns
        // docrefDocName through docrefDocTypeID come from the DocRef_VersionTable alias and
        // documents, reached through docrefDocVersionID, and are null when the value row has no
        // reference. No deleted filter is applied in this query; the deleted flags of values,
        // references and mappings pass through as columns.
        QList selection =
                list()
                        .add(docVersionTable.id, q.vID)
                        .add(docVersionTable.docId, q.vDocID)
                        .add(vDocAttributeValuesQ.dattrDocID, q.dattrDocID)
                        .add(vDocAttributeValuesQ.dattrVersionID, q.dattrVersionID)
                        .add(vDocAttributeValuesQ.battrID, q.battrID)
                        .add(vDocAttributeValuesQ.battrDeleted, q.battrDeleted)
                        .add(vDocAttributeValuesQ.battrLastModified, q.battrLastModified)
                        .add(vDocAttributeValuesQ.battrAttrId, q.battrAttrID)
                        .add(vDocAttributeValuesQ.battrAttrValue, q.battrAttrValue)
                        .add(vDocAttributeValuesQ.battrAttrValueXML, q.battrAttrValueXML)
                        .add(vDocAttributeValuesQ.battrUsesXMLValue, q.battrUsesXMLValue)
                        .add(vDocAttributeValuesQ.docrefID, q.docrefID)
                        .add(vDocAttributeValuesQ.docrefDeleted, q.docrefDeleted)
                        .add(vDocAttributeValuesQ.docrefLastModified, q.docrefLastModified)
                        .add(vDocAttributeValuesQ.docrefOrder, q.docrefOrder)
                        .add(vDocAttributeValuesQ.docrefDocVersionID, q.docrefDocVersionID)
                        .add(vDocAttributeValuesQ.docrefDocAttrID, q.docrefDocAttrID)
                        .add(vDocAttributeValuesQ.docrefProjAttrID, q.docrefProjAttrID)
                        .add(vDocAttributeValuesQ.docrefTaskAttrID, q.docrefTaskAttrID)
                        .add(vDocAttributeValuesQ.docrefSubVersionAttrID, q.docrefSubVersionAttrID)
                        .add(documents.docName, q.docrefDocName)
                        .add(documents.id, q.docrefDocID)
                        .add(docRefVersionTable.appStatusID, q.docrefAppStatus)
                        .add(docRefVersionTable.appCycle, q.docrefAppCycle)
                        .add(docRefVersionTable.versionCounter, q.docrefVersionCounter)
                        .add(docRefVersionTable.uploadDocTypeId, q.docrefDocTypeID)
                        .add(vDocAttributeValuesQ.drpropID, q.drpropID)
                        .add(vDocAttributeValuesQ.drpropDocRefAttrID, q.drpropDocRefAttrID)
                        .add(vDocAttributeValuesQ.drpropAttrID, q.drpropAttrID)
                        .add(vDocAttributeValuesQ.drpropAttrValue, q.drpropAttrValue)
                        .add(vDocAttributeValuesQ.drpropAttrValueXML, q.drpropAttrValueXML)
                        .add(vDocAttributeValuesQ.drpropUsesXMLValue, q.drpropUsesXMLValue)
                        .add(attributeCategoryMap.id, q.attrCatID)
                        .add(attributeCategoryMap.deleted, q.attrCatDeleted)
                        .add(attributeCategoryMap.lastModified, q.attrCatLastModified)
                        .add(attributeCategoryMap.categoryId, q.attrCatCategoryID)
                        .add(attributeCategoryMap.attrId, q.attrCatAttrID)
                        .add(attributeCategoryMap.displayOrder, q.attrCatOrderField)
                        .add(attributeCategoryMap.refPropRestrictedAttrId, q.attrCatRefPropRestrictedAttrId)
                        .build();

        // Categories contributes no selected column and serves only as the root that the other
        // joins hang from.
        QCategoriesTable categories = new QCategoriesTable();
        // The only inner join is to the attribute map, so a category with no mapped attributes
        // yields no rows. A category with no versions still yields one row per mapped attribute,
        // with version and value columns null. Example: 3 mapped attributes and 2 versions give 6
        // attribute-version pairs. Each pair becomes as many rows as DocAttributeValuesQ returns
        // for that attribute and version, or one row with null value columns when it returns none.
        return query()
                .select(selection)
                .from(categories)
                .join(attributeCategoryMap)
                .on(
                        attributeCategoryMap.categoryId.eq(categories.id)
                )
                .leftJoin(docVersionTable)
                .on(
                        docVersionTable.categoryId.eq(categories.id)
                )
                .leftJoin(vDocAttributeValuesQ)
                .on(
                        vDocAttributeValuesQ.battrAttrId.eq(attributeCategoryMap.attrId)
                                .and(
                                        vDocAttributeValuesQ.dattrVersionID.eq(docVersionTable.id)
                                )
                )
                .leftJoin(docRefVersionTable)
                .on(vDocAttributeValuesQ.docrefDocVersionID.eq(docRefVersionTable.id))
                .leftJoin(documents)
                .on(docRefVersionTable.docId.eq(documents.id));
    }

    /**
     * Lists the tables getQuery reads directly; DocAttributeValuesQ is joined as a view and so
     * appears in viewDependencies instead.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.CATEGORIES,
                TableSpecification.DOCUMENT_VERSION,
                TableSpecification.DOCUMENTS,
                TableSpecification.ATTRIBUTE_CATEGORY_MAP
        );
    }

    /**
     * Declares DocAttributeValuesQ because getQuery joins it through its generated class.
     */
    @Override
    public List<ViewSpecification> viewDependencies() {
        return List.of(
                ViewSpecification.DOC_ATTRIBUTE_VALUES_Q
        );
    }

    /**
     * The query calls no procedure, so the list is empty.
     */
    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }

}
