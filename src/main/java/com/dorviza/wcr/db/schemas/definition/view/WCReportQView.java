/*
 * Defines a view with one row per combination of a non-deleted report, its creator, each group
 * permitted on that report and each member of that group. getQuery starts from the reports table
 * and chains left joins, so every non-deleted report appears even when later joins find no match.
 * tableDependencies names the five tables this query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QWCReportQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCReportsGroupPermissionsTable;
import com.dorviza.wcr.db.schemas.definition.table.QWCReportsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

/**
 * Representation of database WCReport view, that provides all not deleted wc reports with their creator
 * and the group permissions and group members of each report.
 */
public class WCReportQView extends QView {

    @Override
    public QWCReportQView getTable(){
        return QWCReportQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QWCReportQView q = getTable();

        final QWCReportsTable wCReports = new QWCReportsTable();
        final QUsersTable users = new QUsersTable();
        final QWCReportsGroupPermissionsTable wCReportsGroupPermissions = new QWCReportsGroupPermissionsTable();
        final QGroupsTable groups = new QGroupsTable();
        final QUsersInGroupTable usersInGroup = new QUsersInGroupTable();

        // Report fields carry the r prefix, creator fields the u prefix and permission fields the
        // g prefix, where gUserID is one member of the permitted group. Rows multiply across the
        // joins: a report permitted to 2 groups with 3 members each yields 6 rows, each repeating
        // the report and creator columns.
        final QList selection =
                list()
                .add(wCReports.id, q.rID)
                .add(wCReports.deleted, q.rDeleted)
                .add(wCReports.lastModified, q.rLastModified)
                .add(wCReports.reportName, q.rReportName)
                .add(wCReports.reportDescription, q.rDescription)
                .add(wCReports.jspPageName, q.rJspPageName)
                .add(wCReports.creatorId, q.rCreatorID)
                .add(wCReports.format, q.rFormat)
                .add(wCReports.type, q.rType)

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

                .add(wCReportsGroupPermissions.groupID, q.gGroupID)
                .add(groups.isRole, q.gIsRole)
                .add(usersInGroup.userId, q.gUserID)

                .build();

        // The deleted checks on joined tables sit in the ON clauses rather than in where, so a
        // report whose permissions, groups or members are all deleted still appears once, with
        // nulls in those columns; checks placed in where would drop such reports. Members are
        // matched on the permission's groupID, not on groups.id, so gUserID can be set while
        // gIsRole is null when the group row itself is deleted. The creator join has no deleted
        // check, so a deleted creator is still returned, with uDeleted true.
        return query().select(selection)
                      .from(wCReports)
                      .leftJoin(users).on(users.id.eq(wCReports.creatorId))
                      .leftJoin(wCReportsGroupPermissions).on(wCReports.id.eq(wCReportsGroupPermissions.reportID)
                              .and(wCReportsGroupPermissions.deleted.isFalse()))
                      .leftJoin(groups).on(wCReportsGroupPermissions.groupID.eq(groups.id)
                              .and(groups.deleted.isFalse()))
                      .leftJoin(usersInGroup).on(wCReportsGroupPermissions.groupID.eq(usersInGroup.groupId)
                              .and(usersInGroup.deleted.isFalse()))
                      .where(wCReports.deleted.isFalse());
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.WC_REPORTS_GROUP_PERMISSIONS, TableSpecification.WC_REPORTS, TableSpecification.USERS_IN_GROUP,
                TableSpecification.USERS, TableSpecification.GROUPS);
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
