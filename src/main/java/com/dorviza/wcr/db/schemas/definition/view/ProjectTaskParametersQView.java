/*
 * Defines a view of parameter values stored for project tasks, with one row per project task
 * parameter. Each row carries its parameter definition, the owning project task and the referenced
 * document. getQuery inner-joins ticket parameters to project task parameters by parameter id,
 * then joins project tasks and documents. It maps the columns onto the generated view table
 * returned by getTable. tableDependencies lists the four tables the query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectTaskParametersQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectTaskParamsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QTicketParametersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectTaskParametersQView extends QView {

    @Override
    public QProjectTaskParametersQView getTable() {
        return QProjectTaskParametersQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QProjectTaskParametersQView q = getTable();
        // The ticket parameter row supplies the parameter's name, label tag and type. The project
        // task parameter row supplies the values, grid order and the document and version
        // references.
        final QTicketParametersTable ticketParameters = new QTicketParametersTable();
        final QProjectTasksTable projectTasks = new QProjectTasksTable();
        final QProjectTaskParamsTable projectTaskParams = new QProjectTaskParamsTable();
        final QDocumentsTable documents = new QDocumentsTable();
        // ptpVersionID is passed through as stored. No version table is joined, so it is not
        // matched against any version row.
        final QList selection_1 = list().add(ticketParameters.id, q.tpID).add(ticketParameters.deleted, q.tpDeleted)
                .add(ticketParameters.lastModified, q.tpLastModified).add(ticketParameters.taskId, q.tpTaskID)
                .add(ticketParameters.paramName, q.tpParamName)
                .add(ticketParameters.paramLabelTag, q.tpParamLabelTag)
                .add(ticketParameters.paramType, q.tpParamType).add(projectTasks.id, q.ptID)
                .add(projectTasks.deleted, q.ptDeleted).add(projectTasks.lastModified, q.ptLastModified)
                .add(projectTasks.projectID, q.ptProjectID).add(projectTasks.taskID, q.ptTaskID)
                .add(projectTasks.launchedUserID, q.ptLaunchedUserID)
                .add(projectTasks.startedDate, q.ptStartedDate).add(projectTasks.finishedDate, q.ptFinishedDate)
                .add(projectTasks.statusID, q.ptStatusID)
                .add(projectTasks.ticketEncodedName, q.ptTicketEncodedName)
                .add(projectTasks.statusMessage, q.ptStatusMessage)
                .add(projectTasks.resultDocVersionID, q.ptResultDocVersionID).add(projectTaskParams.id, q.ptpID)
                .add(projectTaskParams.deleted, q.ptpDeleted)
                .add(projectTaskParams.lastModified, q.ptpLastModified)
                .add(projectTaskParams.projectTaskID, q.ptpProjectTaskID)
                .add(projectTaskParams.docId, q.ptpDocID).add(projectTaskParams.versionId, q.ptpVersionID)
                .add(projectTaskParams.taskParamId, q.ptpTaskParamID)
                .add(projectTaskParams.paramValue, q.ptpParamValue)
                .add(projectTaskParams.paramValueTwo, q.ptpParamValueTwo)
                .add(projectTaskParams.gridOrder, q.ptpGridOrder).add(documents.id, q.dID)
                .add(documents.deleted, q.dDeleted).add(documents.lastModified, q.dLastModified)
                .add(documents.docName, q.dDocName).add(documents.description, q.dDescription)
                .add(documents.checkedOwnerId, q.dCheckedOwnerID).add(documents.checkedTS, q.dCheckedTS)
                .add(documents.thumbnailUrl, q.dThumbnailUrl).add(documents.thumbnailFPID, q.dThumbnailFPID)
                .add(documents.lastVersionIndex, q.dLastVersionIndex).add(documents.isUrl, q.dIsUrl)
                .add(documents.uRLName, q.dURLName).build();
        // Because the document join is inner, a parameter row whose docId is null or matches no
        // document is left out, since SQL equality with null is never true. The where clause drops
        // deleted parameter definitions, project tasks and parameter rows. The document's deleted
        // flag is only exposed as dDeleted.
        return query()
                .select(selection_1)
                .from(ticketParameters).join(projectTaskParams)
                .on(ticketParameters.id.eq(projectTaskParams.taskParamId)).join(projectTasks)
                .on(projectTasks.id.eq(projectTaskParams.projectTaskID)).join(documents)
                .on(projectTaskParams.docId.eq(documents.id))
                .where(ticketParameters.deleted.isFalse().and(projectTasks.deleted.isFalse())
                        .and(projectTaskParams.deleted.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // These are exactly the four tables joined in getQuery.
        return List.of(TableSpecification.PROJECT_TASKS_OLD, TableSpecification.DOCUMENTS,
                TableSpecification.TICKET_PARAMETERS, TableSpecification.PROJECT_TASK_PARAMS);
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
