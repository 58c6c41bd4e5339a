/*
 * Defines a database view of non-deleted approver-list entries, each joined to the user and the
 * group it references, exposing almost all user and group columns, including the stored password
 * column and the deleted flags. An entry may name a user, a group or neither, and left joins keep
 * every such entry as long as whichever user or group it does reference is not deleted.
 * tableDependencies names the three tables read, and no views or procedures are needed.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocApproversQView;
import com.dorviza.wcr.db.schemas.definition.table.QApproverListTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DocApproversQView extends QView {


    @Override
    public QDocApproversQView getTable() {
        return QDocApproversQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QDocApproversQView q = getTable();
        // Each table is joined only once here, so these use the no-argument constructors instead
        // of explicit aliases.
        QApproverListTable approverList = new QApproverListTable();
        QUsersTable users = new QUsersTable();
        QGroupsTable groups = new QGroupsTable();

        // Column prefixes follow the source: da for the approver entry, u for the user and g for
        // the group; the u and g columns, including their deleted flags, are null when the entry
        // has no matching user or group.
        QList selection = list()
                // APPROVER LIST ENTITY
                .add(approverList.id, q.daID)
                .add(approverList.deleted, q.daDeleted)
                .add(approverList.lastModified, q.daLastModified)
                .add(approverList.documentID, q.daDocumentID)
                .add(approverList.userID, q.daUserID)
                .add(approverList.projectID, q.daProjectID)
                .add(approverList.groupID, q.daGroupID)
                .add(approverList.groupUserFlag, q.daGroupUserFlag)
                // USERS ENTITY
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
                // GROUPS ENTITY
                .add(groups.id, q.gID)
                .add(groups.deleted, q.gDeleted)
                .add(groups.lastModified, q.gLastModified)
                .add(groups.groupName, q.gGroupName)
                .add(groups.visType, q.gVisType)
                .build();

        // The isNull branches keep entries with no matching user or group: for an entry with
        // userID null and groupID 5, users.deleted is null, so isFalse is not true, but
        // users.id.isNull() is, and the row stays. Without them the left joins would act as inner
        // joins; an entry whose user or group is deleted is dropped whole, not merely blanked.
        return query().select(selection).from(approverList)
                .leftJoin(users).on(users.id.eq(approverList.userID))
                .leftJoin(groups).on(groups.id.eq(approverList.groupID))
                .where(approverList.deleted.isFalse()
                        .and(users.deleted.isFalse().or(users.id.isNull()))
                        .and(groups.deleted.isFalse().or(groups.id.isNull()))
                );
    }

    /**
     * Lists the three tables the query reads, which must exist before this view.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.APPROVER_LIST,
                TableSpecification.USERS,
                TableSpecification.GROUPS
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
