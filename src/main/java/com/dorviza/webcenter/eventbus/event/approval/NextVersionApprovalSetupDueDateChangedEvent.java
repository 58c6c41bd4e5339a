/*
 * Reports changed due dates in a document's next-version approval setup. It forwards the rule and
 * the stage list to ApprovalSetupDueDateChangedEvent and keeps the document ID for the watcher's
 * onNextVersionApprovalSetupDueDateChangedEvent handler.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class NextVersionApprovalSetupDueDateChangedEvent extends
		ApprovalSetupDueDateChangedEvent {

	private static final long serialVersionUID = 1L;
	@Mandatory
	private String documentID;

	public NextVersionApprovalSetupDueDateChangedEvent(AppContext ac,
			Operator op, String projectID, ComplexApprovalRule cAppRule,
			List<ComplexApprovalStage> cAppStages, String documentID) {
		// Reuses the document string; documentID is assigned after the parent constructor returns.
		super(ac, op, projectID, "00001_0000000065", cAppRule, cAppStages);
		this.documentID = documentID;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(
			EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onNextVersionApprovalSetupDueDateChangedEvent(this);
	}

	/**
	 * Only the document is identified here; unlike the document due-date event, no version ID is
	 * kept.
	 */
	public String getDocumentID() {
		return this.documentID;
	}
}
