/*
 * Signals creation of a saved search with an optional source search name. It dispatches to its own
 * watcher handler and reports its extra dependency check as always passing.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalPageListDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * The super call takes the history comment before the saved search. It shares its fixed code
	 * string with the other three Created events shown.
	 */
	public PersonalPageListDocumentsSavedSearchCreatedEvent(AppContext context, Operator operator, SavedSearch savedSearch, HistoryVersionComment hvc, String sourceSrdSearchName) {
		super(context, operator, "00001_0000000199", hvc, savedSearch, sourceSrdSearchName);
	}

	/**
	 * Routes to the created-event handler for this class, passing the event itself.
	 */
	@Override	
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalPageListDocumentsSavedSearchCreatedEvent(this);
	}

	/**
	 * Always true, so this class puts no further condition on top of what the superclass checks.
	 */
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}
}
