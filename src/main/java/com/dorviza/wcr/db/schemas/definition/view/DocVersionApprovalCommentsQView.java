/*
 * Defines a database view that lists approval status rows with any approval comments attached to
 * them and the user named by the status's userID. getQuery builds the select, and getTable names
 * the generated view path it fills. The dependency methods report the three tables read, with no
 * views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocVersionApprovalCommentsQView;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalCommentTable;
import com.dorviza.wcr.db.schemas.definition.table.QApprovalStatusTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocVersionApprovalCommentsQView extends QView {

    @Override
    public QDocVersionApprovalCommentsQView getTable() {
        return QDocVersionApprovalCommentsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {

        QDocVersionApprovalCommentsQView q = getTable();
        QApprovalStatusTable approvalStatus = new QApprovalStatusTable();
        QApprovalCommentTable approvalComment = new QApprovalCommentTable();
        QUsersTable users = new QUsersTable();

        // Columns fall in three groups: status (dvast), comment (dvac) and user (u). All are
        // copied unchanged; approvalComment feeds dvacComment and commentTS feeds
        // dvacCommentTimeStamp.
        QList selection = list()
                .add(approvalStatus.id, q.dvastID)
                .add(approvalStatus.deleted, q.dvastDeleted)
                .add(approvalStatus.lastModified, q.dvastLastModified)
                .add(approvalStatus.userID, q.dvastUserID)
                .add(approvalStatus.projectID, q.dvastProjectID)
                .add(approvalStatus.documentID, q.dvastDocID)
                .add(approvalStatus.documentVersionID, q.dvastDocVerID)
                .add(approvalStatus.onBehalfOf, q.dvastOnBehalfOf)
                .add(approvalStatus.approvalStatus, q.dvastApprovalStatus)
                .add(approvalComment.id, q.dvacID)
                .add(approvalComment.deleted, q.dvacDeleted)
                .add(approvalComment.lastModified, q.dvacLastModified)
                .add(approvalComment.statusID, q.dvacStatusID)
                .add(approvalComment.approvalComment, q.dvacComment)
                .add(approvalComment.postedCommentStatusID, q.dvacPostedCommentStatusID)
                .add(approvalComment.commentTS, q.dvacCommentTimeStamp)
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

        // The left join keeps a status that has no comment, giving one row with every dvac column
        // null. A status with three comments gives three rows that repeat its status and user
        // columns. The users join is inner and goes through approvalStatus.userID, not through any
        // comment, so a status with no matching user is left out along with its comments. No
        // deleted flag is filtered in any of the three tables.
        return query()
                .select(selection)
                .from(approvalStatus)
                .leftJoin(approvalComment).on(approvalStatus.id.eq(approvalComment.statusID))
                .join(users).on(approvalStatus.userID.eq(users.id));

    }

    /**
     * Includes APPROVAL_COMMENT even though it is reached by a left join, since the query still
     * reads it.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
            TableSpecification.APPROVAL_STATUS,
            TableSpecification.USERS,
            TableSpecification.APPROVAL_COMMENT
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
