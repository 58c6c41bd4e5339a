/*
 * Announces a deleted saved search, carrying only the removed search and its history comment, and
 * dispatches to the watcher method for this type.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalTextContentDocumentsSavedSearchDeletedEvent extends SavedSearchEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * No source name is accepted, so the superclass gets null in that slot. The code string is the
	 * one every Deleted event here passes.
	 */
	public PersonalTextContentDocumentsSavedSearchDeletedEvent(AppContext context, Operator operator, SavedSearch odldSS, HistoryVersionComment hvc) {
		super(context, operator, "00001_0000000200", hvc, odldSS, null);
	}

	/**
	 * The handler is picked by this class, not by the shared code string passed to the superclass.
	 */
	@Override	
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalTextContentDocumentsSavedSearchDeletedEvent(this);
	}
}
