/*
 * Defines a view of project history events, each joined to the operator's user record and, when
 * there is one, the delegating user's record. getQuery maps the history columns, a window-computed
 * minimum id and the user columns onto the generated view table from getTable. The operator join
 * is required, while the delegator join is optional. No deleted filters are applied; the deleted
 * flags of all three sources are exposed as columns instead. tableDependencies lists the users and
 * project history tables.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectHistoryQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectHistoryTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectHistoryQView extends QView {

    @Override
    public QProjectHistoryQView getTable() {
        return QProjectHistoryQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QProjectHistoryQView q = getTable();
        final QProjectHistoryTable projectHistory = new QProjectHistoryTable();
        // This is the partition key for the window minimum below: history rows that agree on all
        // six of these columns form one group.
        final QList partition_1 = list().add(projectHistory.eventDate).add(projectHistory.eventId)
                .add(projectHistory.operatorId).add(projectHistory.projectId).add(projectHistory.docVersionID)
                .add(projectHistory.taskID).build();
        final QUsersTable users = new QUsersTable();
        // USERS is joined twice, so this second reference gets its own alias to keep its columns
        // apart from the operator's.
        final QUsersTable delegator = new QUsersTable("delegator");
        // phMinID is the smallest history id within the row's partition. For example, two rows
        // with ids 7 and 9 that share date, event, operator, project, version and task both get 7.
        // The row whose phID equals phMinID is therefore the lowest-id row of its group.
        final QList selection_1 = list().add(projectHistory.id, q.phID).add(projectHistory.deleted, q.phDeleted)
                .add(projectHistory.lastModified, q.phLastModified)
                .add(projectHistory.projectId, q.phProjectID)
                .add(projectHistory.docVersionID, q.phDocVersionID).add(projectHistory.taskID, q.phTaskID)
                .add(projectHistory.eventId, q.phEventID).add(projectHistory.operatorId, q.phOperatorID)
                .add(projectHistory.delegatorId, q.phDelegatorID).add(projectHistory.eventDate, q.phEventDate)
                .add(projectHistory.oldValue, q.phOldValue).add(projectHistory.newValue, q.phNewValue)
                .add(projectHistory.extraInfo, q.phExtraInfo)
                .add(min(projectHistory.id).over().partitionBy(partition_1), q.phMinID).add(users.id, q.uID)
                .add(users.deleted, q.uDeleted).add(users.lastModified, q.uLastModified)
                .add(users.userName, q.uUserName).add(users.pwrd, q.uPwrd)
                .add(users.locationId, q.uLocationID).add(users.lastName, q.uLastName)
                .add(users.firstName, q.uFirstName).add(users.email, q.uEmail)
                .add(users.guaranteedAccess, q.uGuaranteedAccess).add(users.phoneNumber, q.uPhoneNumber)
                .add(users.mobileNumber, q.uMobileNumber).add(users.userFunction, q.uFunction)
                .add(users.activeUntil, q.uActiveUntil).add(users.registeredUser, q.uRegisteredUser)
                .add(users.avatarFilename, q.uAvatarFilename).add(users.avatarID, q.uAvatarID)
                .add(users.timezoneId, q.uTimezoneID).add(users.creationDate, q.uCreationDate)
                .add(delegator.id, q.delID).add(delegator.userName, q.delUserName)
                .add(delegator.firstName, q.delFirstName).add(delegator.lastName, q.delLastName)
                .add(delegator.email, q.delEmail).add(delegator.activeUntil, q.delActiveUntil)
                .add(delegator.registeredUser, q.delRegisteredUser).add(delegator.deleted, q.delDeleted)
                .build();
        // The inner join on operatorId drops history rows that have no matching user. The left
        // join keeps rows whose delegatorId is null or unmatched, and leaves their del* columns
        // null.
        return query()
                .select(selection_1)
                .from(projectHistory).join(users).on(projectHistory.operatorId.eq(users.id)).leftJoin(delegator)
                .on(projectHistory.delegatorId.eq(delegator.id));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.USERS, TableSpecification.PROJECT_HISTORY);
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
