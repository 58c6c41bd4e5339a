/*
 * Defines a view that lists non-deleted projects together with their manager, where the manager is
 * either a user or a group. getQuery builds two selects over the projects table and joins them
 * with UNION ALL. One select fills the user columns and nulls the group columns, and the other
 * does the reverse. A project's groupPM flag decides which select returns it, so the two never
 * return the same project row. The dependency methods report the four tables the query reads and
 * declare no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QAdminProjectListQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class AdminProjectListQView extends QView {

    public AdminProjectListQView() {
    }

    @Override
    public QAdminProjectListQView getTable() {
        // Returns the shared generated column model; getQuery uses its fields as the target
        // columns for both branches.
        return QAdminProjectListQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QAdminProjectListQView q = getTable();
        final QUsersTable users = new QUsersTable();
        final QProjectsTable projects = new QProjectsTable();
        final QProjectStatusesTable projectStatuses = new QProjectStatusesTable();

        // Each add pairs a source column with the view column it fills, and addNull fills a view
        // column with null. UNION ALL matches columns by position, so both branch selections must
        // name the same view columns in the same order and number. A column added here must be
        // added at the same position in groupProjectSelection.
        final QList userProjectSelection = list()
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

        // In the user-managed branch, managerId is matched against users.id, and a project
        // qualifies when groupPM is false or null. A project whose flag was never set is therefore
        // treated as user-managed. The inner joins drop any project whose manager user is missing
        // or deleted, or whose statusId has no matching status row.
        WCRQuery<?> userProjectQuery = query().select(userProjectSelection)
                .from(projects)
                .join(users).on(projects.managerId.eq(users.id))
                .join(projectStatuses).on(projects.statusId.eq(projectStatuses.id))
                .where(projects.deleted.isFalse()
                        .and(users.deleted.isFalse())
                        .and(projects.groupPM.isFalse().or(projects.groupPM.isNull())));

        final QGroupsTable groups = new QGroupsTable();
        // The group branch joins its own status table instance instead of reusing projectStatuses
        // from the user branch.
        final QProjectStatusesTable groupProjectStatuses = new QProjectStatusesTable();

        // Mirrors userProjectSelection, with the user columns nulled and the group ID and name
        // filled. The project columns are identical, and the status active flag comes from this
        // branch's own status join.
        final QList groupProjectSelection = list()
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
                .add(groupProjectStatuses.isActiveFlag, q.pIsProjectStatusActive)
                .add(projects.customerId, q.pCustomerID)
                .add(projects.locationId, q.pLocationID)
                .add(projects.salespersonId, q.pSalespersonID)
                .add(projects.categoryId, q.pCategoryID)
                .add(projects.projectPriority, q.pProjectPriority)
                .build();

        // In the group-managed branch, the same managerId column is matched against groups.id, but
        // only when groupPM is true. Example: a project with groupPM true and managerId equal to a
        // group's ID appears once, with gID set and every u column null. With groupPM null, the
        // same project would be looked up among users instead.
        WCRQuery<?> groupProjectQuery = query().select(groupProjectSelection)
                .from(projects)
                .join(groups).on(projects.managerId.eq(groups.id))
                .join(groupProjectStatuses).on(projects.statusId.eq(groupProjectStatuses.id))
                .where(projects.groupPM.isTrue().and(projects.deleted.isFalse())
                        .and(groups.deleted.isFalse()));

        // UNION ALL keeps rows without any duplicate check. A true groupPM excludes a row from the
        // first branch and admits it to the second, so no project is returned by both.
        return userProjectQuery.unionAll(groupProjectQuery);
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // These are the four tables joined in getQuery; a table added to the query belongs in this
        // list too.
        return List.of(
                TableSpecification.PROJECT_STATUSES,
                TableSpecification.USERS,
                TableSpecification.GROUPS,
                TableSpecification.PROJECTS
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        // The query reads only tables, so no view or procedure dependencies are declared.
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }

}
