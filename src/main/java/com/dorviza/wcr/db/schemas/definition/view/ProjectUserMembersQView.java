/*
 * Builds a view with one row per project member row, carrying the member, its project, the project
 * status's active flag, the customer company and the project's manager, where the manager is
 * either a user or a group. getQuery unions two selects over the same projects alias. The first
 * takes projects whose groupPM is false or null and fills the group columns with nulls. The second
 * takes projects whose groupPM is true and fills the user columns with nulls. Both selects name
 * the view's columns in the same order, so their rows line up under the union. The dependency
 * methods report the six tables the query reads and no views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectUserMembersQView;
import com.dorviza.wcr.db.schemas.definition.table.QCompaniesTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

public class ProjectUserMembersQView extends QView {

    /**
     * Both selects map onto columns of this generated view table, so a column added here needs a
     * matching add or addNull entry in each select of getQuery to keep the two column lists the
     * same length.
     */
    @Override
    public QProjectUserMembersQView getTable() {
        return QProjectUserMembersQView.TABLE;
    }

    /**
     * Because select1 takes rows with groupPM false or null and select2 takes rows with groupPM
     * true, each project row is read by exactly one branch. That branch decides whether managerId
     * is resolved against users or against groups.
     */
    @Override
    protected WCRQuery<?> getQuery() {
        QProjectUserMembersQView q = getTable();
        QProjectUserMembersTable mt1 = new QProjectUserMembersTable();
        // Members are inner-joined on projectId, so the view gives one row per member row. For
        // example, a project with three member rows yields three rows that repeat the same
        // project, manager and company values, and a project with no member rows yields none.
        QProjectsTable pt1 = new QProjectsTable();

        // The status table is joined on statusId and contributes only isActiveFlag, as
        // pIsProjectStatusActive; a project whose statusId matches no status row drops out.
        QProjectStatusesTable pst1 = new QProjectStatusesTable();
        // Users are joined on the project's managerId, not on the member row's userId, so the
        // u-columns describe the manager. As an inner join, a project whose managerId matches no
        // user drops out of this branch together with all its members.
        QUsersTable ut1 = new QUsersTable();
        // Companies are left-joined on customerId, so a project without a matching customer still
        // appears, with null c-columns. The member, user and status joins are inner and remove the
        // project when they find no match.
        QCompaniesTable ct1 = new QCompaniesTable();

        // Projects managed by a single user: group columns are null
        WCRQuery<?> select1 = this.query()
                .select(
                        list()
                                .add(mt1.id, q.mID)
                                .add(mt1.deleted, q.mDeleted)
                                .add(mt1.lastModified, q.mLastModified)
                                .add(mt1.projectId, q.mProjectID)
                                .add(mt1.userId, q.mUserID)
                                .add(pt1.id, q.pID)
                                .add(pt1.deleted, q.pDeleted)
                                .add(pt1.lastModified, q.pLastModified)
                                .add(pt1.projectName, q.pProjectName)
                                .add(pt1.managerId, q.pManagerID)
                                .add(pt1.description, q.pDescription)
                                .add(pt1.thumbnailUrl, q.pThumbnailUrl)
                                .add(pt1.thumbnailFPID, q.pThumbnailFPID)
                                .add(pt1.isTemplate, q.pIsTemplate)
                                .add(pt1.customerId, q.pCustomerID)
                                .add(pt1.locationId, q.pLocationID)
                                .add(pt1.salespersonId, q.pSalespersonID)
                                .add(pt1.modifiedDate, q.pModifiedDate)
                                .add(pt1.categoryId, q.pCategoryID)
                                .add(pt1.createdDate, q.pCreatedDate)
                                .add(pt1.creatorId, q.pCreatorID)
                                .add(pt1.creatorDelegateId, q.pCreatorDelegateID)
                                .add(pt1.statusId, q.pStatusID)
                                .add(pt1.dueDate, q.pDueDate)
                                .add(pt1.dueDateAttributeID, q.pDueDateAttributeID)
                                .add(pt1.dueDateOffset, q.pDueDateOffset)
                                .add(pt1.groupPM, q.pGroupPM)
                                .add(pt1.projectPriority, q.pProjectPriority)
                                .add(pst1.isActiveFlag, q.pIsProjectStatusActive)
                                .add(ut1.id, q.uID)
                                .add(ut1.deleted, q.uDeleted)
                                .add(ut1.lastModified, q.uLastModified)
                                .add(ut1.userName, q.uUserName)
                                .add(ut1.pwrd, q.uPwrd)
                                .add(ut1.locationId, q.uLocationID)
                                .add(ut1.lastName, q.uLastName)
                                .add(ut1.firstName, q.uFirstName)
                                .add(ut1.email, q.uEmail)
                                .add(ut1.guaranteedAccess, q.uGuaranteedAccess)
                                .add(ut1.phoneNumber, q.uPhoneNumber)
                                .add(ut1.mobileNumber, q.uMobileNumber)
                                .add(ut1.userFunction, q.uFunction)
                                .add(ut1.activeUntil, q.uActiveUntil)
                                .add(ut1.registeredUser, q.uRegisteredUser)
                                .add(ut1.avatarFilename, q.uAvatarFilename)
                                .add(ut1.avatarID, q.uAvatarID)
                                .add(ut1.timezoneId, q.uTimezoneID)
                                .add(ut1.creationDate, q.uCreationDate)
                                .addNull(q.gID)
                                .addNull(q.gDeleted)
                                .addNull(q.gLastModified)
                                .addNull(q.gGroupName)
                                .add(ct1.id, q.cID)
                                .add(ct1.deleted, q.cDeleted)
                                .add(ct1.lastModified, q.cLastModified)
                                .add(ct1.companyName, q.cCompanyName)
                                .add(ct1.legalName, q.cLegalName)
                                .add(ct1.menuID, q.cMenuID)
                                .build()
                )
                .from(pt1)
                .leftJoin(ct1).on(pt1.customerId.eq(ct1.id))
                .join(mt1).on(pt1.id.eq(mt1.projectId))
                .join(ut1).on(pt1.managerId.eq(ut1.id))
                .join(pst1).on(pt1.statusId.eq(pst1.id))
                .where(pt1.groupPM.isFalse().or(pt1.groupPM.isNull()));

        // The second branch creates its own member, status, group and company aliases, with a
        // groups alias in place of users.
        QProjectUserMembersTable mt2 = new QProjectUserMembersTable();
        // The projects alias object is shared with select1; each select is built as its own query
        // under the union.
        QProjectsTable pt2 = pt1;

        QProjectStatusesTable pst2 = new QProjectStatusesTable();
        // Groups are joined on the same managerId column that select1 matches against user ids, so
        // here managerId is read as a group id. Only the four group columns are filled, and all
        // nineteen user columns are null.
        QGroupsTable gt2 = new QGroupsTable();
        QCompaniesTable ct2 = new QCompaniesTable();

        // Projects managed by a group: user columns are null
        WCRQuery<?> select2 = this.query()
                .select(
                        list()
                                .add(mt2.id, q.mID)
                                .add(mt2.deleted, q.mDeleted)
                                .add(mt2.lastModified, q.mLastModified)
                                .add(mt2.projectId, q.mProjectID)
                                .add(mt2.userId, q.mUserID)
                                .add(pt2.id, q.pID)
                                .add(pt2.deleted, q.pDeleted)
                                .add(pt2.lastModified, q.pLastModified)
                                .add(pt2.projectName, q.pProjectName)
                                .add(pt2.managerId, q.pManagerID)
                                .add(pt2.description, q.pDescription)
                                .add(pt2.thumbnailUrl, q.pThumbnailUrl)
                                .add(pt2.thumbnailFPID, q.pThumbnailFPID)
                                .add(pt2.isTemplate, q.pIsTemplate)
                                .add(pt2.customerId, q.pCustomerID)
                                .add(pt2.locationId, q.pLocationID)
                                .add(pt2.salespersonId, q.pSalespersonID)
                                .add(pt2.modifiedDate, q.pModifiedDate)
                                .add(pt2.categoryId, q.pCategoryID)
                                .add(pt2.createdDate, q.pCreatedDate)
                                .add(pt2.creatorId, q.pCreatorID)
                                .add(pt2.creatorDelegateId, q.pCreatorDelegateID)
                                .add(pt2.statusId, q.pStatusID)
                                .add(pt2.dueDate, q.pDueDate)
                                .add(pt2.dueDateAttributeID, q.pDueDateAttributeID)
                                .add(pt2.dueDateOffset, q.pDueDateOffset)
                                .add(pt2.groupPM, q.pGroupPM)
                                .add(pt2.projectPriority, q.pProjectPriority)
                                .add(pst2.isActiveFlag, q.pIsProjectStatusActive)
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
                                .add(gt2.id, q.gID)
                                .add(gt2.deleted, q.gDeleted)
                                .add(gt2.lastModified, q.gLastModified)
                                .add(gt2.groupName, q.gGroupName)
                                .add(ct2.id, q.cID)
                                .add(ct2.deleted, q.cDeleted)
                                .add(ct2.lastModified, q.cLastModified)
                                .add(ct2.companyName, q.cCompanyName)
                                .add(ct2.legalName, q.cLegalName)
                                .add(ct2.menuID, q.cMenuID).build()
                )
                .from(pt2)
                .leftJoin(ct2).on(pt2.customerId.eq(ct2.id))
                .join(mt2).on(pt2.id.eq(mt2.projectId))
                .join(gt2).on(pt2.managerId.eq(gt2.id))
                .join(pst2).on(pt2.statusId.eq(pst2.id))
                .where(pt2.groupPM.isTrue());

        // Both column lists have the same length and order: 5 member, 24 project and status, 19
        // user, 4 group and 6 company columns, 58 in all.
        return select1.union(select2);
    }

    /**
     * Lists each table read by either select, including GROUPS, which only select2 touches.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.PROJECT_STATUSES,
                TableSpecification.COMPANIES,
                TableSpecification.PROJECT_USER_MEMBERS,
                TableSpecification.USERS,
                TableSpecification.GROUPS,
                TableSpecification.PROJECTS
        );
    }

    /**
     * Empty because both selects read base tables only.
     */
    @Override
    public List<ViewSpecification> viewDependencies() {
        return Collections.emptyList();
    }

    /**
     * Empty because neither select calls a database function.
     */
    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
