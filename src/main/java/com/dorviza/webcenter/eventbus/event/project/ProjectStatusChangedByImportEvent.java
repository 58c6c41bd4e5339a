/*
 * Reports that a project's status was switched during an import. It carries the project ID, the
 * Project and whether the new status is active, and it dispatches to the import-specific watcher
 * callback.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectStatusChangedByImportEvent extends DuoProjectStatusChangedEvent {

	private static final long serialVersionUID = 4025574766039161426L;

	/**
	 * Package-private, so only code in this package can create the event.
	 */
	ProjectStatusChangedByImportEvent(AppContext context, Operator operator, String projectID, Project project, boolean statusChangedToActive) {
		super(context, operator, projectID, project, statusChangedToActive, "00001_0000000001");
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onProjectStatusChangedByImportEvent(this);
	}
	
}
