/*
 * Describes an import that added and removed statuses of a task type, carrying both lists in one
 * event, whereas TaskTypeStatusAddedEvent and TaskTypeStatusRemovedEvent each carry a single list.
 * All three share one audit trail ID, and TaskTypeEvent takes the target object ID from the single
 * task type.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

/**
 * Statuses were added to or removed from the task type by an import
 *
 */
public class TaskTypeStatusChangedByImportEvent extends TaskTypeEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private final List<WcStatus> addedStatuses;

	/**
	 * Both lists are marked mandatory; the constructor stores them by reference without checking
	 * or copying them.
	 */
	@Mandatory
	private final List<WcStatus> removedStatuses;

	public TaskTypeStatusChangedByImportEvent(AppContext ctx, Operator operator, MigrationChangeComment comment,
			WcTaskType taskTypeWithModifiedStatuses, List<WcStatus> addedStatuses, List<WcStatus> removedStatuses) {
		// Passing a MigrationChangeComment where TaskTypeEvent takes a HistoryVersionComment
		// requires the former to be assignable to the latter.
		super(ctx, operator, "00001_0000000081", comment, taskTypeWithModifiedStatuses);
		this.addedStatuses = addedStatuses;
		this.removedStatuses = removedStatuses;
	}

	public List<WcStatus> getAddedStatuses() {
		return addedStatuses;
	}

	public List<WcStatus> getRemovedStatuses() {
		return removedStatuses;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskTypeStatusChangedByImportEvent(this);
	}
}
