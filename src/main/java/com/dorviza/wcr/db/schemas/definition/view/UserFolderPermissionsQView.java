/*
 * Builds a view row for each pairing of a user's folder permission with that same user's project
 * permission in the same project, alongside the user's details and the folder's details. Most pr
 * columns come from the folder permission row. prT and prCB come from the project permission row,
 * and the admin flag comes from calling IS_ADMIN on the user. The dependency methods name the four
 * joined tables and the IS_ADMIN procedure.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QUserFolderPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.table.QFolderUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectFolderTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

//DESCRIPTION:
//Shows the folder permissions of each user together with the user's project
// permissions, the user details and the folder details.
public class UserFolderPermissionsQView extends QView {

    @Override
    public QUserFolderPermissionsQView getTable() {
        return QUserFolderPermissionsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QUserFolderPermissionsQView q = getTable();

        QFolderUserPermissionsTable folderUserPermissions = new QFolderUserPermissionsTable();
        // The project permission row contributes only prT and prCB. Otherwise it acts as a filter:
        // a folder permission with no matching project permission is dropped.
        QProjectUserPermissionsTable projectUserPermissions = new QProjectUserPermissionsTable();
        QUsersTable users = new QUsersTable();
        QProjectFolderTable projectFolder = new QProjectFolderTable();
        // Every pr column except prT and prCB reads from the folder permission row. The admin flag
        // calls IS_ADMIN with that row's userId.
        QList selection_1 = list()
                .add(folderUserPermissions.id, q.prID)
                .add(folderUserPermissions.deleted, q.prDeleted)
                .add(folderUserPermissions.lastModified, q.prLastModified)
                .add(folderUserPermissions.userMemberId, q.prMemberID)
                .add(folderUserPermissions.projectId, q.prProjectID)
                .add(folderUserPermissions.folderId, q.prFolderID)
                .add(folderUserPermissions.userId, q.prUserID)
                .add(folderUserPermissions.v, q.prV)
                .add(folderUserPermissions.a, q.prA)
                .add(folderUserPermissions.u, q.prU)
                .add(folderUserPermissions.d, q.prD)
                .add(folderUserPermissions.cH, q.prCH)
                .add(folderUserPermissions.sA, q.prSA)
                .add(folderUserPermissions.dL, q.prDL)
                .add(projectUserPermissions.t, q.prT)
                .add(folderUserPermissions.cA, q.prCA)
                .add(projectUserPermissions.cB, q.prCB)
                .add(intFunction(ProcedureSpecification.IS_ADMIN, folderUserPermissions.userId), q.prIsAdmin)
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
                .add(projectFolder.id, q.fFolderID)
                .add(projectFolder.deleted, q.fDeleted)
                .add(projectFolder.lastModified, q.fLastModified)
                .add(projectFolder.folderName, q.fFolderName)
                .add(projectFolder.description, q.fDescription)
                .add(projectFolder.thumbnailUrl, q.fThumbnailUrl)
                .add(projectFolder.thumbnailFPID, q.fThumbnailFPID)
                .build();

        // All joins here are inner. A folder permission drops out if its user or folder row is
        // missing, or if no project permission has the same projectId and the same userId. The
        // user match sits in where rather than in the on clause, which gives the same rows for
        // inner joins. Example: if a user has two project permission rows for project 5, each of
        // that user's folder permissions in project 5 appears twice.
        return query()
                .select(selection_1)
                .from(users)
                .join(folderUserPermissions).on(users.id.eq(folderUserPermissions.userId))
                .join(projectFolder).on(folderUserPermissions.folderId.eq(projectFolder.id))
                .join(projectUserPermissions).on(folderUserPermissions.projectId.eq(projectUserPermissions.projectId))
                .where(folderUserPermissions.userId.eq(projectUserPermissions.userId));
    }

    /**
     * The four tables that getQuery joins.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.USERS,
                TableSpecification.PROJECT_FOLDER,
                TableSpecification.FOLDER_USER_PERMISSIONS,
                TableSpecification.PROJECT_USER_PERMISSIONS
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    /**
     * IS_ADMIN is listed because selection_1 calls it through intFunction.
     */
    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return List.of(ProcedureSpecification.IS_ADMIN);
    }
}
