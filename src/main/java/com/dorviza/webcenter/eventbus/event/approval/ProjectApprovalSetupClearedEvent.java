/*
 * Reports that the project-level approval setup was cleared. It carries only the context, operator
 * and project ID and routes to the watcher's project-cleared handler.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectApprovalSetupClearedEvent extends ApprovalSetupEvent {
	private static final long serialVersionUID = 1L;

	public ProjectApprovalSetupClearedEvent(AppContext ac, Operator op,
			String projectID) {
		// Uses the same fixed string as the other project setup events.
		super(ac, op, projectID, "00001_0000000027");
	}

	@Override
	public void invokeMatchingEventWatcherMethod(
			EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onProjectApprovalSetupClearedEvent(this);
	}
}
