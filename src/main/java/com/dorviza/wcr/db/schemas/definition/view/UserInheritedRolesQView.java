/*
 * Defines a view of each user combined with each of their group memberships and each role row of
 * that group, exposing the selected columns of all three rows. getQuery goes from users to group
 * memberships by user id, and from there to group role rows by group id. It keeps only rows where
 * none of the three is marked deleted. Role definitions are not joined, so a role appears only as
 * grRoleID. The dependency methods name the three tables read and no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QUserInheritedRolesQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupRolesTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class UserInheritedRolesQView extends QView {

  @Override
  public QUserInheritedRolesQView getTable() {
    return QUserInheritedRolesQView.TABLE;
  }

  @Override
  protected WCRQuery<?> getQuery() {
    QUserInheritedRolesQView q = getTable();
    QUsersTable users = new QUsersTable();
    QUsersInGroupTable usersInGroup = new QUsersInGroupTable();
    QGroupRolesTable groupRoles = new QGroupRolesTable();
    // View columns carry the prefix of their source table (u, ug, gr). The three deleted columns
    // selected here are always false in results, because the filter below drops any row whose flag
    // is not false.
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
        .add(usersInGroup.id, q.ugID)
        .add(usersInGroup.deleted, q.ugDeleted)
        .add(usersInGroup.lastModified, q.ugLastModified)
        .add(usersInGroup.userId, q.ugUserID)
        .add(usersInGroup.groupId, q.ugGroupID)
        .add(groupRoles.id, q.grID)
        .add(groupRoles.deleted, q.grDeleted)
        .add(groupRoles.lastModified, q.grLastModified)
        .add(groupRoles.groupId, q.grGroupID)
        .add(groupRoles.roleId, q.grRoleID)
        .build();
    // Each join multiplies rows: a user in two groups that grant three roles each produces six
    // rows, all repeating the same user columns.
    return query().select(selection)
        .from(users)
        .join(usersInGroup).on(users.id.eq(usersInGroup.userId))
        .join(groupRoles).on(groupRoles.groupId.eq(usersInGroup.groupId))
        .where(users.deleted.isFalse().and(usersInGroup.deleted.isFalse()).and(groupRoles.deleted.isFalse()));
  }

  @Override
  public List<TableSpecification> tableDependencies() {
    return List.of(TableSpecification.USERS_IN_GROUP, TableSpecification.USERS, TableSpecification.GROUP_ROLES);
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
