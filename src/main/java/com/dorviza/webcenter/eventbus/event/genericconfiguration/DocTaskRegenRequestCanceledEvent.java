/*
 * Event for a cancelled document-task regeneration request; it holds the request and hands itself
 * to onDocTaskRegenRequestCanceledEvent. Unlike the configuration events, it takes no version
 * comment from the caller and builds an empty HistoryVersionComment itself.
 */
package com.dorviza.webcenter.eventbus.event.genericconfiguration;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.document.DocTaskRegenerationRequest;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public class DocTaskRegenRequestCanceledEvent extends SystemEvent {

	private static final long serialVersionUID = 1L;

	private final DocTaskRegenerationRequest docTaskRegenerationRequest;

	public DocTaskRegenRequestCanceledEvent(AppContext context, Operator operator, DocTaskRegenerationRequest docTaskRegenerationRequest) {
		super(context, operator, "00001_0000000271", new HistoryVersionComment());
		this.docTaskRegenerationRequest = docTaskRegenerationRequest;
	}

	public DocTaskRegenerationRequest getDocTaskRegenerationRequest() {
		return docTaskRegenerationRequest;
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
		watcher.onDocTaskRegenRequestCanceledEvent(this);
	}

}
