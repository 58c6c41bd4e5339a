/*
 * Carries a project modification on the event bus as two flags, one for whether the project's name
 * changed and one for whether its permissions changed, and routes itself to the watcher's
 * project-modified callback.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectModifiedEvent extends ProjectEvent {

	private static final long serialVersionUID = 1L;
	
	@Mandatory
	boolean projectNameChanged;
	
	@Mandatory
	boolean projectPermissionChanged;

	/**
	 * The two flags are independent, so one event can report a rename, a permission change, both
	 * or neither. The event ID string passed to ProjectEvent is the same for every instance of
	 * this class.
	 */
	public ProjectModifiedEvent(AppContext context, Operator operator, String projectID, boolean projectNameChanged, boolean projectPermissionChanged) {
		super(context, operator, projectID, "00001_0000000039");
		
		this.projectNameChanged = projectNameChanged;
		this.projectPermissionChanged = projectPermissionChanged;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onProjectModifiedEvent(this);
	}

	public boolean isProjectNameChanged() {
		return projectNameChanged;
	}

	public boolean isProjectPermissionChanged() {
		return projectPermissionChanged;
	}

}
