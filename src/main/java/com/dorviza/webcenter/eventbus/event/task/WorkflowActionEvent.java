/*
 * Event carrying a project task, built with a fixed event-type code and routed by
 * invokeMatchingEventWatcherMethod to the watcher's onWorkflowActionEvent. The task given to the
 * constructor is kept by TaskEvent and read back by getWorkflow. An error message can be attached
 * after construction.
 */
package com.dorviza.webcenter.eventbus.event.task;

import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;

public class WorkflowActionEvent extends TaskEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final and not set by the constructor, so it stays null until setErrorMessage is called.
	 */
	@Optional
	private String errorMessage;

	public WorkflowActionEvent(AppContext ctx, Operator operator, String projectID, ProjectWcTask task) {
		super(ctx, operator, projectID, "00001_0000000037", task);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onWorkflowActionEvent(this);
	}

	public ProjectWcTask getWorkflow() {
		return task;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

}
