/*
 * Builds a view that pairs each project with the user treated as its manager, plus the active flag
 * of its status. getQuery unions two branches. Projects whose groupPM is false or null join their
 * managerId directly to a user. Projects with groupPM true treat managerId as a group id and yield
 * one row per non-deleted membership whose user id appears in a role subquery. Both branches fill
 * the same view columns from their own table instances.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QOwnProjectsQView;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUserRolesTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class OwnProjectsQView extends QView {
    @Override
    public QOwnProjectsQView getTable() {
        return QOwnProjectsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        // getTable supplies the view's own column paths, which are used here only as targets of
        // the two select lists.
        final QOwnProjectsQView qOwnProjects = getTable();

        final QUsersTable qUsers = new QUsersTable();

        final QProjectsTable qProjects = new QProjectsTable();

        final QProjectStatusesTable qProjectStatuses = new QProjectStatusesTable();

        // These second users and statuses instances serve only the group branch, whose select list
        // and joins refer to them instead of qUsers and qProjectStatuses.
        final QUsersTable qUsersForGroup = new QUsersTable();

        final QProjectStatusesTable qProjectStatusesForGroup = new QProjectStatusesTable();

        final QUsersInGroupTable qUsersInGroup = new QUsersInGroupTable();

        // The role table is read only inside the subquery below and is never joined into a branch.
        final QUserRolesTable qUserRoles = new QUserRolesTable();


        // The order here defines the view layout: user columns mapped to u-prefixed names, project
        // columns to p-prefixed names, then the status flag. groupPmProperties must list the same
        // view columns in the same order, or the union rows would not line up.
        final QList projectProperties = list().
            add(qUsers.id, qOwnProjects.uID).
            add(qUsers.deleted, qOwnProjects.uDeleted).
            add(qUsers.lastModified, qOwnProjects.uLastModified).
            add(qUsers.userName, qOwnProjects.uUserName).
            add(qUsers.pwrd, qOwnProjects.uPwrd).
            add(qUsers.locationId, qOwnProjects.uLocationID).
            add(qUsers.lastName, qOwnProjects.uLastName).
            add(qUsers.firstName, qOwnProjects.uFirstName).
            add(qUsers.email, qOwnProjects.uEmail).
            add(qUsers.guaranteedAccess, qOwnProjects.uGuaranteedAccess).
            add(qUsers.phoneNumber, qOwnProjects.uPhoneNumber).
            add(qUsers.mobileNumber, qOwnProjects.uMobileNumber).
            add(qUsers.userFunction, qOwnProjects.uFunction).
            add(qUsers.activeUntil, qOwnProjects.uActiveUntil).
            add(qUsers.registeredUser, qOwnProjects.uRegisteredUser).
            add(qUsers.avatarFilename, qOwnProjects.uAvatarFilename).
            add(qUsers.avatarID, qOwnProjects.uAvatarID).
            add(qUsers.timezoneId, qOwnProjects.uTimezoneID).
            add(qUsers.creationDate, qOwnProjects.uCreationDate).
            add(qProjects.id, qOwnProjects.pID).
            add(qProjects.deleted, qOwnProjects.pDeleted).
            add(qProjects.lastModified, qOwnProjects.pLastModified).
            add(qProjects.projectName, qOwnProjects.pProjectName).
            add(qProjects.managerId, qOwnProjects.pManagerID).
            add(qProjects.description, qOwnProjects.pDescription).
            add(qProjects.thumbnailUrl, qOwnProjects.pThumbnailUrl).
            add(qProjects.thumbnailFPID, qOwnProjects.pThumbnailFPID).
            add(qProjects.isTemplate, qOwnProjects.pIsTemplate).
            add(qProjects.customerId, qOwnProjects.pCustomerID).
            add(qProjects.locationId, qOwnProjects.pLocationID).
            add(qProjects.salespersonId, qOwnProjects.pSalespersonID).
            add(qProjects.modifiedDate, qOwnProjects.pModifiedDate).
            add(qProjects.categoryId, qOwnProjects.pCategoryID).
            add(qProjects.createdDate, qOwnProjects.pCreatedDate).
            add(qProjects.creatorId, qOwnProjects.pCreatorID).
            add(qProjects.creatorDelegateId, qOwnProjects.pCreatorDelegateID).
            add(qProjects.statusId, qOwnProjects.pStatusID).
            add(qProjects.dueDate, qOwnProjects.pDueDate).
            add(qProjects.dueDateAttributeID, qOwnProjects.pDueDateAttributeID).
            add(qProjects.dueDateOffset, qOwnProjects.pDueDateOffset).
            add(qProjects.groupPM, qOwnProjects.pGroupPM).
            add(qProjects.projectPriority, qOwnProjects.pProjectPriority).
            add(qProjectStatuses.isActiveFlag, qOwnProjects.pIsProjectStatusActive).build();

        // Inner joins mean a project whose managerId or statusId matches no row is absent from
        // this branch. No deleted flags are filtered; uDeleted and pDeleted are exposed as
        // columns. A null groupPM counts as not group-managed, so such projects take this branch
        // rather than the group branch.
        final WCRQuery<?> projectsQuery = query().
            select(projectProperties).
            from(qProjects).
                join(qUsers).
                on(qProjects.managerId.eq(qUsers.id)).
                join(qProjectStatuses).
                on(qProjects.statusId.eq(qProjectStatuses.id)).
            where(qProjects.groupPM.isFalse().or(qProjects.groupPM.isNull()));

        // Same view columns as projectProperties, but the user fields come from the member row, so
        // pManagerID still holds the group id while uID holds the member's user id.
        final QList groupPmProperties = list().
            add(qUsersForGroup.id, qOwnProjects.uID).
            add(qUsersForGroup.deleted, qOwnProjects.uDeleted).
            add(qUsersForGroup.lastModified, qOwnProjects.uLastModified).
            add(qUsersForGroup.userName, qOwnProjects.uUserName).
            add(qUsersForGroup.pwrd, qOwnProjects.uPwrd).
            add(qUsersForGroup.locationId, qOwnProjects.uLocationID).
            add(qUsersForGroup.lastName, qOwnProjects.uLastName).
            add(qUsersForGroup.firstName, qOwnProjects.uFirstName).
            add(qUsersForGroup.email, qOwnProjects.uEmail).
            add(qUsersForGroup.guaranteedAccess, qOwnProjects.uGuaranteedAccess).
            add(qUsersForGroup.phoneNumber, qOwnProjects.uPhoneNumber).
            add(qUsersForGroup.mobileNumber, qOwnProjects.uMobileNumber).
            add(qUsersForGroup.userFunction, qOwnProjects.uFunction).
            add(qUsersForGroup.activeUntil, qOwnProjects.uActiveUntil).
            add(qUsersForGroup.registeredUser, qOwnProjects.uRegisteredUser).
            add(qUsersForGroup.avatarFilename, qOwnProjects.uAvatarFilename).
            add(qUsersForGroup.avatarID, qOwnProjects.uAvatarID).
            add(qUsersForGroup.timezoneId, qOwnProjects.uTimezoneID).
            add(qUsersForGroup.creationDate, qOwnProjects.uCreationDate).
            add(qProjects.id, qOwnProjects.pID).
            add(qProjects.deleted, qOwnProjects.pDeleted).
            add(qProjects.lastModified, qOwnProjects.pLastModified).
            add(qProjects.projectName, qOwnProjects.pProjectName).
            add(qProjects.managerId, qOwnProjects.pManagerID).
            add(qProjects.description, qOwnProjects.pDescription).
            add(qProjects.thumbnailUrl, qOwnProjects.pThumbnailUrl).
            add(qProjects.thumbnailFPID, qOwnProjects.pThumbnailFPID).
            add(qProjects.isTemplate, qOwnProjects.pIsTemplate).
            add(qProjects.customerId, qOwnProjects.pCustomerID).
            add(qProjects.locationId, qOwnProjects.pLocationID).
            add(qProjects.salespersonId, qOwnProjects.pSalespersonID).
            add(qProjects.modifiedDate, qOwnProjects.pModifiedDate).
            add(qProjects.categoryId, qOwnProjects.pCategoryID).
            add(qProjects.createdDate, qOwnProjects.pCreatedDate).
            add(qProjects.creatorId, qOwnProjects.pCreatorID).
            add(qProjects.creatorDelegateId, qOwnProjects.pCreatorDelegateID).
            add(qProjects.statusId, qOwnProjects.pStatusID).
            add(qProjects.dueDate, qOwnProjects.pDueDate).
            add(qProjects.dueDateAttributeID, qOwnProjects.pDueDateAttributeID).
            add(qProjects.dueDateOffset, qOwnProjects.pDueDateOffset).
            add(qProjects.groupPM, qOwnProjects.pGroupPM).
            add(qProjects.projectPriority, qOwnProjects.pProjectPriority).
            add(qProjectStatusesForGroup.isActiveFlag, qOwnProjects.pIsProjectStatusActive).build();

        // Subquery of user ids that hold role "00001_0000000002" through a non-deleted role row.
        // It is used with IN, so a user listed twice here still gives one row per membership, not
        // one per role row.
        final WCRQuery<String> adminRoleUserIds = query().select(qUserRoles.userId).
                from(qUserRoles).
            where(qUserRoles.roleId.eq("00001_0000000002").
                and(qUserRoles.deleted.isFalse()));

        // Walks from project to group membership to member user to status. Example: a groupPM
        // project whose managerId names a group with three non-deleted memberships, two of whose
        // users appear in the role subquery, yields two rows, both with the same pID. Only the
        // membership's deleted flag is filtered; member deletion shows in uDeleted.
        final WCRQuery<?> groupPmQuery = query().
            select(groupPmProperties).
                from(qProjects).
                join(qUsersInGroup).
                on(qProjects.managerId.eq(qUsersInGroup.groupId)).
                join(qUsersForGroup).
                on(qUsersInGroup.userId.eq(qUsersForGroup.id)).
                join(qProjectStatusesForGroup).
                on(qProjects.statusId.eq(qProjectStatusesForGroup.id)).
            where(qProjects.groupPM.isTrue().
                and(qUsersInGroup.deleted.isFalse()).
                and(qUsersForGroup.id.in(adminRoleUserIds)));

        // UNION ALL keeps every row, so a group-managed project appears once per qualifying
        // member. The branches split on groupPM true versus false or null, so no project is
        // counted by both.
        return projectsQuery.unionAll(groupPmQuery);
    }

    /**
     * One entry per table either branch reads; the query uses no views or procedures.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
            TableSpecification.PROJECT_STATUSES,
            TableSpecification.USERS_IN_GROUP,
            TableSpecification.USERS,
            TableSpecification.USER_ROLES,
            TableSpecification.PROJECTS);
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
