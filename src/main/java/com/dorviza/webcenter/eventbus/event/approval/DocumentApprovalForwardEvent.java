/*
 * Forward event for a document inside a complex approval: it keeps everything DocumentForwardEvent
 * holds and adds the stage approver and the approval stage, both marked mandatory. Its dispatch
 * override sends watchers to onDocForwardApprovalLinkEvent, and getApprover and getApprovalStage
 * expose the two added values.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.document.DocumentForwardEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Map;

public class DocumentApprovalForwardEvent extends DocumentForwardEvent{
	
	private static final long serialVersionUID = 8583801164500627003L;

	@Mandatory
	private final ComplexStageApprover _approver;
	@Mandatory
	private final ComplexApprovalStage _complexApprovalStage;

	public DocumentApprovalForwardEvent(AppContext context, Operator operator, String projectId, DocVersionView docVersionView, Map<String, User> actionUsersMap,
			String reason, ComplexStageApprover successApprover, ComplexApprovalStage stage) {
		// The event ID is fixed for this class instead of taken from the caller, so every instance
		// shares it; the successApprover argument becomes the stored approver.
		super(context, operator, projectId, "00001_0000000143", docVersionView, actionUsersMap, reason);
		this._approver = successApprover;
		this._complexApprovalStage = stage;
	}

	/**
	 * Overrides the parent's dispatch so watchers see this as an approval forward.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocForwardApprovalLinkEvent(this);
	}
	
	public ComplexApprovalStage getApprovalStage() {
		return this._complexApprovalStage;
	}
	
	public ComplexStageApprover getApprover() {
		return this._approver;
	}

}
