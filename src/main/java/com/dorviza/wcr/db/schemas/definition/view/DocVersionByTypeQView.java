/*
 * Defines a view that pairs every document version with its parent document. It exposes the
 * document id, the upload document type id, the version id and both rows' deleted flags. getQuery
 * inner-joins doc versions to documents on the document id and maps each selected source column
 * onto a column of the generated view path that getTable returns. tableDependencies names the same
 * two tables.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocVersionByTypeQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENTS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENT_VERSION;

public class DocVersionByTypeQView extends QView {

  @Override
  public QDocVersionByTypeQView getTable() {
    return QDocVersionByTypeQView.TABLE;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected WCRQuery<?> getQuery() {
    QDocVersionByTypeQView q = getTable();

    QDocVersionTable docVersion = new QDocVersionTable();
    QDocumentsTable documents = new QDocumentsTable();

    // No deleted filter is applied, so versions and documents marked deleted still appear here;
    // readers have to test docDeleted and docVerDeleted themselves.
    QList selection = list().add(docVersion.docId, q.docID)
        .add(docVersion.uploadDocTypeId,  q.docVerTypeID)
        .add(documents.deleted, q.docDeleted)
        .add(docVersion.id, q.docVerID)
        .add(docVersion.deleted, q.docVerDeleted)
        .build();
    return query().select(selection)
        .from(docVersion).join(documents)
        .on(docVersion.docId.eq(documents.id));
  }

  @Override
  public List<TableSpecification> tableDependencies() {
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
