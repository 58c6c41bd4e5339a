/*
 * Document event for one version: the version's object ID goes to DocumentEvent as the version ID,
 * while the full DocVersion object is kept here for watchers of onDocumentLinkUpdatedEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

public class DocumentLinkUpdatedEvent extends DocumentEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private DocVersion docVersion;

	public DocumentLinkUpdatedEvent(AppContext appCtx, Operator operator, String projectID, Document document, DocVersion docVersion) {
		// getObjectID is called inside the super call, so docVersion must not be null.
		super(appCtx, operator, projectID, "00001_0000000007", document, docVersion.getObjectID());
		this.docVersion = docVersion;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocumentLinkUpdatedEvent(this);
	}

	public DocVersion getDocVersion() {
		return docVersion;
	}
}
