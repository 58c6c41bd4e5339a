/*
 * Builds a view of live group memberships, each with the member's user details and the group's
 * name. Rows are skipped when the user, the group or the membership itself is marked deleted.
 * getQuery joins memberships to users and groups, then groups by every other selected column, so
 * duplicate memberships collapse into one row whose ID is the largest membership ID. The
 * dependency methods name the three tables read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QFindUserInGroupView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class FindUserInGroupView extends QView
{
    @Override
    public QFindUserInGroupView getTable()
    {
        // The generated view definition whose columns are the targets of the selection below.
        return QFindUserInGroupView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery()
    {
        QFindUserInGroupView q = getTable();

        QUsersInGroupTable usersInGroup = new QUsersInGroupTable();
        QUsersTable users = new QUsersTable();
        QGroupsTable groups = new QGroupsTable();
        
        // max over the membership ID is the only aggregate. For example, two membership rows with
        // IDs 7 and 12 for the same user and group, with all other selected values equal, come out
        // as one row with id 12.
        QList selection1 = list()
            .add(max(usersInGroup.id), q.id)
            .add(usersInGroup.deleted, q.deleted)
            .add(usersInGroup.lastModified, q.lastModified)
            .add(users.userName, q.username)
            .add(users.lastName, q.lastname)
            .add(users.firstName, q.firstname)
            .add(users.email, q.email)
            .add(users.activeUntil, q.uActiveUntil)
            .add(users.registeredUser, q.uRegisteredUser)
            .add(users.avatarFilename, q.uAvatarFilename)
            .add(users.avatarID, q.uAvatarID)
            .add(users.ownerID, q.uOwnerID)
            .add(users.timezoneId, q.uTimezoneID)
            .add(users.creationDate, q.uCreationDate)
            .add(groups.groupName, q.groupname)
            .add(usersInGroup.userId, q.userID)
            .add(usersInGroup.groupId, q.groupID)
            .add(usersInGroup.groupManager, q.groupManager)
            .build();

        // The inner joins drop memberships whose user or group ID matches nothing. The group-by
        // list must hold every non-aggregated selected column. Because lastModified is among them,
        // duplicates edited at different times stay separate rows, while deleted is always false
        // after the where filter.
        return query()
            .select(selection1)
            .from(usersInGroup)
                .join(users).on(usersInGroup.userId.eq(users.id))
                .join(groups).on(usersInGroup.groupId.eq(groups.id))
                .where(users.deleted.isFalse()
                    .and(groups.deleted.isFalse())
                    .and(usersInGroup.deleted.isFalse()))
                .groupBy(users.userName,
                    users.lastName,
                    users.firstName,
                    groups.groupName,
                    users.email,
                    users.activeUntil,
                    users.registeredUser,
                    users.avatarFilename,
                    users.avatarID,
                    users.ownerID,
                    users.timezoneId,
                    users.creationDate,
                    usersInGroup.userId,
                    usersInGroup.groupId,
                    usersInGroup.groupManager,
                    usersInGroup.deleted,
                    usersInGroup.lastModified);

    }

    @Override
    public List<TableSpecification> tableDependencies()
    {
        // The three tables joined above; no views or procedures are used, so the other two lists
        // are empty.
        return List.of(TableSpecification.USERS_IN_GROUP, TableSpecification.USERS, TableSpecification.GROUPS);
    }

    @Override
    public List<ViewSpecification> viewDependencies()
    {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies()
    {
        return Collections.emptyList();
    }
}
