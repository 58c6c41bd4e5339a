/*
 * Defines a database view that filters the document-version-and-project view and passes every
 * column of that view through unchanged. Its only dependency is that view, so it reads no table
 * directly and calls no procedure.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocVerProjectsInRevisionsQView;
import com.dorviza.wcr.db.generated.definition.view.QDocumentVersionAndProjectQView;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

public class DocVerProjectsInRevisionsQView extends QView {

    @Override
    public QDocVerProjectsInRevisionsQView getTable() {
        return QDocVerProjectsInRevisionsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QDocumentVersionAndProjectQView vDocumentVersionAndProjectQ = new QDocumentVersionAndProjectQView();
        // The condition groups as (vIsLatestVersionOfRevision = 0 and pIsDirectlyLinkedIntoVersion
        // = 1) or vIsLatestVersionOfRevision = 1. A row with vIsLatestVersionOfRevision 1 is kept
        // whatever its link flag, while a row with 0 is kept only when
        // pIsDirectlyLinkedIntoVersion is 1. A row with 0 and 0 is dropped.
        return query()
            .select(
                list()
                    .addAll(vDocumentVersionAndProjectQ)
                    .build()
            )
            .from(vDocumentVersionAndProjectQ)
            .where(
                vDocumentVersionAndProjectQ.vIsLatestVersionOfRevision.eq(0)
                    .and(vDocumentVersionAndProjectQ.pIsDirectlyLinkedIntoVersion.eq(1))
                    .or(vDocumentVersionAndProjectQ.vIsLatestVersionOfRevision.eq(1))
            );
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return List.of(
            ViewSpecification.DOCUMENT_VERSION_AND_PROJECT_Q
        );
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
