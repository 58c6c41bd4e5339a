/*
 * Event for an edited saved search, holding the old and new versions plus a source id, and
 * dispatched to watchers through the handler named after this class.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.global;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class GlobalImageDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {

	private static final long serialVersionUID = 1L;

	public GlobalImageDocumentsSavedSearchChangedEvent(AppContext appContext, Operator operator, SavedSearch oldSavedSearch, SavedSearch newSavedSearch,
													   HistoryVersionComment comment, String sourceSavedSearchId) {
		// Arguments are reordered for the parent: code and comment first, then the old and new
		// saved searches, with the source id last.
		super(appContext, operator, "00001_0000000092", comment, oldSavedSearch, newSavedSearch, sourceSavedSearchId);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents theObject) {
		// The watcher must declare this handler; without it, this call would not compile.
		theObject.onGlobalImageDocumentsSavedSearchChangedEvent(this);
	}
}
