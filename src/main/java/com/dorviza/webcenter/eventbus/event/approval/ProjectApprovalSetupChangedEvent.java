/*
 * Announces a change to the project-level approval setup, forwarding the old rule, the new rule
 * and the diff to ApprovalSetupChangedEvent. The project ID alone identifies the target, so no
 * further ID is stored.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectApprovalSetupChangedEvent extends
		ApprovalSetupChangedEvent {

	private static final long serialVersionUID = 1L;

	public ProjectApprovalSetupChangedEvent(AppContext ac, Operator op,
			String projectID, ComplexApprovalRule oldCAppRule,
			ComplexApprovalRule newCAppRule,
			ApprovalRuleDiff approvalRuleDifference) {
		// Project events pass this fixed string, which differs from the folder and document ones.
		super(ac, op, projectID, "00001_0000000027", oldCAppRule, newCAppRule,
				approvalRuleDifference);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(
			EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onProjectApprovalSetupChangedEvent(this);
	}
}
