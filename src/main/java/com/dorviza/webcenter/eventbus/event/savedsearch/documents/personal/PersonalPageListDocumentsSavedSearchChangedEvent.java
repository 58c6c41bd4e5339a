/*
 * Records a change to a saved search with its old and new versions. It forwards itself to the
 * watcher method named for its own type.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalPageListDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {

	/**
	 * Serialization identity stays at 1, and changing it would stop earlier serialized instances
	 * from being read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Argument order differs from the super call, where the history comment precedes the old and
	 * new saved searches. The code string is identical to that of the other Changed events here.
	 */
	public PersonalPageListDocumentsSavedSearchChangedEvent(AppContext context, Operator operator, SavedSearch oldSS, SavedSearch newSS, HistoryVersionComment hvc, String sourceSrdSearchName) {
		super(context, operator, "00001_0000000198", hvc , oldSS, newSS, sourceSrdSearchName);
	}

	/**
	 * Type-specific dispatch: the event, not the caller, knows which watcher method applies, and
	 * it passes itself.
	 */
	@Override	
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalPageListDocumentsSavedSearchChangedEvent(this);
	}
}
