/*
 * Task-type creation event holding one task type. Since the constructor takes no comment, the base
 * class gets a newly built, non-null HistoryVersionComment. Dispatch calls the watcher's
 * onTaskTypeCreatedEvent.
 */
package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskTypeCreatedEvent extends TaskTypeEvent {

	private static final long serialVersionUID = 1L;

	public TaskTypeCreatedEvent(AppContext ctx, Operator taskAction, WcTaskType taskType) {
		//there is no versionComment
		super(ctx, taskAction, "00001_0000000087", new HistoryVersionComment(), taskType);
	}

	/**
	 * Overrides the inherited hook to return true unconditionally; the import variant does not
	 * override it and keeps the inherited behaviour.
	 */
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}
	
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskTypeCreatedEvent(this);

	}

}
