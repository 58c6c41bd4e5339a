/*
 * Reports that approval setup was removed from a document version. With no rule left to describe,
 * it stores only the document and version IDs alongside the project context.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DocumentApprovalSetupClearedEvent extends ApprovalSetupEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private String documentID;
	@Mandatory
	private String docVersionID;

	public DocumentApprovalSetupClearedEvent(AppContext ac, Operator op,
			String projectID, String documentID, String docVersionID) {
		// Matches the fixed string passed by the document change and due-date events.
		super(ac, op, projectID, "00001_0000000065");
		this.documentID = documentID;
		this.docVersionID = docVersionID;
	}

	public String getDocumentID() {
		return this.documentID;
	}

	/**
	 * Returns the stored ID directly, unlike DocumentApprovalEvent, which reads it from its
	 * approval info.
	 */
	@Override
	public String getDocVersionId() {
		return this.docVersionID;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(
			EventBusWatcherAllEvents eventBusWatcher) {
		eventBusWatcher.onDocumentApprovalSetupClearedEvent(this);
	}
}
