/*
 * Builds a view that lists download formats together with the user permission rows on them and the
 * user each permission belongs to. It also adds a per-row admin flag, computed by calling the
 * IS_ADMIN procedure on the permission's userId. Users are inner-joined to their permission rows,
 * and that result is right-joined to the formats, so every format appears at least once. The
 * dependency methods list the three tables and the one procedure that the query uses.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QUserDownloadPermissionsQView;
import com.dorviza.wcr.db.schemas.definition.table.QDownloadFormatsTable;
import com.dorviza.wcr.db.schemas.definition.table.QDownloadUserPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

/**
 * Each row is either one user permission on a format with its user, or a lone format whose user
 * and permission columns are null.
 */
public class UserDownloadPermissionsQView extends QView {

    @Override
    public QUserDownloadPermissionsQView getTable() {
        return QUserDownloadPermissionsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QUserDownloadPermissionsQView q = getTable();

        QDownloadUserPermissionsTable downloadUserPermissions = new QDownloadUserPermissionsTable();
        QDownloadFormatsTable downloadFormats = new QDownloadFormatsTable();
        QUsersTable users = new QUsersTable();
        // The admin column is computed per row by passing the permission's userId to IS_ADMIN; in
        // a row for a format with no permission, that argument is null.
        QList selection_1 = list()
                .add(downloadUserPermissions.id, q.duprID)
                .add(downloadUserPermissions.deleted, q.duprDeleted)
                .add(downloadUserPermissions.lastModified, q.duprLastModified)
                .add(downloadUserPermissions.formatId, q.duprFormatID)
                .add(downloadUserPermissions.userId, q.duprUserID)
                .add(downloadUserPermissions.granted, q.duprGranted)
                .add(intFunction(ProcedureSpecification.IS_ADMIN, downloadUserPermissions.userId), q.duprIsAdmin)
                .add(downloadFormats.id, q.dfID)
                .add(downloadFormats.deleted, q.dfDeleted)
                .add(downloadFormats.lastModified, q.dfLastModified)
                .add(downloadFormats.formatName, q.dfFormatName)
                .add(downloadFormats.shortName, q.dfShortName)
                .add(downloadFormats.docTypeID, q.dfDocTypeID)
                .add(downloadFormats.enabled, q.dfEnabled)
                .add(downloadFormats.caching, q.dfCaching)
                .add(downloadFormats.presetID, q.dfPresetID)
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

        // The join order matters. Users join permissions first, which drops any permission whose
        // userId matches no user; the right join then keeps every format. Example: a format with
        // no permissions gives one row with its df columns set and all dupr and u columns null. A
        // format with permissions for two existing users gives two rows.
        return query()
                .select(selection_1)
                .from(users)
                .join(downloadUserPermissions).on(users.id.eq(downloadUserPermissions.userId))
                .rightJoin(downloadFormats).on(downloadFormats.id.eq(downloadUserPermissions.formatId));
    }

    /**
     * The three tables that getQuery joins.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.USERS,
                TableSpecification.DOWNLOAD_FORMATS,
                TableSpecification.DOWNLOAD_USER_PERMISSIONS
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
