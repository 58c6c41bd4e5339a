/*
 * Builds a view that lists each favorite-project entry with its project, the project status's
 * active flag, the customer company and the project's manager. The manager is a user or a group
 * depending on the project's group flag. getQuery builds two selects over the same project rows
 * and unions them. The first joins the manager ID to users for projects whose group flag is false
 * or null; the second joins it to groups where the flag is true. Both selections fill the same
 * view columns of getTable in the same order, with nulls on the side that does not apply, and the
 * dependency methods name the six tables read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QFavoriteProjectsQView;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QFavoriteProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class FavoriteProjectsQView extends QView
{
    @Override
    public QFavoriteProjectsQView getTable()
    {
        // The generated view definition whose columns are the targets of every selection entry
        // below; getQuery fetches it once and uses it for both branches.
        return QFavoriteProjectsQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery()
    {
        QFavoriteProjectsQView q = getTable();

        // Fresh table paths for the first branch; the second branch creates its own favorite,
        // status and company paths but reuses the same projects path.
        QFavoriteProjectsTable favoriteProjects = new QFavoriteProjectsTable();
        QUsersTable users = new QUsersTable();
        QProjectsTable projects = new QProjectsTable();
        QProjectStatusesTable projectStatuses = new QProjectStatusesTable();
        QCompaniesTable companies = new QCompaniesTable();

        // Each entry pairs a source column with a view column. Order matters because a union
        // matches columns by position, so every add or addNull here needs a counterpart at the
        // same place in selection2, and the user block here lines up with the null user block
        // there.
        QList selection1 = list()
            .add(favoriteProjects.id, q.fID)
            .add(favoriteProjects.deleted, q.fDeleted)
            .add(favoriteProjects.lastModified, q.fLastModified)
            .add(favoriteProjects.projectId, q.fProjectID)
            .add(favoriteProjects.userId, q.fUserID)
            .add(favoriteProjects.addedDate, q.fAddedDate)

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

            .addNull(q.gID)
            .addNull(q.gDeleted)
            .addNull(q.gLastModified)
            .addNull(q.gGroupName)

            .add(projects.id, q.pID)
            .add(projects.deleted, q.pDeleted)
            .add(projects.lastModified, q.pLastModified)
            .add(projects.projectName, q.pProjectName)
            .add(projects.managerId, q.pManagerID)
            .add(projects.description, q.pDescription)
            .add(projects.thumbnailUrl, q.pThumbnailUrl)
            .add(projects.thumbnailFPID, q.pThumbnailFPID)
            .add(projects.isTemplate, q.pIsTemplate)
            .add(projects.customerId, q.pCustomerID)
            .add(projects.locationId, q.pLocationID)
            .add(projects.salespersonId, q.pSalespersonID)
            .add(projects.modifiedDate, q.pModifiedDate)
            .add(projects.categoryId, q.pCategoryID)
            .add(projects.createdDate, q.pCreatedDate)
            .add(projects.creatorId, q.pCreatorID)
            .add(projects.creatorDelegateId, q.pCreatorDelegateID)
            .add(projects.statusId, q.pStatusID)
            .add(projects.dueDate, q.pDueDate)
            .add(projects.dueDateAttributeID, q.pDueDateAttributeID)
            .add(projects.dueDateOffset, q.pDueDateOffset)
            .add(projects.groupPM, q.pGroupPM)
            .add(projects.projectPriority, q.pProjectPriority)

            .add(projectStatuses.isActiveFlag, q.pIsProjectStatusActive)

            .add(companies.id, q.cID)
            .add(companies.deleted, q.cDeleted)
            .add(companies.lastModified, q.cLastModified)
            .add(companies.companyName, q.cCompanyName)
            .add(companies.legalName, q.cLegalName)
            .add(companies.menuID, q.cMenuID)
            .build();

        // The left join on companies keeps projects whose customer ID matches no company, leaving
        // the c columns null. The inner joins drop projects that have no favorite entry, no user
        // matching the manager ID, or no status row, and they give one row per favorite entry. The
        // where clause treats null as not group-managed, so a project with groupPM null and
        // managerId 42 takes its manager columns from user 42 here.
        WCRQuery<?> select1 = query()
            .select(selection1)
            .from(projects).leftJoin(companies).on(projects.customerId.eq(companies.id))
                .join(favoriteProjects).on(projects.id.eq(favoriteProjects.projectId))
                .join(users).on(projects.managerId.eq(users.id))
                .join(projectStatuses).on(projects.statusId.eq(projectStatuses.id))
            .where(projects.groupPM.isFalse().or(projects.groupPM.isNull()));


        // Paths for the group-managed branch; projects is deliberately the same path as in the
        // first branch, since both branches read the same project columns.
        QFavoriteProjectsTable favoriteProjects2 = new QFavoriteProjectsTable();
        QGroupsTable groups = new QGroupsTable();
        QProjectStatusesTable projectStatuses2 = new QProjectStatusesTable();
        QCompaniesTable companies2 = new QCompaniesTable();

        // Mirrors selection1 column by column, with the user columns null and the group columns
        // filled instead. Within one branch, the u fields and the g fields are therefore never
        // both populated.
        QList selection2 = list()
            .add(favoriteProjects2.id, q.fID)
            .add(favoriteProjects2.deleted, q.fDeleted)
            .add(favoriteProjects2.lastModified, q.fLastModified)
            .add(favoriteProjects2.projectId, q.fProjectID)
            .add(favoriteProjects2.userId, q.fUserID)
            .add(favoriteProjects2.addedDate, q.fAddedDate)

            .addNull(q.uID)
            .addNull(q.uDeleted)
            .addNull(q.uLastModified)
            .addNull(q.uUserName)
            .addNull(q.uPwrd)
            .addNull(q.uLocationID)
            .addNull(q.uLastName)
            .addNull(q.uFirstName)
            .addNull(q.uEmail)
            .addNull(q.uGuaranteedAccess)
            .addNull(q.uPhoneNumber)
            .addNull(q.uMobileNumber)
            .addNull(q.uFunction)
            .addNull(q.uActiveUntil)
            .addNull(q.uRegisteredUser)
            .addNull(q.uAvatarFilename)
            .addNull(q.uAvatarID)
            .addNull(q.uTimezoneID)
            .addNull(q.uCreationDate)

            .add(groups.id, q.gID)
            .add(groups.deleted, q.gDeleted)
            .add(groups.lastModified, q.gLastModified)
            .add(groups.groupName, q.gGroupName)

            .add(projects.id, q.pID)
            .add(projects.deleted, q.pDeleted)
            .add(projects.lastModified, q.pLastModified)
            .add(projects.projectName, q.pProjectName)
            .add(projects.managerId, q.pManagerID)
            .add(projects.description, q.pDescription)
            .add(projects.thumbnailUrl, q.pThumbnailUrl)
            .add(projects.thumbnailFPID, q.pThumbnailFPID)
            .add(projects.isTemplate, q.pIsTemplate)
            .add(projects.customerId, q.pCustomerID)
            .add(projects.locationId, q.pLocationID)
            .add(projects.salespersonId, q.pSalespersonID)
            .add(projects.modifiedDate, q.pModifiedDate)
            .add(projects.categoryId, q.pCategoryID)
            .add(projects.createdDate, q.pCreatedDate)
            .add(projects.creatorId, q.pCreatorID)
            .add(projects.creatorDelegateId, q.pCreatorDelegateID)
            .add(projects.statusId, q.pStatusID)
            .add(projects.dueDate, q.pDueDate)
            .add(projects.dueDateAttributeID, q.pDueDateAttributeID)
            .add(projects.dueDateOffset, q.pDueDateOffset)
            .add(projects.groupPM, q.pGroupPM)
            .add(projects.projectPriority, q.pProjectPriority)

            .add(projectStatuses2.isActiveFlag, q.pIsProjectStatusActive)

            .add(companies2.id, q.cID)
            .add(companies2.deleted, q.cDeleted)
            .add(companies2.lastModified, q.cLastModified)
            .add(companies2.companyName, q.cCompanyName)
            .add(companies2.legalName, q.cLegalName)
            .add(companies2.menuID, q.cMenuID)
            .build();

        // Same join shape as select1, but managerId is matched against groups, so in this branch
        // it holds a group ID. isTrue excludes both false and null, which makes the two where
        // conditions disjoint: a project with groupPM true appears only here, and any other value
        // only in the first branch.
        WCRQuery<?> select2 = query()
            .select(selection2)
            .from(projects).leftJoin(companies2).on(projects.customerId.eq(companies2.id))
                .join(favoriteProjects2).on(projects.id.eq(favoriteProjects2.projectId))
                .join(groups).on(projects.managerId.eq(groups.id))
                .join(projectStatuses2).on(projects.statusId.eq(projectStatuses2.id))
            .where(projects.groupPM.isTrue());


        // Combines the two branches. Because their filters do not overlap, each favorite entry
        // yields rows from at most one branch, and from none if its manager ID matches no user or
        // group of the required kind.
        return select1.union(select2);
    }

    @Override
    public List<TableSpecification> tableDependencies()
    {
        // Every table either branch reads; GROUPS is needed only by the second branch and USERS
        // only by the first.
        return List.of(
            TableSpecification.FAVORITE_PROJECTS,
            TableSpecification.PROJECT_STATUSES,
            TableSpecification.COMPANIES,
            TableSpecification.USERS,
            TableSpecification.GROUPS,
            TableSpecification.PROJECTS
        );
    }

    @Override
    public List<ViewSpecification> viewDependencies()
    {
        // Empty because both branches select from base tables only; no procedure is called either,
        // which is why procedureDependencies is also empty.
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies()
    {
        return Collections.emptyList();
    }
}
