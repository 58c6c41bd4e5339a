/*
 * Deletion event for a saved search, carrying the search and a history comment, with no source id,
 * to the watcher handler matching this class.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class GlobalInDesignDocumentsSavedSearchDeletedEvent extends SavedSearchEvent {

	private static final long serialVersionUID = 1L;

	public GlobalInDesignDocumentsSavedSearchDeletedEvent(AppContext appContext, Operator operator, SavedSearch savedSearch,
														  HistoryVersionComment comment) {
		// The parent's source-id argument is always null here; watchers that read it for a
		// deletion get null.
		super(appContext, operator, "00001_0000000094", comment, savedSearch, null);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents theObject) {
		// Calls the single deletion handler for this class; no other watcher method receives it.
		theObject.onGlobalInDesignDocumentsSavedSearchDeletedEvent(this);
	}
}
