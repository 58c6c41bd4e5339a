/*
 * Defines a database view that joins each annotation comment to the user named by its userID and
 * to the document version named by its docVersionID. It exposes the comment's columns (dvannc),
 * the listed version columns (v) and the listed user columns (u) side by side. getQuery builds the
 * select, and getTable names the generated view path it fills. The dependency methods report the
 * three tables read, with no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocVersionAnnotationCommentsQView;
import com.dorviza.wcr.db.schemas.definition.table.QAnnotationCommentTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocVersionAnnotationCommentsQView extends QView {

    @Override
    public QDocVersionAnnotationCommentsQView getTable() {
        return QDocVersionAnnotationCommentsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {

        // q serves only as the source of target columns; the three table paths are created fresh
        // for this query.
        QDocVersionAnnotationCommentsQView q = getTable();
        QAnnotationCommentTable annotationComment = new QAnnotationCommentTable();
        QDocVersionTable docVersion = new QDocVersionTable();
        QUsersTable users = new QUsersTable();

        // Each add pairs a source column with a column of q, and nothing is computed. Some q names
        // differ from their source names: versionPageIndex feeds dvanncPageIndex, uploadDocTypeId
        // feeds vDocTypeID, and userFunction feeds uFunction.
        QList selection = list()
                .add(annotationComment.id, q.dvanncID)
                .add(annotationComment.deleted, q.dvanncDeleted)
                .add(annotationComment.lastModified, q.dvanncLastModified)
                .add(annotationComment.userID, q.dvanncUserID)
                .add(annotationComment.delegateId, q.dvanncDelegateID)
                .add(annotationComment.projectID, q.dvanncProjectID)
                .add(annotationComment.docVersionID, q.dvanncDocVerID)
                .add(annotationComment.annotationFile, q.dvanncAnnotationFile)
                .add(annotationComment.annotationText, q.dvanncAnnotationText)
                .add(annotationComment.versionPageIndex, q.dvanncPageIndex)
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
                .build();

        // Both joins are inner, so a comment whose userID or docVersionID has no matching row is
        // left out. There is no where clause, unlike the thread and characteristic views, so
        // deleted comments, versions and users all appear. The dvanncDeleted, vDeleted and
        // uDeleted columns carry each flag as stored.
        return query()
                .select(selection)
                .from(annotationComment)
                .join(users).on(annotationComment.userID.eq(users.id))
                .join(docVersion).on(annotationComment.docVersionID.eq(docVersion.id));

    }

    /**
     * Names one entry for each of the three table paths joined in getQuery.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
            TableSpecification.ANNOTATION_COMMENT,
            TableSpecification.DOCUMENT_VERSION,
            TableSpecification.USERS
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
