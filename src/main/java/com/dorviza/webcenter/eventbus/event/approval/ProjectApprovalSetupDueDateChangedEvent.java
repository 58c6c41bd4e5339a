/*
 * Reports changed due dates in the project-level approval setup. It forwards the rule and the
 * stage list to ApprovalSetupDueDateChangedEvent and dispatches to the watcher's project due-date
 * handler.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class ProjectApprovalSetupDueDateChangedEvent extends
		ApprovalSetupDueDateChangedEvent {
	private static final long serialVersionUID = 1L;

	public ProjectApprovalSetupDueDateChangedEvent(AppContext ac, Operator op,
			String projectID, ComplexApprovalRule cAppRule,
			List<ComplexApprovalStage> cAppStages) {
		// No ID beyond the project ID is kept, so all data goes to the parent together with the
		// project string.
		super(ac, op, projectID, "00001_0000000027", cAppRule, cAppStages);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(
			EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onProjectApprovalSetupDueDateChangedEvent(this);
	}
}
