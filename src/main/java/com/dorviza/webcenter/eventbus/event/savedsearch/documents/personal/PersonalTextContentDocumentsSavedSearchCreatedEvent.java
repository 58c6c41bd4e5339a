/*
 * Represents creation of a saved search with an optional source search name. It routes to its own
 * watcher handler and has an extra dependency check that always succeeds.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalTextContentDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * The superclass receives the history comment before the saved search. The code string is
	 * common to all Created events here, so it cannot tell them apart.
	 */
	public PersonalTextContentDocumentsSavedSearchCreatedEvent(AppContext context, Operator operator, SavedSearch savedSearch, HistoryVersionComment hvc, String sourceSrdSearchName) {
		super(context, operator, "00001_0000000199", hvc, savedSearch, sourceSrdSearchName);
	}

	/**
	 * Forwards to the created-event handler for this class, with the event as the argument.
	 */
	@Override	
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalTextContentDocumentsSavedSearchCreatedEvent(this);
	}

	/**
	 * Unconditionally true: no property of the saved search is tested, so the check never fails.
	 */
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}
}
