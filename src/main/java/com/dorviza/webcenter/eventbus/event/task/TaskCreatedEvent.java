/*
 * Single-task event dispatched to onTaskCreatedEvent that offers two derived reads: the creator
 * ID, preferring the delegate ID when it is in ID format, and the task name.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

public class TaskCreatedEvent extends TaskEvent {

	private static final long serialVersionUID = 1L;

	public TaskCreatedEvent(final AppContext ctx, final Operator operator, final String projectID, final ProjectWcTask task) {

		super(ctx, operator, projectID, "00001_0000000012", task);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskCreatedEvent(this);

	}

	public String getTaskCreatorID() {

		// The delegate ID is tried first. If IdGenerator.isIDFormat rejects it, the plain creator
		// ID is returned instead, and that fallback value is not format-checked.
		String taskCreatorID = this.task.getCreatorDelegateID();

		if (!IdGenerator.isIDFormat(taskCreatorID)) {
			taskCreatorID = this.task.getCreatorID();
		}

		return taskCreatorID;
	}

	public String getTaskName() {
		return this.task.getName();
	}

}
