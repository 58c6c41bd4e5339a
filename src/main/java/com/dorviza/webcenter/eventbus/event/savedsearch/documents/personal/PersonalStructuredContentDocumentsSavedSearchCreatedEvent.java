/*
 * Reports that a saved search was created, optionally naming a source search. It dispatches to its
 * own watcher handler and lets any extra dependency check pass.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalStructuredContentDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Reorders the arguments for the superclass, putting the history comment before the saved
	 * search. The code string is shared with every other Created event in this package.
	 */
	public PersonalStructuredContentDocumentsSavedSearchCreatedEvent(AppContext context, Operator operator, SavedSearch savedSearch, HistoryVersionComment hvc, String sourceSrdSearchName) {
		super(context, operator, "00001_0000000199", hvc, savedSearch, sourceSrdSearchName);
	}

	/**
	 * Invokes only the handler for this class, handing over the event itself.
	 */
	@Override	
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalStructuredContentDocumentsSavedSearchCreatedEvent(this);
	}

	/**
	 * Returns true without looking at any state, so the check never blocks this event.
	 */
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}
}
