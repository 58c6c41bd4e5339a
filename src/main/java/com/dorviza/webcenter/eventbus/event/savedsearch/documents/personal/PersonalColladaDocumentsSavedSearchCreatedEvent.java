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

public class PersonalColladaDocumentsSavedSearchCreatedEvent extends SavedSearchEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Shares the fixed code string used by every created event in this package.
	 */
	public PersonalColladaDocumentsSavedSearchCreatedEvent(AppContext appContext, Operator operator, SavedSearch savedSearch, HistoryVersionComment historyVersionComment, String sourceSavedSearchName) {
        super(appContext, operator, "00001_0000000199", historyVersionComment, savedSearch, sourceSavedSearchName);
    }
	
	/**
	 * Answers true in every case, so no extra condition is added here.
	 */
	@Override
	protected boolean performExtraDependencyChecks() {
		return true;
	}

	/**
	 * Calls the watcher method dedicated to this exact type.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
		eventWatcher.onPersonalColladaDocumentsSavedSearchCreatedEvent(this);
	}
}
