/*
 * Defines a view with one row per non-deleted version of a non-deleted document, carrying the
 * document's columns (d*) and the version's columns (v*) side by side. getQuery inner-joins
 * documents to doc versions on the document id and filters both deleted flags in the WHERE clause.
 * It maps each source column onto a column of the generated view path that getTable returns, and
 * tableDependencies names the same two tables.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocumentVersionQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENTS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENT_VERSION;

public class DocumentVersionQView extends QView {


  @Override
  public QDocumentVersionQView getTable() {
    return QDocumentVersionQView.TABLE;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected WCRQuery<?> getQuery() {

    QDocumentVersionQView q = getTable();

    QDocumentsTable documents = new QDocumentsTable();
    QDocVersionTable docVersion = new QDocVersionTable();
    // Only the columns listed here reach the view. No latest-version flag or project data is
    // computed, so a document with several live versions yields several rows.
    QList selection = list().add(documents.docName, q.dDocName)
        .add(documents.id, q.dID)
        .add(documents.deleted, q.dDeleted)
        .add(documents.lastModified, q.dLastModified)
        .add(documents.description, q.dDescription)
        .add(documents.checkedOwnerId, q.dCheckedOwnerID)
        .add(documents.checkedTS, q.dCheckedTS)
        .add(documents.thumbnailUrl, q.dThumbnailUrl)
        .add(documents.thumbnailFPID, q.dThumbnailFPID)
        .add(documents.lastVersionIndex, q.dLastVersionIndex)
        .add(documents.isUrl, q.dIsUrl)
        .add(documents.uRLName, q.dUrlName)
        .add(documents.lastRevision, q.dLastRevision)
        .add(docVersion.id, q.vID)
        .add(docVersion.deleted, q.vDeleted)
        .add(docVersion.lastModified, q.vLastModified)
        .add(docVersion.docId, q.vDocID)
        .add(docVersion.encodedName, q.vEncodedName)
        .add(docVersion.docDataFPID, q.vDocDataFPID)
        .add(docVersion.comments, q.vComments)
        .add(docVersion.categoryId, q.vCategoryID)
        .add(docVersion.authorId, q.vAuthorID)
        .add(docVersion.createdDate, q.vCreatedDate)
        .add(docVersion.romd, q.vRomd)
        .add(docVersion.rOMDDataFPID, q.vRomdDataFPID)
        .add(docVersion.versionCounter, q.vVersionCounter)
        .add(docVersion.uploadDocTypeId, q.vDocTypeID)
        .add(docVersion.origFileName, q.vOrigFileName)
        .add(docVersion.pDFProofing, q.vPDFProofing)
        .add(docVersion.fileSize, q.vFileSize)
        .add(docVersion.appStatusID, q.vAppStatusID)
        .add(docVersion.appCycle, q.vAppCycle)
        .add(docVersion.revision, q.vRevision)
        .add(docVersion.view3D, q.vView3D)
        .build();
    // The inner join drops documents that have no versions. Because the deleted tests are in
    // WHERE, a deleted document removes all of its version rows, and dDeleted and vDeleted are
    // false in every result row.
    return query().select(selection)
        .from(documents)
        .join(docVersion).on(documents.id.eq(docVersion.docId))
        .where(documents.deleted.isFalse().and(docVersion.deleted.isFalse()));
  }


  @Override
  public List<TableSpecification> tableDependencies() {
    // Matches the two tables joined in getQuery.
    return List.of(DOCUMENT_VERSION, DOCUMENTS);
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
