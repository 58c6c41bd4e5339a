package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Holds the necessary information about a newly assigned task owner.<br>
 * 
 */
public class TaskAssignmentChangedEvent extends DuoTaskEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for the holder object.
	 * 
	 * @param ctx
	 *            actual app context
	 * @param operator
	 *            the operator that changed the assignment
	 * @param projectID
	 *            the project of the task
	 * @param oldTask
	 *            the task before the assignment changed
	 * @param newTask
	 *            the task after the assignment changed
	 */
	public TaskAssignmentChangedEvent(final AppContext ctx, final Operator operator, final String projectID,
			final ProjectWcTask oldTask, final ProjectWcTask newTask) {
		super(ctx, operator, projectID, "00001_0000000003", oldTask, newTask);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskAssignmentChangedEvent(this);
	}

	/**
	 * Reads the inherited task, which holds the state before the reassignment.
	 */
	public String getOldTaskOwnerID() {
		return this.task.getOwnerID();
	}

	public String getNewTaskOwnerID() {
		return this.newTask.getOwnerID();
	}

	/**
	 * Taken from the new task, so a name changed together with the owner is reported with its new
	 * value.
	 */
	public String getTaskName() {
		return this.newTask.getName();
	}

	/**
	 * Did we assign a group (vs. a normal assignment to user)
	 * 
	 * @return true if task assigned to a group
	 */
	public boolean isNewGroupOwner() {
		// Reflects only the new owner. Whether the previous owner was a group must be read from
		// getOldTask().
		return this.newTask.isOwnerGroup();
	}
}
