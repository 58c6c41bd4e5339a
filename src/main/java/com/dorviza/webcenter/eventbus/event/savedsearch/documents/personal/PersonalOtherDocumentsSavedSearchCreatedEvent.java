/*
 * Announces a newly created saved search, with an optional source search name. The event routes
 * itself to the matching watcher handler and accepts any extra dependency check.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalOtherDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * The history comment moves ahead of the saved search in the super call. The fixed code is
	 * shared with the other Created events here, so it does not identify this type by itself.
	 */
	public PersonalOtherDocumentsSavedSearchCreatedEvent(AppContext context, Operator operator, SavedSearch savedSearch, HistoryVersionComment hvc, String sourceSrdSearchName) {
		super(context, operator, "00001_0000000199", hvc, savedSearch, sourceSrdSearchName);
	}

	/**
	 * Calls the one handler named for this class and passes itself, so the watcher gets the
	 * concrete type.
	 */
	@Override	
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalOtherDocumentsSavedSearchCreatedEvent(this);
	}

	/**
	 * Returns true unconditionally; nothing about the saved search is inspected here.
	 */
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}
}
