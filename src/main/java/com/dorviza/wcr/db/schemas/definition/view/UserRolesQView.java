/*
 * Defines a view of directly assigned roles: each user joined through user role rows to the role
 * definition that each row points at. getQuery keeps only rows in which the user, the assignment
 * and the role definition are all not deleted. It selects the user's columns, the assignment's id,
 * deleted and last-modified columns, and the role definition's columns. The assignment's own user
 * and role ids are not selected. They are still available as uID and rID, which the join
 * conditions make equal to them.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QUserRolesQView;
import com.dorviza.wcr.db.schemas.definition.table.QRoleDefinitionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserRolesTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class UserRolesQView extends QView {

  @Override
  public QUserRolesQView getTable() {
    return QUserRolesQView.TABLE;
  }

  @Override
  protected WCRQuery<?> getQuery() {
    QUserRolesQView q = getTable();
    QUsersTable users = new QUsersTable();
    QUserRolesTable userRoles = new QUserRolesTable();
    QRoleDefinitionsTable roleDefinitions = new QRoleDefinitionsTable();
    // A user with two assigned roles yields two rows that repeat the same user columns and differ
    // only in the ur and r columns.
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
        .add(userRoles.id, q.urID)
        .add(userRoles.deleted, q.urDeleted)
        .add(userRoles.lastModified, q.urLastModified)
        .add(roleDefinitions.id, q.rID)
        .add(roleDefinitions.deleted, q.rDeleted)
        .add(roleDefinitions.lastModified, q.rLastModified)
        .add(roleDefinitions.defName, q.rDefName)
        .add(roleDefinitions.description, q.rDescription)
        .add(roleDefinitions.companyId, q.rCompanyID)
        .build();
    // Users link to assignments by userId, and assignments link to definitions by roleId. The
    // three deleted checks make uDeleted, urDeleted and rDeleted false in every returned row.
    return query().select(selection)
        .from(users)
        .join(userRoles).on(users.id.eq(userRoles.userId))
        .join(roleDefinitions).on(userRoles.roleId.eq(roleDefinitions.id))
        .where(users.deleted.isFalse().and(userRoles.deleted.isFalse()).and(roleDefinitions.deleted.isFalse()));
  }

  /**
   * Names the same three tables the query reads, listed in a different order from the from and
   * join clauses.
   */
  @Override
  public List<TableSpecification> tableDependencies() {
    return List.of(TableSpecification.ROLE_DEFINITIONS, TableSpecification.USERS, TableSpecification.USER_ROLES);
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
