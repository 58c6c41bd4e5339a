/*
 * Reports changed due dates in a document version's approval setup. The rule and the stage list go
 * to ApprovalSetupDueDateChangedEvent. This class keeps the document and version IDs and routes
 * itself to the watcher's document due-date handler.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class DocumentApprovalSetupDueDateChangedEvent extends
		ApprovalSetupDueDateChangedEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private String documentID;
	@Mandatory
	private String docVersionID;

	public DocumentApprovalSetupDueDateChangedEvent(AppContext ac, Operator op,
			String projectID, ComplexApprovalRule cAppRule,
			List<ComplexApprovalStage> cAppStages, String documentID,
			String docVersionID) {
		// The fixed string matches the other document setup events. documentID and docVersionID
		// are assigned only after super returns, so any call to getDocVersionId made from within
		// the parent constructor would return null.
		super(ac, op, projectID, "00001_0000000065", cAppRule, cAppStages);
		this.documentID = documentID;
		this.docVersionID = docVersionID;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(
			EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onDocumentApprovalSetupDueDateChangedEvent(this);
	}

	/**
	 * Overrides the inherited accessor so it returns the ID passed to this constructor.
	 */
	@Override
	public String getDocVersionId() {
		return this.docVersionID;
	}

	public String getDocumentID() {
		return this.documentID;
	}

}
