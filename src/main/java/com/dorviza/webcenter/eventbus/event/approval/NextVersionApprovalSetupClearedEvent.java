/*
 * Reports that the next-version approval setup was cleared for a document. It stores only the
 * document ID, with no version ID, and routes to the watcher's next-version-cleared handler.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class NextVersionApprovalSetupClearedEvent extends ApprovalSetupEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private String documentID;

	public NextVersionApprovalSetupClearedEvent(AppContext ac, Operator op,
			String projectID, String documentID) {
		// Shares the fixed string used by the document setup events.
		super(ac, op, projectID, "00001_0000000065");
		this.documentID = documentID;
	}

	public String getDocumentID() {
		return this.documentID;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(
			EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onNextVersionApprovalSetupClearedEvent(this);
	}
}
