/*
 * Defines a database view of documents that have a checked owner. Each row joins the document with
 * the user in its checkedOwnerId, its latest version, the projects that version belongs to and an
 * optional delegate user. getQuery pairs source columns with fields of the generated view type
 * from getTable, and it excludes deleted rows of every inner-joined table. The dependency methods
 * name the five tables read and report no view or procedure dependencies.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QCheckedOutDocumentsQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectDocsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class CheckedOutDocumentsQView extends QView {

    @Override
    public QCheckedOutDocumentsQView getTable() {
        return QCheckedOutDocumentsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QCheckedOutDocumentsQView q = getTable();
        QUsersTable users = new QUsersTable();
        // A second, separately named instance of the users table, so the delegate self-join can
        // sit beside the owner join in one query without the two clashing.
        QUsersTable delegate = new QUsersTable("delegate");
        QDocumentsTable documents = new QDocumentsTable();
        QDocVersionTable docVersion = new QDocVersionTable();
        QProjectDocsTable projectDocs = new QProjectDocsTable();
        QProjectsTable projects = new QProjectsTable();

        // The owner's columns come from users, and only a handful of delegate columns are taken.
        // The document type (vDocTypeID) is read from the version row, not from documents.
        QList selection = list()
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
                .add(delegate.firstName, q.delFirstName)
                .add(delegate.lastName, q.delLastName)
                .add(delegate.email, q.delEmail)
                .add(delegate.activeUntil, q.delActiveUntil)
                .add(delegate.registeredUser, q.delRegisteredUser)
                .add(documents.id, q.dID)
                .add(documents.deleted, q.dDeleted)
                .add(documents.lastModified, q.dLastModified)
                .add(documents.docName, q.dDocName)
                .add(documents.description, q.dDescription)
                .add(documents.checkedOwnerId, q.dCheckedOwnerID)
                .add(documents.checkedTS, q.dCheckedTS)
                .add(documents.thumbnailUrl, q.dThumbnailUrl)
                .add(documents.thumbnailFPID, q.dThumbnailFPID)
                .add(docVersion.uploadDocTypeId, q.vDocTypeID)
                .add(documents.lastVersionIndex, q.dLastVersionIndex)
                .add(documents.isUrl, q.dIsUrl)
                .add(documents.uRLName, q.dURLName)
                .add(documents.lastRevision, q.dLastRevision)
                .add(docVersion.id, q.vID)
                .add(projectDocs.projectId, q.pdProjectID)
                .add(projects.projectName, q.pProjectName)
                .build();

        // The users join is an inner join on checkedOwnerId, so a document whose owner id matches
        // no user, such as a null id, drops out. Joining on both docId and lastVersionIndex =
        // versionCounter keeps only the latest version: a document with lastVersionIndex 4 matches
        // only its version with versionCounter 4. A version listed in two projects gives two rows.
        // The delegate join is a left join, so delegate columns are null when delegateId matches
        // no user, and deleted delegates are not filtered.
        return query().select(selection)
                .from(documents)
                .join(users).on(documents.checkedOwnerId.eq(users.id))
                .join(docVersion)
                .on(
                        documents.id.eq(docVersion.docId)
                                .and(documents.lastVersionIndex.eq(docVersion.versionCounter))
                )
                .join(projectDocs).on(docVersion.id.eq(projectDocs.versionId))
                .join(projects).on(projects.id.eq(projectDocs.projectId))
                .leftJoin(delegate).on(docVersion.delegateId.eq(delegate.id))
                .where(documents.deleted.isFalse()
                        .and(users.deleted.isFalse())
                        .and(docVersion.deleted.isFalse())
                        .and(projectDocs.deleted.isFalse())
                        .and(projects.deleted.isFalse()));
    }

    /**
     * USERS covers both the owner and the delegate aliases, so it is listed once.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.DOCUMENT_VERSION, TableSpecification.PROJECT_DOCS,
                TableSpecification.DOCUMENTS, TableSpecification.USERS, TableSpecification.PROJECTS);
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
