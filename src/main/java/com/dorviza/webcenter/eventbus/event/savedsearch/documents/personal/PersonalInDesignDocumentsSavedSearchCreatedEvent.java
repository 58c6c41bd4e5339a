/*
 * Wraps a SavedSearch, its Operator, an audit comment and a source search name into a saved-search
 * event that is routed to one watcher callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.documents.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalInDesignDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Uses the fixed code string shared by every sibling created event in this package.
	 */
	public PersonalInDesignDocumentsSavedSearchCreatedEvent(AppContext appContext, Operator operator, SavedSearch savedSearch, HistoryVersionComment historyVersionComment, String sourceSavedSearchName) {
        super(appContext, operator, "00001_0000000199", historyVersionComment, savedSearch, sourceSavedSearchName);
    }
	
	/**
	 * Returns true without inspecting the event, so this subclass adds no condition of its own.
	 */
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}

	/**
	 * Hands the event to the watcher method meant for this exact type.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalInDesignDocumentsSavedSearchCreatedEvent(this);
	}
}
