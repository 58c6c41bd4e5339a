/*
 * Defines a database view that lists project group memberships, each with its group, its optional
 * role group and its optional assigned user. getQuery builds the select from those tables and maps
 * each source column onto a column of the generated QGroupMembersQView type that getTable returns.
 * The three dependency methods declare what that query reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QGroupMembersQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class GroupMembersQView extends QView {

    @Override
    public QGroupMembersQView getTable() {
        return QGroupMembersQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        // The view's own column expressions are the targets of every add below, so q has to be the
        // instance returned by getTable.
        final QGroupMembersQView q = getTable();
        final QProjectGroupMembersTable projectGroupMembers = new QProjectGroupMembersTable();
        final QGroupsTable groups = new QGroupsTable();
        // GROUPS is joined twice, once as the membership's group and once as its role. The second
        // instance therefore gets its own alias "Role_Groups"; two instances under one default
        // alias would make the role join collide with the group join in SQL.
        final QGroupsTable roleGroups = new QGroupsTable("Role_Groups");
        final QUsersTable users = new QUsersTable();
        // Each add pairs a source column with a view column. The view column prefixes m, g, rg and
        // u match, in that order, the membership, group, role group and user tables.
        final QList selection = list()
                .add(projectGroupMembers.id, q.mID)
                .add(projectGroupMembers.deleted, q.mDeleted)
                .add(projectGroupMembers.lastModified, q.mLastModified)
                .add(projectGroupMembers.projectId, q.mProjectID)
                .add(projectGroupMembers.groupId, q.mGroupID)
                .add(projectGroupMembers.roleID, q.mRoleID)
                .add(projectGroupMembers.assigneeID, q.mAssigneeID)
                .add(groups.id, q.gID)
                .add(groups.deleted, q.gDeleted)
                .add(groups.lastModified, q.gLastModified)
                .add(groups.groupName, q.gGroupName)
                .add(groups.visType, q.gVisType)
                .add(groups.isRole, q.gIsRole)
                .add(roleGroups.id, q.rgID)
                .add(roleGroups.deleted, q.rgDeleted)
                .add(roleGroups.lastModified, q.rgLastModified)
                .add(roleGroups.groupName, q.rgGroupName)
                .add(roleGroups.visType, q.rgVisType)
                .add(roleGroups.viewerWorkspace, q.rgViewerWorkspace)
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
        // The inner join drops memberships whose group id matches no group row. The two left joins
        // keep memberships with no role or no assignee and leave the rg and u columns null for
        // them. Only the membership's deleted flag is filtered, so deleted groups, role groups and
        // users still come through with their deleted flags selected.
        return query()
                .select(selection)
                .from(projectGroupMembers)
                .join(groups).on(projectGroupMembers.groupId.eq(groups.id))
                .leftJoin(roleGroups).on(projectGroupMembers.roleID.eq(roleGroups.id))
                .leftJoin(users).on(projectGroupMembers.assigneeID.eq(users.id))
                .where(projectGroupMembers.deleted.isFalse());
    }

    /**
     * GROUPS appears once here although the query reads it under two aliases.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.PROJECT_GROUP_MEMBERS,
                TableSpecification.USERS,
                TableSpecification.GROUPS
        );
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
