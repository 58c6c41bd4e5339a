/*
 * Defines a view of role assignments per project, combining roles given directly to users with
 * roles given through project group memberships. Both branches of getQuery fill the same view
 * columns from getTable, in the same order: project, role group, an assignment type marker, the
 * user's columns and the member group's columns. The marker is "U" in the direct branch and "G" in
 * the group branch. The direct branch fills the member-group columns with nulls. tableDependencies
 * names the four tables the query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectRoleAssignmentsQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class ProjectRoleAssignmentsQView extends QView {

    @Override
    public QProjectRoleAssignmentsQView getTable() {
        return QProjectRoleAssignmentsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QProjectRoleAssignmentsQView q = getTable();
        final QProjectUserMembersTable projectUserMembers = new QProjectUserMembersTable();
        final QGroupsTable groups = new QGroupsTable();
        // The same groups and users references serve both branches. In the first branch groups is
        // the role. In the second branch groups is the member group, and rG holds the role.
        final QUsersTable users = new QUsersTable();
        // A direct assignment has no member group, so the five g* columns are nulls, which keeps
        // the column count and order equal to selection_2. Only membership rows are filtered on
        // deleted; the group and user deleted flags are exposed as columns.
        final QList selection_1 = list().add(projectUserMembers.projectId, q.pID).add(groups.id, q.rgID)
                .add(groups.deleted, q.rgDeleted).add(groups.lastModified, q.rgLastModified)
                .add(groups.groupName, q.rgGroupName).add(groups.visType, q.rgVisType)
                .addString("U", q.rgAssignmentType).add(users.id, q.uID).add(users.deleted, q.uDeleted)
                .add(users.lastModified, q.uLastModified).add(users.userName, q.uUserName)
                .add(users.pwrd, q.uPwrd).add(users.locationId, q.uLocationID)
                .add(users.lastName, q.uLastName).add(users.firstName, q.uFirstName)
                .add(users.email, q.uEmail).add(users.guaranteedAccess, q.uGuaranteedAccess)
                .add(users.phoneNumber, q.uPhoneNumber).add(users.mobileNumber, q.uMobileNumber)
                .add(users.userFunction, q.uFunction).add(users.activeUntil, q.uActiveUntil)
                .add(users.registeredUser, q.uRegisteredUser).add(users.avatarFilename, q.uAvatarFilename)
                .add(users.avatarID, q.uAvatarID).add(users.timezoneId, q.uTimezoneID)
                .add(users.creationDate, q.uCreationDate).addNull(q.gID).addNull(q.gDeleted)
                .addNull(q.gLastModified).addNull(q.gGroupName).addNull(q.gVisType).build();
        // Listing several tables in from and putting the join conditions in where acts as inner
        // joins. A membership whose role or user has no matching row is left out, as is one with a
        // null roleID.
        final WCRQuery<?> select_1 = query()
                .select(selection_1)
                .from(projectUserMembers, groups, users)
                .where(projectUserMembers.roleID.isNotNull().and(projectUserMembers.roleID.eq(groups.id))
                        .and(projectUserMembers.userId.eq(users.id))
                        .and(projectUserMembers.deleted.isFalse()));
        final QProjectGroupMembersTable projectGroupMembers = new QProjectGroupMembersTable();
        // This alias lets the role group be joined alongside the member group, since both come
        // from GROUPS.
        final QGroupsTable rG = new QGroupsTable("RG");
        final QList selection_2 = list().add(projectGroupMembers.projectId, q.pID).add(rG.id, q.rgID)
                .add(rG.deleted, q.rgDeleted).add(rG.lastModified, q.rgLastModified)
                .add(rG.groupName, q.rgGroupName).add(rG.visType, q.rgVisType)
                .addString("G", q.rgAssignmentType).add(users.id, q.uID).add(users.deleted, q.uDeleted)
                .add(users.lastModified, q.uLastModified).add(users.userName, q.uUserName)
                .add(users.pwrd, q.uPwrd).add(users.locationId, q.uLocationID)
                .add(users.lastName, q.uLastName).add(users.firstName, q.uFirstName)
                .add(users.email, q.uEmail).add(users.guaranteedAccess, q.uGuaranteedAccess)
                .add(users.phoneNumber, q.uPhoneNumber).add(users.mobileNumber, q.uMobileNumber)
                .add(users.userFunction, q.uFunction).add(users.activeUntil, q.uActiveUntil)
                .add(users.registeredUser, q.uRegisteredUser).add(users.avatarFilename, q.uAvatarFilename)
                .add(users.avatarID, q.uAvatarID).add(users.timezoneId, q.uTimezoneID)
                .add(users.creationDate, q.uCreationDate).add(groups.id, q.gID)
                .add(groups.deleted, q.gDeleted).add(groups.lastModified, q.gLastModified)
                .add(groups.groupName, q.gGroupName).add(groups.visType, q.gVisType).build();
        // The role and member group joins are inner, but the user join is left. A group membership
        // with no assignee, or with an unmatched assigneeID, still appears with null u* columns.
        final WCRQuery<?> select_2 = query()
                .select(selection_2)
                .from(projectGroupMembers).join(rG).on(projectGroupMembers.roleID.eq(rG.id)).join(groups)
                .on(projectGroupMembers.groupId.eq(groups.id)).leftJoin(users)
                .on(projectGroupMembers.assigneeID.eq(users.id))
                .where(projectGroupMembers.roleID.isNotNull().and(projectGroupMembers.deleted.isFalse()));
        // unionAll keeps every row of both branches without removing duplicates. A direct row and
        // a group row can still be told apart by rgAssignmentType.
        return select_1.unionAll(select_2);
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.PROJECT_GROUP_MEMBERS, TableSpecification.PROJECT_USER_MEMBERS,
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
