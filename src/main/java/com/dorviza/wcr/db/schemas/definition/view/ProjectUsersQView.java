/*
 * Defines a database view that lists, for each project, the users who can reach it, as a union of
 * six select statements over projects, statuses, users, groups and the membership tables. Each
 * branch covers one access route: direct project membership, membership through a group, the same
 * two routes for group-managed projects, the user named as project manager, and members of a
 * managing group who pass the project-manager procedure. Every branch fills the same view columns
 * in the same order, with nulls where a route has no user or group details, so the rows line up
 * for the union. The dependency methods report the tables and the procedure that the query uses.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QProjectUsersQView;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectStatusesTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.ProcedureSpecification.IS_PROJECT_MGR;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.GROUPS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECTS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_GROUP_MEMBERS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_STATUSES;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_USER_MEMBERS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.USERS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.USERS_IN_GROUP;

/**
 * A view definition: getQuery supplies the SQL body, getTable supplies the generated column paths
 * that the select lists target, and the dependency methods name the schema objects the query
 * reads.
 */
public class ProjectUsersQView extends QView {

    /**
     * Returns the shared generated instance, so every select list below targets the same set of
     * view columns.
     */
    @Override
    public QProjectUsersQView getTable() { return QProjectUsersQView.TABLE; }

    /**
     * Builds six branches and unions them into one statement. Each row carries the project
     * columns, mUserID for the user with access, and mIsManager, which is the string "1" in the
     * two manager branches and "0" in the rest. When the project's groupPM flag is false, the u*
     * columns carry the manager user; when it is true, the g* columns carry the managing group
     * instead. The joins show that managerId holds a user id when groupPM is false and a group id
     * when it is true.
     */
    @Override
    protected WCRQuery<?> getQuery() {
        // Short alias for the view's column paths; every add, addString and addNull call names one
        // of its fields as the target column.
        var q = getTable();

        // User projects query: Get all projects associated with a given user
        var p1 = new QProjectsTable();
        // These instances are not private to this branch: p1Mem is also the source of the user
        // group branch, and p1Man is the source and manager of the manager branch, so editing them
        // changes those branches too.
        var p1Stat = new QProjectStatusesTable();
        var p1Mem = new QProjectUserMembersTable();
        var p1Man = new QUsersTable();
        // Column order must match the other five lists entry for entry, because a union aligns its
        // branches by position; projectID and pID both receive the project id. Here the u* columns
        // describe the project's manager, found through managerId, and not the member in mUserID.
        // The g* columns are null because the project is user-managed.
        var p1Sel = list()
                .add(p1.id, q.projectID).add(p1.id, q.pID).add(p1.deleted, q.pDeleted)
                .add(p1.lastModified, q.pLastModified).add(p1.projectName, q.pProjectName)
                .add(p1.managerId, q.pManagerID).add(p1.description, q.pDescription)
                .add(p1.thumbnailUrl, q.pThumbnailUrl).add(p1.thumbnailFPID, q.pThumbnailFPID)
                .add(p1.isTemplate, q.pIsTemplate).add(p1.customerId, q.pCustomerID)
                .add(p1.locationId, q.pLocationID).add(p1.salespersonId, q.pSalespersonID)
                .add(p1.modifiedDate, q.pModifiedDate).add(p1.categoryId, q.pCategoryID)
                .add(p1.createdDate, q.pCreatedDate).add(p1.creatorId, q.pCreatorID)
                .add(p1.creatorDelegateId, q.pCreatorDelegateID).add(p1.statusId, q.pStatusID)
                .add(p1Stat.displayOrder, q.pSDisplayOrder)
                .add(p1.dueDate, q.pDueDate).add(p1.dueDateAttributeID, q.pDueDateAttributeID)
                .add(p1.dueDateOffset, q.pDueDateOffset).add(p1.groupPM, q.pGroupPM)
                .add(p1.projectPriority, q.pProjectPriority)
                .add(p1Stat.isActiveFlag, q.pIsProjectStatusActive)
                .add(p1Mem.userId, q.mUserID)
                .addString("0", q.mIsManager)
                .add(p1Man.id, q.uID).add(p1Man.deleted, q.uDeleted).add(p1Man.lastModified, q.uLastModified)
                .add(p1Man.userName, q.uUserName).add(p1Man.pwrd, q.uPwrd).add(p1Man.locationId, q.uLocationID)
                .add(p1Man.lastName, q.uLastName).add(p1Man.firstName, q.uFirstName).add(p1Man.email, q.uEmail)
                .add(p1Man.guaranteedAccess, q.uGuaranteedAccess).add(p1Man.phoneNumber, q.uPhoneNumber)
                .add(p1Man.mobileNumber, q.uMobileNumber).add(p1Man.userFunction, q.uFunction)
                .add(p1Man.activeUntil, q.uActiveUntil).add(p1Man.registeredUser, q.uRegisteredUser)
                .add(p1Man.avatarFilename, q.uAvatarFilename).add(p1Man.avatarID, q.uAvatarID)
                .add(p1Man.timezoneId, q.uTimezoneID).add(p1Man.creationDate, q.uCreationDate)
                .addNull(q.gID).addNull(q.gGroupName).addNull(q.gDeleted).addNull(q.gLastModified)
                .build();
        // Starts from direct member rows and keeps only those whose project and membership are not
        // deleted and whose project is user-managed (groupPM false). The inner joins drop a
        // membership whose project, manager user or status row is missing; for example, a member
        // of a project whose managerId matches no user yields no row.
        WCRQuery<?> userProjectQuery = query()
                .select(p1Sel).from(p1Mem)
                .join(p1).on(p1Mem.projectId.eq(p1.id))
                .join(p1Man).on(p1Man.id.eq(p1.managerId))
                .join(p1Stat).on(p1.statusId.eq(p1Stat.id))
                .where(p1.deleted.isFalse().and(p1Mem.deleted.isFalse()).and(p1.groupPM.isFalse()));

        // Group projects query: Projects which a user has access through a group
        var p2 = new QProjectsTable();
        // p2Mem (users in a group) is reused later as the source of the group manager branch, so
        // edits to it affect both branches.
        var p2Stat = new QProjectStatusesTable();
        var p2Mem = new QUsersInGroupTable();
        var p2Man = new QUsersTable();
        // Same layout as the direct-member list, but mUserID comes from the group's user row
        // rather than from a project membership row.
        var p2Sel = list()
                .add(p2.id, q.projectID).add(p2.id, q.pID).add(p2.deleted, q.pDeleted)
                .add(p2.lastModified, q.pLastModified).add(p2.projectName, q.pProjectName)
                .add(p2.managerId, q.pManagerID).add(p2.description, q.pDescription)
                .add(p2.thumbnailUrl, q.pThumbnailUrl).add(p2.thumbnailFPID, q.pThumbnailFPID)
                .add(p2.isTemplate, q.pIsTemplate).add(p2.customerId, q.pCustomerID)
                .add(p2.locationId, q.pLocationID).add(p2.salespersonId, q.pSalespersonID)
                .add(p2.modifiedDate, q.pModifiedDate).add(p2.categoryId, q.pCategoryID)
                .add(p2.createdDate, q.pCreatedDate).add(p2.creatorId, q.pCreatorID)
                .add(p2.creatorDelegateId, q.pCreatorDelegateID).add(p2.statusId, q.pStatusID)
                .add(p2Stat.displayOrder, q.pSDisplayOrder)
                .add(p2.dueDate, q.pDueDate).add(p2.dueDateAttributeID, q.pDueDateAttributeID)
                .add(p2.dueDateOffset, q.pDueDateOffset).add(p2.groupPM, q.pGroupPM)
                .add(p2.projectPriority, q.pProjectPriority)
                .add(p2Stat.isActiveFlag, q.pIsProjectStatusActive)
                .add(p2Mem.userId, q.mUserID)
                .addString("0", q.mIsManager)
                .add(p2Man.id, q.uID).add(p2Man.deleted, q.uDeleted).add(p2Man.lastModified, q.uLastModified)
                .add(p2Man.userName, q.uUserName).add(p2Man.pwrd, q.uPwrd).add(p2Man.locationId, q.uLocationID)
                .add(p2Man.lastName, q.uLastName).add(p2Man.firstName, q.uFirstName).add(p2Man.email, q.uEmail)
                .add(p2Man.guaranteedAccess, q.uGuaranteedAccess).add(p2Man.phoneNumber, q.uPhoneNumber)
                .add(p2Man.mobileNumber, q.uMobileNumber).add(p2Man.userFunction, q.uFunction)
                .add(p2Man.activeUntil, q.uActiveUntil).add(p2Man.registeredUser, q.uRegisteredUser)
                .add(p2Man.avatarFilename, q.uAvatarFilename).add(p2Man.avatarID, q.uAvatarID)
                .add(p2Man.timezoneId, q.uTimezoneID).add(p2Man.creationDate, q.uCreationDate)
                .addNull(q.gID).addNull(q.gGroupName).addNull(q.gDeleted).addNull(q.gLastModified)
                .build();
        // p2GrpMem links groups to projects; the group-group branch reuses it as its source.
        var p2GrpMem = new QProjectGroupMembersTable();
        // Walks from a project's group membership to that group's users, then to the project, its
        // manager user and its status. This branch yields one row per user and group path, subject
        // to the four conditions on deleted flags and groupPM. A user who is also a direct member
        // appears in the first branch as well.
        WCRQuery<?> groupProjectQuery = query()
                .select(p2Sel).from(p2GrpMem)
                .join(p2Mem).on(p2Mem.groupId.eq(p2GrpMem.groupId))
                .join(p2).on(p2.id.eq(p2GrpMem.projectId))
                .join(p2Man).on(p2Man.id.eq(p2.managerId))
                .join(p2Stat).on(p2.statusId.eq(p2Stat.id))
                .where(p2.deleted.isFalse().and(p2GrpMem.deleted.isFalse()).and(p2Mem.deleted.isFalse()).and(p2.groupPM.isFalse()));

        // User group projects query: Group-managed projects for their direct user members
        var p3 = new QProjectsTable();
        var p3Stat = new QProjectStatusesTable();
        var p3Grp = new QGroupsTable();
        // For group-managed projects, every u* column is null and the g* columns carry the
        // managing group, found by matching managerId against group ids. mUserID is taken from
        // p1Mem because the branch below reads from that same membership instance.
        var p3Sel = list()
                .add(p3.id, q.projectID).add(p3.id, q.pID).add(p3.deleted, q.pDeleted)
                .add(p3.lastModified, q.pLastModified).add(p3.projectName, q.pProjectName)
                .add(p3.managerId, q.pManagerID).add(p3.description, q.pDescription)
                .add(p3.thumbnailUrl, q.pThumbnailUrl).add(p3.thumbnailFPID, q.pThumbnailFPID)
                .add(p3.isTemplate, q.pIsTemplate).add(p3.customerId, q.pCustomerID)
                .add(p3.locationId, q.pLocationID).add(p3.salespersonId, q.pSalespersonID)
                .add(p3.modifiedDate, q.pModifiedDate).add(p3.categoryId, q.pCategoryID)
                .add(p3.createdDate, q.pCreatedDate).add(p3.creatorId, q.pCreatorID)
                .add(p3.creatorDelegateId, q.pCreatorDelegateID).add(p3.statusId, q.pStatusID)
                .add(p3Stat.displayOrder, q.pSDisplayOrder)
                .add(p3.dueDate, q.pDueDate).add(p3.dueDateAttributeID, q.pDueDateAttributeID)
                .add(p3.dueDateOffset, q.pDueDateOffset).add(p3.groupPM, q.pGroupPM)
                .add(p3.projectPriority, q.pProjectPriority)
                .add(p3Stat.isActiveFlag, q.pIsProjectStatusActive)
                .add(p1Mem.userId, q.mUserID)
                .addString("0", q.mIsManager)
                .addNull(q.uID).addNull(q.uDeleted).addNull(q.uLastModified)
                .addNull(q.uUserName).addNull(q.uPwrd).addNull(q.uLocationID)
                .addNull(q.uLastName).addNull(q.uFirstName).addNull(q.uEmail)
                .addNull(q.uGuaranteedAccess).addNull(q.uPhoneNumber)
                .addNull(q.uMobileNumber).addNull(q.uFunction)
                .addNull(q.uActiveUntil).addNull(q.uRegisteredUser)
                .addNull(q.uAvatarFilename).addNull(q.uAvatarID)
                .addNull(q.uTimezoneID).addNull(q.uCreationDate)
                .add(p3Grp.id, q.gID).add(p3Grp.groupName, q.gGroupName).add(p3Grp.deleted, q.gDeleted)
                .add(p3Grp.lastModified, q.gLastModified)
                .build();
        // Uses the same membership path as the first branch, but keeps only group-managed projects
        // (groupPM true) and joins groups instead of users on managerId. A project whose managerId
        // matches no group is dropped.
        WCRQuery<?> userGroupQuery = query()
                .select(p3Sel).from(p1Mem)
                .join(p3).on(p1Mem.projectId.eq(p3.id))
                .join(p3Grp).on(p3Grp.id.eq(p3.managerId))
                .join(p3Stat).on(p3.statusId.eq(p3Stat.id))
                .where(p3.deleted.isFalse().and(p1Mem.deleted.isFalse()).and(p3.groupPM.isTrue()));

        // Group group projects query: Group-managed projects for users of their member groups
        var p4 = new QProjectsTable();
        var p4Stat = new QProjectStatusesTable();
        var p4Mem = new QUsersInGroupTable();
        var p4Grp = new QGroupsTable();
        // Matches the group-based list, with group columns in place of manager user columns;
        // mUserID is a member of a group attached to the project.
        var p4Sel = list()
                .add(p4.id, q.projectID).add(p4.id, q.pID).add(p4.deleted, q.pDeleted)
                .add(p4.lastModified, q.pLastModified).add(p4.projectName, q.pProjectName)
                .add(p4.managerId, q.pManagerID).add(p4.description, q.pDescription)
                .add(p4.thumbnailUrl, q.pThumbnailUrl).add(p4.thumbnailFPID, q.pThumbnailFPID)
                .add(p4.isTemplate, q.pIsTemplate).add(p4.customerId, q.pCustomerID)
                .add(p4.locationId, q.pLocationID).add(p4.salespersonId, q.pSalespersonID)
                .add(p4.modifiedDate, q.pModifiedDate).add(p4.categoryId, q.pCategoryID)
                .add(p4.createdDate, q.pCreatedDate).add(p4.creatorId, q.pCreatorID)
                .add(p4.creatorDelegateId, q.pCreatorDelegateID).add(p4.statusId, q.pStatusID)
                .add(p4Stat.displayOrder, q.pSDisplayOrder)
                .add(p4.dueDate, q.pDueDate).add(p4.dueDateAttributeID, q.pDueDateAttributeID)
                .add(p4.dueDateOffset, q.pDueDateOffset).add(p4.groupPM, q.pGroupPM)
                .add(p4.projectPriority, q.pProjectPriority)
                .add(p4Stat.isActiveFlag, q.pIsProjectStatusActive)
                .add(p4Mem.userId, q.mUserID)
                .addString("0", q.mIsManager)
                .addNull(q.uID).addNull(q.uDeleted).addNull(q.uLastModified)
                .addNull(q.uUserName).addNull(q.uPwrd).addNull(q.uLocationID)
                .addNull(q.uLastName).addNull(q.uFirstName).addNull(q.uEmail)
                .addNull(q.uGuaranteedAccess).addNull(q.uPhoneNumber)
                .addNull(q.uMobileNumber).addNull(q.uFunction)
                .addNull(q.uActiveUntil).addNull(q.uRegisteredUser)
                .addNull(q.uAvatarFilename).addNull(q.uAvatarID)
                .addNull(q.uTimezoneID).addNull(q.uCreationDate)
                .add(p4Grp.id, q.gID).add(p4Grp.groupName, q.gGroupName).add(p4Grp.deleted, q.gDeleted)
                .add(p4Grp.lastModified, q.gLastModified)
                .build();
        // Reuses p2GrpMem from the group branch as its source. The conditions mirror that branch,
        // except that groupPM must be true and the manager join targets groups.
        WCRQuery<?> groupGroupQuery = query()
                .select(p4Sel).from(p2GrpMem)
                .join(p4Mem).on(p4Mem.groupId.eq(p2GrpMem.groupId))
                .join(p4).on(p4.id.eq(p2GrpMem.projectId))
                .join(p4Grp).on(p4Grp.id.eq(p4.managerId))
                .join(p4Stat).on(p4.statusId.eq(p4Stat.id))
                .where(p4.deleted.isFalse().and(p2GrpMem.deleted.isFalse()).and(p4Mem.deleted.isFalse()).and(p4.groupPM.isTrue()));

        // Given user is manager query: Project where manager is a given user
        var p5 = new QProjectsTable();
        var p5Stat = new QProjectStatusesTable();
        // mUserID and all u* columns come from the same manager row, p1Man, and mIsManager is "1",
        // so each row records that this user manages the project. The g* columns stay null.
        var p5Sel = list()
                .add(p5.id, q.projectID).add(p5.id, q.pID).add(p5.deleted, q.pDeleted)
                .add(p5.lastModified, q.pLastModified).add(p5.projectName, q.pProjectName)
                .add(p5.managerId, q.pManagerID).add(p5.description, q.pDescription)
                .add(p5.thumbnailUrl, q.pThumbnailUrl).add(p5.thumbnailFPID, q.pThumbnailFPID)
                .add(p5.isTemplate, q.pIsTemplate).add(p5.customerId, q.pCustomerID)
                .add(p5.locationId, q.pLocationID).add(p5.salespersonId, q.pSalespersonID)
                .add(p5.modifiedDate, q.pModifiedDate).add(p5.categoryId, q.pCategoryID)
                .add(p5.createdDate, q.pCreatedDate).add(p5.creatorId, q.pCreatorID)
                .add(p5.creatorDelegateId, q.pCreatorDelegateID).add(p5.statusId, q.pStatusID)
                .add(p5Stat.displayOrder, q.pSDisplayOrder)
                .add(p5.dueDate, q.pDueDate).add(p5.dueDateAttributeID, q.pDueDateAttributeID)
                .add(p5.dueDateOffset, q.pDueDateOffset).add(p5.groupPM, q.pGroupPM)
                .add(p5.projectPriority, q.pProjectPriority)
                .add(p5Stat.isActiveFlag, q.pIsProjectStatusActive)
                .add(p1Man.id, q.mUserID)
                .addString("1", q.mIsManager)
                .add(p1Man.id, q.uID).add(p1Man.deleted, q.uDeleted).add(p1Man.lastModified, q.uLastModified)
                .add(p1Man.userName, q.uUserName).add(p1Man.pwrd, q.uPwrd).add(p1Man.locationId, q.uLocationID)
                .add(p1Man.lastName, q.uLastName).add(p1Man.firstName, q.uFirstName).add(p1Man.email, q.uEmail)
                .add(p1Man.guaranteedAccess, q.uGuaranteedAccess).add(p1Man.phoneNumber, q.uPhoneNumber)
                .add(p1Man.mobileNumber, q.uMobileNumber).add(p1Man.userFunction, q.uFunction)
                .add(p1Man.activeUntil, q.uActiveUntil).add(p1Man.registeredUser, q.uRegisteredUser)
                .add(p1Man.avatarFilename, q.uAvatarFilename).add(p1Man.avatarID, q.uAvatarID)
                .add(p1Man.timezoneId, q.uTimezoneID).add(p1Man.creationDate, q.uCreationDate)
                .addNull(q.gID).addNull(q.gGroupName).addNull(q.gDeleted).addNull(q.gLastModified)
                .build();
        // Needs no membership row: a user set as managerId gets a row for each non-deleted,
        // user-managed project they manage, even if they are not listed as a member.
        WCRQuery<?> managerQuery = query()
                .select(p5Sel).from(p1Man)
                .join(p5).on(p5.managerId.eq(p1Man.id))
                .join(p5Stat).on(p5.statusId.eq(p5Stat.id))
                .where(p5.deleted.isFalse().and(p5.groupPM.isFalse()));

        // Group manager query: Group-managed projects for project managers in the managing group
        var p6 = new QProjectsTable();
        var p6Stat = new QProjectStatusesTable();
        var p6Grp = new QGroupsTable();
        // Differs from the other group-managed lists only in mUserID and in mIsManager, which is
        // "1" because the rows come from members of the managing group itself.
        var p6Sel = list()
                .add(p6.id, q.projectID).add(p6.id, q.pID).add(p6.deleted, q.pDeleted)
                .add(p6.lastModified, q.pLastModified).add(p6.projectName, q.pProjectName)
                .add(p6.managerId, q.pManagerID).add(p6.description, q.pDescription)
                .add(p6.thumbnailUrl, q.pThumbnailUrl).add(p6.thumbnailFPID, q.pThumbnailFPID)
                .add(p6.isTemplate, q.pIsTemplate).add(p6.customerId, q.pCustomerID)
                .add(p6.locationId, q.pLocationID).add(p6.salespersonId, q.pSalespersonID)
                .add(p6.modifiedDate, q.pModifiedDate).add(p6.categoryId, q.pCategoryID)
                .add(p6.createdDate, q.pCreatedDate).add(p6.creatorId, q.pCreatorID)
                .add(p6.creatorDelegateId, q.pCreatorDelegateID).add(p6.statusId, q.pStatusID)
                .add(p6Stat.displayOrder, q.pSDisplayOrder)
                .add(p6.dueDate, q.pDueDate).add(p6.dueDateAttributeID, q.pDueDateAttributeID)
                .add(p6.dueDateOffset, q.pDueDateOffset).add(p6.groupPM, q.pGroupPM)
                .add(p6.projectPriority, q.pProjectPriority)
                .add(p6Stat.isActiveFlag, q.pIsProjectStatusActive)
                .add(p2Mem.userId, q.mUserID)
                .addString("1", q.mIsManager)
                .addNull(q.uID).addNull(q.uDeleted).addNull(q.uLastModified)
                .addNull(q.uUserName).addNull(q.uPwrd).addNull(q.uLocationID)
                .addNull(q.uLastName).addNull(q.uFirstName).addNull(q.uEmail)
                .addNull(q.uGuaranteedAccess).addNull(q.uPhoneNumber)
                .addNull(q.uMobileNumber).addNull(q.uFunction)
                .addNull(q.uActiveUntil).addNull(q.uRegisteredUser)
                .addNull(q.uAvatarFilename).addNull(q.uAvatarID)
                .addNull(q.uTimezoneID).addNull(q.uCreationDate)
                .add(p6Grp.id, q.gID).add(p6Grp.groupName, q.gGroupName).add(p6Grp.deleted, q.gDeleted)
                .add(p6Grp.lastModified, q.gLastModified)
                .build();
        // Reads group membership rows directly and joins projects whose managerId equals the
        // member's group, so every user of the managing group is a candidate. The IS_PROJECT_MGR
        // procedure, called with the member's user id, must return a value above zero for the row
        // to stay. For example, in a group of three users where only one gets a positive result,
        // only that user gets rows.
        WCRQuery<?> groupManagerQuery = query()
                .select(p6Sel).from(p2Mem)
                .join(p6).on(p6.managerId.eq(p2Mem.groupId))
                .join(p6Grp).on(p6Grp.id.eq(p6.managerId))
                .join(p6Stat).on(p6.statusId.eq(p6Stat.id))
                .where(p6.deleted.isFalse().and(p2Mem.deleted.isFalse()).and(p6.groupPM.isTrue())
                        .and(intFunction(IS_PROJECT_MGR, p2Mem.userId).gt(constant(0))));

        // Chains the six branches into one union; each select list has the same column count and
        // order, as the union requires. Rows reached by different routes stay apart wherever their
        // columns differ: a direct member who is also the manager gets one row with mIsManager "0"
        // and one with "1".
        return userProjectQuery
                .union(groupProjectQuery)
                .union(userGroupQuery)
                .union(groupGroupQuery)
                .union(managerQuery)
                .union(groupManagerQuery);
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Matches the seven tables joined across the branches of getQuery.
        return List.of(PROJECT_STATUSES, PROJECT_GROUP_MEMBERS, USERS_IN_GROUP, PROJECT_USER_MEMBERS, USERS, GROUPS, PROJECTS);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        // The query reads only base tables and no other view, so the list is empty.
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        // IS_PROJECT_MGR is the only procedure called, and only in the filter of the group manager
        // branch.
        return List.of(IS_PROJECT_MGR);
    }
}
