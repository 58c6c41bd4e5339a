/*
 * Loads one batch of overdue project tasks paired with the users who should be reminded about
 * them, as ProjectWcTaskView objects. OverdueTaskCTE picks the tasks that qualify, and
 * UserResolvingCTE turns each of them into one row per recipient user. The outer select maps those
 * rows onto views, drops users who ignore the overdue event, sorts by user ID and applies
 * batchSize, with lastProcessedUserID letting the caller page forward. For reminder types 3 and 4,
 * tasks with unfinished predecessors are then removed in memory.
 */
package com.dorviza.webcenter.dal.overdue;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.config.WCRQueryFactory;
import com.dorviza.webcenter.config.WCRSelectClause;
import com.dorviza.webcenter.core.ABaseCTE;
import com.dorviza.webcenter.core.columns.IPathProvider;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.generated.QPROJECTWCTasksTable;
import com.dorviza.webcenter.generated.QProjectGroupMembersTable;
import com.dorviza.webcenter.generated.QProjectStatusesTable;
import com.dorviza.webcenter.generated.QProjectUserMembersTable;
import com.dorviza.webcenter.generated.QProjectsTable;
import com.dorviza.webcenter.generated.QUserMailEventIgnoreTable;
import com.dorviza.webcenter.generated.QUsersInGroupTable;
import com.dorviza.webcenter.generated.QWCStatusesTable;
import com.dorviza.webcenter.mail.NotificationTypes;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.util.WCRQuery;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.SubQueryExpression;

import jakarta.annotation.Nullable;
import jakarta.inject.Inject;

import java.sql.Timestamp;
import java.util.List;

public class OverdueTaskDB {
	/**
	 * Per-user list of ignored mail events; the outer query uses it to drop recipients who opted
	 * out of the overdue-due-date event.
	 */
	private static final QUserMailEventIgnoreTable umei = QUserMailEventIgnoreTable.TABLE;
	
	@Inject private WCRQuery wcrQuery;
	@Inject private AppContext ctx;

	/**
	 * lastSentBefore null means only tasks never notified qualify; otherwise tasks last notified
	 * before it also qualify. The limit counts task-user rows before the predecessor filter runs.
	 * So with reminder type 3 or 4, a batch can come back smaller than batchSize even when more
	 * rows remain.
	 */
	public List<ProjectWcTaskView> loadOverdueTasks(Timestamp passedDueDate, @Nullable Timestamp lastSentBefore, int batchSize, short reminderType, @Nullable String lastProcessedUserID) {
		// The user-resolving CTE selects from the overdue CTE, so both are built here and
		// registered with with() in this order.
		OverdueTaskCTE overdueCTE = new OverdueTaskCTE(passedDueDate, lastSentBefore, reminderType);
		UserResolvingCTE userResolvingCTE = new UserResolvingCTE(overdueCTE);
		
		List<ProjectWcTaskView> result = wcrQuery.select(q -> {
			var query = q.query()
					.with(q, overdueCTE)
					.with(q, userResolvingCTE)
					.select(userResolvingCTE.bind(ProjectWcTaskView.class, b -> {
						// Task columns are read through ot.col(...), the overdue_tasks column
						// names, which user_resolving also exposes because its columns() returns
						// ot.targetColumns().
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.id), BaseObject::setObjectID);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.deleted), BaseObject::setDeleted);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.lastModified), BaseObject::setModTimeStamp);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.completedDAte), ProjectWcTask::setActualCompletedDate);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.createdDate), ProjectWcTask::setCreatedDate);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.taskDescription), ProjectWcTask::setDescription);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.dueDate), ProjectWcTask::setDueDate);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.estimatedDAte), ProjectWcTask::setEstimatedDate);
						// The column value is scaled by 1000 in long arithmetic, e.g. 3600 becomes
						// 3600000; 3000000 times 1000 is 3000000000, which would overflow int.
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.leadTime), (obj, val) -> obj.setLeadTime(1000L * val.intValue()));
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.taskName), ProjectWcTask::setName);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.taskCreatorID), ProjectWcTask::setCreatorID);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.creatorDelegateId), ProjectWcTask::setCreatorDelegateID);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.taskOwnerID), ProjectWcTask::configureOwnerId);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.groupOwner), ProjectWcTask::setOwnerIsGroup);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.delegateId), ProjectWcTask::setDelegateID);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.prevOwnerId), ProjectWcTask::configurePreviousOwnerId);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.previousOwnerGroup), ProjectWcTask::setPreviousOwnerIsGroup);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.startedDate), ProjectWcTask::setStartedDate);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.taskStatusID), ProjectWcTaskView::setStatusID);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.signedTask), ProjectWcTask::setIsSigned);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.taskTypeID), ProjectWcTask::setTaskTypeID);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.overDueNotificationSent), ProjectWcTask::setOverdueNotificationSent);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.overDueNotificationSentAt), ProjectWcTask::setOverdueNotificationSentAt);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.linkPredecessorsDocs), ProjectWcTask::setLinkPredecsDocs);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.startTaskCondition), ProjectWcTask::setStartTaskOption);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.allowManualStart), ProjectWcTask::setAllowManualStart);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.newProjectStatusID), ProjectWcTask::setNewProjectStatus);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.masterID), ProjectWcTask::setMasterID);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.mainAssigneeID), ProjectWcTask::setMainAssigneeID);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.iSWF), ProjectWcTaskView::setIsWorkflowTask);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.dueDateAttributeID), ProjectWcTask::setDueDateAttributeID);
						// Same scaling as leadTime: an offset of 86400 becomes 86400000.
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.wct.dueDateOffset), (obj, val) -> obj.setDueDateOffset(1000L * val.intValue()));
						
						// Status fields are written onto the status object the view already
						// returns from getTaskStatus(), not onto the view itself.
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.ts.statusName), (obj, val) -> obj.getTaskStatus().setStatusName(val));
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.ts.statusType), (obj, val) -> obj.getTaskStatus().setStatusType(val));
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.ts.translationTag), (obj, val) -> obj.getTaskStatus().setLanguageTag(val));
						
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.p.id), ProjectWcTask::setProjectID);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.p.projectName), ProjectWcTaskView::setProjectName);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.p.statusId), ProjectWcTaskView::setProjectStatus);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.p.managerId), ProjectWcTaskView::setProjectManagerID);
						b.link(userResolvingCTE.ot.col(userResolvingCTE.ot.p.groupPM), ProjectWcTaskView::setProjectManagerIsGroup);
						
						// The resolved recipient becomes the assignee. A group-owned task can
						// therefore appear in several views, one per user.
						b.link(userResolvingCTE.resolvedUserColumn, ProjectWcTaskView::setAssigneeUserID);
					}))
					.from(userResolvingCTE)
					.where(userResolvingCTE.resolvedUserColumn.notIn(q.select(umei.userID)
							.from(umei)
							.where(umei.event.eq(NotificationTypes.EventType.OVERDUE_TASK_DUE_DATE_PASSED.shortID())))
					)
					.orderBy(userResolvingCTE.resolvedUserColumn.asc())
					.limit(batchSize);
			
			// Keyset paging: rows come back ordered by resolvedUser ascending, so passing the last
			// view's assignee ID on the next call resumes after that user.
			if(lastProcessedUserID != null) {
				query.where(userResolvingCTE.resolvedUserColumn.gt(lastProcessedUserID));
			}
			return query;
		});
		
		//drop tasks whose predecessors are not all completed
		if((reminderType == 3 || reminderType == 4)
				&& CollectionUtils.checkForValue(result)) {
			// Predecessor completion is checked per task in Java rather than in SQL, after the
			// limit has been applied.
			ProjectWcTaskMgrDB taskDB = new ProjectWcTaskMgrDB();
			WebCenterRemoteException.wrapNoReturn(() -> {
				// Walks backwards so that remove(i) only shifts elements already checked. With
				// size 3, removing index 2 leaves indices 0 and 1 still to visit unchanged. The
				// returned list must support removal.
				for(int i = result.size() - 1; i >= 0; i--) {
					ProjectWcTaskView curTaskView = result.get(i);
					if(!taskDB.allTaskPredecessorsCompleted(ctx, curTaskView)) {
						result.remove(i);
					}
				}
			});
		}
		
		return result;
	}
	
	/**
	 * CTE named overdue_tasks that joins each task to its project, project status and task status,
	 * and keeps only tasks whose due date has passed and whose reminder is due.
	 */
	private static class OverdueTaskCTE extends ABaseCTE {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Public so that the outer select and UserResolvingCTE can refer to these aliases' columns
		 * through col(...).
		 */
		public QPROJECTWCTasksTable wct;
		public QProjectsTable p;
		public QProjectStatusesTable ps;
		public QWCStatusesTable ts;
		
		/**
		 * These filter inputs are fixed at construction and read only when query() builds the SQL.
		 */
		private final Timestamp passedDueDate;
		private final Timestamp lastSentBefore;
		private final short reminderType;
		
		protected OverdueTaskCTE(Timestamp passedDueDate, @Nullable Timestamp lastSentBefore, short reminderType) {
			super(OverdueTaskCTE.class, "overdue_tasks");
			this.passedDueDate = passedDueDate;
			this.lastSentBefore = lastSentBefore;
			this.reminderType = reminderType;
		}

		@Override
		protected void initTables() {
			wct = new QPROJECTWCTasksTable("wct");
			p = new QProjectsTable("p");
			ps = new QProjectStatusesTable("ps");
			ts = new QWCStatusesTable("ts");
		}

		@Override
		protected List<IPathProvider<?>> columns() {
			// Every column the outer select links through ot.col appears here, as do p.id,
			// groupOwner and taskOwnerID, which UserResolvingCTE joins on. Removing any of them
			// breaks those references.
			return List.of(
					this.wct.id, this.wct.deleted, this.wct.lastModified, this.wct.taskTypeID, this.wct.taskName,
					this.wct.taskDescription, this.wct.taskStatusID, this.wct.taskOwnerID, this.wct.taskCreatorID,
					this.wct.dueDate, this.wct.startedDate, this.wct.estimatedDAte, this.wct.completedDAte,
					this.wct.prevOwnerId, this.wct.createdDate, this.wct.overDueNotificationSent,
					this.wct.groupOwner, this.wct.previousOwnerGroup, this.wct.startTaskCondition,
					this.wct.allowManualStart, this.wct.newProjectStatusID, this.wct.leadTime,
					this.wct.linkPredecessorsDocs, this.wct.masterID, this.wct.overDueNotificationSentAt, 
					this.wct.mainAssigneeID, this.wct.iSWF, this.wct.dueDateAttributeID, this.wct.dueDateOffset,
					this.wct.delegateId, this.wct.creatorDelegateId, this.wct.signedTask,
					
					this.ts.statusName, this.ts.translationTag, this.ts.statusType,
					
					this.p.id, this.p.projectName, this.p.statusId, this.p.managerId, this.p.groupPM
			);
		}

		@SuppressWarnings("unchecked")
		@Override
		public SubQueryExpression<?> query(WCRQueryFactory q) {
			// The joins are inner, so a task without a non-template project, an active project
			// status, or a task status whose type is below 3 is dropped. The lastSentBefore branch
			// is chosen in Java while the query is built, not in SQL.
			WCRSelectClause<Tuple> query = q.query()
					.select(sourceColumns())
					.from(this.wct)
						.join(this.p).on(this.wct.projectID.eq(this.p.id).and(this.p.isTemplate.isFalse()))
						.join(this.ps).on(this.p.statusId.eq(this.ps.id).and(this.ps.isActiveFlag.eq((short) 1)))
						.join(this.ts).on(this.wct.taskStatusID.eq(this.ts.id).and(this.ts.statusType.lt((short) 3)))
					.where(
							this.wct.deleted.isFalse()
								.and(this.p.deleted.isFalse())
								.and(this.ps.deleted.isFalse())
								.and(this.ts.deleted.isFalse())
								.and(this.wct.dueDate.lt(this.passedDueDate))
								.and(
										this.lastSentBefore == null ? this.wct.overDueNotificationSentAt.isNull()
												: this.wct.overDueNotificationSentAt.isNull().or(this.wct.overDueNotificationSentAt.lt(lastSentBefore))
								)
								.and(this.wct.taskOwnerID.isNotNull())
					);
			
			//reminder types 2 and 4 skip tasks in this status
			if(reminderType == 2
					|| reminderType == 4) {
					query.where(this.wct.taskStatusID.ne("00001_0000000001"));
			}
			return query;
		}
	}
	
	/**
	 * CTE named user_resolving that repeats every overdue_tasks column and adds resolvedUser,
	 * producing one row for each task and each user who should be notified.
	 */
	private static class UserResolvingCTE extends ABaseCTE {
		private static final long serialVersionUID = 1L;
		
		public OverdueTaskCTE ot;
		public QUsersInGroupTable uig; 
		public QProjectUserMembersTable pum;
		public QProjectGroupMembersTable pgm;
		/**
		 * Added last both to the CTE header (cteColumns) and to every union branch
		 * (userResolvingSelections), so its position matches across all of them.
		 */
		public ObjectIDColumn resolvedUserColumn = new ObjectIDColumn(this, "resolvedUser");

		protected UserResolvingCTE(OverdueTaskCTE overdueTaskCTE) {
			// The overdue CTE is passed to super wrapped in UserResolvingTableContext. initTables
			// reads it back from inflexibleConstructorWorkaround, and that is the only place ot is
			// set.
			super(UserResolvingCTE.class, "user_resolving", new UserResolvingTableContext(overdueTaskCTE));
		}

		@Override
		protected void initTables() {
			// The cast holds because the constructor always passes a UserResolvingTableContext.
			var ctx = (UserResolvingTableContext) this.inflexibleConstructorWorkaround;
			this.ot = ctx.ot();
			this.uig = new QUsersInGroupTable("uig");
			this.pum = new QProjectUserMembersTable("pum");
			this.pgm = new QProjectGroupMembersTable("pgm");
		}
		
		@Override
		protected List<IPathProvider<?>> columns() {
			// Reuses ot's target columns, so the outer select can address task, status and project
			// values with ot.col(...).
			return this.ot.targetColumns().toList();
		}
		
		@Override
		public Path<?>[] cteColumns() {
			// The header is the inherited columns followed by resolvedUser, in the same order
			// userResolvingSelections produces.
			return addColumnToEnd(super.cteColumns(), this.resolvedUserColumn);
		}
		
		/**
		 * Each branch selects the same source columns followed by one user ID column. The five
		 * union branches therefore agree in count and order.
		 */
		private Path<?>[] userResolvingSelections(ObjectIDColumn resolvedUserColumn) {
			return addColumnToEnd(super.sourceColumns(),
					resolvedUserColumn
			);
		}
		
		/**
		 * Only branch 1 handles tasks with a non-group owner, whose owner ID is the user. Branches
		 * 2 to 5 all apply to group owners: branch 2 reads the owner ID as a group, and branches 3
		 * to 5 read it as a project role of the task's project. One group-owned task can match
		 * several branches and yield a row for each matching user. Branch 4 keeps role rows that
		 * have an assignee, while branch 5 expands role rows without an assignee into the members
		 * of their group.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public SubQueryExpression<?> query(WCRQueryFactory q) {
			/*
			 * 1) task owner        -- user directly owning the task
			 * 2) users in group    -- users of the group owning the task
			 * 3) project users     -- users holding the task's project role
			 * 4) role assignees    -- assignees of the task's project role
			 * 5) role group users  -- users of the group holding the task's project role
			 */
			return q.query().union(
					q.query()
						.select(userResolvingSelections(this.ot.col(this.ot.wct.taskOwnerID)))
						.from(this.ot)
						.where(this.ot.col(this.ot.wct.groupOwner).isFalse()),
					q.query()
						.select(userResolvingSelections(this.uig.userId))
						.from(this.ot)
							.join(this.uig).on(
									this.ot.col(this.ot.wct.groupOwner).isTrue()
										.and(this.ot.col(this.ot.wct.taskOwnerID).eq(this.uig.groupId))
							)
						.where(
								this.uig.deleted.isFalse()
						),
					q.query()
						.select(userResolvingSelections(this.pum.userId))
						.from(this.ot)
							.join(this.pum).on(
									this.ot.col(this.ot.wct.groupOwner).isTrue().and(
											this.ot.col(this.ot.wct.taskOwnerID).eq(this.pum.roleID)
												.and(this.ot.col(this.ot.p.id).eq(this.pum.projectId))
									)
							)
						.where(
								this.pum.deleted.isFalse()
						),
					q.query()
						.select(userResolvingSelections(this.pgm.assigneeID))
						.from(this.ot)
							.join(this.pgm).on(
									this.ot.col(this.ot.wct.groupOwner).isTrue().and(
											this.ot.col(this.ot.wct.taskOwnerID).eq(this.pgm.roleID)
												.and(this.ot.col(this.ot.p.id).eq(this.pgm.projectId))
												.and(this.pgm.assigneeID.isNotNull())
									)
							)
						.where(
								this.pgm.deleted.isFalse()
						),
					q.query()
						.select(userResolvingSelections(this.uig.userId))
						.from(this.ot)
							.join(this.pgm).on(
									this.ot.col(this.ot.wct.groupOwner).isTrue().and(
											this.ot.col(this.ot.wct.taskOwnerID).eq(this.pgm.roleID)
												.and(this.ot.col(this.ot.p.id).eq(this.pgm.projectId))
												.and(this.pgm.assigneeID.isNull())
									)
							)
							.join(this.uig).on(this.pgm.groupId.eq(this.uig.groupId))
						.where(
								this.pgm.deleted.isFalse()
									.and(this.uig.deleted.isFalse())
						)
			);
		}
	}
	
	/**
	 * Carries the OverdueTaskCTE through the ABaseCTE constructor to initTables.
	 */
	record UserResolvingTableContext(OverdueTaskCTE ot) {}
}
