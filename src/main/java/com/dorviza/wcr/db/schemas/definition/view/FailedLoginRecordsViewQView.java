/*
 * Defines a view of failed login records, each extended with the matching user's details where
 * such a user exists. getQuery left-joins users to the records by user name rather than by id. It
 * maps every selected column onto the generated view path that getTable returns, and
 * tableDependencies names the two tables read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QFailedLoginRecordsViewQView;
import com.dorviza.wcr.db.schemas.definition.table.QFailedLoginRecordsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.TableSpecification.FAILED_LOGIN_RECORDS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.USERS;

public class FailedLoginRecordsViewQView extends QView {

  @Override
  public QFailedLoginRecordsViewQView getTable() {
    return QFailedLoginRecordsViewQView.TABLE;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected WCRQuery<?> getQuery() {
    QFailedLoginRecordsViewQView q = getTable();

    QFailedLoginRecordsTable failedLoginRecords = new QFailedLoginRecordsTable();
    QUsersTable users = new QUsersTable();

    // The flr* columns come from the login record and the u* columns from the user; the user
    // columns are null when no user has the recorded name.
    QList selection = list().add(failedLoginRecords.id, q.flrID)
        .add(failedLoginRecords.loginTime, q.flrLoginTime)
        .add(failedLoginRecords.userName, q.flrUserName)
        .add(failedLoginRecords.sSOIId, q.flrSSOIID)
        .add(failedLoginRecords.loginMethod, q.flrLoginMethod)
        .add(failedLoginRecords.failCause, q.flrFailCause)
        .add(failedLoginRecords.iPAddress, q.flrIPAddress)
        .add(failedLoginRecords.lastModified, q.flrLastModified)
        .add(failedLoginRecords.deleted, q.flrDeleted)
        .add(users.id, q.uID)
        .add(users.userName, q.uUserName)
        .add(users.firstName, q.uFirstName)
        .add(users.lastName, q.uLastName)
        .add(users.email, q.uEmail)
        .add(users.deleted, q.uDeleted)
        .add(users.activeUntil, q.uActiveUntil)
        .add(users.registeredUser, q.uRegisteredUser)
        .add(users.avatarFilename, q.uAvatarFilename)
        .add(users.avatarID, q.uAvatarID)
        .add(users.timezoneId, q.uTimezoneID)
        .add(users.creationDate, q.uCreationDate)
        .build();

    // No deleted filter is applied to either side, so deleted records appear and a deleted user
    // still matches. If several user rows share a name, the record repeats once per match.
    return query().select(selection)
        .from(failedLoginRecords)
        .leftJoin(users).on(users.userName.eq(failedLoginRecords.userName));
  }

  @Override
  public List<TableSpecification> tableDependencies() {
    return List.of(FAILED_LOGIN_RECORDS, USERS);
  }

  @Override
  public List<ViewSpecification> viewDependencies() {
    // Empty because the query reads base tables only.
    return Collections.emptyList();
  }

  @Override
  public List<ProcedureSpecification> procedureDependencies() {
    return Collections.emptyList();
  }
}
