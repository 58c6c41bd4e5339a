/*
 * Revoke event for a document inside a complex approval: on top of what DocumentRevokeEvent holds
 * it carries the stage approver and the approval stage, both marked mandatory. Its dispatch
 * override hands the event to the watcher's onDocRevokeApprovalLinkEvent.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.document.DocumentRevokeEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class DocumentApprovalRevokeEvent extends DocumentRevokeEvent {
	
	private static final long serialVersionUID = 6882901749513349254L;

	@Mandatory
	private final ComplexStageApprover _approver;
	@Mandatory
	private final ComplexApprovalStage _complexApprovalStage;

	public DocumentApprovalRevokeEvent(AppContext context, Operator operator, String projectId,
			DocVersionView docVersionView, List<User> users, ComplexStageApprover approver, ComplexApprovalStage stage) {
		// The event ID is a constant for this class; the list of users is handed to the parent
		// constructor, and the approver and stage are stored only here.
		super(context, operator, projectId, "00001_0000000144", docVersionView, users);
		this._approver = approver;
		this._complexApprovalStage = stage;
	}

	/**
	 * Overrides the parent's dispatch so watchers see this as an approval revoke.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocRevokeApprovalLinkEvent(this);
	}

	public ComplexStageApprover getApprover() {
		return this._approver;
	}

	public ComplexApprovalStage getApprovalStage() {
		return _complexApprovalStage;

	}

}
