/*
 * Single-task event that keeps the task plus a Vector of predecessor tasks as given to the
 * constructor, and routes itself to onTaskPredecessorsChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Vector;

public class TaskPredecessorsChangedEvent extends TaskEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private Vector<ProjectWcTask> origPredecessorsVector;

	public TaskPredecessorsChangedEvent(final AppContext ctx, final Operator operator, final String projectID,
			final ProjectWcTask task, final Vector<ProjectWcTask> origPredecessors) {
		super(ctx, operator, projectID, "00001_0000000015", task);
		// The vector reference is stored, not copied, so changes the caller makes afterwards are
		// visible through getOldPredecessorsList.
		this.origPredecessorsVector = origPredecessors;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskPredecessorsChangedEvent(this);

	}

	/**
	 * Returns the constructor's vector under a list-style name; the task itself is read through
	 * getTask.
	 */
	public Vector<ProjectWcTask> getOldPredecessorsList() {
		return this.origPredecessorsVector;
	}

}
