/*
 * Carries both the old and the new version of a changed saved search, plus an optional source
 * search name. When dispatched, it hands itself to the watcher's handler for this exact event
 * type.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalOtherDocumentsSavedSearchChangedEvent extends SavedSearchChangedEvent {

	/**
	 * Fixed at 1, so Java serialization treats instances written before and after compatible edits
	 * as the same class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The superclass receives the history comment before the two saved searches, not in the order
	 * this constructor takes them. The fixed code is the same one the other three Changed events
	 * here pass.
	 */
	public PersonalOtherDocumentsSavedSearchChangedEvent(AppContext context, Operator operator, SavedSearch oldSS, SavedSearch newSS, HistoryVersionComment hvc, String sourceSrdSearchName) {
		super(context, operator, "00001_0000000198", hvc, oldSS, newSS, sourceSrdSearchName);
	}

	/**
	 * Double dispatch: the caller supplies a watcher, and this call picks the handler by the
	 * event's concrete class rather than by a type check.
	 */
	@Override	
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalOtherDocumentsSavedSearchChangedEvent(this);
	}
}
