/*
 * Single-task event that can also carry a collection of thread IDs attached after construction,
 * and routes itself to onTaskDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

public class TaskDeletedEvent extends TaskEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setThreadIDs runs, because the constructor never sets it, so handlers must
	 * allow for null.
	 */
	@Optional
	private Collection<String> threadIDs;

	public TaskDeletedEvent(final AppContext ctx, final Operator operator, final String projectID, final ProjectWcTask task) {
		super(ctx, operator, projectID, "00001_0000000014", task);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskDeletedEvent(this);
	}

	public void setThreadIDs(final Collection<String> threadIDs) {
		// Keeps the caller's collection reference, so later changes to that collection show
		// through getThreadIDs.
		this.threadIDs = threadIDs;
	}

	public Collection<String> getThreadIDs() {
		return this.threadIDs;
	}
}
