/*
 * Defines a database view of non-deleted discussion threads, each enriched with its owner and
 * owner-delegate user details, document and task details, and the project it belongs to. A thread
 * can reach a project directly, through its document's project link or through its task, so the
 * projects table is joined three times and the first non-null match becomes the reported project.
 * Every join is a left join, so a thread missing any of these references still appears with nulls
 * in those columns. tableDependencies lists the eight tables the query reads, and no views or
 * procedures are needed.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDiscussionThreadListQView;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionThreadTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectWCTasksTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCTaskTypeTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DiscussionThreadListQView extends QView {


    @Override
    public QDiscussionThreadListQView getTable() {
        return QDiscussionThreadListQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {

        var q = getTable();
        // Distinct aliases are required because projects appear three times (PP direct, DP via
        // document, TP via task) and users twice (OU owner, ODU delegate).
        var dT = new QDiscussionThreadTable("DT");
        var pP = new QProjectsTable("PP");
        var dP = new QProjectsTable("DP");
        var tP = new QProjectsTable("TP");
        var d = new QDocumentsTable("D");
        var dV = new QDocVersionTable("DV");
        var t = new QProjectWCTasksTable("T");
        var tT = new QWCTaskTypeTable("TT");
        var oU = new QUsersTable("OU");
        var oDU = new QUsersTable("ODU");

        // Project columns coalesce in the order direct, document, task: a thread with projectID
        // null whose document is linked to project 7 reports pID 7; the three raw ids are still
        // exposed separately as ppProjectID, dpProjectID and tpProjectID. tTaskIsWorkflow is 1
        // only when the task type has workflow XML; a thread with no task gets a null
        // tT.workflowXML from the left join and therefore 0.
        QList selection = list()
                .add(dT.id, q.dtID)
                .add(dT.lastModified, q.dtLastModified)
                .add(dT.lastMessageTimestamp, q.dtLastMessageTimestamp)
                .add(dT.lastMessageId, q.dtLastMessageID)
                .add(dT.projectID, q.dtProjectID)
                .add(dT.documentID, q.dtDocumentID)
                .add(dT.taskID, q.dtTaskID)
                .add(dT.ownerUserID, q.dtOwnerUserID)
                .add(dT.ownerDelegateID, q.dtOwnerDelegateID)
                .add(dT.subject, q.dtSubject)
                .add(dT.readOnly, q.dtReadOnly)
                .add(dT.resolved, q.dtResolved)
                .add(coalesce(pP.id, dP.id, tP.id), q.pID)
                .add(coalesce(pP.projectName, dP.projectName, tP.projectName), q.pProjectName)
                .add(coalesce(pP.thumbnailUrl, dP.thumbnailUrl, tP.thumbnailUrl), q.pThumbnailUrl)
                .add(d.docName, q.dName)
                .add(d.thumbnailUrl, q.dThumbnailUrl)
                .add(dV.uploadDocTypeId, q.dDocTypeID)
                .add(t.taskName, q.tTaskName)
                .add(tT.iconURL, q.tThumbnailUrl)
                .add(
                        caseBuilder()
                                .when(tT.workflowXML.isNull()).then(constant(0))
                                .otherwise(constant(1)),
                        q.tTaskIsWorkflow
                )
                .add(oU.userName, q.ouUsername)
                .add(oU.firstName, q.ouFirstName)
                .add(oU.lastName, q.ouLastName)
                .add(oU.email, q.ouEmail)
                .add(oU.activeUntil, q.ouActiveUntil)
                .add(oU.registeredUser, q.ouRegisteredUser)
                .add(oDU.userName, q.oduUsername)
                .add(oDU.firstName, q.oduFirstName)
                .add(oDU.lastName, q.oduLastName)
                .add(oDU.email, q.oduEmail)
                .add(oDU.activeUntil, q.oduActiveUntil)
                .add(oDU.registeredUser, q.oduRegisteredUser)
                .add(pP.id, q.ppProjectID)
                .add(dP.id, q.dpProjectID)
                .add(tP.id, q.tpProjectID)
                .build();

        // The project-docs table is only used to link the thread's document to project DP and
        // contributes no selected columns.
        QProjectDocsTable pDocs = new QProjectDocsTable("PDocs");

        // Joins on tT and tP read t, and dP reads pDocs, so those tables must be joined first; dV
        // matches the version whose versionCounter equals the document's lastVersionIndex, giving
        // the latest non-deleted version's doc type. A document linked by more than one
        // non-deleted project-doc row yields one thread row per link.
        return query()
                .select(selection)
                .from(dT)
                .leftJoin(oU).on(dT.ownerUserID.eq(oU.id))
                .leftJoin(oDU).on(dT.ownerDelegateID.eq(oDU.id))
                .leftJoin(pP).on(dT.projectID.eq(pP.id))
                .leftJoin(t).on(dT.taskID.eq(t.id))
                .leftJoin(tT).on(t.taskTypeID.eq(tT.id))
                .leftJoin(tP).on(t.projectID.eq(tP.id))
                .leftJoin(d).on(dT.documentID.eq(d.id))
                .leftJoin(pDocs).on(dT.documentID.eq(pDocs.docId).and(pDocs.deleted.isFalse()))
                .leftJoin(dP).on(pDocs.projectId.eq(dP.id))
                .leftJoin(dV).on(d.id.eq(dV.docId)
                        .and(d.lastVersionIndex.eq(dV.versionCounter))
                        .and(dV.deleted.isFalse()))

                .where(dT.deleted.isFalse());
    }

    /**
     * Names every table the query reads, in no particular order, so each must exist before this
     * view.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.DOCUMENT_VERSION,
                TableSpecification.PROJECT_DOCS,
                TableSpecification.USERS,
                TableSpecification.WCTASK_TYPE,
                TableSpecification.DOCUMENTS,
                TableSpecification.PROJECTS,
                TableSpecification.PROJECT_TASKS,
                TableSpecification.DISCUSSION_THREAD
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
