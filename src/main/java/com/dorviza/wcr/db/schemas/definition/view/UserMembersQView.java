/*
 * Defines a view listing project memberships together with the full row of the member user.
 * getQuery starts from users and joins the project user member rows whose user id equals the
 * user's id. It keeps only pairs where neither row is marked deleted. A user who belongs to three
 * projects therefore appears in three rows. View columns carry an m prefix for membership columns
 * and a u prefix for user columns.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QUserMembersQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class UserMembersQView extends QView {

  @Override
  public QUserMembersQView getTable() {
    return QUserMembersQView.TABLE;
  }

  @Override
  protected WCRQuery<?> getQuery() {
    QUserMembersQView q = getTable();
    QProjectUserMembersTable projectUserMembers = new QProjectUserMembersTable();
    QUsersTable users = new QUsersTable();
    // The membership role id is copied as is; no role table is joined, so this view carries no
    // role name or description.
    QList selection = list()
        .add(projectUserMembers.id, q.mID)
        .add(projectUserMembers.deleted, q.mDeleted)
        .add(projectUserMembers.lastModified, q.mLastModified)
        .add(projectUserMembers.projectId, q.mProjectID)
        .add(projectUserMembers.userId, q.mUserID)
        .add(projectUserMembers.roleID, q.mRoleID)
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
    // Both deleted checks are needed: the join alone would keep deleted memberships of active
    // users as well as memberships of deleted users.
    return query().select(selection)
        .from(users)
        .join(projectUserMembers).on(users.id.eq(projectUserMembers.userId))
        .where(projectUserMembers.deleted.isFalse().and(users.deleted.isFalse()));
  }

  /**
   * Lists both tables read by getQuery. No procedure is called, so procedureDependencies returns
   * an empty list.
   */
  @Override
  public List<TableSpecification> tableDependencies() {
    return List.of(TableSpecification.USERS, TableSpecification.PROJECT_USER_MEMBERS);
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
