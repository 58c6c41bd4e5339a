/*
 * Event that carries the latest archived project history together with the base project event
 * data, and hands itself to the watcher's archived-history handler when dispatched.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectHistoryArchivedEvent extends ProjectEvent {

	private static final long serialVersionUID = -2173925328174383945L;
	@Mandatory
	private final ProjectHistory lastArchivedHistory;  

	public ProjectHistoryArchivedEvent(AppContext appContext, 
			Operator operator, 
			String objectId,
			ProjectHistory lastArchivedHistory) {
		// Every instance passes the same fixed code string to the superclass.
		super(appContext, operator, objectId, "00001_0000000266");
		this.lastArchivedHistory = lastArchivedHistory;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcherAllEvents) {
		// Double dispatch: the event picks its matching watcher method, so callers need no type
		// checks.
		eventBusWatcherAllEvents.onProjectHistoryArchivedEvent(this);			
	}

	/**
	 * Returns the history given to the constructor.
	 */
	public ProjectHistory getLastArchivedHistory() {
		return lastArchivedHistory;
	}

}
