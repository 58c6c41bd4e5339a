/*
 * Announces a change to a folder's approval setup. It passes the old rule, the new rule and the
 * diff to ApprovalSetupChangedEvent and dispatches to the watcher's folder handler. Unlike the
 * cleared and due-date folder events, it stores no folder ID of its own.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.util.AppContext;

public class FolderApprovalSetupChangedEvent extends ApprovalSetupChangedEvent {

	private static final long serialVersionUID = 1L;

	public FolderApprovalSetupChangedEvent(AppContext ac, Operator op,
			String projectId, ComplexApprovalRule oldCAppRule,
			ComplexApprovalRule newCAppRule,
			ApprovalRuleDiff approvalRuleDifference) {
		// Folder events pass this fixed string, which differs from the one used by the document,
		// next-version and project events.
		super(ac, op, projectId, "00001_0000000061", oldCAppRule, newCAppRule,
				approvalRuleDifference);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(
			EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onFolderApprovalSetupChangedEvent(this);
	}

}
