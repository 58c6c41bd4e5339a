/*
 * Announces a change to the next-version approval setup. It sends the old rule, the new rule and
 * the diff to ApprovalSetupChangedEvent and dispatches to the watcher's next-version handler.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.util.AppContext;

public class NextVersionApprovalSetupChangedEvent extends
		ApprovalSetupChangedEvent {
	private static final long serialVersionUID = 1L;

	public NextVersionApprovalSetupChangedEvent(AppContext ac, Operator op,
			String projectID, ComplexApprovalRule oldCAppRule,
			ComplexApprovalRule newCAppRule,
			ApprovalRuleDiff approvalRuleDifference) {
		// Passes the same fixed string as the document events, although no document or version ID
		// is stored here.
		super(ac, op, projectID, "00001_0000000065", oldCAppRule, newCAppRule,
				approvalRuleDifference);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(
			EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onNextVersionApprovalSetupChangedEvent(this);
	}
}
