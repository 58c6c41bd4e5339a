/*
 * Builds a view with one row per page-list page properties row attached to a non-deleted document
 * version. It exposes the version's columns under v-prefixed names and the page's approval status,
 * name and version page index under pLPage names. getQuery inner-joins versions to properties on
 * docVersionId and filters only on the version's deleted flag.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QPageListPageDocVersionQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QPageListPagePropertiesTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class PageListPageDocVersionQView extends QView {
    @Override
    public QPageListPageDocVersionQView getTable() {
        return QPageListPageDocVersionQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QPageListPageDocVersionQView qPageListPage = getTable();

        final QDocVersionTable qDocVersion = new QDocVersionTable();

        final QPageListPagePropertiesTable qPageListPageProperties = new QPageListPagePropertiesTable();

        // The select list maps each docVersion column to its view column. Renames such as
        // uploadDocTypeId onto vDocTypeID and versionPageIndex onto pLPageVersionIndex mean the
        // view column names do not always match the source names.
        final QList qPageListPageListSelection = list().
            add(qDocVersion.id, qPageListPage.vID).
            add(qDocVersion.deleted, qPageListPage.vDeleted).
            add(qDocVersion.lastModified, qPageListPage.vLastModified).
            add(qDocVersion.docId, qPageListPage.vDocID).
            add(qDocVersion.encodedName, qPageListPage.vEncodedName).
            add(qDocVersion.docDataFPID, qPageListPage.vDocDataFPID).
            add(qDocVersion.comments, qPageListPage.vComments).
            add(qDocVersion.categoryId, qPageListPage.vCategoryID).
            add(qDocVersion.authorId, qPageListPage.vAuthorID).
            add(qDocVersion.createdDate, qPageListPage.vCreatedDate).
            add(qDocVersion.romd, qPageListPage.vRomd).
            add(qDocVersion.rOMDDataFPID, qPageListPage.vRomdDataFPID).
            add(qDocVersion.versionCounter, qPageListPage.vVersionCounter).
            add(qDocVersion.uploadDocTypeId, qPageListPage.vDocTypeID).
            add(qDocVersion.origFileName, qPageListPage.vOrigFileName).
            add(qDocVersion.pDFProofing, qPageListPage.vPDFProofing).
            add(qDocVersion.fileSize, qPageListPage.vFileSize).
            add(qDocVersion.appStatusID, qPageListPage.vAppStatusID).
            add(qDocVersion.appCycle, qPageListPage.vAppCycle).
            add(qDocVersion.revision, qPageListPage.vRevision).
            add(qPageListPageProperties.approvalStatus, qPageListPage.pLPageApprovalStatus).
            add(qPageListPageProperties.pageName, qPageListPage.pLPagePagename).
            add(qPageListPageProperties.versionPageIndex, qPageListPage.pLPageVersionIndex).build();

        // No grouping is applied, so the version columns repeat for each properties row: a version
        // with three page rows gives three view rows, and a version with none gives no row at all.
        // Deleted versions drop out even when page rows still point at them, while properties rows
        // are not filtered.
        return query().
            select(qPageListPageListSelection).
            from(qDocVersion).
            join(qPageListPageProperties).
                on(qDocVersion.id.eq(qPageListPageProperties.docVersionId)).
            where(qDocVersion.deleted.isFalse());
    }

    /**
     * Only the two joined tables are listed; there are no view or procedure dependencies.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
            TableSpecification.DOCUMENT_VERSION,
            TableSpecification.PAGELIST_PAGE_PROPERTIES);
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
