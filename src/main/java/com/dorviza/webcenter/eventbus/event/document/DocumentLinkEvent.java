/*
 * Upload event that also keeps a DocVersion next to the project IDs, document and DocVersionPair
 * held by DocumentUploadEvent; it dispatches to onDocumentLinkEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

public class DocumentLinkEvent extends DocumentUploadEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private DocVersion docVersion;

	public DocumentLinkEvent(AppContext appCtx, Operator operator, String projectID, String srcProjectID, Document document, DocVersion docVersion, DocVersionPair dvp) {
		super(appCtx, operator, projectID, srcProjectID, document, dvp);
		this.docVersion = docVersion;
	}

	/**
	 * Returns the version passed to this constructor, which is held apart from whatever the
	 * DocVersionPair contains.
	 */
	public DocVersion getDocVersion() {
		return docVersion;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocumentLinkEvent(this);
	}

}
