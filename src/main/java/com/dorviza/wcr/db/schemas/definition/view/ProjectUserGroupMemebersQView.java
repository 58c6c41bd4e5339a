/*
 * Builds a view that adds the group's name and status and the user's full profile to each row of
 * the ProjectUserGroupIDs view. getQuery reads the generated QProjectUserGroupIDsQView as a
 * source, joins users and groups by id, and keeps rows whose user and group are both non-deleted.
 * viewDependencies records that the query reads that view in addition to the two tables.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectUserGroupIDsQView;
import com.dorviza.wcr.db.generated.definition.view.QProjectUserGroupMemebersQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectUserGroupMemebersQView extends QView {

    @Override
    public QProjectUserGroupMemebersQView getTable() {
        return QProjectUserGroupMemebersQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QProjectUserGroupMemebersQView q = getTable();
        // A fresh instance of the generated view type serves as the source alias for the inner
        // view's uID, pID and gID columns.
        QProjectUserGroupIDsQView vProjectUserGroupIDsQ = new QProjectUserGroupIDsQView();
        QGroupsTable groups = new QGroupsTable();
        QUsersTable users = new QUsersTable();
        // ugUserID and uID always carry the same value, because the join requires
        // vProjectUserGroupIDsQ.uID to equal users.id.
        QList selection = list()
            .add(vProjectUserGroupIDsQ.uID, q.ugUserID)
            .add(vProjectUserGroupIDsQ.pID, q.pID)
            .add(vProjectUserGroupIDsQ.gID, q.gID)
            .add(groups.deleted, q.gDeleted)
            .add(groups.lastModified, q.gLastModified)
            .add(groups.groupName, q.gGroupName)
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
        // Rows stay per group: a user reaching project P through groups G1 and G2 gives two rows
        // that differ in gID and group name. distinct removes only fully identical rows. The inner
        // view already drops deleted membership links, so this where clause adds the user and
        // group checks, which leaves uDeleted and gDeleted always false.
        return query()
            .select(selection)
            .distinct()
            .from(vProjectUserGroupIDsQ)
            .join(users).on(vProjectUserGroupIDsQ.uID.eq(users.id))
            .join(groups).on(vProjectUserGroupIDsQ.gID.eq(groups.id))
            .where(
                users.deleted.isFalse()
                    .and(groups.deleted.isFalse())
            );
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Lists only tables read directly here; the membership tables are reached through
        // PROJECT_USER_GROUP_IDS_Q, named in viewDependencies.
        return List.of(TableSpecification.USERS, TableSpecification.GROUPS);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return List.of(ViewSpecification.PROJECT_USER_GROUP_IDS_Q);
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
