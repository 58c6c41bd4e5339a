/*
 * Defines a view of documents attached to project tasks, with one row per task document entry.
 * Each row carries the task name, the project task, the document and the upload document type of
 * the referenced version. getQuery chains inner joins from tasks to project tasks, then to their
 * task documents, to documents and to document versions. It maps the columns onto the generated
 * view table returned by getTable. tableDependencies lists the five tables the query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectTaskDocumentQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectTaskDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QTasksTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectTaskDocumentQView extends QView {

    @Override
    public QProjectTaskDocumentQView getTable() {
        return QProjectTaskDocumentQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QProjectTaskDocumentQView q = getTable();
        final QTasksTable tasks = new QTasksTable();
        final QProjectTasksTable projectTasks = new QProjectTasksTable();
        final QProjectTaskDocsTable projectTaskDocs = new QProjectTaskDocsTable();
        final QDocumentsTable documents = new QDocumentsTable();
        // docVersion is joined on both docId and versionId, so the version must belong to the same
        // document the entry names. A versionId that points at another document's version gives no
        // row.
        final QDocVersionTable docVersion = new QDocVersionTable();
        // vDocTypeID is the only column taken from the version row. The other d* columns, such as
        // lastVersionIndex, describe the document as a whole rather than the version the task
        // entry points at.
        final QList selection_1 = list().add(tasks.taskName, q.ptTaskName).add(projectTasks.id, q.ptID)
                .add(projectTasks.deleted, q.ptDeleted).add(projectTasks.lastModified, q.ptLastModified)
                .add(projectTasks.projectID, q.ptProjectID).add(projectTasks.taskID, q.ptTaskID)
                .add(projectTasks.launchedUserID, q.ptLaunchedUserID).add(projectTasks.startedDate, q.ptStartedDate)
                .add(projectTasks.finishedDate, q.ptFinishedDate).add(projectTasks.statusID, q.ptStatusID)
                .add(projectTasks.ticketEncodedName, q.ptTicketEncodedName)
                .add(projectTasks.statusMessage, q.ptStatusMessage)
                .add(projectTasks.resultDocVersionID, q.ptResultDocVersionID).add(projectTaskDocs.id, q.ptdID)
                .add(projectTaskDocs.deleted, q.ptdDeleted).add(projectTaskDocs.lastModified, q.ptdLastModified)
                .add(projectTaskDocs.projectTaskID, q.ptdProjectTaskID).add(projectTaskDocs.docId, q.ptdDocID)
                .add(projectTaskDocs.versionId, q.ptdVersionID).add(documents.id, q.dID)
                .add(documents.deleted, q.dDeleted).add(documents.lastModified, q.dLastModified)
                .add(documents.docName, q.dDocName).add(documents.description, q.dDescription)
                .add(documents.checkedOwnerId, q.dCheckedOwnerID).add(documents.checkedTS, q.dCheckedTS)
                .add(documents.thumbnailUrl, q.dThumbnailUrl).add(documents.thumbnailFPID, q.dThumbnailFPID)
                .add(docVersion.uploadDocTypeId, q.vDocTypeID).add(documents.lastVersionIndex, q.dLastVersionIndex)
                .add(documents.isUrl, q.dIsUrl).add(documents.uRLName, q.dURLName).build();
        // Every join is inner, so a task with no project tasks, a project task with no document
        // entries, or an entry whose document or version row is missing produces no row. The where
        // clause drops deleted tasks, project tasks, task documents and versions. The document's
        // own deleted flag is only passed through as dDeleted.
        return query().select(selection_1).from(tasks)
                .join(projectTasks).on(tasks.id.eq(projectTasks.taskID)).join(projectTaskDocs)
                .on(projectTasks.id.eq(projectTaskDocs.projectTaskID)).join(documents)
                .on(projectTaskDocs.docId.eq(documents.id)).join(docVersion)
                .on(projectTaskDocs.docId.eq(docVersion.docId).and(projectTaskDocs.versionId.eq(docVersion.id))).where(
                        tasks.deleted.isFalse().and(projectTasks.deleted.isFalse()).and(projectTaskDocs.deleted.isFalse())
                                .and(docVersion.deleted.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Each table that getQuery reads appears here, including the one behind the project tasks
        // reference.
        return List.of(TableSpecification.TASKS, TableSpecification.PROJECT_TASKS_OLD,
                TableSpecification.DOCUMENT_VERSION, TableSpecification.PROJECT_TASK_DOCS, TableSpecification.DOCUMENTS);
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
