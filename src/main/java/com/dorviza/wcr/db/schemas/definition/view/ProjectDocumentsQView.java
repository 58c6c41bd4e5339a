/*
 * Builds a database view with one row for each project-document link, joined to its document, the
 * exact version the link points to, the project folder it sits in, the user who has the document
 * checked out, and the version's delegate user. getQuery builds a select with the inherited
 * query(), list(), caseBuilder() and constant() helpers. Each source column is mapped onto a
 * column of the generated view type that getTable returns. The three dependency methods name the
 * five tables the query reads and report no view or procedure dependencies.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectDocumentsQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectFolderTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

public class ProjectDocumentsQView extends QView {

    /**
     * Returns the shared static TABLE of the generated view type. getQuery uses its column paths
     * as the target of every select entry, so a view column has to exist there before a source
     * column can be mapped onto it.
     */
    @Override
    public QProjectDocumentsQView getTable() {
        return QProjectDocumentsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QProjectDocumentsQView q = getTable();
        final QUsersTable users = new QUsersTable();
        // The users table is joined twice, once for the checkout owner and once for the version's
        // delegate. This second path carries its own "delegate" alias so the two joins and their
        // u* and del* columns stay apart in the generated SQL.
        final QUsersTable delegate = new QUsersTable("delegate");
        final QProjectFolderTable projectFolder = new QProjectFolderTable();
        final QDocumentsTable documents = new QDocumentsTable();
        final QDocVersionTable docVersion = new QDocVersionTable();
        // projectDocs drives the query. Documents and docVersion are inner-joined, so a link row
        // whose document, or whose versionId/docId pair, has no match is dropped from the view.
        // Users and delegate are left-joined, so a document with no checkout owner, or a version
        // with no delegate, still appears with its u* or del* columns null. The folder join
        // matches only a folder with the same id and the same projectId as the link row.
        final QProjectDocsTable projectDocs = new QProjectDocsTable();

        // Because projectFolder is left-joined, every f* column is wrapped in a CASE on
        // projectFolder.id. A link row with a null folderId, or one whose folder belongs to
        // another project, gets folder id "0", deleted 0, name and description "Root", and empty
        // strings for the other folder columns. pfdvFolderID is also forced to "0" in that case.
        // For example, a link row with folderId 7 pointing at a folder of a different project
        // reports pfdvFolderID "0". appStatusID and appCycle are each exposed twice, as v* columns
        // and as dvaiApproval* columns.
        return query().select(
                list()
                        .add(users.id, q.uID)
                        .add(users.deleted, q.uDeleted)
                        .add(users.lastModified, q.uLastModified)
                        .add(users.userName, q.uUserName)
                        .add(users.pwrd, q.uPwrd)
                        .add(users.locationId, q.uLocationID)
                        .add(users.lastName, q.uLastName)
                        .add(users.firstName, q.uFirstName)
                        .add(users.email, q.uEmail)
                        .add(users.guaranteedAccess, q.uGuaranteedAccess)
                        .add(users.phoneNumber, q.uPhoneNumber)
                        .add(users.mobileNumber, q.uMobileNumber)
                        .add(users.userFunction, q.uFunction)
                        .add(users.activeUntil, q.uActiveUntil)
                        .add(users.registeredUser, q.uRegisteredUser)
                        .add(users.avatarFilename, q.uAvatarFilename)
                        .add(users.avatarID, q.uAvatarID)
                        .add(users.timezoneId, q.uTimezoneID)
                        .add(users.creationDate, q.uCreationDate)
                        .add(delegate.id, q.delID)
                        .add(delegate.userName, q.delUserName)
                        .add(delegate.lastName, q.delLastName)
                        .add(delegate.firstName, q.delFirstName)
                        .add(delegate.email, q.delEmail)
                        .add(delegate.activeUntil, q.delActiveUntil)
                        .add(delegate.registeredUser, q.delRegisteredUser)
                        // Documents outside any folder are reported as living in the root folder
                        .add(caseBuilder().when(projectFolder.id.isNotNull())
                                .then(projectFolder.id)
                                .otherwise(constant("0")), q.fFolderID)
                        .add(caseBuilder().when(projectFolder.id.isNotNull())
                                .then(projectFolder.deleted)
                                .otherwise(constant(0)), q.fDeleted)
                        .add(caseBuilder().when(projectFolder.id.isNotNull())
                                .then(projectFolder.lastModified)
                                .otherwise(constant("")), q.fLastModified)
                        .add(caseBuilder().when(projectFolder.id.isNotNull())
                                .then(projectFolder.folderName)
                                .otherwise(constant("Root")), q.fFolderName)
                        .add(caseBuilder().when(projectFolder.id.isNotNull())
                                .then(projectFolder.description)
                                .otherwise(constant("Root")), q.fDescription)
                        .add(caseBuilder().when(projectFolder.id.isNotNull())
                                .then(projectFolder.thumbnailUrl)
                                .otherwise(constant("")), q.fThumbnailUrl)
                        .add(caseBuilder().when(projectFolder.id.isNotNull())
                                .then(projectFolder.thumbnailFPID)
                                .otherwise(constant("")), q.fThumbnailFPID)
                        .add(documents.id, q.dID)
                        .add(documents.deleted, q.dDeleted)
                        .add(documents.lastModified, q.dLastModified)
                        .add(documents.docName, q.dDocName)
                        .add(documents.description, q.dDescription)
                        .add(documents.checkedOwnerId, q.dCheckedOwnerID)
                        .add(documents.checkedTS, q.dCheckedTS)
                        .add(documents.thumbnailUrl, q.dThumbnailUrl)
                        .add(documents.thumbnailFPID, q.dThumbnailFPID)
                        .add(documents.lastVersionIndex, q.dLastVersionIndex)
                        .add(documents.isUrl, q.dIsUrl)
                        .add(documents.uRLName, q.dURLName)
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
                        .add(docVersion.delegateId, q.vDelegateID)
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
                        .add(projectDocs.id, q.pfdvID)
                        .add(projectDocs.deleted, q.pfdvDeleted)
                        .add(projectDocs.lastModified, q.pfdvLastModified)
                        .add(projectDocs.projectId, q.pfdvProjectID)
                        .add(caseBuilder().when(projectFolder.id.isNotNull())
                                .then(projectDocs.folderId)
                                .otherwise(constant("0")), q.pfdvFolderID)
                        .add(projectDocs.docId, q.pfdvDocID)
                        .add(projectDocs.versionId, q.pfdvVersionID)
                        .add(projectDocs.templateLink, q.pfdvTemplateLink)
                        .add(projectDocs.pushThroughStatus, q.pfdvPushThroughStatus)
                        .add(docVersion.appStatusID, q.dvaiApprovalState)
                        .add(docVersion.appCycle, q.dvaiApprovalCycleState)
                        .build()
        ).from(projectDocs)
                .leftJoin(projectFolder)
                .on(projectDocs.folderId.isNotNull().and(projectFolder.id.eq(projectDocs.folderId)).and(projectFolder.projectId.eq(projectDocs.projectId)))
                .join(documents).on(projectDocs.docId.eq(documents.id))
                .join(docVersion).on(documents.id.eq(docVersion.docId).and(projectDocs.docId.eq(docVersion.docId)).and(projectDocs.versionId.eq(docVersion.id)))
                .leftJoin(users).on(documents.checkedOwnerId.eq(users.id))
                .leftJoin(delegate).on(docVersion.delegateId.eq(delegate.id));
    }

    /**
     * Names the five tables that getQuery reads through its joins: document versions, project
     * docs, project folders, documents and users. The users table appears once here even though
     * the query joins it twice.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.DOCUMENT_VERSION,
                TableSpecification.PROJECT_DOCS,
                TableSpecification.PROJECT_FOLDER,
                TableSpecification.DOCUMENTS,
                TableSpecification.USERS
        );
    }

    /**
     * The query reads only base tables, so this view depends on no other view, and
     * procedureDependencies below likewise returns an empty list.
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
