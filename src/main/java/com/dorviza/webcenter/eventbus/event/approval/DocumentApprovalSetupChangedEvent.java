/*
 * Announces a change to a document's approval setup. It passes the old rule, the new rule and
 * their diff up to ApprovalSetupChangedEvent and dispatches to the watcher's document-specific
 * handler.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.util.AppContext;

public class DocumentApprovalSetupChangedEvent extends
		ApprovalSetupChangedEvent {

	private static final long serialVersionUID = 1L;

	public DocumentApprovalSetupChangedEvent(AppContext ac, Operator op,
			String projectID, ComplexApprovalRule oldCAppRule,
			ComplexApprovalRule newCAppRule,
			ApprovalRuleDiff approvalRuleDifference) {
		// Unlike DocumentApprovalEvent, callers supply no access ID here; a fixed string is passed
		// instead. The same string is used by the other document and next-version setup events.
		super(ac, op, projectID, "00001_0000000065", oldCAppRule, newCAppRule,
				approvalRuleDifference);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(
			EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onDocumentApprovalSetupChangedEvent(this);
	}

}
