/*
 * Defines a database view that yields one row per document version, joined with its author's users
 * row and, when they exist, its approval info record and its delegate user. getTable names the
 * generated view whose columns receive the values. getQuery builds the select that fills those
 * columns from four table aliases. The dependency methods report that the view reads three tables
 * and no other views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocVersionApprovalInfoQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionApprovalInfoTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCUMENT_VERSION;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCVERSION_APPROVAL_INFO;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.USERS;

public class DocVersionApprovalInfoQView extends QView {
    @Override
    public QDocVersionApprovalInfoQView getTable() {
        // Shared static instance of the generated view type; getQuery reads its column paths as
        // the target of every selection entry.
        return QDocVersionApprovalInfoQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        // q is used only as the target side of each pairing below; source values always come from
        // the table aliases.
        final QDocVersionApprovalInfoQView q = getTable();

        final QDocVersionApprovalInfoTable docVersionApprovalInfo = new QDocVersionApprovalInfoTable();
        final QDocVersionTable docVersion = new QDocVersionTable();
        final QUsersTable users = new QUsersTable();
        // The users table is needed twice, once for the author and once for the delegate, so this
        // second instance carries its own alias name and the two joins can be told apart in the
        // SQL.
        final QUsersTable delegate = new QUsersTable("delegate");

        // Each add pairs a source column with the view column it fills, and the prefixes dvai, v,
        // u and del on the target side record which alias supplied the value. The delegate block
        // exposes only seven identity and status columns, while the author block carries the full
        // users row.
        final QList selection = list()
                .add(docVersionApprovalInfo.id, q.dvaiID)
                .add(docVersionApprovalInfo.deleted, q.dvaiDeleted)
                .add(docVersionApprovalInfo.lastModified, q.dvaiLastModified)
                .add(docVersionApprovalInfo.projectID, q.dvaiProjectID)
                .add(docVersionApprovalInfo.docVerID, q.dvaiDocVerID)
                .add(docVersionApprovalInfo.approvalState, q.dvaiApprovalState)
                .add(docVersionApprovalInfo.approvalCycleState, q.dvaiApprovalCycleState)
                .add(docVersionApprovalInfo.approvalDueDate, q.dvaiApprovalDueDate)
                .add(docVersionApprovalInfo.overDueNotificationSent, q.dvaiOverDueNotificationSent)
                .add(docVersionApprovalInfo.overDueNotificationSentAt, q.dvaiODueNotificationSentAt)
                .add(docVersionApprovalInfo.condApprovalAllowed, q.dvaiCondApprovalAllowed)
                .add(docVersionApprovalInfo.fwdApprovalLinkAllowed, q.dvaiFwdApprovalLinkAllowed)
                .add(docVersionApprovalInfo.keepFwdAppUponNewVersion, q.dvaiKeepFwdAppNewVersion)
                .add(docVersionApprovalInfo.stageName, q.dvaiStageName)
                .add(docVersionApprovalInfo.stageCounter, q.dvaiStageCounter)
                .add(docVersionApprovalInfo.dueDateAttributeID, q.dvaiDueDateAttributeID)
                .add(docVersionApprovalInfo.dueDateOffset, q.dvaiDueDateOffset)
                .add(docVersionApprovalInfo.workflowTaskID, q.dvaiWorkflowTaskID)
                .add(docVersionApprovalInfo.newVersionPinStatus, q.dvaiNewVersionPinStatus)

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

                .add(delegate.id, q.delID)
                .add(delegate.userName, q.delUserName)
                .add(delegate.firstName, q.delFirstName)
                .add(delegate.lastName, q.delLastName)
                .add(delegate.email, q.delEmail)
                .add(delegate.activeUntil, q.delActiveUntil)
                .add(delegate.registeredUser, q.delRegisteredUser)

                .build();

        // The query starts from the document version. The inner join on authorId drops any version
        // whose author has no users row. The two left joins keep versions that have no approval
        // info or no delegate, and those columns come out null. A version with several approval
        // info rows appears once per row. delegateId is used only in the join, and its value
        // reaches the view as delID.
        return query()
                .select(selection)
                .from(docVersion)
                .join(users).on(docVersion.authorId.eq(users.id))
                .leftJoin(docVersionApprovalInfo).on(docVersion.id.eq(docVersionApprovalInfo.docVerID))
                .leftJoin(delegate).on(docVersion.delegateId.eq(delegate.id));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // USERS appears once even though two aliases read it, because the list names tables, not
        // aliases.
        return List.of(DOCUMENT_VERSION, DOCVERSION_APPROVAL_INFO, USERS);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        // Only base tables are read, so both this list and the procedure list are empty.
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
