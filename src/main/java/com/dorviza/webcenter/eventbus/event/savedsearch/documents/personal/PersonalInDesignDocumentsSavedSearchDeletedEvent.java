/*
 * Wraps a SavedSearch, its Operator and an audit comment into a saved-search event with no source
 * search name, routed to one watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalInDesignDocumentsSavedSearchDeletedEvent extends SavedSearchEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Null goes in for the source search name, and the code string matches every sibling deleted
	 * event in this package.
	 */
	public PersonalInDesignDocumentsSavedSearchDeletedEvent(AppContext appContext, Operator operator, SavedSearch savedSearch, HistoryVersionComment historyVersionComment) {
        super(appContext, operator, "00001_0000000200", historyVersionComment, savedSearch, null);
    }

	/**
	 * Dispatches to the watcher handler for exactly this event type.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalInDesignDocumentsSavedSearchDeletedEvent(this);
	}
}
