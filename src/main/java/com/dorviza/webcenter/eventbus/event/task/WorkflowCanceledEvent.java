/*
 * Single-task event that exposes its task a second time as getWorkflow and can carry an error
 * message set after construction; it routes itself to onWorkflowCanceledEvent.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

public class WorkflowCanceledEvent extends TaskEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless setErrorMessage runs, because the constructor leaves it unset.
	 */
	@Optional
	private String errorMessage;

	public WorkflowCanceledEvent(final AppContext ctx, final Operator operator, final String projectID, final ProjectWcTask task) {
		super(ctx, operator, projectID, "00001_0000000037", task);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onWorkflowCanceledEvent(this);
	}

	/**
	 * Returns the same object as getTask, so getTaskId gives this workflow's object ID.
	 */
	public ProjectWcTask getWorkflow() {
		return this.task;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}
}
