/*
 * Pairs a document before and after an info change. The old document goes into DocumentEvent's
 * document field and the new one is kept here, with one version ID for both.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Class that signals that a document info was changed.
 */
public class DocumentInfoChangedEvent extends DocumentEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private Document newDocument;
	
	public DocumentInfoChangedEvent(AppContext appCtx, Operator operator, String projectID, Document oldDocument, Document newDocument, String docVersionID) {
		super(appCtx, operator, projectID, "00001_0000000029", oldDocument, docVersionID);
		this.newDocument = newDocument;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocumentInfoChangedEvent(this);
	}
	
	/**
	 * Alias for getDocument, since the base field holds the old document; callers may use either.
	 */
	public Document getOldDocument() {
		return getDocument();
	}

	public Document getNewDocument() {
		return newDocument;
	}
}
