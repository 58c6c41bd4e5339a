/*
 * Task-type deletion event holding the deleted task type and the caller's version comment, under
 * its own event-type code, distinct from the created and copied events. Dispatch calls the
 * watcher's onTaskTypeDeletedEvent with this event.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskTypeDeletedEvent extends TaskTypeEvent {

	private static final long serialVersionUID = 1L;

	public TaskTypeDeletedEvent(AppContext ctx, Operator taskAction, HistoryVersionComment versionComment, WcTaskType taskType) {
		super(ctx, taskAction, "00001_0000000088", versionComment, taskType);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskTypeDeletedEvent(this);
	}
}
