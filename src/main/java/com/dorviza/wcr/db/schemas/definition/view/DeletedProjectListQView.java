/*
 * Defines a view listing deleted projects together with their manager, where the manager is either
 * a user or a group. getQuery builds two selects over the projects table, one for user-managed and
 * one for group-managed projects, and unions them into one column layout. The dependency methods
 * report the four tables those selects read, and no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDeletedProjectListQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DeletedProjectListQView extends QView {

    @Override
    public QDeletedProjectListQView getTable() {
        return QDeletedProjectListQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QDeletedProjectListQView q = getTable();

        // The projects object is shared by both selects below, while each select gets its own
        // project-status table object.
        final QUsersTable users = new QUsersTable();
        final QProjectsTable projects = new QProjectsTable();
        final QProjectStatusesTable projectStatuses = new QProjectStatusesTable();
        // Column order must match selection2 position by position, since a union lines columns up
        // by position. The group columns are null here because this branch joins the manager to
        // users.
        final QList selection1 = list()
            .add(users.id, q.uID)
            .add(users.userName, q.uUsername)
            .add(users.lastName, q.uLastname)
            .add(users.firstName, q.uFirstname)
            .add(users.activeUntil, q.uActiveUntil)
            .add(users.registeredUser, q.uRegisteredUser)
            .add(users.avatarFilename, q.uAvatarFilename)
            .add(users.avatarID, q.uAvatarID)
            .add(users.timezoneId, q.uTimezoneID)
            .add(users.creationDate, q.uCreationDate)
            .addNull(q.gID)
            .addNull(q.gGroupName)
            .add(projects.id, q.pID)
            .add(projects.lastModified, q.pLastModified)
            .add(projects.projectName, q.pProjectName)
            .add(projects.managerId, q.pManagerID)
            .add(projects.description, q.pDescription)
            .add(projects.thumbnailUrl, q.pThumbnailURL)
            .add(projects.thumbnailFPID, q.pThumbnailFPID)
            .add(projects.isTemplate, q.pIsTemplate)
            .add(projects.modifiedDate, q.pModifiedDate)
            .add(projects.createdDate, q.pCreatedDate)
            .add(projects.creatorId, q.pCreatorID)
            .add(projects.creatorDelegateId, q.pCreatorDelegateID)
            .add(projects.statusId, q.pStatusID)
            .add(projects.dueDate, q.pDueDate)
            .add(projects.dueDateAttributeID, q.pDueDateAttributeID)
            .add(projects.dueDateOffset, q.pDueDateOffset)
            .add(projects.groupPM, q.pGroupPM)
            .add(projectStatuses.isActiveFlag, q.pIsProjectStatusActive)
            .add(projects.customerId, q.pCustomerID)
            .add(projects.locationId, q.pLocationID)
            .add(projects.salespersonId, q.pSalespersonID)
            .add(projects.categoryId, q.pCategoryID)
            .add(projects.projectPriority, q.pProjectPriority)
            .build();

        // In the first branch managerId is read as a user id. A project lands here when groupPM is
        // false or null, and only when the project is deleted and the managing user is not.
        // Example: a deleted project with groupPM null and managerId 12 appears with user 12's
        // columns and null group columns, provided user 12 exists and is not deleted. In both
        // branches the status join is inner, so a project whose statusId matches no status row is
        // left out.
        final WCRQuery<?> subquery1 = query()
            .select(selection1)
            .from(projects)
            .join(users).on(projects.managerId.eq(users.id))
            .join(projectStatuses).on(projects.statusId.eq(projectStatuses.id))
            .where(projects.deleted.isTrue()
                .and(users.deleted.isFalse())
                .and(projects.groupPM.isFalse().or(projects.groupPM.isNull()))
            );

        final QGroupsTable groups = new QGroupsTable();
        final QProjectStatusesTable projectStatuses2 = new QProjectStatusesTable();
        // Mirror of selection1: the ten user columns become null and the group columns are filled,
        // keeping the same count and order so the union stays aligned.
        final QList selection2 = list()
            .addNull(q.uID)
            .addNull(q.uUsername)
            .addNull(q.uLastname)
            .addNull(q.uFirstname)
            .addNull(q.uActiveUntil)
            .addNull(q.uRegisteredUser)
            .addNull(q.uAvatarFilename)
            .addNull(q.uAvatarID)
            .addNull(q.uTimezoneID)
            .addNull(q.uCreationDate)
            .add(groups.id, q.gID)
            .add(groups.groupName, q.gGroupName)
            .add(projects.id, q.pID)
            .add(projects.lastModified, q.pLastModified)
            .add(projects.projectName, q.pProjectName)
            .add(projects.managerId, q.pManagerID)
            .add(projects.description, q.pDescription)
            .add(projects.thumbnailUrl, q.pThumbnailURL)
            .add(projects.thumbnailFPID, q.pThumbnailFPID)
            .add(projects.isTemplate, q.pIsTemplate)
            .add(projects.modifiedDate, q.pModifiedDate)
            .add(projects.createdDate, q.pCreatedDate)
            .add(projects.creatorId, q.pCreatorID)
            .add(projects.creatorDelegateId, q.pCreatorDelegateID)
            .add(projects.statusId, q.pStatusID)
            .add(projects.dueDate, q.pDueDate)
            .add(projects.dueDateAttributeID, q.pDueDateAttributeID)
            .add(projects.dueDateOffset, q.pDueDateOffset)
            .add(projects.groupPM, q.pGroupPM)
            .add(projectStatuses2.isActiveFlag, q.pIsProjectStatusActive)
            .add(projects.customerId, q.pCustomerID)
            .add(projects.locationId, q.pLocationID)
            .add(projects.salespersonId, q.pSalespersonID)
            .add(projects.categoryId, q.pCategoryID)
            .add(projects.projectPriority, q.pProjectPriority)
            .build();

        // In the second branch managerId is read as a group id, only for projects whose groupPM is
        // true. Projects whose managing group is deleted are left out. Because the branches test
        // groupPM true against false-or-null, a project passes the flag test of at most one
        // branch.
        final WCRQuery<?> subquery2 = query()
            .select(selection2)
            .from(projects)
            .join(groups).on(projects.managerId.eq(groups.id))
            .join(projectStatuses2).on(projects.statusId.eq(projectStatuses2.id))
            .where(projects.groupPM.isTrue().and(projects.deleted.isTrue()).and(groups.deleted.isFalse()));

        // UNION ALL adds no duplicate check.
        return subquery1.unionAll(subquery2);
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Lists the four tables read by both branches combined. Views and procedures are empty
        // because the query reads only tables.
        return List.of(TableSpecification.PROJECT_STATUSES, TableSpecification.USERS, TableSpecification.GROUPS, TableSpecification.PROJECTS);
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
