/*
 * Carries the attribute and the referenced document for a cleared document reference, on top of
 * the document and version ID kept by DocumentEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Class that signals that a document reference was cleared.
 */
public class DocumentDocRefClearedEvent extends DocumentEvent {

	private static final long serialVersionUID = 1L;
	
	@Mandatory
	private Attribute attribute;
	
	@Mandatory
	private Document refDocument;

	public DocumentDocRefClearedEvent(AppContext appCtx, Operator operator, String projectID, Document document, String docVerID,
			Attribute attribute, Document refDocument) {
		// Reuses the event ID string of the attribute-change events; only the dispatch to
		// onDocumentDocRefClearedEvent sets this event apart from them.
		super(appCtx, operator, projectID, "00001_0000000030", document, docVerID);
		this.attribute = attribute;
		this.refDocument = refDocument;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocumentDocRefClearedEvent(this);

	}

	public Attribute getAttribute() {
		return attribute;
	}

	public Document getRefDocument() {
		return refDocument;
	}
}
