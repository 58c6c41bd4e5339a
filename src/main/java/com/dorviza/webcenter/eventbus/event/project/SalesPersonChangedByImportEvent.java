/*
 * Reports a sales person change made by an import. It passes the old and new project states to
 * DuoSalesPersonChangedEvent and dispatches to the import-specific watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class SalesPersonChangedByImportEvent extends DuoSalesPersonChangedEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so instances come only from code in this package.
	 */
	SalesPersonChangedByImportEvent(AppContext context, Operator operator, String projectID, Project oldProject, Project newProject) {
		super(context, operator, projectID, oldProject, newProject);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onSalesPersonChangedByImportEvent(this);
	}
	
}
