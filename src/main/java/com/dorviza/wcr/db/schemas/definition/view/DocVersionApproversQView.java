/*
 * Builds a view listing, for each live approval info record, every user who is an approver of its
 * stage, as a union of four selects that fill the same columns. Branch one takes stage approver
 * rows of type 0 with their own user id. Branch two expands type 1 rows into the members of the
 * named group. Branches three and four expand type 3 rows through role holders in the record's
 * project, users directly and groups through their members. Each branch skips soft-deleted rows of
 * every table it joins and sets dvaiIsIndirect, which only branch four can make 1.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDocVersionApproversQView;
import com.dorviza.wcr.db.schemas.definition.table.QDocVersionApprovalInfoTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectGroupMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectUserMembersTable;
import com.dorviza.wcr.db.schemas.definition.table.QStageApproversTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersInGroupTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.TableSpecification.DOCVERSION_APPROVAL_INFO;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_GROUP_MEMBERS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.PROJECT_USER_MEMBERS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.STAGE_APPROVERS;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.USERS_IN_GROUP;

public class DocVersionApproversQView extends QView {
    @Override
    public QDocVersionApproversQView getTable() {
        // Static generated instance whose column paths are the targets in all four selections.
        return QDocVersionApproversQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QDocVersionApproversQView q  = getTable();
        // One approval info instance is the root of every branch; each branch is a separate select
        // that joins it on its own.
        final QDocVersionApprovalInfoTable docVersionApprovalInfo = new QDocVersionApprovalInfoTable();

        // stageApprovers belongs to branch one and stageApprovers3 to branch three; branches two
        // and four declare their own instances further down.
        final QStageApproversTable stageApprovers = new QStageApproversTable();
        final QStageApproversTable stageApprovers3 = new QStageApproversTable();

        // Holds the users who have a role in a project; branch three matches its roleID against
        // the stage approver's groupID.
        final QProjectUserMembersTable projectUserMembers = new QProjectUserMembersTable();

        // Every selection lists the same view columns in the same order. SQL UNION matches columns
        // by position, so a column added, removed or moved in one selection must change the same
        // way in the other three. In this direct branch there is no group, so saGroupID is an
        // empty string constant rather than the stored groupID, and dvaiIsIndirect is the constant
        // 0. The where clause keeps only type 0 stage approver rows where neither side is
        // soft-deleted.
        final QList selection1 = list()
                .add(docVersionApprovalInfo.id, q.dvaiID)
                .add(docVersionApprovalInfo.deleted, q.dvaiDeleted)
                .add(docVersionApprovalInfo.lastModified, q.dvaiLastModified)
                .add(docVersionApprovalInfo.projectID, q.dvaiProjectID)
                .add(docVersionApprovalInfo.docVerID, q.dvaiDocVerID)
                .add(docVersionApprovalInfo.docId, q.dvaiDocID)
                .add(docVersionApprovalInfo.approvalState, q.dvaiApprovalState)
                .add(docVersionApprovalInfo.approvalCycleState, q.dvaiApprovalCycleState)
                .add(docVersionApprovalInfo.approvalDueDate, q.dvaiApprovalDueDate)
                .add(docVersionApprovalInfo.overDueNotificationSent, q.dvaiOverDueNotificationSent)
                .add(docVersionApprovalInfo.overDueNotificationSentAt, q.dvaiODueNotificationSentAt)
                .add(docVersionApprovalInfo.stageID, q.dvaiStageID)
                .add(docVersionApprovalInfo.stageName, q.dvaiStageName)
                .add(docVersionApprovalInfo.stageCounter, q.dvaiStageCounter)
                .add(docVersionApprovalInfo.copiedFrom, q.dvaiCopiedFrom)
                .add(docVersionApprovalInfo.condApprovalAllowed, q.dvaiCondApprovalAllowed)
                .add(docVersionApprovalInfo.dueDateAttributeID, q.dvaiDueDateAttributeID)
                .add(docVersionApprovalInfo.dueDateOffset, q.dvaiDueDateOffset)
                .add(docVersionApprovalInfo.workflowTaskID, q.dvaiWorkflowTaskID)
                .add(docVersionApprovalInfo.newVersionPinStatus, q.dvaiNewVersionPinStatus)
                .add(stageApprovers.id, q.saID)
                .add(stageApprovers.stageID, q.saStageID)
                .add(stageApprovers.userID, q.saUserID)
                .addString("", q.saGroupID)
                .add(stageApprovers.approverType, q.saApproverType)
                .add(stageApprovers.originalApproverID, q.saOriginalApproverID)
                .add(stageApprovers.originalApproverGroupID, q.saOriginalApproverGroupID)
                .add(stageApprovers.originalApproverType, q.saOriginalApproverType)
                .add(stageApprovers.active, q.saActive)
                .add(constant(0), q.dvaiIsIndirect)
                .build();

        // direct user approvers
        final WCRQuery<?> select1 = query()

                .select( selection1 )
                .from( docVersionApprovalInfo )
                .join( stageApprovers ).on (docVersionApprovalInfo.stageID.eq( stageApprovers.stageID ) )
                .where( docVersionApprovalInfo.deleted.isFalse()
                        .and( stageApprovers.deleted.isFalse() )
                        .and( stageApprovers.approverType.eq( 0 ) ) );

        // These instances belong to branch two: stage approver rows of type 1 and the membership
        // rows of the group each one names.
        final QStageApproversTable stageApprovers2 = new QStageApproversTable();
        final QUsersInGroupTable usersInGroup = new QUsersInGroupTable();

        // saUserID here comes from the group membership, not the stage approver row, so one type 1
        // entry fans out to one row per live member, all sharing its saID and saGroupID. Example:
        // a stage naming a group of three non-deleted members produces three rows that differ only
        // in saUserID. A group with no live members produces none, since both joins are inner.
        final QList selection2 = list()
                .add(docVersionApprovalInfo.id, q.dvaiID)
                .add(docVersionApprovalInfo.deleted, q.dvaiDeleted)
                .add(docVersionApprovalInfo.lastModified, q.dvaiLastModified)
                .add(docVersionApprovalInfo.projectID, q.dvaiProjectID)
                .add(docVersionApprovalInfo.docVerID, q.dvaiDocVerID)
                .add(docVersionApprovalInfo.docId, q.dvaiDocID)
                .add(docVersionApprovalInfo.approvalState, q.dvaiApprovalState)
                .add(docVersionApprovalInfo.approvalCycleState, q.dvaiApprovalCycleState)
                .add(docVersionApprovalInfo.approvalDueDate, q.dvaiApprovalDueDate)
                .add(docVersionApprovalInfo.overDueNotificationSent, q.dvaiOverDueNotificationSent)
                .add(docVersionApprovalInfo.overDueNotificationSentAt, q.dvaiODueNotificationSentAt)
                .add(docVersionApprovalInfo.stageID, q.dvaiStageID)
                .add(docVersionApprovalInfo.stageName, q.dvaiStageName)
                .add(docVersionApprovalInfo.stageCounter, q.dvaiStageCounter)
                .add(docVersionApprovalInfo.copiedFrom, q.dvaiCopiedFrom)
                .add(docVersionApprovalInfo.condApprovalAllowed, q.dvaiCondApprovalAllowed)
                .add(docVersionApprovalInfo.dueDateAttributeID, q.dvaiDueDateAttributeID)
                .add(docVersionApprovalInfo.dueDateOffset, q.dvaiDueDateOffset)
                .add(docVersionApprovalInfo.workflowTaskID, q.dvaiWorkflowTaskID)
                .add(docVersionApprovalInfo.newVersionPinStatus, q.dvaiNewVersionPinStatus)
                .add(stageApprovers2.id, q.saID)
                .add(stageApprovers2.stageID, q.saStageID)
                .add(usersInGroup.userId, q.saUserID)
                .add(stageApprovers2.groupID, q.saGroupID)
                .add(stageApprovers2.approverType, q.saApproverType)
                .add(stageApprovers2.originalApproverID, q.saOriginalApproverID)
                .add(stageApprovers2.originalApproverGroupID, q.saOriginalApproverGroupID)
                .add(stageApprovers2.originalApproverType, q.saOriginalApproverType)
                .add(stageApprovers2.active, q.saActive)
                .add(constant(0), q.dvaiIsIndirect)
                .build();

        // members of approver groups
        final WCRQuery<?> select2 = query()

                .select( selection2 )
                .from( docVersionApprovalInfo )
                .join( stageApprovers2 ).on(docVersionApprovalInfo.stageID.eq( stageApprovers2.stageID ) )
                .join( usersInGroup ).on( usersInGroup.groupId.eq( stageApprovers2.groupID ) )

                .where( docVersionApprovalInfo.deleted.isFalse()
                        .and( stageApprovers2.deleted.isFalse() )
                        .and( stageApprovers2.approverType.eq( 1 ) )
                        .and( usersInGroup.deleted.isFalse()) );


        // Branch three reads stageApprovers3.groupID as a role id, matches it against
        // projectUserMembers.roleID, and takes saUserID from the member row. The where clause also
        // requires the member's projectId to equal the record's projectID. Without that condition,
        // holders of the same role in every other project would be listed as approvers.
        final QList selection3 = list()
                .add(docVersionApprovalInfo.id, q.dvaiID)
                .add(docVersionApprovalInfo.deleted, q.dvaiDeleted)
                .add(docVersionApprovalInfo.lastModified, q.dvaiLastModified)
                .add(docVersionApprovalInfo.projectID, q.dvaiProjectID)
                .add(docVersionApprovalInfo.docVerID, q.dvaiDocVerID)
                .add(docVersionApprovalInfo.docId, q.dvaiDocID)
                .add(docVersionApprovalInfo.approvalState, q.dvaiApprovalState)
                .add(docVersionApprovalInfo.approvalCycleState, q.dvaiApprovalCycleState)
                .add(docVersionApprovalInfo.approvalDueDate, q.dvaiApprovalDueDate)
                .add(docVersionApprovalInfo.overDueNotificationSent, q.dvaiOverDueNotificationSent)
                .add(docVersionApprovalInfo.overDueNotificationSentAt, q.dvaiODueNotificationSentAt)
                .add(docVersionApprovalInfo.stageID, q.dvaiStageID)
                .add(docVersionApprovalInfo.stageName, q.dvaiStageName)
                .add(docVersionApprovalInfo.stageCounter, q.dvaiStageCounter)
                .add(docVersionApprovalInfo.copiedFrom, q.dvaiCopiedFrom)
                .add(docVersionApprovalInfo.condApprovalAllowed, q.dvaiCondApprovalAllowed)
                .add(docVersionApprovalInfo.dueDateAttributeID, q.dvaiDueDateAttributeID)
                .add(docVersionApprovalInfo.dueDateOffset, q.dvaiDueDateOffset)
                .add(docVersionApprovalInfo.workflowTaskID, q.dvaiWorkflowTaskID)
                .add(docVersionApprovalInfo.newVersionPinStatus, q.dvaiNewVersionPinStatus)
                .add(stageApprovers3.id, q.saID)
                .add(stageApprovers3.stageID, q.saStageID)
                .add(projectUserMembers.userId, q.saUserID)
                .add(stageApprovers3.groupID, q.saGroupID)
                .add(stageApprovers3.approverType, q.saApproverType)
                .add(stageApprovers3.originalApproverID, q.saOriginalApproverID)
                .add(stageApprovers3.originalApproverGroupID, q.saOriginalApproverGroupID)
                .add(stageApprovers3.originalApproverType, q.saOriginalApproverType)
                .add(stageApprovers3.active, q.saActive)
                .add(constant(0), q.dvaiIsIndirect)
                .build();

        // users holding the approver role in the project
        final WCRQuery<?> select3 = query()

                .select( selection3 )
                .from( docVersionApprovalInfo )
                .join( stageApprovers3 ).on(docVersionApprovalInfo.stageID.eq( stageApprovers3.stageID ) )
                .join( projectUserMembers ).on( projectUserMembers.roleID.eq( stageApprovers3.groupID ) )

                .where( projectUserMembers.projectId.eq( docVersionApprovalInfo.projectID )
                        .and( docVersionApprovalInfo.deleted.isFalse() )
                        .and( projectUserMembers.deleted.isFalse() )
                        .and( stageApprovers3.deleted.isFalse() )
                        .and( stageApprovers3.approverType.eq( 3 ) ) );


        // Branch four needs instances distinct from branch two's usersInGroup and from branch
        // three's stage approvers, because the same tables are joined along a different path:
        // stage approver, project group role, group, member.
        final QStageApproversTable stageApprovers4 = new QStageApproversTable();
        final QUsersInGroupTable usersInGroup2 = new QUsersInGroupTable();
        // Links a role in a project to a group; its assigneeID drives the dvaiIsIndirect value in
        // selection4.
        final QProjectGroupMembersTable projectGroupMembers = new QProjectGroupMembersTable();

        // dvaiIsIndirect is the one value here that is neither copied nor fixed. It is 0 when the
        // project group row has no assignee or names this member as its assignee, and 1 otherwise.
        // The isNull test is needed because eq on a null assigneeID is unknown in SQL and would
        // fall through to 1. Example: member 7 gives 0 with assignee null, 0 with assignee 7, and
        // 1 with assignee 9. As in branch three, the where clause ties the project group row to
        // the record's project.
        final QList selection4 = list()
                .add(docVersionApprovalInfo.id, q.dvaiID)
                .add(docVersionApprovalInfo.deleted, q.dvaiDeleted)
                .add(docVersionApprovalInfo.lastModified, q.dvaiLastModified)
                .add(docVersionApprovalInfo.projectID, q.dvaiProjectID)
                .add(docVersionApprovalInfo.docVerID, q.dvaiDocVerID)
                .add(docVersionApprovalInfo.docId, q.dvaiDocID)
                .add(docVersionApprovalInfo.approvalState, q.dvaiApprovalState)
                .add(docVersionApprovalInfo.approvalCycleState, q.dvaiApprovalCycleState)
                .add(docVersionApprovalInfo.approvalDueDate, q.dvaiApprovalDueDate)
                .add(docVersionApprovalInfo.overDueNotificationSent, q.dvaiOverDueNotificationSent)
                .add(docVersionApprovalInfo.overDueNotificationSentAt, q.dvaiODueNotificationSentAt)
                .add(docVersionApprovalInfo.stageID, q.dvaiStageID)
                .add(docVersionApprovalInfo.stageName, q.dvaiStageName)
                .add(docVersionApprovalInfo.stageCounter, q.dvaiStageCounter)
                .add(docVersionApprovalInfo.copiedFrom, q.dvaiCopiedFrom)
                .add(docVersionApprovalInfo.condApprovalAllowed, q.dvaiCondApprovalAllowed)
                .add(docVersionApprovalInfo.dueDateAttributeID, q.dvaiDueDateAttributeID)
                .add(docVersionApprovalInfo.dueDateOffset, q.dvaiDueDateOffset)
                .add(docVersionApprovalInfo.workflowTaskID, q.dvaiWorkflowTaskID)
                .add(docVersionApprovalInfo.newVersionPinStatus, q.dvaiNewVersionPinStatus)
                .add(stageApprovers4.id, q.saID)
                .add(stageApprovers4.stageID, q.saStageID)
                .add(usersInGroup2.userId, q.saUserID)
                .add(stageApprovers4.groupID, q.saGroupID)
                .add(stageApprovers4.approverType, q.saApproverType)
                .add(stageApprovers4.originalApproverID, q.saOriginalApproverID)
                .add(stageApprovers4.originalApproverGroupID, q.saOriginalApproverGroupID)
                .add(stageApprovers4.originalApproverType, q.saOriginalApproverType)
                .add(stageApprovers4.active, q.saActive)
                .add(caseBuilder()
                        .when(projectGroupMembers.assigneeID.isNull().or(projectGroupMembers.assigneeID.eq(usersInGroup2.userId)))
                        .then(constant(0))
                        .otherwise(constant(1)), q.dvaiIsIndirect)
                .build();

        // members of groups holding the approver role in the project
        final WCRQuery<?> select4 = query()

                .select( selection4 )
                .from( docVersionApprovalInfo )
                .join( stageApprovers4 ).on(docVersionApprovalInfo.stageID.eq( stageApprovers4.stageID ) )
                .join( projectGroupMembers ).on( projectGroupMembers.roleID.eq( stageApprovers4.groupID ) )
                .join( usersInGroup2 ).on( usersInGroup2.groupId.eq( projectGroupMembers.groupId ) )

                .where( projectGroupMembers.projectId.eq( docVersionApprovalInfo.projectID )
                        .and( docVersionApprovalInfo.deleted.isFalse() )
                        .and( projectGroupMembers.deleted.isFalse() )
                        .and( stageApprovers4.deleted.isFalse() )
                        .and( stageApprovers4.approverType.eq( 3 ) )
                        .and( usersInGroup2.deleted.isFalse() ) );

        // The branches are chained left to right into one union. A user reached through branches
        // of different approver types shows up once for each, since saApproverType is 0, 1 or 3
        // depending on the branch.
        return select1.union( select2 ).union( select3 ).union( select4 );
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Lists one entry per table joined in any branch. No users table is read, because user ids
        // come straight from the membership and stage approver tables.
        return List.of(PROJECT_GROUP_MEMBERS, USERS_IN_GROUP, DOCVERSION_APPROVAL_INFO, STAGE_APPROVERS, PROJECT_USER_MEMBERS);
    }

    @Override
    public List<ViewSpecification> viewDependencies() {
        // Only base tables are read, so this list and the procedure list are empty.
        return Collections.emptyList();
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }
}
