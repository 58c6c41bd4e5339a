/*
 * Builds the query behind a reporting view that lists the characteristics assigned to each live
 * document, one row per document, project link and characteristic, together with the link's
 * project and folder ids. getQuery joins documents to their project links, then through
 * non-deleted doc-characteristic links to characteristic names. The dependency methods report the
 * four tables read, no views and no procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWcReportsDocumentCharQView;
import com.dorviza.wcr.db.schemas.definition.table.QCharacteristicsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocCharacteristicsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.TableSpecification.CHARACTERISTICS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENTS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOC_CHARACTERISTICS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_DOCS;

public class WcReportsDocumentCharQView extends QView {

    @Override
    public QWcReportsDocumentCharQView getTable() {
        return QWcReportsDocumentCharQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        var q = getTable();

        var documents = new QDocumentsTable();
        var projectDocs = new QProjectDocsTable();
        var characteristics = new QCharacteristicsTable();
        var docCharacteristics = new QDocCharacteristicsTable();
        // The folder id is coalesced to the string "_NULL_" so a link without folderId still gives
        // a value; the characteristic name is selected as stored.
        var selection = list()
                .add(documents.id, q.documentID)
                .add(projectDocs.projectId, q.projectID)
                .add(coalesce(projectDocs.folderId, constant("_NULL_")), q.projectFolderID)
                .add(characteristics.id, q.documentCharID)
                .add(characteristics.charName, q.documentCharName)
                .build();

        // All joins are inner: a document with no non-deleted characteristic link, or no project
        // link, gives no row, and a document in two projects repeats each of its characteristics
        // once per project. Deleted characteristic links are filtered in their join condition,
        // while deleted documents and project links are filtered in the where clause.
        return query().select(selection)
                .from(documents)
                .join(projectDocs).on(projectDocs.docId.eq(documents.id))
                .join(docCharacteristics).on(docCharacteristics.docId.eq(documents.id).and(docCharacteristics.deleted.isFalse()))
                .join(characteristics).on(docCharacteristics.charId.eq(characteristics.id))
                .where(documents.deleted.isFalse()
                        .and(projectDocs.deleted.isFalse())
                );
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                PROJECT_DOCS,
                DOCUMENTS,
                CHARACTERISTICS,
                DOC_CHARACTERISTICS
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
