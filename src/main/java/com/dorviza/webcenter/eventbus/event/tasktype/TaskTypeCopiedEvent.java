/*
 * Event pairing an old and a new task type through DuoTaskTypeEvent. It is built without a
 * comment, so a freshly constructed HistoryVersionComment is passed up. It shares its event-type
 * code with the task-type created events and dispatches to onTaskTypeCopiedEvent.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskTypeCopiedEvent extends DuoTaskTypeEvent {

	private static final long serialVersionUID = 1L;

	public TaskTypeCopiedEvent(AppContext ctx, Operator taskAction, WcTaskType oldTaskType, WcTaskType newTaskType) {
		//there is no versionComment
		super(ctx, taskAction, "00001_0000000087", new HistoryVersionComment(), oldTaskType, newTaskType);
	}

	/**
	 * Returns true unconditionally, as TaskTypeCreatedEvent and GlobalTaskStatusCreatedEvent also
	 * do.
	 */
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskTypeCopiedEvent(this);

	}

}
