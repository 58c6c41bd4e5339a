/*
 * Pairs a task with one ProjectWcTaskChecklistItem and routes itself to a watcher's
 * onTaskChecklistChangedEvent. The task goes to TaskEvent through super, and the item is kept in
 * this class; neither is copied.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskChecklistItem;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskChecklistChangedEvent extends TaskEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private ProjectWcTaskChecklistItem checklistItem;

	public TaskChecklistChangedEvent(final AppContext ctx, final Operator operator,
			final String projectID, final ProjectWcTask task, final ProjectWcTaskChecklistItem checkListItem) {
		super(ctx, operator, projectID, "00001_0000000067", task);
		this.checklistItem = checkListItem;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		// Passes this instance, so the handler reaches the task through getTask and the item
		// through getChecklistItem.
		watcher.onTaskChecklistChangedEvent(this);

	}

	public ProjectWcTaskChecklistItem getChecklistItem() {
		return this.checklistItem;
	}

}
