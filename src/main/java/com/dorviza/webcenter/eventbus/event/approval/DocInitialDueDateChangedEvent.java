/*
 * Signals a change to a document's initial due date as a narrower form of the document approval
 * setup change. It forwards the old rule, the new rule and their diff unchanged to the parent
 * constructor, so it carries the same fixed string and data as its parent.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.util.AppContext;

public class DocInitialDueDateChangedEvent extends
		DocumentApprovalSetupChangedEvent {

	private static final long serialVersionUID = 1L;

	public DocInitialDueDateChangedEvent(AppContext ac, Operator op,
			String projectID, ComplexApprovalRule oldCAppRule,
			ComplexApprovalRule newCAppRule,
			ApprovalRuleDiff approvalRuleDifference) {
		super(ac, op, projectID, oldCAppRule, newCAppRule,
				approvalRuleDifference);
	}

	/**
	 * Overrides the parent's dispatch so that watchers receive onDocInitialDueDateChangedEvent for
	 * this subtype instead of onDocumentApprovalSetupChangedEvent.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(
			EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocInitialDueDateChangedEvent(this);
	}

}
