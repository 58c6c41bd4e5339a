/*
 * Builds a database view with one row per project group member entry, carrying the project's
 * columns, its status's active flag, its customer company, and its manager. The manager is a user
 * or a group depending on projects.groupPM. getQuery builds two selects whose columns line up by
 * position and combines them with union. The first select covers a groupPM that is false or null,
 * reading projects.managerId as a user id. The second covers a groupPM that is true, reading it as
 * a group id. The dependency methods name the six tables the two selects read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectGroupMembersQView;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

public class ProjectGroupMembersQView extends QView {
    @Override
    public QProjectGroupMembersQView getTable() {
        return QProjectGroupMembersQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        // q is the target for both branches of the union. Each branch maps the same 67 view
        // columns in the same order: 5 m*, 33 p*, 19 u*, 4 g* and 6 c*. Adding, removing or moving
        // a column in one list without doing the same in the other would break that alignment.
        final QProjectGroupMembersQView q = getTable();
        // These paths serve the user branch. The group branch declares its own member, status and
        // company paths but reuses this same projects path.
        final QProjectGroupMembersTable projectGroupMembers = new QProjectGroupMembersTable();
        final QProjectsTable projects = new QProjectsTable();
        final QProjectStatusesTable projectStatuses = new QProjectStatusesTable();
        // In this branch users is inner-joined on projects.managerId, so managerId is read as a
        // user id. A project whose managerId matches no user is left out of this branch.
        // projectStatuses is also inner-joined, so a project with no matching status row is
        // dropped as well.
        final QUsersTable users = new QUsersTable();
        // Companies is left-joined on customerId in both branches. A project without a matching
        // customer still appears, with its c* columns null. The member table, by contrast, is
        // inner-joined, so a project with no member rows never appears, and a project with n
        // member rows appears n times.
        final QCompaniesTable companies = new QCompaniesTable();

        // Projects managed by a single user: group columns are left empty
        final WCRQuery<?> memberUserQuery = query()
                .select(
                        list()
                                .add(projectGroupMembers.id, q.mID)
                                .add(projectGroupMembers.deleted, q.mDeleted)
                                .add(projectGroupMembers.lastModified, q.mLastModified)
                                .add(projectGroupMembers.projectId, q.mProjectID)
                                .add(projectGroupMembers.groupId, q.mGroupID)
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
                                .add(projectStatuses.isActiveFlag, q.pIsProjectStatusActive)
                                .add(projects.projectCreationForm, q.pProjectCreationForm)
                                .add(projects.srcProjectID, q.pSrcProjectID)
                                .add(projects.srcTemplateId, q.pSrcTemplateID)
                                .add(projects.dOCLIBTEMPLATEID, q.pDocLibTemplateID)
                                .add(projects.docLibTemplateType, q.pDocLibTemplateType)
                                .add(projects.autoNamePrefix, q.pAutoNamePrefix)
                                .add(projects.autoNameSuffix, q.pAutoNameSuffix)
                                .add(projects.autoNameCounterLength, q.pAutoNameCounterLength)
                                .add(projects.autoNameOption, q.pAutoNameOption)
                                .add(projects.projectPriority, q.pProjectPriority)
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
                                .add(companies.id, q.cID)
                                .add(companies.deleted, q.cDeleted)
                                .add(companies.lastModified, q.cLastModified)
                                .add(companies.companyName, q.cCompanyName)
                                .add(companies.legalName, q.cLegalName)
                                .add(companies.menuID, q.cMenuID)
                                .build()
                )
                .from(projects)
                .leftJoin(companies).on(projects.customerId.eq(companies.id))
                .join(projectGroupMembers).on(projects.id.eq(projectGroupMembers.projectId))
                .join(users).on(projects.managerId.eq(users.id))
                .join(projectStatuses).on(projects.statusId.eq(projectStatuses.id))
                .where(projects.groupPM.isFalse()
                        .or(projects.groupPM.isNull()));

        // Path objects for the group branch. Projects is not redeclared, so both selects read
        // projects through the same path object.
        final QProjectGroupMembersTable groupProjectGroupMembers = new QProjectGroupMembersTable();
        final QProjectStatusesTable groupProjectStatuses = new QProjectStatusesTable();
        // Groups is inner-joined on projects.managerId here, so the same column that the user
        // branch matches against users.id is matched against groups.id. A group-managed project
        // whose managerId matches no group is left out of the view.
        final QGroupsTable groups = new QGroupsTable();
        final QCompaniesTable groupCompanies = new QCompaniesTable();

        // Projects managed by a group: user columns are left empty
        final WCRQuery<?> groupQuery = query()
                .select(
                        list()
                                .add(groupProjectGroupMembers.id, q.mID)
                                .add(groupProjectGroupMembers.deleted, q.mDeleted)
                                .add(groupProjectGroupMembers.lastModified, q.mLastModified)
                                .add(groupProjectGroupMembers.projectId, q.mProjectID)
                                .add(groupProjectGroupMembers.groupId, q.mGroupID)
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
                                .add(groupProjectStatuses.isActiveFlag, q.pIsProjectStatusActive)
                                .add(projects.projectCreationForm, q.pProjectCreationForm)
                                .add(projects.srcProjectID, q.pSrcProjectID)
                                .add(projects.srcTemplateId, q.pSrcTemplateID)
                                .add(projects.dOCLIBTEMPLATEID, q.pDocLibTemplateID)
                                .add(projects.docLibTemplateType, q.pDocLibTemplateType)
                                .add(projects.autoNamePrefix, q.pAutoNamePrefix)
                                .add(projects.autoNameSuffix, q.pAutoNameSuffix)
                                .add(projects.autoNameCounterLength, q.pAutoNameCounterLength)
                                .add(projects.autoNameOption, q.pAutoNameOption)
                                .add(projects.projectPriority, q.pProjectPriority)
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
                                .add(groupCompanies.id, q.cID)
                                .add(groupCompanies.deleted, q.cDeleted)
                                .add(groupCompanies.lastModified, q.cLastModified)
                                .add(groupCompanies.companyName, q.cCompanyName)
                                .add(groupCompanies.legalName, q.cLegalName)
                                .add(groupCompanies.menuID, q.cMenuID)
                                .build()
                )
                .from(projects)
                .leftJoin(groupCompanies).on(projects.customerId.eq(groupCompanies.id))
                .join(groupProjectGroupMembers).on(projects.id.eq(groupProjectGroupMembers.projectId))
                .join(groups).on(projects.managerId.eq(groups.id))
                .join(groupProjectStatuses).on(projects.statusId.eq(groupProjectStatuses.id))
                .where(projects.groupPM.isTrue());

        // The two where clauses split projects by groupPM, so each project feeds at most one
        // branch. Take a project with groupPM null, managerId 12 and two member rows. isTrue fails
        // on null, so the project yields two rows from the user branch, with user 12's u* columns
        // and null g* columns, and nothing from the group branch. The same project with groupPM
        // true would instead yield two rows with null u* columns and group 12's g* columns.
        return memberUserQuery.union(groupQuery);
    }

    /**
     * Matches the six tables joined across both branches: statuses, group members, companies,
     * users, groups and projects. Users is read only by the first branch and groups only by the
     * second.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.PROJECT_STATUSES,
                TableSpecification.PROJECT_GROUP_MEMBERS,
                TableSpecification.COMPANIES,
                TableSpecification.USERS,
                TableSpecification.GROUPS,
                TableSpecification.PROJECTS
        );
    }

    /**
     * Both branches read only base tables, so there is no view dependency, and the procedure list
     * below is empty as well.
     */
    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
