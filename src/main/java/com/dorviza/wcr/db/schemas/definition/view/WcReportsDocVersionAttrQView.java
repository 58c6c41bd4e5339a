/*
 * Builds the query behind a reporting view that lists, for each live document version, every
 * attribute value stored against it, with the attribute's name, language tag and unit and the
 * project and folder the document is linked to. getTable names the generated target whose columns
 * receive the selected expressions. getQuery joins the source tables into one row per version,
 * project link and attribute. The three dependency methods report which tables, views and
 * procedures that query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWcReportsDocVersionAttrQView;
import com.dorviza.wcr.db.schemas.definition.table.QAttribUnitsTable;
import com.dorviza.wcr.db.schemas.definition.table.QAttributeCategoryMapTable;
import com.dorviza.wcr.db.schemas.definition.table.QAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocAttributesTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.TableSpecification.ATTRIBUTES;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.ATTRIBUTE_CATEGORY_MAP;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.ATTRIBUTE_UNITS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENTS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENT_VERSION;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOC_ATTRIBUTES;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_DOCS;

public class WcReportsDocVersionAttrQView extends QView {

    @Override
    public QWcReportsDocVersionAttrQView getTable() {
        return QWcReportsDocVersionAttrQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        var q = getTable();

        var docVersion = new QDocVersionTable();
        var documents = new QDocumentsTable();
        var projectDocs = new QProjectDocsTable();
        var docAttributes = new QDocAttributesTable();
        var attributes = new QAttributesTable();
        var attribUnits = new QAttribUnitsTable();
        // Each add pairs a source expression with the view column it fills; the folder id is
        // coalesced to the string "_NULL_" so a project link with no folderId yields that marker
        // instead of null.
        var selection = list()
                .add(docVersion.id, q.docVersionID)
                .add(docVersion.categoryId, q.docVersionAttrCatID)
                .add(documents.id, q.documentID)
                .add(projectDocs.projectId, q.projectID)
                .add(coalesce(projectDocs.folderId, constant("_NULL_")), q.projectFolderID)
                .add(docAttributes.attrId, q.docVersionAttrID)
                .add(attributes.attributeName, q.docVersionAttrName)
                .add(attributes.languageTag, q.docVersionAttrLanguageTag)
                .add(docAttributes.attrValue, q.docVersionAttrValue)
                .add(docAttributes.usesXMLValue, q.docVersionAttrValueUsesXML)
                .add(docAttributes.attrValueXML, q.docVersionAttrValueXML)
                .add(attributes.unitTypeId, q.docVersionAttrUnitID)
                .add(attribUnits.attribUnitName, q.docVersionAttrUnitName)
                .add(attribUnits.type, q.docVersionAttrUnitType)
                .build();

        // The category map decides which attributes apply to a version's category; a version with
        // a null categoryId fails the equality join and contributes no rows, so the category id
        // column needs no null replacement.
        var attributeCategoryMap = new QAttributeCategoryMapTable();

        // All joins are inner, so a row survives only when every link matches: a non-deleted
        // mapping to a non-deleted attribute, a stored value for that version, and a unit row for
        // unitTypeId. An attribute mapped to the category but never filled in for the version
        // produces no row, and a document linked to two projects repeats each attribute row once
        // per link.
        return query().select(selection)
                .from(docVersion)
                .join(documents).on(docVersion.docId.eq(documents.id))
                .join(projectDocs).on(projectDocs.docId.eq(docVersion.docId))
                .join(attributeCategoryMap).on(docVersion.categoryId.eq(attributeCategoryMap.categoryId).and(attributeCategoryMap.deleted.isFalse()))
                .join(attributes).on(attributeCategoryMap.attrId.eq(attributes.id).and(attributes.deleted.isFalse()))
                .join(docAttributes).on(docAttributes.versionId.eq(docVersion.id).and(docAttributes.attrId.eq(attributes.id)))
                .join(attribUnits).on(attributes.unitTypeId.eq(attribUnits.id))
                .where(docVersion.deleted.isFalse().and(documents.deleted.isFalse()).and(projectDocs.deleted.isFalse()));
    }

    /**
     * Names each of the seven tables joined in getQuery.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                DOC_ATTRIBUTES,
                DOCUMENT_VERSION,
                ATTRIBUTE_UNITS,
                PROJECT_DOCS,
                DOCUMENTS,
                ATTRIBUTES,
                ATTRIBUTE_CATEGORY_MAP
        );
    }

    /**
     * The query reads no other view and calls no stored procedure, so this list and the procedure
     * list are empty.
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
