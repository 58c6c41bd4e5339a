/*
 * Describes an edit to a saved search by holding its previous and updated versions along with an
 * optional source name. It hands itself to the watcher through the handler named for its class.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalStructuredContentDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {

	/**
	 * Kept at 1; this value decides whether a serialized instance can be deserialized into this
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The superclass gets the history comment first, then old and new saved searches, then the
	 * source name. The code string equals that of the other Changed events, so only the class
	 * distinguishes them.
	 */
	public PersonalStructuredContentDocumentsSavedSearchChangedEvent(AppContext context, Operator operator, SavedSearch oldSS, SavedSearch newSS, HistoryVersionComment hvc, String sourceSrdSearchName) {
		super(context, operator, "00001_0000000198", hvc, oldSS, newSS, sourceSrdSearchName);
	}

	/**
	 * Double dispatch: the watcher passed in receives this event through its handler for this
	 * specific type.
	 */
	@Override	
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalStructuredContentDocumentsSavedSearchChangedEvent(this);
	}
}
