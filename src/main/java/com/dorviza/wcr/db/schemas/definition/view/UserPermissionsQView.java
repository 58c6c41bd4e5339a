/*
 * Defines a view that joins each user to their project permission rows and adds a computed admin
 * value. getQuery selects every listed permission column and every listed user column. It also
 * selects the result of the IS_ADMIN procedure applied to the permission row's user id. Because
 * that procedure is part of the select, procedureDependencies declares it alongside the two tables
 * in tableDependencies.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QUserPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class UserPermissionsQView extends QView {

  @Override
  public QUserPermissionsQView getTable() {
    return QUserPermissionsQView.TABLE;
  }

  @Override
  protected WCRQuery<?> getQuery() {
    QUserPermissionsQView q = getTable();
    QProjectUserPermissionsTable projectUserPermissions = new QProjectUserPermissionsTable();
    QUsersTable users = new QUsersTable();
    // Permission columns are copied under a pr prefix and user columns under a u prefix. The
    // intFunction entry builds a call to IS_ADMIN with the permission row's userId as its argument
    // and places the result in prIsAdmin, so the value is computed for each returned row.
    QList selection = list()
        .add(projectUserPermissions.id, q.prID)
        .add(projectUserPermissions.deleted, q.prDeleted)
        .add(projectUserPermissions.lastModified, q.prLastModified)
        .add(projectUserPermissions.userMemberId, q.prMemberID)
        .add(projectUserPermissions.projectId, q.prProjectID)
        .add(projectUserPermissions.userId, q.prUserID)
        .add(projectUserPermissions.v, q.prV)
        .add(projectUserPermissions.a, q.prA)
        .add(projectUserPermissions.u, q.prU)
        .add(projectUserPermissions.d, q.prD)
        .add(projectUserPermissions.cH, q.prCH)
        .add(projectUserPermissions.sA, q.prSA)
        .add(projectUserPermissions.dL, q.prDL)
        .add(projectUserPermissions.t, q.prT)
        .add(projectUserPermissions.cA, q.prCA)
        .add(projectUserPermissions.cB, q.prCB)
        .add(intFunction(ProcedureSpecification.IS_ADMIN, projectUserPermissions.userId), q.prIsAdmin)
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
    // No where clause follows the join, so unlike the other user views, rows are returned whatever
    // the deleted flags of the user or the permission row.
    return query().select(selection)
        .from(users)
        .join(projectUserPermissions).on(users.id.eq(projectUserPermissions.userId));
  }

  @Override
  public List<TableSpecification> tableDependencies() {
    return List.of(TableSpecification.USERS, TableSpecification.PROJECT_USER_PERMISSIONS);
  }

  @Override
  public List<ViewSpecification> viewDependencies() {
    return Collections.emptyList();
  }

  /**
   * Lists IS_ADMIN because the selection calls it through intFunction; this list and
   * tableDependencies stay in step with what getQuery uses.
   */
  @Override
  public List<ProcedureSpecification> procedureDependencies() {
    return List.of(ProcedureSpecification.IS_ADMIN);
  }
}
