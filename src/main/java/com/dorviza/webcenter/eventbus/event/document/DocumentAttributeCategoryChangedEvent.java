/*
 * Signals that a document's attribute category changed, carrying the required Category next to the
 * document and version ID. Its event ID string is the same one DocumentAttributesChangedEvent and
 * DocumentDocRefClearedEvent use, so watchers tell these apart only by the callback they arrive
 * through.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

public class DocumentAttributeCategoryChangedEvent extends DocumentEvent {

	private static final long serialVersionUID = 1L;

	@Mandatory
	private Category category;

	public DocumentAttributeCategoryChangedEvent(AppContext appCtx, Operator operator, String projectID, Document document,
			String docVerID, Category category) {
		super(appCtx, operator, projectID, "00001_0000000030", document, docVerID);
		this.category = category;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onDocumentAttributeCategoryChangedEvent(this);
	}

	public Category getCategory() {
		return category;
	}

}
