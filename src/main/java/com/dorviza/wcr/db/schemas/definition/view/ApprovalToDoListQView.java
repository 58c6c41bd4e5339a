/*
 * Defines a database view that lists approvers of document versions together with the version,
 * document, project and approval-info columns. The rows are limited to versions whose approval
 * info has cycle state 1 and one of two listed approval states. getQuery builds two SELECTs over
 * the same joins, each with the same 28 target columns, and combines them with union. The first
 * branch keeps approvers with no undeleted approval-status row for the version. The second keeps
 * approvers whose undeleted status row carries one specific code. getTable supplies the generated
 * view descriptor whose columns receive the values, and tableDependencies names the tables the
 * query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QApprovalToDoListQView;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalStatusTable;
import com.dorviza.wcr.db.schemas.definition.table.QApproverListTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionApprovalInfoTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.TableSpecification.APPROVAL_STATUS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.APPROVER_LIST;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENTS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENT_VERSION;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCVERSION_APPROVAL_INFO;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECTS;

/**
 * The view is defined entirely by getQuery and the three dependency methods; it holds no state of
 * its own.
 */
public class ApprovalToDoListQView extends QView {

    /**
     * Returns the shared TABLE descriptor, which getQuery also reads, so the target columns and
     * the view's identity come from one object.
     */
    @Override
    public QApprovalToDoListQView getTable() {
        return QApprovalToDoListQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        // Each add(source, q.x) call below pairs a source column with the view column it fills.
        QApprovalToDoListQView q = getTable();
        // These table instances are created on every call; docVersion, approverList and
        // approvalStatus are referenced by the subqueries as well as the first branch, and
        // docVersion is the FROM table of both branches.
        QDocVersionTable docVersion = new QDocVersionTable();
        QDocumentsTable documents = new QDocumentsTable();
        QApproverListTable approverList = new QApproverListTable();
        QProjectsTable projects = new QProjectsTable();
        QDocVersionApprovalInfoTable docVersionApprovalInfo = new QDocVersionApprovalInfoTable();
        QApprovalStatusTable approvalStatus = new QApprovalStatusTable();

        // Selects the constant "x" from approvalStatus, compared with docVersion.id and the
        // approverList user and project columns, ignoring deleted status rows. Because it is only
        // used through doesNotExist, the selected value never matters, only whether a row exists.
        // The first branch joins approver list to version by document id, approval info by version
        // id, document by id with lastVersionIndex equal to the version's versionCounter, and
        // project by id with its deleted flag false. It also requires undeleted approver, version
        // and document rows.
        var doesNotExistSubquery =
                query()
                        .select(list().addString("x").build())
                        .from(approvalStatus)
                        .where(docVersion.id
                                .eq(approvalStatus.documentVersionID)
                                .and(approverList.userID.eq(approvalStatus.userID))
                                .and(approverList.projectID.eq(approvalStatus.projectID))
                                .and(approvalStatus.deleted.isFalse()));

        // Approvers that have no approval status yet on the document version
        var firstQuery =
                query()
                        .select(
                                list().add(docVersion.id, q.vID)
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
                                        .add(documents.docName, q.dDocName)
                                        .add(documents.description, q.dDescription)
                                        .add(documents.thumbnailUrl, q.dThumbnailUrl)
                                        .add(documents.thumbnailFPID, q.dThumbnailFPID)
                                        .add(approverList.userID, q.uID)
                                        .add(approverList.projectID, q.pID)
                                        .add(projects.projectName, q.pProjectName)
                                        .add(docVersionApprovalInfo.id, q.dvaiID)
                                        .add(docVersionApprovalInfo.deleted, q.dvaiDeleted)
                                        .add(docVersionApprovalInfo.lastModified, q.dvaiLastModified)
                                        .add(docVersionApprovalInfo.approvalCycleState, q.dvaiApprovalCycleState)
                                        .add(docVersionApprovalInfo.approvalState, q.dvaiApprovalState)
                                        .add(docVersionApprovalInfo.approvalDueDate, q.dvaiApprovalDueDate)
                                        .build())
                        .from(docVersion)
                        .join(approverList)
                        .on(approverList.documentID.eq(docVersion.docId))
                        .join(docVersionApprovalInfo)
                        .on(docVersionApprovalInfo.docVerID.eq(docVersion.id))
                        .join(documents)
                        .on(
                                documents.id
                                        .eq(docVersion.docId)
                                        .and(documents.lastVersionIndex.eq(docVersion.versionCounter)))
                        .join(projects)
                        .on(projects.id.eq(approverList.projectID).and(projects.deleted.isFalse()))
                        .where(
                                approverList
                                        .deleted
                                        .isFalse()
                                        .and(docVersion.deleted.isFalse())
                                        .and(documents.deleted.isFalse())
                                        .and(docVersionApprovalInfo.approvalCycleState.eq(1))
                                        .and(
                                                docVersionApprovalInfo.approvalState.in(
                                                        List.of(
                                                                "00001_0000000002",
                                                                "00001_0000000003")))
                                        .and(doesNotExistSubquery.doesNotExist()));

        // Fresh instances for the second branch. Only documents, approver list, projects and
        // approval info get new ones; docVersion and approvalStatus are reused. The second branch
        // repeats every join condition and filter of the first with these instances.
        QDocumentsTable documentsSecond = new QDocumentsTable();
        QApproverListTable approverListSecond = new QApproverListTable();
        QProjectsTable projectsSecond = new QProjectsTable();
        QDocVersionApprovalInfoTable docVersionApprovalInfoSecond = new QDocVersionApprovalInfoTable();

        // The list must match firstQuery's selection entry for entry, with the same view columns
        // in the same order, because a union lines columns up by position. Both lists hold 28
        // entries (15 version, 4 document, 2 approver, 1 project, 6 approval info), so a column
        // added to one branch must be added to the other at the same place.
        var secondSelection = list().add(docVersion.id, q.vID)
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
                .add(documentsSecond.docName, q.dDocName)
                .add(documentsSecond.description, q.dDescription)
                .add(documentsSecond.thumbnailUrl, q.dThumbnailUrl)
                .add(documentsSecond.thumbnailFPID, q.dThumbnailFPID)
                .add(approverListSecond.userID, q.uID)
                .add(approverListSecond.projectID, q.pID)
                .add(projectsSecond.projectName, q.pProjectName)
                .add(docVersionApprovalInfoSecond.id, q.dvaiID)
                .add(docVersionApprovalInfoSecond.deleted, q.dvaiDeleted)
                .add(docVersionApprovalInfoSecond.lastModified, q.dvaiLastModified)
                .add(docVersionApprovalInfoSecond.approvalCycleState, q.dvaiApprovalCycleState)
                .add(docVersionApprovalInfoSecond.approvalState, q.dvaiApprovalState)
                .add(docVersionApprovalInfoSecond.approvalDueDate, q.dvaiApprovalDueDate)
                .build();

        // Uses the same comparisons as doesNotExistSubquery plus an equality on
        // approvalStatus.approvalStatus. It is applied with exists(). Taken together, the branches
        // cover two cases. An approver with no undeleted status row for the version comes from the
        // first branch. One whose undeleted status row has this code comes from the second. One
        // whose only undeleted rows carry other codes appears in neither.
        var existsSubquery =
                query()
                        .select(list().addString("x").build())
                        .from(approvalStatus)
                        .where(docVersion.id
                                .eq(approvalStatus.documentVersionID)
                                .and(approverList.userID.eq(approvalStatus.userID))
                                .and(approverList.projectID.eq(approvalStatus.projectID))
                                .and(approvalStatus.deleted.isFalse())
                                .and(approvalStatus.approvalStatus.eq("00001_0000000002")));

        // Approvers whose approval status on the document version is "00001_0000000002"
        var secondQuery =
                query()
                        .select(secondSelection)
                        .from(docVersion)
                        .join(approverListSecond)
                        .on(approverListSecond.documentID.eq(docVersion.docId))
                        .join(docVersionApprovalInfoSecond)
                        .on(docVersionApprovalInfoSecond.docVerID.eq(docVersion.id))
                        .join(documentsSecond)
                        .on(
                                documentsSecond.id
                                        .eq(docVersion.docId)
                                        .and(documentsSecond.lastVersionIndex.eq(docVersion.versionCounter)))
                        .join(projectsSecond)
                        .on(projectsSecond.id.eq(approverListSecond.projectID).and(projectsSecond.deleted.isFalse()))
                        .where(
                                approverListSecond
                                        .deleted
                                        .isFalse()
                                        .and(docVersion.deleted.isFalse())
                                        .and(documentsSecond.deleted.isFalse())
                                        .and(docVersionApprovalInfoSecond.approvalCycleState.eq(1))
                                        .and(
                                                docVersionApprovalInfoSecond.approvalState.in(
                                                        List.of(
                                                                "00001_0000000002",
                                                                "00001_0000000003")))
                                        .and(existsSubquery.exists()));

        // The union of both branches is returned as the view's defining query.
        return firstQuery.union(secondQuery);
    }

    /**
     * Names all six tables read in getQuery, including APPROVAL_STATUS, which is used only inside
     * the two subqueries; keep this list in step with the tables getQuery touches.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                APPROVER_LIST,
                DOCUMENT_VERSION,
                APPROVAL_STATUS,
                DOCVERSION_APPROVAL_INFO,
                DOCUMENTS,
                PROJECTS
        );
    }

    /**
     * Empty because getQuery reads only base tables, never another view.
     */
    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    /**
     * Empty because the query calls no stored procedures.
     */
    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
