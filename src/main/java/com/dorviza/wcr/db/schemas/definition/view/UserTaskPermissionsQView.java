/*
 * Defines a database view that joins each user to their project task permission rows. Each row
 * carries all permission columns and all user columns side by side, plus a per-row admin flag
 * computed by the IS_ADMIN procedure. getQuery builds the select, and the three dependency methods
 * name the tables and the procedure that this query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QUserTaskPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectTaskUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class UserTaskPermissionsQView extends QView {

    @Override
    public QUserTaskPermissionsQView getTable(){
        return QUserTaskPermissionsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QUserTaskPermissionsQView q = getTable();

        final QProjectTaskUserPermissionsTable projectTaskUserPermissions = new QProjectTaskUserPermissionsTable();
        final QUsersTable users = new QUsersTable();

        // Each add pairs a source expression with the view column that receives it. prtIsAdmin is
        // not a stored column: it is computed by calling IS_ADMIN with the permission row's
        // userId, so it is evaluated once for every joined row.
        final QList selection =
                list()
                .add(projectTaskUserPermissions.id, q.prtID)
                .add(projectTaskUserPermissions.deleted, q.prtDeleted)
                .add(projectTaskUserPermissions.lastModified, q.prtLastModified)
                .add(projectTaskUserPermissions.userMemberId, q.prtUserMemberID)
                .add(projectTaskUserPermissions.projectId, q.prtProjectID)
                .add(projectTaskUserPermissions.userId, q.prtUserID)
                .add(projectTaskUserPermissions.step, q.prtStep)
                .add(projectTaskUserPermissions.templateStep, q.prtTemplateStep)
                .add(projectTaskUserPermissions.fTP, q.prtFTP)
                .add(projectTaskUserPermissions.deliverable, q.prtDeliverable)
                .add(intFunction(ProcedureSpecification.IS_ADMIN, projectTaskUserPermissions.userId), q.prtIsAdmin)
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

        // The inner join on users.id = userId leaves out users with no permission row and
        // permission rows whose user does not exist, and a user with three permission rows appears
        // three times. No deleted condition is applied to either table, so rows of both tables
        // appear whatever their deleted value, which is exposed through prtDeleted and uDeleted.
        return query().select(selection)
                      .from(users)
                      .join(projectTaskUserPermissions).on(users.id.eq(projectTaskUserPermissions.userId));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.PROJECT_TASK_USER_PERMISSIONS, TableSpecification.USERS);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // IS_ADMIN is listed because the selection calls it through intFunction, so the view's
        // query refers to that procedure.
        return List.of(ProcedureSpecification.IS_ADMIN);
    }
}
