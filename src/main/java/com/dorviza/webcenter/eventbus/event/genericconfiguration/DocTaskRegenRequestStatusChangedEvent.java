/*
 * Event recording a document-task regeneration request moving from one RequestStatus to another;
 * it keeps the request plus both statuses and dispatches to
 * onDocTaskRegenRequestStatusChangedEvent. Like the created and cancelled regeneration events, it
 * creates its own empty HistoryVersionComment.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.document.DocTaskRegenerationRequest;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DocTaskRegenRequestStatusChangedEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;

	private final DocTaskRegenerationRequest docTaskRegenerationRequest;
	/**
	 * fromStatus and toStatus are stored as given; nothing here checks that they differ or are
	 * non-null.
	 */
	private final DocTaskRegenerationRequest.RequestStatus fromStatus;
	private final DocTaskRegenerationRequest.RequestStatus toStatus;

	public DocTaskRegenRequestStatusChangedEvent(AppContext context, Operator operator, DocTaskRegenerationRequest docTaskRegenerationRequest, DocTaskRegenerationRequest.RequestStatus fromStatus, DocTaskRegenerationRequest.RequestStatus toStatus) {
		// This identifier string differs from those of the created and cancelled regeneration
		// events.
		super(context, operator, "00001_0000000272", new HistoryVersionComment());
		this.docTaskRegenerationRequest = docTaskRegenerationRequest;
		this.fromStatus = fromStatus;
		this.toStatus = toStatus;
	}

	public DocTaskRegenerationRequest getDocTaskRegenerationRequest() {
		return docTaskRegenerationRequest;
	}

	public DocTaskRegenerationRequest.RequestStatus getFromStatus() {
		return fromStatus;
	}

	public DocTaskRegenerationRequest.RequestStatus getToStatus() {
		return toStatus;
	}

	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}

	@Override
	public String getTargetObjectID() {
		return null;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocTaskRegenRequestStatusChangedEvent(this);
	}

}
