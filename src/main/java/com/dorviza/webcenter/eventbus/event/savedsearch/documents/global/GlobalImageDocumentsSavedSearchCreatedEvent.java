/*
 * Raised when a saved search is created; its data goes to the parent, its dependency hook always
 * answers true, and it calls back the watcher's handler for this class.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class GlobalImageDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {

	private static final long serialVersionUID = 1L;

	public GlobalImageDocumentsSavedSearchCreatedEvent(AppContext appContext, Operator operator, SavedSearch savedSearch,
													   HistoryVersionComment comment, String sourceSavedSearchId) {
		// Uses the same Created code as its sibling classes; the saved search and source id are
		// stored by the parent.
		super(appContext, operator, "00001_0000000093", comment, savedSearch, sourceSavedSearchId);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents theObject) {
		// Routing by override means adding a watcher handler is the only step needed to receive
		// this event.
		theObject.onGlobalImageDocumentsSavedSearchCreatedEvent(this);
	}

	@Override
	protected boolean performExtraDependencyChecks() {
		// Always true; no check on the saved search or its source is made here.
		return true;
	}
}
