/*
 * Single-task event whose constructor sets only the task. A WcStatus and a ProjectWcTaskException
 * can be attached afterwards through setters, and the event routes itself to
 * onTaskStatusChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.util.AppContext;

public class TaskStatusChangedEvent extends TaskEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Both optional fields stay null unless their setters are called, and a handler sees them only
	 * if they were set before the event reached it.
	 */
	@Optional
	private ProjectWcTaskException exception;

	@Optional
	private WcStatus status;

	public TaskStatusChangedEvent(final AppContext ctx, final Operator operator, final String projectID,
			final ProjectWcTask task) {
		super(ctx, operator, projectID, "00001_0000000002", task);

	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onTaskStatusChangedEvent(this);
	}

	public WcStatus getStatus() {
		return this.status;
	}

	public void setStatus(final WcStatus status) {
		this.status = status;
	}

	/**
	 * Setting one value does not touch the other, so an event can carry a status, an exception,
	 * both or neither.
	 */
	public void setException(final ProjectWcTaskException exception) {
		this.exception = exception;
	}

	public ProjectWcTaskException getException() {
		return this.exception;
	}
}
