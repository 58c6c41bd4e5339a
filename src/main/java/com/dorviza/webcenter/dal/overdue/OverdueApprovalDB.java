/*
 * Loads, one page at a time, the to-do rows of users who should receive an overdue-approval
 * notification. OverdueApprovalCTE picks open approvals on the latest document version in active
 * projects whose due date has passed and whose notification is due. UserResolvingCTE expands each
 * to-do row into one row per concrete user, whether the row names a user, a group or a project
 * role. The main query joins the two on document version id, drops users who ignore this
 * notification event, sorts by resolved user and pages by keyset on that user id.
 */
package com.dorviza.webcenter.dal.overdue;

import com.dorviza.webcenter.config.WCRQueryFactory;
import com.dorviza.webcenter.config.WCRSelectClause;
import com.dorviza.webcenter.core.ABaseCTE;
import com.dorviza.webcenter.core.columns.IPathProvider;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.generated.QDocVersionApprovalInfoTable;
import com.dorviza.webcenter.generated.QDocVersionTable;
import com.dorviza.webcenter.generated.QDocumentsTable;
import com.dorviza.webcenter.generated.QProjectGroupMembersTable;
import com.dorviza.webcenter.generated.QProjectStatusesTable;
import com.dorviza.webcenter.generated.QProjectUserMembersTable;
import com.dorviza.webcenter.generated.QProjectsTable;
import com.dorviza.webcenter.generated.QUserMailEventIgnoreTable;
import com.dorviza.webcenter.generated.QUserToDoListTable;
import com.dorviza.webcenter.generated.QUsersInGroupTable;
import com.dorviza.webcenter.mail.NotificationTypes;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.UserToDo;
import com.dorviza.webcenter.util.WCRQuery;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.SubQueryExpression;

import jakarta.annotation.Nullable;
import jakarta.inject.Inject;

import java.sql.Timestamp;
import java.util.List;

public class OverdueApprovalDB {

  /**
   * Common table expression overdue_approvals. Its two columns are the document version id and the
   * project status active flag. The table aliases are created in initTables, and the filter values
   * are fixed at construction.
   */
  private static class OverdueApprovalCTE extends ABaseCTE {

    private static final long serialVersionUID = 1L;
    public QDocVersionApprovalInfoTable dvai;
    public QProjectsTable p;
    public QProjectStatusesTable ps;
    public QDocumentsTable d;
    public QDocVersionTable dv;
    private final Timestamp passedDueDate;
    private final Timestamp lastSentBefore;

    /**
     * lastSentBefore may be null, which narrows the query to approvals that were never notified.
     */
    protected OverdueApprovalCTE(Timestamp passedDueDate, @Nullable Timestamp lastSentBefore) {
      super(OverdueApprovalCTE.class, "overdue_approvals");
      this.passedDueDate = passedDueDate;
      this.lastSentBefore = lastSentBefore;
    }

    @Override
    protected void initTables() {
      dvai = new QDocVersionApprovalInfoTable("dvai");
      p = new QProjectsTable("p");
      ps = new QProjectStatusesTable("ps");
      d = new QDocumentsTable("d");
      dv = new QDocVersionTable("dv");
    }

    @Override
    protected List<IPathProvider<?>> columns() {
      return List.of(
          dvai.docVerID,
          ps.isActiveFlag
      );
    }

    /**
     * Keeps only approvals on the document's current version (d.lastVersionIndex equals
     * dv.versionCounter) in projects whose status has isActiveFlag 1, and every joined row must be
     * undeleted. Example with lastSentBefore set to one day ago: an approval notified 30 hours ago
     * qualifies again, but one notified 2 hours ago does not. Due dates equal to
     * BaseAttrValue.zeroTime are skipped.
     */
    @Override
    public SubQueryExpression<?> query(WCRQueryFactory q) {
      return q.query()
          .select(this.sourceColumns())
          .from(dvai)
          .join(p)
          .on(dvai.projectID.eq(p.id))
          .join(ps)
          .on(p.statusId.eq(ps.id)
              .and(ps.isActiveFlag.eq((short) 1)))
          .join(d)
          .on(dvai.docId.eq(d.id))
          .join(dv)
          .on(dvai.docVerID.eq(dv.id)
              .and(d.lastVersionIndex.eq(dv.versionCounter)))
          .where(dvai.deleted.isFalse()
              .and(p.deleted.isFalse())
              .and(ps.deleted.isFalse())
              .and(d.deleted.isFalse())
              .and(dv.deleted.isFalse())
              .and(lastSentBefore == null ? dvai.overDueNotificationSentAt.isNull()
                  : dvai.overDueNotificationSentAt.isNull()
                      .or(dvai.overDueNotificationSentAt.lt(lastSentBefore)))
              .and(dvai.approvalCycleState.eq((short) 1))
              .and(dvai.approvalDueDate.lt(passedDueDate))
              .and(dvai.approvalDueDate.ne(BaseAttrValue.zeroTime))
          );
    }
  }

  /**
   * Common table expression user_resolving: the to-do columns listed in columns(), plus a trailing
   * resolvedUser column that holds the user each row resolves to.
   */
  private static class UserResolvingCTE extends ABaseCTE {

    private static final long serialVersionUID = 1L;
    public QUserToDoListTable utd;
    public QUsersInGroupTable uig;
    public QProjectUserMembersTable pum;
    public QProjectGroupMembersTable pgm;

    /**
     * Extra CTE column with no source table. Each union branch fills it with a different user id
     * expression.
     */
    public ObjectIDColumn resolvedUserColumn = new ObjectIDColumn(this, "resolvedUser");

    protected UserResolvingCTE() {
      super(UserResolvingCTE.class, "user_resolving");
    }

    @Override
    protected void initTables() {
      utd = new QUserToDoListTable("utd");
      uig = new QUsersInGroupTable("uig");
      pum = new QProjectUserMembersTable("pum");
      pgm = new QProjectGroupMembersTable("pgm");
    }

    @Override
    protected List<IPathProvider<?>> columns() {
      return List.of(
          utd.id,
          utd.deleted,
          utd.lastModified,
          utd.docVersionID,
          utd.userID,
          utd.projectID,
          utd.approvedDate,
          utd.isApprovalMade,
          utd.groupID,
          utd.approverId,
          utd.approverGroupId,
          utd.forwardedApproverID,
          utd.stageApproverID
      );
    }

    /**
     * Appends resolvedUser after the declared columns. userResolvingSelections puts each branch's
     * user id in the same last position, so the union's select lists line up with these CTE
     * columns; changing one order without the other would misalign the values.
     */
    @Override
    public Path<?>[] cteColumns() {
      return addColumnToEnd(super.cteColumns(), resolvedUserColumn);
    }

    /**
     * The parameter shadows the field and is the branch-specific user id expression, not
     * resolvedUserColumn itself.
     */
    private Path<?>[] userResolvingSelections(ObjectIDColumn resolvedUserColumn) {
      return addColumnToEnd(super.sourceColumns(), resolvedUserColumn);
    }

    /**
     * Uses UNION rather than UNION ALL, so identical rows reached through several branches, such
     * as a user who is both a group member and a role member for the same to-do, appear only once.
     * Branch four requires a non-null pgm.assigneeID and branch five a null one, so each project
     * group assignment feeds at most one of them.
     */
    @Override
    public SubQueryExpression<?> query(WCRQueryFactory q) {
      return q.query().union(
          /* resolve users to self for user column ids */
          q.query()
              .select(userResolvingSelections(utd.userID))
              .from(utd)
              .where(utd.userID.isNotNull()
                  .and(utd.groupID.isNull())
                  .and(utd.deleted.isFalse())),

          /* resolve users to group members for user group ids */
          q.query()
              .select(userResolvingSelections(uig.userId))
              .from(utd)
              .join(uig)
              .on(utd.groupID.isNotNull()
                  .and(utd.groupID.eq(uig.groupId)))
              .where(utd.deleted.isFalse().and(uig.deleted.isFalse())),

          /* resolve users to user members for user role ids */
          q.query()
              .select(userResolvingSelections(pum.userId))
              .from(utd)
              .join(pum)
              .on(utd.groupID.isNotNull()
                  .and(utd.groupID.eq(pum.roleID))
                  .and(utd.projectID.eq(pum.projectId)))
              .where(utd.deleted.isFalse().and(pum.deleted.isFalse())),

          /* resolve users to direct project group assignees */
          q.query()
              .select(userResolvingSelections(pgm.assigneeID))
              .from(utd)
              .join(pgm)
              .on(pgm.groupId.isNotNull()
                  .and(utd.groupID.eq(pgm.roleID))
                  .and(utd.projectID.eq(pgm.projectId))
                  .and(pgm.assigneeID.isNotNull())
              )
              .where(utd.deleted.isFalse().and(pgm.deleted.isFalse())),

          /* resolve users to group members through group assignments */
          q.query()
              .select(userResolvingSelections(uig.userId))
              .from(utd)
              .join(pgm)
              .on(utd.groupID.isNotNull()
                  .and(utd.groupID.eq(pgm.roleID))
                  .and(utd.projectID.eq(pgm.projectId))
                  .and(pgm.assigneeID.isNull()))
              .join(uig)
              .on(uig.groupId.eq(pgm.groupId))
              .where(utd.deleted.isFalse().and(pgm.deleted.isFalse()).and(uig.deleted.isFalse()))
      );
    }
  }

  /**
   * User opt-outs per mail event, read by the main query's NOT IN subquery.
   */
  private static final QUserMailEventIgnoreTable umei = QUserMailEventIgnoreTable.TABLE;

  @Inject
  private WCRQuery wcrQuery;

  /**
   * Returns at most batchSize to-do rows, ordered by resolved user id ascending. Pass null as
   * lastUserID for the first page, then the last row's user id for the next. Example: with
   * batchSize 100, if the last row's resolved user is u42, the next call with lastUserID u42
   * starts from users greater than u42.
   */
  public List<UserToDo> loadOverdueApprovals(Timestamp passedDueDate,
                                             @Nullable Timestamp lastSentBefore,
                                             int batchSize,
                                             @Nullable String lastUserID) {

    // Both CTE objects are created before the lambda, so the with() registrations, the bind, the
    // column references and the join all use the same instances and table aliases.
    OverdueApprovalCTE overdueApprovals = new OverdueApprovalCTE(passedDueDate, lastSentBefore);
    UserResolvingCTE userResolving = new UserResolvingCTE();

    return wcrQuery.select(q -> {
      // The inner join on document version id keeps only to-do rows whose version appears in
      // overdue_approvals. The NOT IN subquery drops resolved users who have an ignore entry for
      // OVERDUE_APPROVAL_DUE_DATE_PASSED.
      WCRSelectClause<UserToDo> query =
          q.query()
              // create CTEs
              .with(q, overdueApprovals)
              .with(q, userResolving)
              /* hydrate user approvals */
              .select(
                  userResolving.bind(
                      UserToDo.class,
                      b -> {
                        // Each link maps a user_resolving column onto the UserToDo. objectID comes
                        // from the to-do row but userID comes from resolvedUser, so a group or
                        // role to-do yields one UserToDo per resolved member.
                        b.link(userResolving.utd.id, BaseObject::setObjectID);
                        b.link(userResolving.utd.deleted, BaseObject::setDeleted);
                        b.link(userResolving.utd.lastModified, BaseObject::setModTimeStamp);
                        b.link(userResolving.utd.docVersionID, UserToDo::setVersionID);
                        b.link(userResolving.resolvedUserColumn, UserToDo::setUserID);
                        b.link(userResolving.utd.projectID, UserToDo::setProjectID);
                        b.link(userResolving.utd.approvedDate, UserToDo::setApprovedDate);
                        b.link(userResolving.utd.isApprovalMade, UserToDo::setIsApprovalMade);
                        b.link(userResolving.utd.groupID, UserToDo::setGroupID);
                        // setApproverID takes both the approver id and the group id. Each of these
                        // two links reads the other value back from the object, so the link
                        // applied second keeps what the first one set.
                        b.link(userResolving.utd.approverId, (obj, val) -> obj.setApproverID(val, obj.getApproverGroupID()));
                        b.link(userResolving.utd.approverGroupId, (obj, val) -> obj.setApproverID(obj.getApproverID(), val));
                        b.link(userResolving.utd.forwardedApproverID, (obj, val) -> obj.setForwardApprovalID(val, null));
                        b.link(userResolving.utd.stageApproverID, UserToDo::setStageApprovalID);
                      }
                  ))
              .from(overdueApprovals)
              .where(userResolving.resolvedUserColumn
                  .notIn(q.select(umei.userID)
                      .from(umei)
                      .where(umei.event.eq(NotificationTypes.EventType.OVERDUE_APPROVAL_DUE_DATE_PASSED.shortID()))
                  )
              )
              .join(userResolving)
              .on(
                  overdueApprovals.col(overdueApprovals.dvai.docVerID).eq(userResolving.col(userResolving.utd.docVersionID)))
              /* sorting and generic selection data */
              .orderBy(userResolving.resolvedUserColumn.asc())
              .limit(batchSize);

      // Keyset paging: where adds this condition to the existing filter, so a later page starts
      // strictly after the last user already returned.
      if (lastUserID != null) {
        query.where(userResolving.resolvedUserColumn.gt(lastUserID));
      }

      return query;
    });
  }

}
